/*
 * Stand-in for the list service: the HTTP server that a mixin attribute's service-list URL
 * (svcList) names and that ListServiceClientImpl reads a pick list from (GET <url>: 200 with a
 * JSON array of strings, 404 for an unknown list). GET /lists/<URL-encoded list name> answers the
 * list's values; the lists come from a plain file, one list a line as name=value1,value2,...,
 * read again on every request: system property LIST_FILE, default
 * stubs/standin/lists/lists.properties. It listens on localhost:4570.
 */
package standin.lists;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class ListServer {

    public static final int PORT = 4570;

    private static HttpServer server;

    private ListServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final String file = System.getProperty("LIST_FILE", "stubs/standin/lists/lists.properties");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.createContext("/lists/", exchange -> answer(exchange, file));
        s.start();
        server = s;
    }

    private static void answer(HttpExchange exchange, String file) throws IOException {
        try {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/lists/".length()), "UTF-8");
            String values = null;
            if ("GET".equals(exchange.getRequestMethod())) {
                Properties lists = new Properties();
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    lists.load(in);
                }
                values = lists.getProperty(name);
            }
            int status = !"GET".equals(exchange.getRequestMethod()) ? 405 : values == null ? 404 : 200;
            StringBuilder json = new StringBuilder("[");
            if (values != null) {
                for (String v : values.split(",")) {
                    if (!v.trim().isEmpty()) {
                        json.append(json.length() > 1 ? "," : "").append('"')
                            .append(v.trim().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                    }
                }
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    out.write(body);
                }
            }
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }
}
