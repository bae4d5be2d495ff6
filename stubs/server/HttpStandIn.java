/*
 * Stand-in for the broker's HTTP endpoints (disclaimer and help pages, market-info JSON, quote
 * meter, uploads, ...), on 127.0.0.1: a plain com.sun.net.httpserver.HttpServer. The stand-in
 * trade server's user_setting points the app's server-given URLs at base(). Other classes in
 * stubs.server add paths with context(path, handler) (see StandInServers.Service); a path nobody
 * serves gets 404 with the list of the served ones.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class HttpStandIn {

    private final HttpServer server;
    private final Map<String, HttpHandler> paths = new TreeMap<String, HttpHandler>();

    public HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder sb = new StringBuilder("Not served by the stand-in: " + exchange.getRequestURI() + "\nServed paths:\n");
                synchronized (paths) {
                    for (String p : paths.keySet()) sb.append(p).append('\n');
                }
                send(exchange, 404, "text/plain; charset=utf-8", sb.toString());
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves a path (and everything under it, as HttpServer contexts do) with the handler. */
    public void context(String path, HttpHandler handler) {
        synchronized (paths) {
            if (paths.containsKey(path)) server.removeContext(path);
            paths.put(path, handler);
        }
        server.createContext(path, handler);
    }

    /** Writes a whole response. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
