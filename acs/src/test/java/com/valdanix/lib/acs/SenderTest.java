/*
 * Integration tests that start a whole service context against an embedded Kafka broker, a local
 * gateway server and a local echo server, then drive Sender and MsgThrower under each send.impl
 * value. The servers start once for the class, and each test builds its own context through
 * service(), which points Kafka and http.gateway.* at them. Kafka results are checked by reading
 * the data topic back with a separate consumer. HTTP results are checked by what the echo server
 * or the gateway reports it received.
 */
package com.valdanix.lib.acs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.das.DasTopic;
import com.valdanix.das.msg.IMsg;
import com.valdanix.stubs.GatewayStandIn;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.condition.EmbeddedKafkaCondition;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * Creates das_data on the embedded broker before the tests; dataRecords reads the topic named by
 * DasTopic.getDasDataTopic().
 */
@EmbeddedKafka(topics = "das_data")
class SenderTest {

    /**
     * Anonymous subclasses keep the generic type at runtime, so responses are parsed into a Map,
     * or into a VortexResult whose data is a Map.
     */
    private static final ParameterizedTypeReference<Map<String, Object>> MAP = new ParameterizedTypeReference<>() {};
    private static final ParameterizedTypeReference<VortexResult<Map<String, Object>>> RESULT =
            new ParameterizedTypeReference<>() {};

    /** A service that takes the libraries in by component scan. */
    @SpringBootApplication(scanBasePackages = "com.valdanix")
    static class DeviceService {
    }

    /** A device message as a service writes one. */
    public static class DeviceMsg implements IMsg {
        private final String sourceDeviceId;
        private final String payload;

        DeviceMsg(String sourceDeviceId, String payload) {
            this.sourceDeviceId = sourceDeviceId;
            this.payload = payload;
        }

        @Override
        public String getSourceDeviceId() {
            return sourceDeviceId;
        }

        public String getPayload() {
            return payload;
        }
    }

    private static GatewayStandIn gateway;
    private static int gatewayPort;
    private static HttpServer echo;

