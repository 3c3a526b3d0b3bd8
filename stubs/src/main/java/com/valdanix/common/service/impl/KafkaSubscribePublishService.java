package com.valdanix.common.service.impl;

import com.valdanix.common.service.ISubscribePublishService;
import com.valdanix.util.kafka.msg.KafkaMsg;
import com.valdanix.util.kafka.producer.SimpleProcuder;
import com.valdanix.util.kafka.producer.SimpleProducerConfig;

import jakarta.annotation.PreDestroy;

import org.springframework.boot.kafka.autoconfigure.KafkaProperties;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside messaging library (see README): the Kafka publisher, bean "kafkaSPS",
 * built from the service's Kafka settings. Values are sent as JSON.
 */
@Service("kafkaSPS")
public class KafkaSubscribePublishService implements ISubscribePublishService {

    private final SimpleProcuder producer;

    public KafkaSubscribePublishService(KafkaProperties kafkaProperties) {
        producer = new SimpleProcuder(new SimpleProducerConfig(
                String.join(",", kafkaProperties.getBootstrapServers()), kafkaProperties.getClientId()));
        producer.start();
    }

    @Override
    public boolean syncPublishMessage(String topic, String key, Object value) throws Exception {
        producer.send(KafkaMsg.buildMsg(topic, key, value)).get();
        return true;
    }

    @Override
    public void publishMessage(String topic, String key, Object value) {
        producer.send(KafkaMsg.buildMsg(topic, key, value));
    }

    @PreDestroy
    public void stop() {
        producer.stop();
    }
}
