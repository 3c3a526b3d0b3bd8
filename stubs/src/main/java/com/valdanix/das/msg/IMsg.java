package com.valdanix.das.msg;

/**
 * Stand-in for the outside device-data library (see README): a device message.
 */
public interface IMsg {

    /**
     * The id of the device the message comes from.
     */
    String getSourceDeviceId();
}
