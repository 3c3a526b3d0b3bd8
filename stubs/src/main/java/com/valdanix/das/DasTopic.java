package com.valdanix.das;

/**
 * Stand-in for the outside device-data library (see README): the Kafka topic names it uses.
 */
public final class DasTopic {

    private static final String DAS_DATA_TOPIC = "das_data";

    private DasTopic() {
    }

    /**
     * The topic that device data is published to.
     */
    public static String getDasDataTopic() {
        return DAS_DATA_TOPIC;
    }
}
