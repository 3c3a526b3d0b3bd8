package com.valdanix.lib.acs;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

/**
 * Posts the request data as JSON to its url through HttpUtils, whatever send.impl is.
 */
@Service
public class HttpSendServiceImpl implements ISendService<HttpRequest> {

    @Override
    public <T> T sendSync(HttpRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        return HttpUtils.post(request.getUrl(), null, request.getData(), responseType);
    }

    @Override
    public <T> T sendAsync(HttpRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        throw new UnsupportedOperationException();
    }
}
