/*
 * Pool limits for the HTTP client, bound from http.client.pool.*; each field starts with a
 * default, so any property left unset keeps the value written here.
 */
package com.valdanix.lib.http.client.config;

/**
 * Connection pool of the HTTP client, bound under http.client.pool.
 */
public class PoolProperties {
    // reactor-netty needs a pool name that is not empty
    private String name = "acs-http-client";
    /**
     * HttpClientConfigTest sets this to 4 through http.client.pool.max-connections, the kebab-case
     * form that Spring binds to this field.
     */
    private Integer maxConnections = 500;
    private Integer acquireTimeoutSeconds = 45;
    private Integer maxIdleTimeSeconds = 30;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(Integer maxConnections) {
        this.maxConnections = maxConnections;
    }

    public Integer getAcquireTimeoutSeconds() {
        return acquireTimeoutSeconds;
    }

    public void setAcquireTimeoutSeconds(Integer acquireTimeoutSeconds) {
        this.acquireTimeoutSeconds = acquireTimeoutSeconds;
    }

    public Integer getMaxIdleTimeSeconds() {
        return maxIdleTimeSeconds;
    }

    public void setMaxIdleTimeSeconds(Integer maxIdleTimeSeconds) {
        this.maxIdleTimeSeconds = maxIdleTimeSeconds;
    }
}
