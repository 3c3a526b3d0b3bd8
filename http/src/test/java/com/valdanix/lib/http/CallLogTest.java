/*
 * Boots a Spring context with an embedded Kafka broker that has the INVOKE_LOG topic, calls three
 * annotated handlers through MockMvc, then reads INVOKE_LOG and checks the fields of the record
 * each call published. The properties switch on invoke and operation logging and point the
 * publisher at the embedded broker. recordsFor reads the topic from its start on every call, so a
 * test can also see records left by earlier tests, and it separates them only by interfaceUrl.
 */
package com.valdanix.lib.http;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdanix.lib.http.annotation.InvokeLog;
import com.valdanix.lib.http.annotation.OperationLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The broker list resolves to the address the embedded broker announces. device-svc and tdengine
 * come back as serviceName and dbType in the GET test.
 */
@SpringBootTest(properties = {"invoke.open=true", "operation.open=true", "invoke.dbType=tdengine",
        "invoke.kafkaBrokerList=${spring.embedded.kafka.brokers}", "spring.application.name=device-svc"})
@AutoConfigureMockMvc
@EmbeddedKafka(topics = "INVOKE_LOG")
class CallLogTest {

    // Nested configuration the test context starts from. The import registers DeviceController as
    // a bean.
    @SpringBootApplication
    @Import(DeviceController.class)
    static class App {
    }

    /** Web handlers as a service marks them. */
    @RestController
    static class DeviceController {
        /**
         * The GET test expects all three query parameters in reqParams, and startTime and endTime
         * also as numeric record fields.
         */
        @InvokeLog
        @GetMapping("/devices")
        public String list(@RequestParam String name, @RequestParam String startTime, @RequestParam String endTime) {
            return "listed";
        }

        /**
         * The POST test expects reqParams to hold the JSON body as sent.
         */
        @InvokeLog
        @PostMapping("/devices/add")
        public String add(@RequestBody Map<String, Object> device) {
            return "added";
        }

        /**
         * The test expects serviceName ops here, not the application name. It also expects
         * beginTime and endTime taken from the query, although the handler declares no parameters.
         */
        @OperationLog(serviceName = "ops")
        @GetMapping("/operations")
        public String operations() {
            return "done";
        }
    }

    @Autowired
    private MockMvc mvc;

    @Autowired
    private EmbeddedKafkaBroker broker;

    /** The INVOKE_LOG records for uri, read until one comes or wait runs out. */
    private List<JSONObject> recordsFor(String uri, Duration wait) {
        // A random group id with earliest reset makes each call read INVOKE_LOG from its first
        // record, whatever earlier consumers did.
        Map<String, Object> props = Map.of("bootstrap.servers", broker.getBrokersAsString(),
                "group.id", UUID.randomUUID().toString(), "auto.offset.reset", "earliest");
        List<JSONObject> found = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("INVOKE_LOG"));
            long deadline = System.currentTimeMillis() + wait.toMillis();
            // Polls in 200 ms rounds until a round yields a match or the deadline passes. Matches
            // arriving in later rounds are not collected.
            while (found.isEmpty() && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    JSONObject json = JSON.parseObject(record.value());
                    // Records of other handlers on the same topic are skipped here.
                    if (uri.equals(json.getString("interfaceUrl"))) {
                        found.add(json);
                    }
                }
            }
        }
        // Empty when no match came before the wait ran out.
        return found;
    }

    @Test
    void getRecordsArgumentsByNameAndTimes() throws Exception {
        // The times go in as decimal strings and must come back as the longs 100 and 200.
        mvc.perform(get("/devices").param("name", "d1").param("startTime", "100").param("endTime", "200"))
                .andExpect(content().string("listed"));
        // The long wait gives the fresh consumer time to join and the record time to arrive.
        List<JSONObject> records = recordsFor("/devices", Duration.ofSeconds(20));
        assertThat(records).hasSize(1);
        JSONObject record = records.get(0);
        // reqParams is a JSON string, parsed again here so the comparison ignores key order.
        assertThat(JSON.parseObject(record.getString("reqParams")))
                .isEqualTo(Map.of("name", "d1", "startTime", "100", "endTime", "200"));
        assertThat(record.getLong("startTime")).isEqualTo(100L);
        assertThat(record.getLong("endTime")).isEqualTo(200L);
        assertThat(record.getString("serviceName")).isEqualTo("device-svc");
        assertThat(record.getString("dbType")).isEqualTo("tdengine");
    }

    @Test
    void postRecordsItsFirstArgument() throws Exception {
        mvc.perform(post("/devices/add").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"d2\"}"))
                .andExpect(content().string("added"));
        List<JSONObject> records = recordsFor("/devices/add", Duration.ofSeconds(20));
        assertThat(records).hasSize(1);
        // Compared as text, so the stored body must match the sent JSON exactly.
        assertThat(records.get(0).getString("reqParams")).isEqualTo("{\"id\":\"d2\"}");
    }

    @Test
    void nonNumericTimeStillAnswersAndPublishesNothing() throws Exception {
        // startTime cannot be read as a number, yet the handler must still answer normally.
        mvc.perform(get("/devices").param("name", "bad").param("startTime", "yesterday").param("endTime", "1"))
                .andExpect(content().string("listed"));
        // Only 3 s, since no record is expected. The check is noneSatisfy rather than isEmpty
        // because a /devices record from the GET test may already be on the topic.
        assertThat(recordsFor("/devices", Duration.ofSeconds(3)))
                .noneSatisfy(r -> assertThat(r.getString("reqParams")).contains("bad"));
    }

    @Test
    void operationLogRecordsBeginAndEnd() throws Exception {
        // The operation times travel as beginTime and endTime query parameters.
        mvc.perform(get("/operations").param("beginTime", "10").param("endTime", "20"))
                .andExpect(content().string("done"));
        List<JSONObject> records = recordsFor("/operations", Duration.ofSeconds(20));
        assertThat(records).hasSize(1);
        assertThat(records.get(0).getLong("beginTime")).isEqualTo(10L);
        assertThat(records.get(0).getLong("endTime")).isEqualTo(20L);
        assertThat(records.get(0).getString("serviceName")).isEqualTo("ops");
    }
}
