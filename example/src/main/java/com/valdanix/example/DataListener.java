/*
 * Subscribes one single-record listener to the data topic and to INVOKE_LOG through a regex
 * alternation, starts it from the ApplicationReadyEvent handler, and logs every record it
 * receives.
 */
package com.valdanix.example;

import com.valdanix.das.DasTopic;
import com.valdanix.lib.http.service.impl.PushInvokeStatService;
import com.valdanix.lib.kafka.consumer.AbstractSingleKafkaListener;

import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Logs each record of the data topic and of INVOKE_LOG, from when the application is ready.
 */
@Component
public class DataListener extends AbstractSingleKafkaListener {

    public DataListener(KafkaProperties kafkaProperties) {
        // The pattern a|b matches topics named exactly a or b, because Kafka matches the pattern
        // against the whole topic name.
        super(kafkaProperties, Pattern.compile(DasTopic.getDasDataTopic() + "|" + PushInvokeStatService.INVOKE_LOG));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void onReady() throws Exception {
        start("data-listener");
    }

    @Override
    protected boolean handleMessage(ConsumerRecord<String, String> record) {
        LOGGER.info("{} key={} value={}", record.topic(), record.key(), record.value());
        // Returning true accepts the record, so none is delivered again.
        return true;
    }
}
