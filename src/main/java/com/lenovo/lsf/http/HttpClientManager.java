/*
 * Keeps a process-wide map from caller-chosen keys to pooled HTTP clients. getHttpClient creates
 * and caches a client on the first request for a key and returns that same client afterwards.
 * shutdown removes and closes it, so the next request for the key builds a fresh one. Both methods
 * lock the class, which guards the plain HashMap.
 */
package com.lenovo.lsf.http;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP client per key, made on first use and closed by shutdown. The clients speak plain HTTP
 * (the discovery service's scheme); a request to an https address fails with an IOException,
 * which QueryAddressRequest answers by asking again over http.
 */
public class HttpClientManager {
    private static final Map<String, CloseableHttpClient> CLIENTS = new HashMap<String, CloseableHttpClient>();

    private HttpClientManager() {
    }

    public static synchronized HttpClient getHttpClient(String key) {
        CloseableHttpClient client = CLIENTS.get(key);
        if (client == null) {
            // The registry holds only the http scheme, so the pool has no socket factory for
            // https.
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
            CLIENTS.put(key, client);
        }
        return client;
    }

    public static synchronized void shutdown(String key) {
        // The client is removed first, so the key no longer maps to it even if close throws; an
        // unknown key does nothing.
        CloseableHttpClient client = CLIENTS.remove(key);
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                // the connections are gone either way
            }
        }
    }
}
