/*
 * Publishes device messages to Kafka; the bean exists only when send.impl is kafka. The
 * constructor builds and starts one producer from Spring Boot's Kafka producer properties. Both
 * send methods wrap the message with getKafkaMsg before handing it to that producer. Neither send
 * method uses responseType, and both return null.
 */
package com.valdanix.lib.acs;

import com.google.common.base.Joiner;
import com.valdanix.das.DasTopic;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.util.kafka.msg.KafkaMsg;
import com.valdanix.util.kafka.producer.SimpleProcuder;
import com.valdanix.util.kafka.producer.SimpleProducerConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.kafka.autoconfigure.KafkaProperties;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "send.impl", havingValue = "kafka")
public class KafkaSendServiceImpl implements ISendService<IMsg> {

    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaSendServiceImpl.class);

    private SimpleProcuder producer;

    public KafkaSendServiceImpl(KafkaProperties kafkaProperties) throws Exception {
        initProducer(kafkaProperties);
    }

    /**
     * Creates and starts the producer from the Kafka producer properties.
     */
    private void initProducer(KafkaProperties kafkaProperties) throws Exception {
        LOGGER.info(">>>>> init SimpleProcuder");
        Map<String, Object> properties =  kafkaProperties.buildProducerProperties();
        // bootstrap.servers is read as a list and joined, so ["k1:9092", "k2:9092"] becomes
        // "k1:9092,k2:9092".
        String bootstrapServers = Joiner.on(",").join((List) properties.get("bootstrap.servers"));
        Object value = properties.get("client.id");
        // client.id is optional and is passed on as null when absent.
        String clientId = value == null ? null : value.toString();
        SimpleProducerConfig config = new SimpleProducerConfig(bootstrapServers, clientId);
        producer = new SimpleProcuder(config);
        producer.start();
    }

    @Override
    public <T> T sendSync(IMsg request, ParameterizedTypeReference<T> responseType) throws Exception {
        KafkaMsg kafkaMsg = getKafkaMsg(request);
        // Blocks on the send result for at most three seconds, so a slow or failed send reaches
        // the caller as an exception.
        producer.send(kafkaMsg).get(3, TimeUnit.SECONDS);
        return null;
    }

    @Override
    public <T> T sendAsync(IMsg request, ParameterizedTypeReference<T> responseType) throws Exception {
        KafkaMsg kafkaMsg = getKafkaMsg(request);
        // Returns without waiting; a later send failure does not reach this caller.
        producer.send(kafkaMsg);
        return null;
    }

    private KafkaMsg getKafkaMsg(IMsg msg) {
        String topic = DasTopic.getDasDataTopic();
        CacheMsgWrap msgWrap = new CacheMsgWrap(msg);
        // Every message goes to the DAS data topic, along with the source device id, wrapped in
        // CacheMsgWrap.
        return KafkaMsg.buildMsg(topic, msg.getSourceDeviceId(), msgWrap);
    }
}
