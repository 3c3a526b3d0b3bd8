/*
 * Holds the id of the sending device and its payload, and gives the id through the IMsg contract.
 */
package com.valdanix.example;

import com.valdanix.das.msg.IMsg;

import java.util.Map;

/**
 * A device message: the posted payload of one device.
 */
public class DeviceMsg implements IMsg {

    private final String sourceDeviceId;

    private final Map<String, Object> payload;

    public DeviceMsg(String sourceDeviceId, Map<String, Object> payload) {
        this.sourceDeviceId = sourceDeviceId;
        // The map is kept as passed, not copied, so later changes by the caller show through
        // getPayload.
        this.payload = payload;
    }

    @Override
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }
}
