/*
 * Lets a subclass process each partition's records from one poll as a single list and report the
 * highest offset it handled, then sets that partition's position to match. onProcessAndConfirm
 * splits the batch by partition and calls handleMessage once for each partition. Under manual
 * commit it then does one of two things: it commits up to the reported offset and seeks back to
 * the unhandled rest, or it seeks back to the whole list. Commits and seeks go through this
 * listener's own KafkaConsumer, not the consumer passed in, and a failing partition does not stop
 * the others.
 */
package com.valdanix.lib.kafka.consumer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;

/**
 * 如果消息处理必须按照offset来的话,请继承这个类。
 *
 *
 * 该类支持多partition消费,一个partition处理失败并不影响其他partition消费。
 *
 * 重要:子类处理消息的函数handleMessage返回Long类型的offset,意味着该partition保证<=offset的消息已经被正常处理,批量的提交offset
 *
 */
public abstract class AbstractBatchKafkaListener extends AbstractKafkaListener implements IKafkaMsgListener {


    public AbstractBatchKafkaListener(KafkaProperties kafkaProperties, Pattern topicPattern) {
        super(kafkaProperties, topicPattern);
    }

    @Override
    public void onProcessAndConfirm(SimpleConsumer consumer, ConsumerRecords<String, String> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        //是否自动commit
        Object o = consumer.getConfig().get("enable.auto.commit");
        // A missing enable.auto.commit counts as on. Otherwise only a case-insensitive "true"
        // turns it on, and then handleMessage still runs but its result is ignored.
        boolean enableAutoCommit = o == null || Boolean.parseBoolean(o.toString());
        List<ConsumerRecord<String, String>> msgList = null;
        Long firstOffset = null;
        Long lastOffset = null;
        Long okOffset = null;
        for (TopicPartition partition : records.partitions()) {
            //每个partition处理消息
            msgList = records.records(partition);
            if(msgList == null || msgList.size()<=0){
                continue;
            }
            okOffset = handleMessage(partition, msgList);
            //自动commit时不手动处理offset
            if (enableAutoCommit)
                continue;

            firstOffset = msgList.get(0).offset();
            lastOffset = msgList.get(msgList.size()-1).offset();
            // With records at offsets 10 to 14, a result of null or 9 commits nothing and seeks
            // back to 10. A result of 12 commits 13 and seeks to 13, so 13 and 14 are polled
            // again. A result of 14, or anything larger, commits 15.
            if(okOffset ==null || okOffset<firstOffset){
                //一条没处理成功
                seek(partition, firstOffset);
                LOGGER.info("processed none, {}-{} seek back to first:{}", partition.topic(), partition.partition(), firstOffset);
            }else if(okOffset>=firstOffset && okOffset<lastOffset){
                //处理到中间某个位置
                doCommitSync(Collections.singletonMap(partition, new OffsetAndMetadata(okOffset + 1)));
                //回退到okOffset+1,以便重新拉取未处理的消息
                seek(partition, okOffset+1);
                LOGGER.info("processed part, {}-{}:[{},{}]", partition.topic(), partition.partition(), firstOffset, okOffset);
            }else{
                //全部处理完
                doCommitSync(Collections.singletonMap(partition, new OffsetAndMetadata(lastOffset + 1)));
                LOGGER.info("processed all, {}-{}:[{},{}]", partition.topic(), partition.partition(), firstOffset, lastOffset);
            }
        }

    }

    public void seek(TopicPartition topicPartition, long offset) {
        getKafkaConsumer().seek(topicPartition, offset);
    }

    /**
     * A failed commit is only logged, so in the partial case the seek to okOffset+1 still runs
     * afterwards.
     */
    public void doCommitSync(Map<TopicPartition, OffsetAndMetadata> map) {
        try {
            getKafkaConsumer().commitSync(map);
        } catch (Exception e) {
            LOGGER.error("doCommitSync exception", e);
        }
    }

    /**
     * @return 返回本次批量处理成功消息的最大offset
     */
    protected abstract Long handleMessage(TopicPartition topicPartition, List<ConsumerRecord<String, String>> msgList);
}
