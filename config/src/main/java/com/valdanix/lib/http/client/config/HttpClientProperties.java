/*
 * Holds the http.client settings that HttpClientConfig reads to size the pool, set timeouts and
 * cap decoded body size. Every timeout is in whole seconds. Each field starts with a default that
 * binding replaces when its property is set.
 */
package com.valdanix.lib.http.client.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "http.client")
public class HttpClientProperties {
    /**
     * Pool starts non-null, so http.client.pool properties bind into it and getPool returns null
     * only if setPool is given null.
     */
    private PoolProperties pool = new PoolProperties();
    /**
     * These are boxed Integers, so setting one to null makes HttpClientConfig throw
     * NullPointerException when it unboxes the value.
     */
    private Integer connectTimeoutSeconds = 5;
    private Integer responseTimeoutSeconds = 30;
    private Integer readTimeoutSeconds = 15;
    private Integer writeTimeoutSeconds = 5;
    // 5M
    private Integer maxBufferBytes = 5242880;

    public PoolProperties getPool() {
        return pool;
    }

    public void setPool(PoolProperties pool) {
        this.pool = pool;
    }

    public Integer getConnectTimeoutSeconds() {
        return connectTimeoutSeconds;
    }

    public void setConnectTimeoutSeconds(Integer connectTimeoutSeconds) {
        this.connectTimeoutSeconds = connectTimeoutSeconds;
    }

    public Integer getResponseTimeoutSeconds() {
        return responseTimeoutSeconds;
    }

    public void setResponseTimeoutSeconds(Integer responseTimeoutSeconds) {
        this.responseTimeoutSeconds = responseTimeoutSeconds;
    }

    public Integer getReadTimeoutSeconds() {
        return readTimeoutSeconds;
    }

    public void setReadTimeoutSeconds(Integer readTimeoutSeconds) {
        this.readTimeoutSeconds = readTimeoutSeconds;
    }

    public Integer getWriteTimeoutSeconds() {
        return writeTimeoutSeconds;
    }

    public void setWriteTimeoutSeconds(Integer writeTimeoutSeconds) {
        this.writeTimeoutSeconds = writeTimeoutSeconds;
    }

    /**
     * 5242880 is 5 × 1024 × 1024, and the value goes straight to maxInMemorySize.
     */
    public Integer getMaxBufferBytes() {
        return maxBufferBytes;
    }

    public void setMaxBufferBytes(Integer maxBufferBytes) {
        this.maxBufferBytes = maxBufferBytes;
    }
}
