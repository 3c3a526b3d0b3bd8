/*
 * Static helpers that send POST and GET requests through the shared instance from
 * RestTemplateUtils and return the response body, typed by the given ParameterizedTypeReference.
 * GET passes its parameters as URI template placeholders that the exchange call fills from the
 * same map.
 */
package com.valdanix.lib.acs;

import com.alibaba.fastjson.JSON;
import com.valdanix.device.util.rest.RestTemplateUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * http 工具类
 */
public class HttpUtils {
    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

    /**
     * post
     */
    public static <T> T post(String url, HttpHeaders headers, Object data, ParameterizedTypeReference<T> ptr) {
        HttpEntity requestEntity = new HttpEntity(data, headers);
        ResponseEntity<T> responseEntity = RestTemplateUtils.getInstance().exchange(url, HttpMethod.POST, requestEntity, ptr);
        // Logged only after the exchange returns, so a request that throws is not logged.
        log.info("post - url:{} headers:{} data:{}", url, JSON.toJSONString(headers), JSON.toJSONString(data));
        return responseEntity.getBody();
    }

    /**
     * get，参数以 URI 模板变量的形式拼接到 url 上
     */
    public static <T> T get(String url, HttpHeaders headers, Map<String, Object> paramsMap, ParameterizedTypeReference<T> ptr) {
        StringBuilder sb = new StringBuilder();
        // For keys id and name this builds "id={id}&name={name}&", in the map's iteration order.
        for (String s : paramsMap.keySet()) {
            sb.append(s).append("={").append(s).append("}");
            sb.append("&");
        }
        // An empty map leaves the url without a query string.
        if (sb.length()>0) {
            // Drops the trailing "&" left by the loop.
            String param = sb.substring(0, sb.lastIndexOf("&"));
            url += "?"+param;
        }
        HttpEntity requestEntity = new HttpEntity(null, headers);
        // paramsMap is passed again so each {key} placeholder is replaced by its value.
        ResponseEntity<T> responseEntity = RestTemplateUtils.getInstance().exchange(url, HttpMethod.GET, requestEntity, ptr, paramsMap);
        return responseEntity.getBody();
    }
}
