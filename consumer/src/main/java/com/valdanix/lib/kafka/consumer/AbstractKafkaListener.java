/*
 * Builds one SimpleConsumer from Spring Boot's KafkaProperties and ties it to a topic pattern,
 * leaving onProcessAndConfirm to subclasses. The constructor turns the Spring consumer properties
 * into a SimpleConsumerConfig. start then starts the consumer and subscribes this listener with
 * the pattern, and destroy stops it when the bean is destroyed. Failures reported through onFailed
 * are only logged.
 */
package com.valdanix.lib.kafka.consumer;

import com.google.common.base.Joiner;
import com.valdanix.util.kafka.consumer.IConsumerConfig;
import com.valdanix.util.kafka.consumer.SimpleConsumerConfig;

import jakarta.annotation.PreDestroy;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;

/**
 * kafka拉取消息的抽象类
 */
public abstract class AbstractKafkaListener implements IKafkaMsgListener {
    protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

    // 表示订阅的topic规则
    private final Pattern topicPattern;
    private SimpleConsumer simpleConsumer;

    public SimpleConsumer getSimpleConsumer() {
        return simpleConsumer;
    }

    //暴露给子类进行一些操作
    public KafkaConsumer<String, String> getKafkaConsumer() {
        return simpleConsumer.getConsumer();
    }

    public AbstractKafkaListener(KafkaProperties kafkaProperties, Pattern topicPattern) {
        this.topicPattern = topicPattern;
        // 直接使用 Spring Boot 已绑定好的 KafkaProperties
        Map<String, Object> consumerProperties = kafkaProperties.buildConsumerProperties();

        try {
            // group.id must be set. Without it toString throws, the catch below logs the error,
            // and simpleConsumer stays null, which destroy checks for.
            String groupId = consumerProperties.get("group.id").toString();
            Object clientIdObj = consumerProperties.get("client.id");
            String clientId = clientIdObj == null ? null : clientIdObj.toString();
            // bootstrap.servers 是 List 类型（Spring 解析结果），用 Joiner 合并
            String bootstrapServersStr = Joiner.on(",").join(
                    (List<?>) consumerProperties.get("bootstrap.servers")
            );

            // Spring gives bootstrap.servers as a list, which is joined into one comma string:
            // [a:9092, b:9092] becomes "a:9092,b:9092". Every Spring-built property is then added
            // to the config as well.
            IConsumerConfig config = new SimpleConsumerConfig(bootstrapServersStr, clientId, groupId);
            config.putAll(consumerProperties);
            simpleConsumer = new SimpleConsumer(config);
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    // 执行启动循环拉取线程，并订阅该 topic
    public void start(String serviceName) throws Exception {
        // The consumer is started before this listener is subscribed with the pattern, and the
        // service name is passed on to subscribe.
        simpleConsumer.start();
        simpleConsumer.subscribe(serviceName, topicPattern, this);
    }

    // 结束消费者线程
    @PreDestroy
    public void destroy() {
        if (null != simpleConsumer) {
            try {
                simpleConsumer.stop();
            } catch (Exception e) {
                LOGGER.error("destroy exception:" + e.toString(), e);
            }
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        LOGGER.error(throwable.toString(), throwable);
    }
}
