/*
 * Holds one record of an annotated call: the time it was created, the service name, the request
 * URI, the requested begin and end times, and the database type. OperationLogAspect fills it
 * through the setters.
 */
package com.valdanix.lib.http.bean;

public class OperationLogDto {

    /**
     * Set in epoch milliseconds when the object is built, which the aspect does before the target
     * method runs; setCallTime can replace it.
     */
    private Long callTime = System.currentTimeMillis();
    
    private String serviceName;
    
    private String interfaceUrl;
    
    /**
     * Stays null when the request lacked the begin-time parameter; endTime follows the same rule.
     */
    private Long beginTime;
    
    private Long endTime;
    
    private String dbType;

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

    public Long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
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
