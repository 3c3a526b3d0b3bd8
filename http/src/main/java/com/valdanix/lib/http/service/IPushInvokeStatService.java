/*
 * Contract for sending invocation and operation records; PushInvokeStatService publishes both
 * kinds to one Kafka topic.
 */
package com.valdanix.lib.http.service;

import com.valdanix.lib.http.bean.OperationLogDto;

public interface IPushInvokeStatService {

   void push(Long callTime, String serviceName, String interfaceUrl, String reqParams, Long startTime, Long endTime, String dbType);

   /**
    * Publishes one operation record, filled by OperationLogAspect.
    */
   void push(OperationLogDto operationLogDto);
}
