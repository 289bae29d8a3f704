/*
 * Stand-in for the camera site, which these machines cannot reach; the app finds it through the
 * "roadcams.site" system property. The camera page carries fresh camera-token, csrf-token and
 * server-timestamp meta tags. POST /ajax/cameras answers the cities-and-cameras JSON of a data file
 * (stubs/site/cameras.json), but only with a pair of tokens that this site issued; otherwise 403.
 */
package cj.roadcams.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraSite implements HttpHandler {
    public static final Path DATA = Path.of("stubs/site/cameras.json");

    private final Path data;
    /** camera token -> the csrf token issued with it */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public CameraSite(Path data) {
        this.data = data;
    }

    /** Serves the site for the data file on a free loopback port; its address is http://host:port. */
    public static HttpServer start(Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new CameraSite(data));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/camera")) {
            String cameraToken = token();
            String csrfToken = token();
            issued.put(cameraToken, csrfToken);
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + meta("camera-token", cameraToken) + meta("csrf-token", csrfToken)
                    + meta("server-timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    + "<title>Камеры</title></head><body></body></html>");
        } else if (method.equals("POST") && path.equals("/ajax/cameras")) {
            String cameraToken = exchange.getRequestHeaders().getFirst("X-CAMERA-TOKEN");
            String csrfToken = exchange.getRequestHeaders().getFirst("X-CSRF-TOKEN");
            if (cameraToken != null && csrfToken != null && csrfToken.equals(issued.get(cameraToken))) {
                send(exchange, 200, "application/json", Files.readString(data));
            } else {
                send(exchange, 403, "text/plain", "Invalid camera or CSRF token");
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private String token() {
        return new BigInteger(160, random).toString(36);
    }

    private static String meta(String name, String content) {
        return "<meta name=\"" + name + "\" content=\"" + content + "\">";
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
