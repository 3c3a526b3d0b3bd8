package com.valdanix.device.util.rest;

import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the outside REST utility (see README): one RestTemplate shared by every caller.
 */
public final class RestTemplateUtils {

    private static final RestTemplate INSTANCE = new RestTemplate();

    private RestTemplateUtils() {
    }

    public static RestTemplate getInstance() {
        return INSTANCE;
    }
}
