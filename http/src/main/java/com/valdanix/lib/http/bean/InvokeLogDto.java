/*
 * Carries one invocation record from the push service to the Kafka publisher, which serializes it
 * as JSON; it has only plain getters and setters, with no validation.
 */
package com.valdanix.lib.http.bean;

public class InvokeLogDto {

    /**
     * Milliseconds from System.currentTimeMillis, taken when the advice runs.
     */
    private Long callTime;
    private String serviceName;
    private String interfaceUrl;
    /**
     * JSON text of the arguments, or null when no arguments were serialized.
     */
    private String reqParams;
    /**
     * Parsed from a request parameter; null when that parameter was absent.
     */
    private Long startTime;
    private Long endTime;
    private String dbType;

    public String getReqParams() {
        return reqParams;
    }

    public void setReqParams(String reqParams) {
        this.reqParams = reqParams;
    }

    public Long getCallTime() {
        return callTime;
    }

    public void setCallTime(Long callTime) {
        this.callTime = callTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }
}
