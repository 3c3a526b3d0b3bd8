package com.valdanix.tool.httpclient.credential;

/**
 * Stand-in for the outside signing HTTP client (see README).
 */
public class VtxDefaultCredential implements VtxCredential {

    private final String accessKey;
    private final String secretKey;

    public VtxDefaultCredential(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }
}
