/*
 * Tests the single and batch Kafka listeners against an embedded broker with auto commit off,
 * checking what each handler saw and which offset its group committed. Each test writes the values
 * 0 to 4 to its own topic, starts a listener on a pattern matching that topic, and waits until
 * enough handler calls have been seen. It then destroys the listener, checks that the consumer is
 * closed, and reads the committed offset with a separate consumer in the same group.
 */
package com.valdanix.lib.kafka.consumer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.valdanix.util.kafka.msg.KafkaMsg;
import com.valdanix.util.kafka.producer.SimpleProcuder;
import com.valdanix.util.kafka.producer.SimpleProducerConfig;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * Each test uses its own topic and its own group, so their offsets do not mix.
 */
@EmbeddedKafka(topics = {"single-1", "batch-1"})
class KafkaListenerTest {

    /** The service's Kafka settings, with manual commits. */
    private static KafkaProperties kafkaProperties(EmbeddedKafkaBroker broker, String group) {
        KafkaProperties properties = new KafkaProperties();
        properties.setBootstrapServers(List.of(broker.getBrokersAsString()));
        properties.getConsumer().setGroupId(group);
        properties.getConsumer().setAutoOffsetReset("earliest");
        // With auto commit off, commits come only from the listeners, so the committed offset
        // reflects their decisions.
        properties.getConsumer().setEnableAutoCommit(false);
        return properties;
    }

    /** Sends the values 0..4 to topic and waits until the broker has them. */
    private static void sendFive(EmbeddedKafkaBroker broker, String topic) throws Exception {
        SimpleProcuder producer = new SimpleProcuder(new SimpleProducerConfig(broker.getBrokersAsString(), null));
        producer.start();
        for (int i = 0; i < 5; i++) {
            // get() blocks until the broker acknowledges each send, so all five records exist, in
            // order, before the listener starts.
            producer.send(KafkaMsg.buildMsg(topic, "k", i)).get();
        }
        producer.stop();
    }

    private static long committed(EmbeddedKafkaBroker broker, String group, TopicPartition partition) {
        Map<String, Object> props = Map.of("bootstrap.servers", broker.getBrokersAsString(), "group.id", group);
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            // The committed offset is the next record to read, not the last one handled.
            return consumer.committed(Set.of(partition)).get(partition).offset();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // Checks every 100 ms for up to 30 seconds, then asserts once more, so a timeout fails the
        // test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    /** destroy() returns, and the consumer is closed. */
    private static void destroyAndCheckClosed(AbstractKafkaListener listener) {
        assertTimeoutPreemptively(Duration.ofSeconds(30), listener::destroy);
        // A closed KafkaConsumer throws IllegalStateException when it is used, and that is how the
        // test confirms the close.
        assertThrows(IllegalStateException.class, () -> listener.getKafkaConsumer().assignment());
    }

    @Test
    void singleListenerCommitsEachRecordAndSeeksBackToARefusedOrFailedOne(EmbeddedKafkaBroker broker) throws Exception {
        sendFive(broker, "single-1");
        List<String> seen = new CopyOnWriteArrayList<>();
        AbstractSingleKafkaListener listener = new AbstractSingleKafkaListener(
                kafkaProperties(broker, "single-group"), Pattern.compile("single-.*")) {
            @Override
            protected boolean handleMessage(ConsumerRecord<String, String> record) {
                seen.add(record.value());
                // first is true when the earliest index of this value is the last entry, meaning
                // this is its first delivery.
                boolean first = seen.indexOf(record.value()) == seen.size() - 1;
                // "3" throws the first time only
                if (record.value().equals("3") && first) {
                    throw new IllegalStateException("handler failed");
                }
                // "2" is refused the first time only
                return !record.value().equals("2") || !first;
            }
        };
        listener.start("single-listener");
        await(() -> seen.size() >= 7);
        destroyAndCheckClosed(listener);

        // Trace: 0 and 1 pass; 2 is refused, delivered again and passes; 3 throws, is delivered
        // again and passes; 4 passes, which makes seven calls.
        assertThat(seen).containsExactly("0", "1", "2", "2", "3", "3", "4");
        // All five records, at offsets 0 to 4, were handled, so 5, the next offset to read, is
        // committed.
        assertThat(committed(broker, "single-group", new TopicPartition("single-1", 0))).isEqualTo(5L);
    }

    @Test
    void batchListenerCommitsUpToTheHandledOffset(EmbeddedKafkaBroker broker) throws Exception {
        sendFive(broker, "batch-1");
        List<List<Long>> batches = new CopyOnWriteArrayList<>();
        List<Long> committedAtSecondBatch = new CopyOnWriteArrayList<>();
        AbstractBatchKafkaListener listener = new AbstractBatchKafkaListener(
                kafkaProperties(broker, "batch-group"), Pattern.compile("batch-.*")) {
            @Override
            protected Long handleMessage(TopicPartition partition, List<ConsumerRecord<String, String>> msgList) {
                // Read on the second call, after the listener has committed for the first batch.
                if (batches.size() == 1) {
                    committedAtSecondBatch.add(getKafkaConsumer().committed(Set.of(partition)).get(partition).offset());
                }
                batches.add(msgList.stream().map(ConsumerRecord::offset).collect(Collectors.toList()));
                // the first batch is handled up to offset 1 only, later ones in full
                return batches.size() == 1 ? 1L : msgList.get(msgList.size() - 1).offset();
            }
        };
        listener.start("batch-listener");
        // Waits for eight records in all: five in the first batch plus the three delivered again.
        await(() -> batches.stream().mapToLong(List::size).sum() >= 8);
        destroyAndCheckClosed(listener);

        assertThat(batches.get(0)).containsExactly(0L, 1L, 2L, 3L, 4L);
        // Handling up to offset 1 commits 2, the offset after it.
        assertThat(committedAtSecondBatch).containsExactly(2L);
        // Consumption resumes at the committed offset 2, so records 2 to 4 arrive again.
        assertThat(batches.get(1)).containsExactly(2L, 3L, 4L);
        assertThat(committed(broker, "batch-group", new TopicPartition("batch-1", 0))).isEqualTo(5L);
    }
}
