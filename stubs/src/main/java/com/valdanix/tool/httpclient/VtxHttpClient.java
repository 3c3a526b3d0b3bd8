package com.valdanix.tool.httpclient;

import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;

/**
 * Stand-in for the outside signing HTTP client (see README): signs each request and sends it with
 * the JDK HttpClient, over the given protocol.
 */
public class VtxHttpClient {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final VtxCredential credential;
    private final VtxV1Signer signer;
    private final Protocol protocol;

    public VtxHttpClient(VtxCredential credential, VtxV1Signer signer, Protocol protocol) {
        this.credential = credential;
        this.signer = signer;
        this.protocol = protocol;
    }

    /**
     * Sends the request and returns the reply body; a reply with an error status throws.
     */
    public String execute(VtxHttpRequest request) {
        signer.sign(request, credential);
        URI uri = request.getUri();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(
                protocol.name().toLowerCase() + "://" + uri.getRawAuthority() + uri.getRawPath() + query))
                .method(request.getHttpMethod().name(),
                        java.net.http.HttpRequest.BodyPublishers.ofByteArray(request.getContent()));
        request.getHeaders().forEach(builder::header);
        try {
            HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() >= 400) {
                throw new IllegalStateException("HTTP " + response.statusCode() + ": " + response.body());
            }
            return response.body();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
