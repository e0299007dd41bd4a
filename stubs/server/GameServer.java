// Stand-in for the game server (not to be had here): a JDK HttpServer on 127.0.0.1 that serves the
// files of one folder, answers POST submit/google-payment with {"success":…} and records the
// parameters of each app/send/<action> and payment request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
    private final HttpServer server;
    private final File root;
    /** One map a request to submit/ or app/send/: "path", "Cookie" and the parameters. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    public GameServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/submit/") || path.startsWith("/app/send/")) {
            Map<String, String> request = record(exchange, path);
            if (path.equals("/submit/google-payment") && exchange.getRequestMethod().equals("POST")) {
                String cookie = request.getOrDefault("Cookie", "");
                boolean success = cookie.matches("(.*; )?appToken=[^;]+.*")
                        && !request.getOrDefault("signedData", "").isEmpty()
                        && !request.getOrDefault("signature", "").isEmpty();
                send(exchange, 200, ("{\"success\":" + success + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, new byte[0]);
            }
            return;
        }
        File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private Map<String, String> record(HttpExchange exchange, String path) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("path", path);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) request.put("Cookie", cookie);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        received.add(request);
        return request;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
