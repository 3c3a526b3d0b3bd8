package com.valdanix.stubs;

import com.valdanix.das.DasTopic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

/**
 * Starts what the example service needs until stopped: a real Kafka broker (embedded KRaft) on
 * localhost:9092 with the data and INVOKE_LOG topics, and the gateway stand-in.
 * Arguments: [gatewayPort [appKey [appSecret]]], by default 8090 demo-key demo-secret.
 */
public class StandIns {

    private static final Logger LOGGER = LoggerFactory.getLogger(StandIns.class);

    public static void main(String[] args) throws Exception {
        int gatewayPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String appKey = args.length > 1 ? args[1] : "demo-key";
        String appSecret = args.length > 2 ? args[2] : "demo-secret";

        EmbeddedKafkaKraftBroker kafka = new EmbeddedKafkaKraftBroker(1, 1, DasTopic.getDasDataTopic(), "INVOKE_LOG");
        // The test kit's own listeners take free ports; LOCAL adds the fixed one for the example.
        kafka.brokerProperty("listeners", "EXTERNAL://localhost:0,CONTROLLER://localhost:0,LOCAL://localhost:9092");
        kafka.brokerProperty("listener.security.protocol.map", "EXTERNAL:PLAINTEXT,CONTROLLER:PLAINTEXT,LOCAL:PLAINTEXT");
        kafka.afterPropertiesSet();
        GatewayStandIn gateway = new GatewayStandIn(appKey, appSecret);
        gateway.start(gatewayPort);
        LOGGER.info("Kafka at localhost:9092, gateway stand-in at http://127.0.0.1:{} (appKey {})", gatewayPort, appKey);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            gateway.stop();
            kafka.destroy();
        }));
        Thread.currentThread().join();
    }
}
