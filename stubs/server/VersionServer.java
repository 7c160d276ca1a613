/*
 * Stand-in for the app's version server, which can't be reached here: answers the POST of
 * /mobileMain/selectVersionInf.json with osTypeCd=ANDRD with the version it was started with, and
 * anything else with an error status. Listens on this machine only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    public static final String PATH = "/mobileMain/selectVersionInf.json";

    public final HttpServer server;
    public final String appVer;

    public VersionServer(String appVer) throws IOException {
        this.appVer = appVer;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address VersionCheckTask posts to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status = 400;
        String reply = "{\"error\":\"bad request\"}";
        if ("POST".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())
                && body.contains("osTypeCd=ANDRD")) {
            status = 200;
            reply = "{\"data\":{\"appVer\":\"" + appVer + "\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
