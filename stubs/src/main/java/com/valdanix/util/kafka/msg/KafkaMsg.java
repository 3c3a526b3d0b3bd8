package com.valdanix.util.kafka.msg;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the outside Kafka utility (see README): one record, its value as JSON text.
 */
public class KafkaMsg {

    private final String topic;
    private final String key;
    private final String value;

    private KafkaMsg(String topic, String key, String value) {
        this.topic = topic;
        this.key = key;
        this.value = value;
    }

    /**
     * A record without a key; value is written as JSON.
     */
    public static KafkaMsg buildMsg(String topic, Object value) {
        return buildMsg(topic, null, value);
    }

    public static KafkaMsg buildMsg(String topic, String key, Object value) {
        return new KafkaMsg(topic, key, JSON.toJSONString(value));
    }

    public String getTopic() {
        return topic;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
