package com.valdanix.lib.acs;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The gateway's address and this application's key and secret, bound from http.gateway.*.
 */
@Component
@ConfigurationProperties(prefix = "http.gateway")
public class HttpGatewayConfig {

    /**
     * Scheme, host and port, without a trailing slash; request uris start with one.
     */
    private String address;

    private String appKey;

    private String appSecret;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
