package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the app and its account SDK talk to (they can't be had here).
 * One HTTPS listener (port 443) and one plain HTTP listener (port 80) on the address in the system
 * property stubs.ip, which the hosts file (-Djdk.net.hosts.file) maps the servers' names to. Each
 * request goes to the replacement registered for its Host header. The certificate comes from the
 * key store in -Dstubs.keystore; the client trusts it through -Djavax.net.ssl.trustStore.
 */
public final class Stubs {
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<String, HttpHandler>();
    /** Service tickets the account stand-in issued, by ticket, with the user id each stands for. */
    public static final Map<String, String> SERVICE_TICKETS = new ConcurrentHashMap<String, String>();
    private static boolean started;

    private Stubs() {
    }

    public static void register(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    /** Starts both listeners once per process; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress ip = InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1"));
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("stubs.keystore"));
        try {
            keys.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        CloudDriveServer.register();
        AccountServer.register();
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler = HOSTS.get(host);
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no server for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole reply with its Content-Length. */
    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
