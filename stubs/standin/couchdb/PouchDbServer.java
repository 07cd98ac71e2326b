/*
 * Stands in for the CouchDB server of the spec library (VND-LIB-COUCH-HOST / VND-LIB-COUCH-PORT,
 * default localhost:5984) by running the npm registry's pouchdb-server 4.2.0, which serves
 * CouchDB's HTTP API in memory. The package is installed with npm into target/pouchdb-server
 * (system property VND-POUCHDB-DIR) when it is not there yet. Once the server answers, the core
 * library database (vis-library, or VND-LIB-MAIN-DB) is created and filled, as the product's
 * core library is delivered: the _design/vfd document (/customLibrary/design_vfd.json) and the
 * documents of /coreLibrary/vis-library.json. The server stops with this JVM. A server already
 * answering on the port is used as it is. A small preloaded script (REQUEST_SHIM) lets the
 * server take three request forms of jcouchdb 0.11 that CouchDB takes.
 */
package standin.couchdb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public final class PouchDbServer {

    private static final String PACKAGE = "pouchdb-server@4.2.0";

    /**
     * Preloaded into the server, for three forms of jcouchdb's requests that CouchDB takes and the
     * server does not: "Content-Encoding: UTF-8" on JSON bodies (a charset, which the server's body
     * parser refuses with 415), a database URL with a trailing slash ("POST /db/", which the
     * server takes for a document request with an empty id) and a space in a document id sent as
     * '+' (URLEncoder's form, "GET /db/My+search"; CouchDB reads '+' in the path, before any '?',
     * as a space, the server takes it literally).
     */
    private static final String REQUEST_SHIM = "const http = require('http');\n"
            + "const emit = http.Server.prototype.emit;\n"
            + "http.Server.prototype.emit = function (type, req) {\n"
            + "  if (type === 'request') {\n"
            + "    if (/^utf-?8$/i.test(req.headers['content-encoding'] || '')) {\n"
            + "      delete req.headers['content-encoding'];\n"
            + "    }\n"
            + "    req.url = req.url.replace(/^(\\/[^\\/?]+)\\/(?=\\?|$)/, '$1');\n"
            + "    req.url = req.url.replace(/^[^?]*/, (path) => path.replace(/\\+/g, '%20'));\n"
            + "  }\n"
            + "  return emit.apply(this, arguments);\n"
            + "};\n";
    private static Process process;

    private PouchDbServer() {
    }

    public static synchronized void start() throws Exception {
        String host = System.getProperty("VND-LIB-COUCH-HOST", "localhost");
        String port = System.getProperty("VND-LIB-COUCH-PORT", "5984");
        String base = "http://" + host + ":" + port;
        if (process == null && !answers(base)) {
            File dir = new File(System.getProperty("VND-POUCHDB-DIR", "target/pouchdb-server")).getAbsoluteFile();
            File bin = new File(dir, "node_modules/pouchdb-server/bin/pouchdb-server");
            if (!bin.isFile()) {
                dir.mkdirs();
                run(dir, "npm", "install", "--prefix", dir.getPath(), "--no-audit", "--no-fund", PACKAGE);
            }
            File shim = new File(dir, "request-shim.js");
            Files.write(shim.toPath(), REQUEST_SHIM.getBytes(StandardCharsets.UTF_8));
            ProcessBuilder pb = new ProcessBuilder("node", "--require", shim.getPath(), bin.getPath(), "--in-memory", "--port", port, "--no-stdout-logs");
            pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "server.log"));
            process = pb.start();
            final Process started = process;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                started.descendants().forEach(ProcessHandle::destroy);
                started.destroy();
            }));
            long until = System.currentTimeMillis() + 60000;
            while (!answers(base)) {
                if (!process.isAlive() || System.currentTimeMillis() > until) {
                    throw new IllegalStateException("pouchdb-server did not start on " + base + "; see " + dir + "/server.log");
                }
                Thread.sleep(200);
            }
        }
        String db = base + "/" + System.getProperty("VND-LIB-MAIN-DB", "vis-library");
        if (request("GET", db, null) == 404) {
            request("PUT", db, null);
            request("PUT", db + "/_design/vfd", resource("/customLibrary/design_vfd.json"));
            int status = request("POST", db + "/_bulk_docs", resource("/coreLibrary/vis-library.json"));
            if (status != 201 && status != 200) {
                throw new IllegalStateException("Loading the core library into " + db + " answered " + status);
            }
        }
    }

    private static void run(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "install.log")).start();
        if (!p.waitFor(15, TimeUnit.MINUTES) || p.exitValue() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed; see " + dir + "/install.log");
        }
    }

    private static boolean answers(String url) {
        try {
            return request("GET", url + "/", null) == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] resource(String path) throws IOException {
        try (InputStream in = PouchDbServer.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("Missing resource " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static int request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(1000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        if (in != null) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            if (status >= 400 && status != 404) {
                throw new IOException(method + " " + url + " answered " + status + ": " + answer);
            }
        }
        c.disconnect();
        return status;
    }
}
