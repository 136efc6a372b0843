/*
 * Stand-in for the fusion platform server (README, "Stand-ins"): a small HTTP server on loopback that
 * answers the SDK's requests from what they carry and from its own state, kept per run. Tests start it
 * on a free port; alone it runs with the README's command.
 */
package cn.draritro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PlatformServer {

    private final HttpServer http;
    /** the fusion platform's settings and what it keeps (FuseData) */
    public final FuseData fuse = new FuseData();

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // each part of the platform registers its endpoints here
        DataReports.register(this);
        FuseStartRoutes.register(this);
        FuseUserRoutes.register(this);
        FusePayRoutes.register(this);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(port);
        server.http.start();
        return server;
    }

    /** The value of the host setting (3KWAN_HOST) that points the SDK here. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void route(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("platform server stand-in on " + server.url());
    }
}
