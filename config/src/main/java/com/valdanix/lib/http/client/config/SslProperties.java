/*
 * Binds http.ssl.trust-insecure, which defaults to false; when it is true, HttpClientConfig builds
 * a client that accepts any server certificate.
 */
package com.valdanix.lib.http.client.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "http.ssl")
public class SslProperties {
    private boolean trustInsecure;

    public boolean getTrustInsecure() {
        return trustInsecure;
    }

    public void setTrustInsecure(boolean trustInsecure) {
        this.trustInsecure = trustInsecure;
    }
}
