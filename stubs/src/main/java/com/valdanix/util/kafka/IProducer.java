package com.valdanix.util.kafka;

import com.valdanix.util.kafka.msg.KafkaMsg;

import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.RecordMetadata;

/**
 * Stand-in for the outside Kafka utility (see README): a producer that is started, sends and is
 * stopped.
 */
public interface IProducer {

    void start() throws Exception;

    /**
     * Sends without waiting; the Future completes once the broker has the record.
     */
    Future<RecordMetadata> send(KafkaMsg msg);

    void stop() throws Exception;
}
