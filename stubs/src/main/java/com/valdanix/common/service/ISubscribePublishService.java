package com.valdanix.common.service;

/**
 * Stand-in for the outside messaging library (see README): publishes values to a topic.
 */
public interface ISubscribePublishService {

    /**
     * Publishes and waits: true once the broker has the record.
     */
    boolean syncPublishMessage(String topic, String key, Object value) throws Exception;

    /**
     * Publishes without waiting.
     */
    void publishMessage(String topic, String key, Object value);
}
