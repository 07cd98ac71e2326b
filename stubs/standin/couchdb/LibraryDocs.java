/*
 * Reads the spec library's documents over CouchDB's HTTP API, for the outside servers that work
 * from the library (the search index and the card rules): the core database (VND-LIB-MAIN-DB,
 * default vis-library) and the custom one (VND-LIB-CUSTOM-DB, default vis-custom) at
 * VND-LIB-COUCH-HOST / VND-LIB-COUCH-PORT (default localhost:5984).
 */
package standin.couchdb;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LibraryDocs {

    private LibraryDocs() {
    }

    public static String coreDb() {
        return System.getProperty("VND-LIB-MAIN-DB", "vis-library");
    }

    public static String customDb() {
        return System.getProperty("VND-LIB-CUSTOM-DB", "vis-custom");
    }

    /**
     * Every document of the database except design documents; none when the database is missing.
     */
    public static List<JSONObject> all(String db) throws IOException {
        List<JSONObject> docs = new ArrayList<>();
        String body = get(db + "/_all_docs?include_docs=true");
        if (body == null) {
            return docs;
        }
        JSONArray rows = new JSONObject(body).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject doc = rows.getJSONObject(i).optJSONObject("doc");
            if (doc != null && !doc.getString("_id").startsWith("_design/")) {
                docs.add(doc);
            }
        }
        return docs;
    }

    /**
     * The document with this id from the custom or the core database, the higher version winning
     * and the core one on a tie; null when neither has it.
     */
    public static JSONObject find(String id) throws IOException {
        if (id == null || id.isEmpty()) {
            return null;
        }
        String core = get(coreDb() + "/" + URLEncoder.encode(id, "UTF-8"));
        String custom = get(customDb() + "/" + URLEncoder.encode(id, "UTF-8"));
        JSONObject a = core == null ? null : new JSONObject(core);
        JSONObject b = custom == null ? null : new JSONObject(custom);
        if (a == null || (b != null && b.optInt("version") > a.optInt("version"))) {
            return b;
        }
        return a;
    }

    /**
     * The body of a GET below the server's root, or null when it answers 404.
     */
    private static String get(String path) throws IOException {
        String host = System.getProperty("VND-LIB-COUCH-HOST", "localhost");
        String port = System.getProperty("VND-LIB-COUCH-PORT", "5984");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/" + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        try {
            int status = c.getResponseCode();
            if (status == 404) {
                return null;
            }
            if (status != 200) {
                throw new IOException("GET " + path + " answered " + status);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
