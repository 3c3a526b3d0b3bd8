/*
 * Lets callers send by Kafka, plain HTTP or the HTTP gateway; each call goes to whichever
 * ISendService bean matches the field's generic type. Each field is optional and stays null when
 * no matching bean exists. Because send.impl selects one implementation, the fields whose
 * implementation was not selected stay null.
 */
package com.valdanix.lib.acs;

import com.valdanix.das.msg.IMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

@Service
public class Sender {

    private static final Logger LOGGER = LoggerFactory.getLogger(Sender.class);

    @Autowired(required = false)
    private ISendService<IMsg> kafkaSendService;
    @Autowired(required = false)
    private ISendService<HttpRequest> httpSendService;
    @Autowired(required = false)
    private ISendService<HttpGatewayRequest> httpGatewaySendService;

    /**
     * Exceptions, including the NullPointerException when no Kafka bean exists, are logged and
     * turned into false; true only means sendSync returned.
     */
    public boolean kafkaSync(IMsg msg) {
        boolean result = false;
        try {
            kafkaSendService.sendSync(msg, null);
            result = true;
        } catch (Exception e) {
            result = false;
            LOGGER.error(e.toString(), e);
        }
        return result;
    }

    /**
     * As kafkaSync, but true only means the message was handed to the producer.
     */
    public boolean kafkaAsync(IMsg msg) {
        boolean result = false;
        try {
            kafkaSendService.sendAsync(msg, null);
            result = true;
        } catch (Exception e) {
            result = false;
            LOGGER.error(e.toString(), e);
        }
        return result;
    }

    /**
     * Unlike the Kafka methods, failures here propagate to the caller instead of becoming false.
     */
    public <T> T http(String url, Object data, ParameterizedTypeReference<T> responseType) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setData(data);
        request.setUrl(url);
        return httpSendService.sendSync(request, responseType);
    }

    public <T> T httpGateway(String uri, Object data, ParameterizedTypeReference<T> responseType) throws Exception {
        HttpGatewayRequest request = new HttpGatewayRequest();
        request.setData(data);
        request.setUri(uri);
        return httpGatewaySendService.sendSync(request, responseType);
    }
}
