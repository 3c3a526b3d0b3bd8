package com.valdanix.das.pojo;

import com.valdanix.das.msg.IMsg;

/**
 * Stand-in for the outside device-data library (see README): the envelope a device message is
 * queued in; it serializes to JSON with the message under "msg".
 */
public class CacheMsgWrap {

    private final IMsg msg;

    public CacheMsgWrap(IMsg msg) {
        this.msg = msg;
    }

    public IMsg getMsg() {
        return msg;
    }
}
