/*
 * Stand-in for the config service: the HTTP server that ConfigClientImpl reads settings from
 * (GET <url>/config/<URL-encoded key>: 200 with the value as plain text, 404 when the key has none).
 * The settings come from a plain key=value file, read again on every request, so edits apply at
 * once: system property CONFIG_FILE, default stubs/standin/config/config.properties. It listens on
 * the port of CONFIG_SERVICE_URL (default http://localhost:4567).
 */
package standin.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class ConfigServer {

    private static HttpServer server;

    private ConfigServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI url = URI.create(System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567"));
        final String file = System.getProperty("CONFIG_FILE", "stubs/standin/config/config.properties");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        s.createContext("/config/", exchange -> answer(exchange, file));
        s.start();
        server = s;
    }

    private static void answer(HttpExchange exchange, String file) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String key = URLDecoder.decode(path.substring("/config/".length()), "UTF-8");
            String value = null;
            if ("GET".equals(exchange.getRequestMethod())) {
                Properties settings = new Properties();
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    settings.load(in);
                }
                value = settings.getProperty(key);
            }
            int status = !"GET".equals(exchange.getRequestMethod()) ? 405 : value == null ? 404 : 200;
            byte[] body = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }
}
