package com.valdanix.tool.httpclient;

/**
 * Stand-in for the outside signing HTTP client (see README): the scheme a request is sent with.
 */
public enum Protocol {
    HTTP, HTTPS
}
