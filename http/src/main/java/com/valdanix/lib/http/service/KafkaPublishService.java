/*
 * Wraps a Kafka producer that is created and started when the bean initializes and stopped when it
 * is destroyed, and publishes objects to named topics. The bean exists only when invoke.open is
 * true, so callers must cope with its absence. Send failures are logged and never thrown to the
 * caller.
 */
package com.valdanix.lib.http.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.util.kafka.IProducer;
import com.valdanix.util.kafka.msg.KafkaMsg;
import com.valdanix.util.kafka.producer.SimpleProcuder;
import com.valdanix.util.kafka.producer.SimpleProducerConfig;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * kafka发送消息
 *
 */
@Service
@ConditionalOnProperty(name = "invoke.open",havingValue = "true")
public class KafkaPublishService {
    private static final Logger logger = LoggerFactory.getLogger(KafkaPublishService.class);

    @Value("${invoke.kafkaBrokerList:}")
    private String kafkaBrokerList;

    private IProducer producer ;

    /**
     * A start failure is only logged; the producer stays assigned, so later sends still go through
     * it and any errors show up in produce.
     */
    @PostConstruct
    public void postConstruct(){
        if(producer == null) {
            producer = new SimpleProcuder(new SimpleProducerConfig(kafkaBrokerList,"invoke_log_client"));
            try {
                producer.start();
            } catch (Exception e) {
                logger.error("producer start error: {}", e.getMessage());
            }
        }
    }

    @PreDestroy
    public void preDestroy(){
        if(producer != null) {
            try {
                producer.stop();
            } catch (Exception e) {
                logger.error("producer stop error: {}", e.getMessage());
            }
        }
    }

    /**
     *
     * @param topic kafka消息队列主题
     * @param body 消息体
     */
    public void produce(String topic, Object body){
        // Timing starts here, so both the failure line and the end line report elapsed
        // milliseconds, and the success path also counts the JSON serialization used for logging.
        long beginTime = System.currentTimeMillis();

        try {
            //消息体
            KafkaMsg msg = KafkaMsg.buildMsg(topic, body);
            //发送消息
            producer.send(msg);
            logger.info("produce msg to kafka topic[{}] msg:{}", topic, JSON.toJSONString(body));
        } catch (Exception e) {
            logger.warn("kafka produce topic :[{}] failed. cost[{}]", topic, System.currentTimeMillis() - beginTime, e);
        }

        // Runs after success or failure alike, so every call writes this line.
        logger.info("kafka produce topic :[{}] end. cost[{}]", topic, System.currentTimeMillis() - beginTime);
    }
}
