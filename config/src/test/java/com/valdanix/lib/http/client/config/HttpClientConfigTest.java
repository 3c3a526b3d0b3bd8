/*
 * Tests the AcsHttpClient that HttpClientConfig builds, against two local servers started once for
 * the class: a plain HTTP one and an HTTPS one with a newly generated self-signed certificate.
 * Both servers echo the method, raw query, X-Trace header and body as JSON, so tests assert on
 * what actually went over the wire. Every test's context gets a pool of four connections and a
 * five-second response timeout.
 */
package com.valdanix.lib.http.client.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valdanix.util.http.client.AcsHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.web.reactive.function.client.WebClientRequestException;

class HttpClientConfigTest {

    private static final ParameterizedTypeReference<Map<String, Object>> MAP = new ParameterizedTypeReference<>() {};

    private static HttpServer http;
    private static HttpsServer https;

    /**
     * withPropertyValues on this runner returns a new runner, so the trust-insecure variant in one
     * test does not carry over into other tests.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(HttpClientConfig.class)
            .withPropertyValues("http.client.pool.max-connections=4", "http.client.response-timeout-seconds=5");

    @BeforeAll
    static void startServers(@TempDir Path dir) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", HttpClientConfigTest::echo);
        http.start();

        // A self-signed certificate, made with the JDK's keytool.
        Path keystore = dir.resolve("server.p12");
        // Runs the keytool of the running JDK from java.home; CN=localhost matches the host in the
        // HTTPS url, and a validity of one day covers a test run.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "secret").inheritIO().start();
        // A non-zero exit means no keystore was written, so the test fails here rather than later
        // at load.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // With null trust managers and random source, the JSSE defaults are used; the server only
        // has to present its own key.
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", HttpClientConfigTest::echo);
        https.start();
    }

    @AfterAll
    static void stopServers() {
        http.stop(0);
        https.stop(0);
    }

    /** Answers with what arrived: method, raw query, the X-Trace header and the body. */
    private static void echo(HttpExchange exchange) throws IOException {
        Map<String, Object> seen = new java.util.HashMap<>();
        seen.put("method", exchange.getRequestMethod());
        seen.put("query", exchange.getRequestURI().getRawQuery());
        seen.put("trace", exchange.getRequestHeaders().getFirst("X-Trace"));
        seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] bytes = JSON.toJSONString(seen).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void postAndGetComeBackParsed() {
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/things";
        runner.run(context -> {
            AcsHttpClient client = context.getBean(AcsHttpClient.class);
            HttpHeaders headers = new HttpHeaders();
            headers.set("X-Trace", "t-1");
            Map<String, Object> posted = client.post(url, headers, Map.of("name", "dev 1"), MAP);
            assertEquals("POST", posted.get("method"));
            assertEquals("t-1", posted.get("trace"));
            assertEquals(Map.of("name", "dev 1"), JSON.parseObject((String) posted.get("body")));

            // The & inside the value must arrive as %26, otherwise the server would read two
            // parameters.
            Map<String, Object> got = client.get(url, Map.of("q", "a b&c"), MAP);
            assertEquals("GET", got.get("method"));
            assertEquals("q=a%20b%26c", got.get("query"));
        });
    }

    @Test
    void selfSignedServerIsReachedOnlyWhenTrustInsecure() {
        String url = "https://localhost:" + https.getAddress().getPort() + "/things";
        // Without trust-insecure the self-signed certificate is rejected, and the failure surfaces
        // as WebClientRequestException.
        runner.run(context -> assertThrows(WebClientRequestException.class,
                () -> context.getBean(AcsHttpClient.class).get(url, Map.of(), MAP)));
        // With trust-insecure the same url answers; the integer value 1 is rendered in the query
        // as a=1.
        runner.withPropertyValues("http.ssl.trust-insecure=true").run(context ->
                assertThat(context.getBean(AcsHttpClient.class).get(url, Map.of("a", 1), MAP)).containsEntry("query", "a=1"));
    }
}
