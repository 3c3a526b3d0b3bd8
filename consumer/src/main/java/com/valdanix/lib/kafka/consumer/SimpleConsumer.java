package com.valdanix.lib.kafka.consumer;

import com.valdanix.util.kafka.consumer.IConsumerConfig;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One KafkaConsumer built from its config, and the PullLoop thread that polls it.
 */
public class SimpleConsumer {
    private static final Logger log = LoggerFactory.getLogger(SimpleConsumer.class);

    private final IConsumerConfig config;

    private KafkaConsumer<String, String> consumer;

    private PullLoop pullLoop;

    public SimpleConsumer(IConsumerConfig config) {
        this.config = config;
    }

    public IConsumerConfig getConfig() {
        return config;
    }

    public KafkaConsumer<String, String> getConsumer() {
        return consumer;
    }

    /**
     * Builds the KafkaConsumer from the config; stop() closes it, so each start builds a new one.
     */
    public void start() {
        consumer = new KafkaConsumer<>(config.toProperties());
    }

    /**
     * Subscribes to the topics matching topicPattern and starts polling on a thread named
     * serviceName, handing each batch to listener.
     */
    public void subscribe(String serviceName, Pattern topicPattern, IKafkaMsgListener listener) {
        consumer.subscribe(topicPattern);
        pullLoop = new PullLoop(this, listener);
        pullLoop.start(serviceName);
        log.info("{} subscribed to {}", serviceName, topicPattern);
    }

    /**
     * Stops the polling thread and waits until it has closed the consumer.
     */
    public void stop() {
        if (pullLoop != null) {
            pullLoop.stop();
            pullLoop = null;
        }
    }

    public void doCommitSync(Map<TopicPartition, OffsetAndMetadata> offsets) {
        consumer.commitSync(offsets);
    }

    public void seek(TopicPartition topicPartition, long offset) {
        consumer.seek(topicPartition, offset);
    }

    /**
     * Called by PullLoop on its own thread once it ends.
     */
    public void close() {
        consumer.close();
    }
}
