package com.valdanix.tool.httpclient.sign;

import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the outside signing HTTP client (see README): signs a request with an
 * HMAC-SHA256, keyed by the app secret, over method, path, timestamp and body, and sends the app
 * key and the signature in headers.
 */
public class VtxV1Signer {

    public static final String APP_KEY_HEADER = "x-vtx-appkey";
    public static final String SIGNATURE_HEADER = "x-vtx-signature";

    public void sign(VtxHttpRequest request, VtxCredential credential) {
        String signature = signature(credential.getSecretKey(), request.getHttpMethod().name(),
                request.getUri().getRawPath(), request.getHeaders().get(VtxHttpRequest.TIMESTAMP_HEADER),
                request.getContent());
        request.getHeaders().put(APP_KEY_HEADER, credential.getAccessKey());
        request.getHeaders().put(SIGNATURE_HEADER, signature);
    }

    /**
     * The Base64 HMAC-SHA256 of "method\npath\ntimestamp\n" followed by the body.
     */
    public static String signature(String secret, String method, String path, String timestamp, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update((method + "\n" + path + "\n" + timestamp + "\n").getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
