/*
 * Wraps each device message in a CacheMsgWrap and publishes it synchronously to the DAS data topic
 * through the injected publish service, keyed by the message's source device id.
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
 * 抽离数据到业务处理层
 * 
 */
@Component
public class MsgThrower {
	private static final Logger LOG = LoggerFactory
			.getLogger(MsgThrower.class);
	
	/**
	 * Injected by bean name, so a bean named kafkaSPS must exist.
	 */
	@Resource(name="kafkaSPS")
	private ISubscribePublishService sps;
	

	public boolean sendToQueue(IMsg msg){
		try {
			String topic = DasTopic.getDasDataTopic();
			CacheMsgWrap cmw = new CacheMsgWrap(msg);
			return sps.syncPublishMessage(topic, msg.getSourceDeviceId(), cmw);
		} catch (Exception e) {
			// Any failure is logged and reported as false rather than thrown to the caller.
			LOG.error(e.toString(), e);
			return false;
		}
	}

}
