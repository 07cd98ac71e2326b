/*
 * Stand-in for the NRM REST sign-in service that NrmAuthenticatorImpl posts its login form to.
 * It takes the form POST (user and password fields named by the config keys
 * nrm_rest.api_login_username_param / _password_param) at the path of nrm_rest.api_login_url,
 * read from the config service (CONFIG_SERVICE_URL), and answers {"userName":..., "roles":[...]}
 * for a user of its users file whose password matches, else {"errors":[...]}. Users file: system
 * property SIGNIN_USERS_FILE, default stubs/standin/signin/users.properties, one line a user:
 * name = password, role, role...
 */
package standin.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class SignInServer {

    private static HttpServer server;

    private SignInServer() {
    }

    /** Starts the server once per JVM; the config service must be running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String config = System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567");
        URI url = URI.create(setting(config, "nrm_rest.api_login_url"));
        final String userParam = setting(config, "nrm_rest.api_login_username_param");
        final String passwordParam = setting(config, "nrm_rest.api_login_password_param");
        final String file = System.getProperty("SIGNIN_USERS_FILE", "stubs/standin/signin/users.properties");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        s.createContext(url.getPath(), exchange -> answer(exchange, file, userParam, passwordParam));
        s.start();
        server = s;
    }

    private static void answer(HttpExchange exchange, String file, String userParam, String passwordParam)
            throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"errors\":[\"POST only\"]}");
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String user = form.get(userParam);
        Properties users = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            users.load(in);
        }
        String entry = user == null ? null : users.getProperty(user);
        String[] fields = entry == null ? new String[0] : entry.split(",");
        if (fields.length == 0 || !fields[0].trim().equals(form.get(passwordParam))) {
            send(exchange, 401, "{\"errors\":[\"Bad credentials\"]}");
            return;
        }
        StringBuilder roles = new StringBuilder();
        for (int i = 1; i < fields.length; i++) {
            roles.append(i > 1 ? "," : "").append(quote(fields[i].trim()));
        }
        send(exchange, 200, "{\"userName\":" + quote(user) + ",\"roles\":[" + roles + "]}");
    }

    private static String setting(String config, String key) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config + "/config/" + URLEncoder.encode(key, "UTF-8"))
                .openConnection();
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("config service " + config + " has no " + key);
            }
            return read(conn.getInputStream()).trim();
        } finally {
            conn.disconnect();
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
