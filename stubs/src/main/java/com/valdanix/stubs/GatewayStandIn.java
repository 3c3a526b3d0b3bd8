package com.valdanix.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.tool.httpclient.request.VtxHttpRequest;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the gateway at http.gateway.address, the maker's server, which cannot be had (see
 * README). It knows one app key and secret: GET on the token path issues a token for them, and
 * every POST must carry an issued token in the "accessToken" header or a valid V1 signature; it is
 * answered with a result holding the JSON it received. Anything else is refused.
 */
public class GatewayStandIn {

    public static final String TOKEN_PATH = "/cloud/gateway/api/v101/thirdApp/getToken";

    private final String appKey;
    private final String appSecret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public GatewayStandIn(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many tokens have been issued.
     */
    public int issuedTokens() {
        return tokens.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            if ("GET".equals(exchange.getRequestMethod()) && TOKEN_PATH.equals(uri.getPath())) {
                Map<String, String> query = query(uri.getRawQuery());
                if (appKey.equals(query.get("appKey")) && appSecret.equals(query.get("appSecret"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    reply(exchange, 200, result(0, "success", token));
                } else {
                    reply(exchange, 200, result(1, "appKey or appSecret is wrong", null));
                }
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String token = exchange.getRequestHeaders().getFirst("accessToken");
                if ((token != null && tokens.contains(token)) || signed(exchange, body)) {
                    reply(exchange, 200, result(0, "success", JSON.parse(new String(body, StandardCharsets.UTF_8))));
                } else {
                    reply(exchange, 401, result(1, "invalid token or signature", null));
                }
            } else {
                reply(exchange, 404, result(1, "not found", null));
            }
        } finally {
            exchange.close();
        }
    }

    private boolean signed(HttpExchange exchange, byte[] body) {
        String signature = exchange.getRequestHeaders().getFirst(VtxV1Signer.SIGNATURE_HEADER);
        String timestamp = exchange.getRequestHeaders().getFirst(VtxHttpRequest.TIMESTAMP_HEADER);
        return appKey.equals(exchange.getRequestHeaders().getFirst(VtxV1Signer.APP_KEY_HEADER)) && signature != null
                && signature.equals(VtxV1Signer.signature(appSecret, "POST", exchange.getRequestURI().getRawPath(), timestamp, body));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static JSONObject result(int result, String msg, Object data) {
        JSONObject json = new JSONObject();
        json.put("result", result);
        json.put("msg", msg);
        json.put("data", data);
        return json;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
