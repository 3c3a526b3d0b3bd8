/*
 * Builds the AcsHttpClient bean from the bound http.client and http.ssl settings. acsHttpClient
 * calls webClient, which makes a named connection pool from the pool settings and passes it to
 * getHttpClient. getHttpClient adds the timeouts, compression and, when the flag is set, a custom
 * TLS context. webClient then wraps that client in a WebClient with JSON headers and a cap on
 * buffered body size. Both property holders are injected fields, read each time these methods run.
 */
package com.valdanix.lib.http.client.config;

import com.valdanix.util.http.client.AcsHttpClient;

import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;
import reactor.netty.resources.ConnectionProvider;

@Configuration
@EnableConfigurationProperties({HttpClientProperties.class, SslProperties.class})
public class HttpClientConfig {

    @Autowired
    private HttpClientProperties clientProperties;

    @Autowired
    private SslProperties sslProperties;

    @Bean
    public AcsHttpClient acsHttpClient() throws SSLException {
        // webClient is a plain private method, not a bean, so each call builds a fresh connection
        // pool and client.
        return new AcsHttpClient(webClient());
    }

    private WebClient webClient() throws SSLException {
        PoolProperties poolProperties = clientProperties.getPool();
        // maxConnections caps the open connections, pendingAcquireTimeout bounds how long a
        // request waits for a free one before failing, and maxIdleTime closes connections unused
        // for that long; both durations are whole seconds.
        ConnectionProvider provider = ConnectionProvider.builder(poolProperties.getName())
                .maxConnections(poolProperties.getMaxConnections())
                .pendingAcquireTimeout(Duration.ofSeconds(poolProperties.getAcquireTimeoutSeconds()))
                .maxIdleTime(Duration.ofSeconds(poolProperties.getMaxIdleTimeSeconds())).build();

        HttpClient httpClient = getHttpClient(provider);

        // The default headers mark every request as sending and accepting JSON. maxInMemorySize
        // caps the bytes a codec buffers while decoding a body, so a response over the limit
        // (5242880 by default) fails with DataBufferLimitException.
        return WebClient.builder()
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .defaultHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE)
                .defaultHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE)
                .codecs(item -> item.defaultCodecs().maxInMemorySize(clientProperties.getMaxBufferBytes()))
                .build();
    }

    private HttpClient getHttpClient(ConnectionProvider provider) throws SSLException {
        // Netty takes the connect timeout in milliseconds, so the default 5 seconds becomes 5000.
        // responseTimeout bounds the wait for a response after the request is sent. The handlers
        // added on each new connection fail the channel when no read or write happens within their
        // seconds. compress(true) asks for gzip responses and decompresses them.
        HttpClient client = HttpClient.create(provider)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, clientProperties.getConnectTimeoutSeconds() * 1000)
                .responseTimeout(Duration.ofSeconds(clientProperties.getResponseTimeoutSeconds()))
                .doOnConnected(conn -> conn
                                .addHandlerLast(new ReadTimeoutHandler(clientProperties.getReadTimeoutSeconds(), TimeUnit.SECONDS))
                                .addHandlerLast(new WriteTimeoutHandler(clientProperties.getWriteTimeoutSeconds(), TimeUnit.SECONDS))
                ).compress(true);

        // Only when explicitly configured: accept any server certificate
        if(sslProperties.getTrustInsecure()){
           // Building the context can throw SSLException, which propagates out of the bean method
           // and stops the bean from being created.
           SslContext sslContext = SslContextBuilder.forClient().trustManager(InsecureTrustManagerFactory.INSTANCE).build();
           return client.secure(sslContextSpec -> sslContextSpec.sslContext(sslContext));
        }else {
            // Without the flag no custom SSL context is set, and the client is returned as
            // configured above.
            return client;
        }
    }

}
