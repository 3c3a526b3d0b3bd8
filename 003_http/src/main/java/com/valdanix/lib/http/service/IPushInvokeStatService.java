package com.valdanix.lib.http.service;

public interface IPushInvokeStatService {

   /**
    * reqParams, startTime and endTime may be null; the other arguments come from the request or
    * config.
    */
   void push(Long callTime, String serviceName, String interfaceUrl, String reqParams, Long startTime, Long endTime, String dbType);
}
