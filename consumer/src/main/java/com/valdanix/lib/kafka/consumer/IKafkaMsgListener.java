package com.valdanix.lib.kafka.consumer;

import org.apache.kafka.clients.consumer.ConsumerRecords;

/**
 * 消息的监听接口。当有新的消息存入队列时，会触发该接口
 */
public interface IKafkaMsgListener {

    /**
     * 当有新的消息时
     */
    void onProcessAndConfirm(SimpleConsumer consumer, ConsumerRecords<String, String> records);

    /**
     * 当拉取或处理消息出现异常时调用
     */
    void onFailed(Throwable throwable);
}
