package com.valdanix.tool.httpclient;

/**
 * Stand-in for the outside signing HTTP client (see README): request methods.
 */
public enum HttpMethodName {
    GET, POST
}
