package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HttpMethodName;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside signing HTTP client (see README): a request built step by step, then
 * completed with its timestamp and content type before it is signed.
 */
public class VtxHttpRequest {

    /** Header that carries the request time in epoch milliseconds. */
    public static final String TIMESTAMP_HEADER = "x-vtx-timestamp";

    private HttpMethodName httpMethod;
    private URI uri;
    private byte[] content = new byte[0];
    private final Map<String, String> headers = new LinkedHashMap<>();

    public VtxHttpRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public VtxHttpRequest withUri(URI uri) {
        this.uri = uri;
        return this;
    }

    public VtxHttpRequest withContent(byte[] content) {
        this.content = content;
        return this;
    }

    /**
     * Stamps the request time and the JSON content type.
     */
    public void complete() {
        headers.put(TIMESTAMP_HEADER, String.valueOf(System.currentTimeMillis()));
        headers.putIfAbsent("Content-Type", "application/json");
    }

    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    public URI getUri() {
        return uri;
    }

    public byte[] getContent() {
        return content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
