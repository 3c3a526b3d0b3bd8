package com.valdanix.util.kafka.consumer;

import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Stand-in for the outside Kafka utility (see README): consumer settings with String keys and
 * values.
 */
public class SimpleConsumerConfig implements IConsumerConfig {

    private final Properties properties = new Properties();

    /**
     * @param clientId left out when null
     */
    public SimpleConsumerConfig(String bootstrapServers, String clientId, String groupId) {
        properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        if (clientId != null) {
            properties.put(ConsumerConfig.CLIENT_ID_CONFIG, clientId);
        }
        properties.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
        properties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        properties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
    }

    @Override
    public void putAll(Map<String, ?> settings) {
        properties.putAll(settings);
    }

    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    @Override
    public Properties toProperties() {
        return properties;
    }
}
