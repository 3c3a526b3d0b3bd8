/*
 * Turns invocation data into a record and hands it, like operation records, to the Kafka publisher
 * under one topic. Both push methods do nothing unless invoke.open is true, which is also the
 * condition under which the optional publisher bean exists.
 */
package com.valdanix.lib.http.service.impl;

import com.alibaba.fastjson.JSON;
import com.valdanix.lib.http.bean.InvokeLogDto;
import com.valdanix.lib.http.bean.OperationLogDto;
import com.valdanix.lib.http.service.IPushInvokeStatService;
import com.valdanix.lib.http.service.KafkaPublishService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PushInvokeStatService implements IPushInvokeStatService {

    private static Logger LOGGER = LoggerFactory.getLogger(PushInvokeStatService.class);

    /**
     * 是否开启自动监控
     */
    @Value("${invoke.open:false}")
    private Boolean open;

    /**
     * Topic shared by invocation and operation records, so its consumers receive both record
     * shapes.
     */
    public static final String INVOKE_LOG = "INVOKE_LOG";

    /**
     * Not required because KafkaPublishService is only created when invoke.open is true; otherwise
     * this field stays null.
     */
    @Autowired(required = false)
    private KafkaPublishService kafkaPublishService;

    @Override
    public void push(Long callTime, String serviceName, String interfaceUrl, String reqParams, Long startTime, Long endTime, String dbType) {
        if (!open) {
            return;
        }
        InvokeLogDto invokeLogDto = new InvokeLogDto();
        invokeLogDto.setCallTime(callTime);
        invokeLogDto.setServiceName(serviceName);
        invokeLogDto.setInterfaceUrl(interfaceUrl);
        invokeLogDto.setReqParams(reqParams);
        invokeLogDto.setStartTime(startTime);
        invokeLogDto.setEndTime(endTime);
        invokeLogDto.setDbType(dbType);

        // The JSON string is built even when debug logging is off, because the argument is
        // evaluated before the logger checks its level.
        LOGGER.debug("invoke push dto : {}", JSON.toJSONString(invokeLogDto));
        kafkaPublishService.produce(INVOKE_LOG, invokeLogDto);
    }

    @Override
    public void push(OperationLogDto operationLogDto) {
        // Same guard as above: the publisher bean may be absent when open is false.
        if (!open) {
            return;
        }
        LOGGER.debug("operation push dto : {}", JSON.toJSONString(operationLogDto));
        kafkaPublishService.produce(INVOKE_LOG, operationLogDto);
    }
}