    @BeforeAll
    static void startServers() throws Exception {
        gateway = new GatewayStandIn("key-1", "secret-1");
        // start(0) returns the port in use, which service() puts into http.gateway.address.
        gatewayPort = gateway.start(0);
        // Answers with the method, raw query and body it received.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Registered at "/", so every path, such as /echo, reaches this handler.
        echo.createContext("/", exchange -> {
            Map<String, Object> seen = new HashMap<>();
            seen.put("method", exchange.getRequestMethod());
            // The raw query keeps its percent-encoding, so tests see exactly how the client
            // encoded parameters, for example q=a%20b.
            seen.put("query", exchange.getRequestURI().getRawQuery());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = JSON.toJSONString(seen).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length passed is the byte count, not the character count, so non-ASCII JSON is
            // still sent with the right length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        echo.start();
    }

    @AfterAll
    static void stopServers() {
        gateway.stop();
        echo.stop(0);
    }

    /**
     * Each call makes a fresh runner; a test's own properties are applied after these defaults, so
     * a later value such as http.gateway.app-secret=wrong replaces the one set here.
     */
    private static ApplicationContextRunner service(String... properties) {
        return new ApplicationContextRunner().withUserConfiguration(DeviceService.class)
                .withPropertyValues("spring.kafka.bootstrap-servers=" + EmbeddedKafkaCondition.getBroker().getBrokersAsString(),
                        "http.gateway.address=http://127.0.0.1:" + gatewayPort,
                        "http.gateway.app-key=key-1", "http.gateway.app-secret=secret-1")
                .withPropertyValues(properties);
    }

    /** Reads count records of the data topic: payload to key. */
    private static Map<String, String> dataRecords(int count) {
        // Reads with a new group, reader, from the earliest offset, so records published before
        // the subscription are still seen.
        EmbeddedKafkaBroker broker = EmbeddedKafkaCondition.getBroker();
        Map<String, Object> props = Map.of("bootstrap.servers", broker.getBrokersAsString(),
                "group.id", "reader", "auto.offset.reset", "earliest");
        Map<String, String> found = new HashMap<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(DasTopic.getDasDataTopic()));
            // Polls for at most 20 seconds; if fewer than count records arrive, it returns what it
            // has and the caller's equality check fails.
            long deadline = System.currentTimeMillis() + 20_000;
            while (found.size() < count && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    // Each value is JSON whose msg object holds the DeviceMsg fields, so payload
                    // tells which call produced the record.
                    JSONObject msg = JSON.parseObject(record.value()).getJSONObject("msg");
                    // Keyed by payload, so two records with the same payload would count once; the
                    // four payloads in the test are distinct.
                    found.put(msg.getString("payload"), record.key());
                }
            }
        }
        return found;
    }

    @Test
    void deviceMessagesReachTheDataTopic() {
        service("send.impl=kafka").run(context -> {
            Sender sender = context.getBean(Sender.class);
            MsgThrower thrower = context.getBean(MsgThrower.class);
            assertTrue(sender.kafkaSync(new DeviceMsg("dev-1", "sync")));
            assertTrue(sender.kafkaAsync(new DeviceMsg("dev-1", "async")));
            assertTrue(thrower.sendToQueue(new DeviceMsg("dev-2", "queue")));
            assertTrue(thrower.sendAsync(new DeviceMsg("dev-2", "queue-async")));
            // The keys show that Sender and MsgThrower, sync and async alike, publish with the
            // source device id as the record key.
            assertEquals(Map.of("sync", "dev-1", "async", "dev-1", "queue", "dev-2", "queue-async", "dev-2"),
                    dataRecords(4));
        });
    }

    @Test
    void httpPostsAndGetsAnyUrlAndKafkaWithoutItsServiceIsFalse() {
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
        // http() still posts under httpToken because HttpSendServiceImpl is used whatever
        // send.impl is.
        service("send.impl=httpToken").run(context -> {
            Sender sender = context.getBean(Sender.class);
            Map<String, Object> posted = sender.http(url, Map.of("id", "d1"), MAP);
            assertEquals("POST", posted.get("method"));
            assertEquals(Map.of("id", "d1"), JSON.parseObject((String) posted.get("body")));

            Map<String, Object> got = HttpUtils.get(url, new HttpHeaders(), Map.of("q", "a b"), MAP);
            assertEquals("GET", got.get("method"));
            // The space reaches the server as %20, not as +.
            assertEquals("q=a%20b", got.get("query"));

            // Under httpToken, kafkaSync returns false instead of throwing.
            assertFalse(sender.kafkaSync(new DeviceMsg("dev-1", "lost")));
        });
    }

    @Test
    void gatewayByTokenReusesTheTokenAndReportsAWrongSecret() {
        service("send.impl=httpToken").run(context -> {
            Sender sender = context.getBean(Sender.class);
            // Takes the count before the calls, since the gateway server is shared by every test
            // in the class.
            int issued = gateway.issuedTokens();
            VortexResult<Map<String, Object>> first = sender.httpGateway("/api/devices", Map.of("id", "d1"), RESULT);
            VortexResult<Map<String, Object>> second = sender.httpGateway("/api/devices", Map.of("id", "d2"), RESULT);
            assertEquals(VortexResult.RESULT_SUCC, first.getResult());
            assertEquals(Map.of("id", "d1"), first.getData());
            assertEquals(Map.of("id", "d2"), second.getData());
            // Two calls but only one new token: the second call reuses the token from the first.
            assertEquals(issued + 1, gateway.issuedTokens());
        });
        // A second context with a mismatched app-secret; the token request fails, and the
        // gateway's message becomes the thrown exception's message.
        service("send.impl=httpToken", "http.gateway.app-secret=wrong").run(context -> {
            Exception e = assertThrows(Exception.class,
                    () -> context.getBean(Sender.class).httpGateway("/api/devices", Map.of(), RESULT));
            assertEquals("appKey or appSecret is wrong", e.getMessage());
        });
    }

    @Test
    void gatewayBySignatureIsAnsweredAndAWrongSecretRefused() {
        service("send.impl=httpSign").run(context -> {
            VortexResult<Map<String, Object>> result =
                    context.getBean(Sender.class).httpGateway("/api/devices", Map.of("id", "d3"), RESULT);
            assertEquals(VortexResult.RESULT_SUCC, result.getResult());
            assertEquals(Map.of("id", "d3"), result.getData());
        });
        service("send.impl=httpSign", "http.gateway.app-secret=wrong").run(context -> {
            // In httpSign mode the refusal arrives as an IllegalStateException whose message
            // includes the HTTP status 401.
            Exception e = assertThrows(IllegalStateException.class,
                    () -> context.getBean(Sender.class).httpGateway("/api/devices", Map.of(), RESULT));
            assertThat(e.getMessage()).contains("401");
        });
    }
}
