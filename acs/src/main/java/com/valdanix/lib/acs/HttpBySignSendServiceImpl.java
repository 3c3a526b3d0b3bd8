/*
 * Sends a gateway request as a signed HTTP POST and maps the JSON reply to the caller's type; the
 * bean exists only when send.impl is httpSign. sendSync hands the request's data and uri to
 * postGateway. postGateway builds a credential from the configured app key and secret, a POST
 * request whose body is the data as JSON, and a fresh client with a V1 signer, all new on each
 * call. Asynchronous sending is not offered.
 */
package com.valdanix.lib.acs;

import com.alibaba.fastjson.JSON;
import com.valdanix.tool.httpclient.HttpMethodName;
import com.valdanix.tool.httpclient.Protocol;
import com.valdanix.tool.httpclient.VtxHttpClient;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.credential.VtxDefaultCredential;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "send.impl", havingValue = "httpSign")
public class HttpBySignSendServiceImpl implements ISendService<HttpGatewayRequest> {

    @Autowired
    private HttpGatewayConfig gatewayConfig;

    @Override
    public <T> T sendSync(HttpGatewayRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        return postGateway(request.getData(), request.getUri(), responseType);
    }

    @Override
    public <T> T sendAsync(HttpGatewayRequest request, ParameterizedTypeReference<T> responseType) throws Exception {
        throw new UnsupportedOperationException();
    }

    private <T> T postGateway(Object data, String uri, ParameterizedTypeReference<T> responseType) throws URISyntaxException {
        String url = gatewayConfig.getAddress() + uri;
        VtxCredential credential = new VtxDefaultCredential(gatewayConfig.getAppKey(), gatewayConfig.getAppSecret());
        VtxHttpRequest request = new VtxHttpRequest();
        // String.getBytes without a charset encodes the JSON with the platform default charset.
        request.withHttpMethod(HttpMethodName.POST).withUri(new URI(url)).withContent(JSON.toJSONString(data).getBytes());
        request.complete();

        VtxHttpClient client = new VtxHttpClient(credential, new VtxV1Signer(), Protocol.HTTP);
        String result = client.execute(request);
        return JSON.parseObject(result, responseType.getType());
    }

}
