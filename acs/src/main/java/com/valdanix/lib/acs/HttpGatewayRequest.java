package com.valdanix.lib.acs;

/**
 * A call to the gateway, sent by Sender.httpGateway; uri is appended to http.gateway.address.
 */
public class HttpGatewayRequest {

    private String uri;

    private Object data;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
