/*
 * Sends a gateway request as an HTTP POST with an access token in the accessToken header; the bean
 * exists only when send.impl is httpToken. postGateway asks getToken for a token. getToken returns
 * the one in cachedToken or fetches a new one from the gateway's getToken endpoint through
 * getTokenByUrl. The cached token is shared by every call on this bean and is replaced whole on
 * refresh. Asynchronous sending is not offered.
 */
package com.valdanix.lib.acs;

import com.google.common.collect.Maps;
import com.valdanix.util.http.client.AcsHttpClient;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "send.impl", havingValue = "httpToken")
public class HttpByTokenSendServiceImpl implements ISendService<HttpGatewayRequest> {

    @Autowired
    private HttpGatewayConfig gatewayConfig;

    /**
     * Last fetched token with its local expiry in epoch milliseconds; null until the first send.
     */
    private TokenData cachedToken;

    @Autowired
    private AcsHttpClient httpClient;

    @Override
    public <T> T sendSync(HttpGatewayRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        return postGateway(request.getData(), request.getUri(), responseType);
    }

    @Override
    public <T> T sendAsync(HttpGatewayRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        throw new UnsupportedOperationException();
    }

    private <T> T postGateway(Object data, String uri, ParameterizedTypeReference<T> responseType) throws Exception {
        String url = gatewayConfig.getAddress() + uri;
        String token =  getToken();
        HttpHeaders headers = new HttpHeaders();
        headers.set("accessToken", token);
        return httpClient.post(url, headers, data, responseType);
    }

    private String getToken() throws Exception {
        // A new token is fetched when none is cached, it is blank, or its expiry is no more than
        // 3,600,000 ms away. A fetched token is stamped to expire two hours later, so one fetched
        // at time T is reused until T + 1 h and refetched after that.
        if (cachedToken == null || StringUtils.isBlank(cachedToken.getToken()) || cachedToken.getExpireTime() <= (System.currentTimeMillis() + 3600 * 1000)) {
            // 过期时间少于1个小时重新请求
            String token = getTokenByUrl();
            TokenData tokenData = new TokenData();
            tokenData.setToken(token);
            tokenData.setExpireTime(System.currentTimeMillis() + 3600 * 1000 * 2);
            cachedToken = tokenData;
            return token;
        } else {
            return cachedToken.getToken();
        }
    }

    private String getTokenByUrl() throws Exception {
        Map<String, Object> paramsMap = Maps.newHashMap();
        paramsMap.put("appKey", gatewayConfig.getAppKey());
        paramsMap.put("appSecret", gatewayConfig.getAppSecret());

        ParameterizedTypeReference<VortexResult<String>> ptr = new ParameterizedTypeReference<VortexResult<String>>() {};
        String url = gatewayConfig.getAddress() + "/cloud/gateway/api/v101/thirdApp/getToken";
        // Key and secret go as query parameters of a GET; any result code other than RESULT_SUCC
        // becomes an Exception with the gateway's message, which reaches sendSync's caller.
        VortexResult<String> result = httpClient.get(url, paramsMap, ptr);
        if (VortexResult.RESULT_SUCC.equals(result.getResult())) {
            return result.getData();
        } else {
            throw new Exception(result.getMsg());
        }
    }

}
