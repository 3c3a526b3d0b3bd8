package com.valdanix.util.kafka.producer;

import java.util.Properties;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Stand-in for the outside Kafka utility (see README): producer settings with String keys and
 * values.
 */
public class SimpleProducerConfig {

    private final Properties properties = new Properties();

    /**
     * @param bootstrapServers comma-separated host:port list
     * @param clientId         left out when null
     */
    public SimpleProducerConfig(String bootstrapServers, String clientId) {
        properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        if (clientId != null) {
            properties.put(ProducerConfig.CLIENT_ID_CONFIG, clientId);
        }
        properties.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        properties.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
    }

    public Properties toProperties() {
        return properties;
    }
}
