package com.valdanix.util.kafka.producer;

import com.valdanix.util.kafka.IProducer;
import com.valdanix.util.kafka.msg.KafkaMsg;

import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

/**
 * Stand-in for the outside Kafka utility (see README), over kafka-clients' KafkaProducer. The
 * class name keeps the spelling that the calling code uses.
 */
public class SimpleProcuder implements IProducer {

    private final SimpleProducerConfig config;

    private KafkaProducer<String, String> producer;

    public SimpleProcuder(SimpleProducerConfig config) {
        this.config = config;
    }

    @Override
    public void start() {
        producer = new KafkaProducer<>(config.toProperties());
    }

    @Override
    public Future<RecordMetadata> send(KafkaMsg msg) {
        return producer.send(new ProducerRecord<>(msg.getTopic(), msg.getKey(), msg.getValue()));
    }

    @Override
    public void stop() {
        producer.close();
    }
}
