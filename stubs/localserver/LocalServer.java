// Local stand-in for the Google Form and Drive download endpoints: prints and keeps posted forms, serves text files.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST to a path containing "formResponse": the form fields are printed (name=value) and kept.
 * GET /uc?export=download&id=ID: the text file ID from the files directory, or 404.
 * Start: java localserver.LocalServer [port (8080)] [files directory (-Dlocalserver.dir or .)]
 */
public class LocalServer {
    private final int port;
    private final Path dir;
    private final List<Map<String, String>> forms = new ArrayList<>();
    private HttpServer server;

    public LocalServer(int port, Path dir) {
        this.port = port;
        this.dir = dir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dir = args.length > 1 ? args[1] : System.getProperty("localserver.dir", ".");
        LocalServer server = new LocalServer(port, Paths.get(dir));
        System.out.println("Listening on http://localhost:" + server.start() + "/, files from " + server.dir);
    }

    /** Starts serving on the loopback address; returns the bound port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms received so far, oldest first, each as its fields in order. */
    public List<Map<String, String>> forms() {
        synchronized (forms) {
            return new ArrayList<>(forms);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.contains("formResponse")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = parse(body);
            fields.forEach((name, value) -> System.out.println(name + "=" + value));
            synchronized (forms) {
                forms.add(fields);
            }
            reply(exchange, 200, "OK");
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/uc")) {
            String id = parse(exchange.getRequestURI().getRawQuery()).get("id");
            Path file = id == null ? null : dir.resolve(id).normalize();
            if (file != null && file.startsWith(dir) && Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readString(file, StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "Not found");
            }
        } else {
            reply(exchange, 404, "Not found");
        }
    }

    /** Decodes application/x-www-form-urlencoded text (a body or a query). */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
