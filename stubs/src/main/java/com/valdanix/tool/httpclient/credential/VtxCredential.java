package com.valdanix.tool.httpclient.credential;

/**
 * Stand-in for the outside signing HTTP client (see README): an app key and its secret.
 */
public interface VtxCredential {

    String getAccessKey();

    String getSecretKey();
}
