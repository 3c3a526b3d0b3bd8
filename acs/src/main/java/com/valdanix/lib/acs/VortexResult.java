/*
 * Plain holder for a gateway reply; callers compare result with RESULT_SUCC, and data takes the
 * type given by the caller's ParameterizedTypeReference, such as VortexResult<Map<String, Object>>
 * in SenderTest.
 */
package com.valdanix.lib.acs;

/**
 * The gateway's reply: result is RESULT_SUCC on success, otherwise msg tells why.
 */
public class VortexResult<T> {

    public static final Integer RESULT_SUCC = 0;

    private Integer result;

    private String msg;

    private T data;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
