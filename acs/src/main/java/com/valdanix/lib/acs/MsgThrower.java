/*
 * Publishes device messages to the DAS data topic through the injected publish service, wrapping
 * each in CacheMsgWrap keyed by its source device id; any exception is logged and reported as
 * false instead of thrown.
 */
package com.valdanix.lib.acs;

import com.valdanix.common.service.ISubscribePublishService;
import com.valdanix.das.DasTopic;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 消息发送队列
 */
@Component
public class MsgThrower {

	private static final Logger LOG = LoggerFactory.getLogger(MsgThrower.class);
	
	@Resource(name = "kafkaSPS")
	private ISubscribePublishService sps;

	public boolean sendToQueue(IMsg msg){
		try {
			String topic = DasTopic.getDasDataTopic();
			CacheMsgWrap wrap = new CacheMsgWrap(msg);
			// The result is whatever the synchronous publish reports.
			return sps.syncPublishMessage(topic, msg.getSourceDeviceId(), wrap);
		} catch (Exception e) {
			LOG.error(e.toString(), e);
		}
		return false;
	}
	
	public boolean sendAsync(IMsg msg){
		try {
			String topic = DasTopic.getDasDataTopic();
			CacheMsgWrap wrap = new CacheMsgWrap(msg);
			sps.publishMessage(topic, msg.getSourceDeviceId(), wrap);
			// True only means the hand-off did not throw, not that delivery was confirmed.
			return true;
		} catch (Exception e) {
			LOG.error(e.toString(), e);
		}
		return false;
	}
	
}
