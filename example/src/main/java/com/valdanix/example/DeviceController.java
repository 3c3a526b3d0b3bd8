package com.valdanix.example;

import com.valdanix.lib.acs.Sender;
import com.valdanix.lib.acs.VortexResult;
import com.valdanix.lib.http.annotation.InvokeLog;
import com.valdanix.lib.http.annotation.OperationLog;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DeviceController {

    @Autowired
    private Sender sender;

    /**
     * Sends the payload of one device to Kafka; each call is also recorded to INVOKE_LOG.
     */
    @InvokeLog
    @OperationLog(serviceName = "device-example")
    @PostMapping("/devices/{deviceId}/data")
    public Map<String, Object> send(@RequestBody Map<String, Object> payload, @PathVariable String deviceId) {
        return Map.of("sent", sender.kafkaSync(new DeviceMsg(deviceId, payload)));
    }

    /**
     * Passes the body to the gateway (send.impl httpToken or httpSign) and answers with its reply.
     */
    @PostMapping("/gateway")
    public VortexResult<Object> gateway(@RequestBody Map<String, Object> body) throws Exception {
        return sender.httpGateway("/api/v1/devices", body, new ParameterizedTypeReference<VortexResult<Object>>() {});
    }
}
