package com.valdanix.util.kafka.consumer;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the outside Kafka utility (see README): consumer settings.
 */
public interface IConsumerConfig {

    void putAll(Map<String, ?> settings);

    Object get(String key);

    /**
     * The settings a KafkaConsumer is built from.
     */
    Properties toProperties();
}
