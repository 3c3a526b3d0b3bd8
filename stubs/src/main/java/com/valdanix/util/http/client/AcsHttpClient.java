package com.valdanix.util.http.client;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Stand-in for the outside HTTP client (see README): blocking JSON calls over the WebClient it is
 * given, so that client's pool, timeouts and TLS settings apply.
 */
public class AcsHttpClient {

    private final WebClient webClient;

    public AcsHttpClient(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * Posts data as JSON with the headers and waits for the reply, parsed to T.
     */
    public <T> T post(String url, HttpHeaders headers, Object data, ParameterizedTypeReference<T> responseType) {
        return webClient.post().uri(url).headers(h -> h.addAll(headers)).bodyValue(data)
                .retrieve().bodyToMono(responseType).block();
    }

    /**
     * Gets url with params as encoded query parameters and waits for the reply, parsed to T.
     */
    public <T> T get(String url, Map<String, Object> params, ParameterizedTypeReference<T> responseType) {
        return webClient.get().uri(url, builder -> {
            params.keySet().forEach(key -> builder.queryParam(key, "{" + key + "}"));
            return builder.build(params);
        }).retrieve().bodyToMono(responseType).block();
    }
}
