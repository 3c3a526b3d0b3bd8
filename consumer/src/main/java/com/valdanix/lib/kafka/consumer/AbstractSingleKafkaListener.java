/*
 * Hands records to handleMessage one at a time and, under manual commit, commits each success
 * right away. For each partition in the poll it walks the records in order. A false result or an
 * exception seeks that partition back to the failing record and skips the rest of that partition's
 * records, so the same record comes first next time, while other partitions carry on. Commits and
 * seeks go through the SimpleConsumer passed in.
 */
package com.valdanix.lib.kafka.consumer;

import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;

public abstract class AbstractSingleKafkaListener extends AbstractKafkaListener implements IKafkaMsgListener {

    public AbstractSingleKafkaListener(KafkaProperties kafkaProperties, Pattern topicPattern) {
        super(kafkaProperties, topicPattern);
    }

    @Override
    public void onProcessAndConfirm(SimpleConsumer consumer, ConsumerRecords<String, String> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        //是否自动commit
        Object o = consumer.getConfig().get("enable.auto.commit");
        // A missing enable.auto.commit counts as on. Under auto commit each result is only timed
        // and logged, and an exception is logged before moving on to the next record.
        boolean enableAutoCommit = o == null || Boolean.parseBoolean(o.toString());
        String logPrefix = "topic %s partition %s method %s cost %s ms";
        for (TopicPartition partition : records.partitions()) {
            for (ConsumerRecord<String, String> record : records.records(partition)) {
                try {
                    // The cost logged after a commit or seek is measured from this same start, so
                    // it includes the handling time.
                    long startTime = System.currentTimeMillis();
                    boolean okProcess = handleMessage(record);
                    LOGGER.info(String.format(logPrefix, partition.topic(), partition.partition(),
                            "handlerMessage", System.currentTimeMillis() - startTime));
                    if (enableAutoCommit)
                        continue;
                    // The committed offset is the next one to read: success on offset 42 commits
                    // 43.
                    if (okProcess) {
                        //提交offset,以便后面不会重复消费
                        consumer.doCommitSync(Collections.singletonMap(partition, new OffsetAndMetadata(record.offset() + 1)));
                        LOGGER.info(String.format(logPrefix, partition.topic(), partition.partition(),
                                "doCommitSync", System.currentTimeMillis() - startTime));
                    } else {
                        //中间遇到未成功处理的消息直接退出该partition，不提交，
                        // 回退到这条消息，下次从这里开始。
                        consumer.seek(partition, record.offset());
                        LOGGER.info(String.format(logPrefix, partition.topic(), partition.partition(),
                                "seek", System.currentTimeMillis() - startTime));
                        // Leaving the inner loop skips the later records of this partition in this
                        // batch, because they come after the failed one.
                        break;
                    }
                } catch (Exception e) {
                    // The error is logged. Under manual commit it counts as a failure: seek back to
                    // this record and leave the partition, as above.
                    LOGGER.error("consumer hit exception:" + e.getMessage(), e);
                    if (!enableAutoCommit) {
                        consumer.seek(partition, record.offset());
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return okProcess 本条是否成功处理,以便设置offset
     */
    protected abstract boolean handleMessage(ConsumerRecord<String, String> record);
}
