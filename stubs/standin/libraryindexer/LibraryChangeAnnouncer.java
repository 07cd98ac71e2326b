/*
 * Stands in for the outside indexer of the spec library in the part that announces library
 * changes: it follows the changes feeds of the library's CouchDB databases (the core and the
 * custom library, and the custom attributes, VND-CUSTOM-ATTR-DB, default custom-attributes) and
 * publishes one message on the audit topic (auditLog, on the broker at tcp://localhost:61616) for
 * each changed document, as the module's own audit messages are written: string properties
 * system_name "library", change_type UPDATE, entity_type libraryDocument (a spec) or
 * libraryCustomAttributeDocument (the custom attributes of a spec), entity_id the document's id,
 * which is the spec's library reference. vfd.ModelUpdateLogic reads them. Design documents are
 * not announced, nor the library's documents that are no specs (vendors, the filter, documents
 * without a type), which the indexer does not index either. A database that is there at start is followed from its current state, one that
 * appears later from its beginning.
 */
package standin.libraryindexer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import standin.couchdb.LibraryDocs;

public final class LibraryChangeAnnouncer {

    private static final String BROKER_URL = "tcp://localhost:61616";
    private static final String TOPIC = "auditLog";

    private static boolean started;
    private static Connection connection;
    private static Session session;
    private static MessageProducer producer;

    private LibraryChangeAnnouncer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        follow(LibraryDocs.coreDb(), "libraryDocument");
        follow(LibraryDocs.customDb(), "libraryDocument");
        follow(System.getProperty("VND-CUSTOM-ATTR-DB", "custom-attributes"), "libraryCustomAttributeDocument");
    }

    private static void follow(String db, String entityType) {
        String since = null;
        try {
            JSONObject info = get(db);
            since = info == null ? "0" : String.valueOf(info.get("update_seq"));
        } catch (IOException e) {
            since = "0";
        }
        final String first = since;
        Thread t = new Thread(() -> changes(db, entityType, first), "library-changes-" + db);
        t.setDaemon(true);
        t.start();
    }

    private static void changes(String db, String entityType, String since) {
        while (true) {
            try {
                JSONObject feed = get(db + "/_changes?feed=longpoll&include_docs=true&timeout=20000&since="
                        + URLEncoder.encode(since, "UTF-8"));
                if (feed == null) {
                    since = "0";
                    Thread.sleep(500);
                    continue;
                }
                JSONArray results = feed.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject change = results.getJSONObject(i);
                    String id = change.getString("id");
                    JSONObject doc = change.optJSONObject("doc");
                    String type = doc == null ? "" : doc.optString("type");
                    boolean spec = change.optBoolean("deleted") || !(type.isEmpty() || type.equals("vendor") || type.equals("filter"));
                    if (!id.startsWith("_design/") && (spec || !entityType.equals("libraryDocument"))) {
                        announce(entityType, id);
                    }
                }
                since = String.valueOf(feed.get("last_seq"));
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /**
     * Sends one change message; waits (at most a minute) for the broker, which starts with the
     * container.
     */
    private static synchronized void announce(String entityType, String id) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                if (producer == null) {
                    connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
                    connection.start();
                    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    producer = session.createProducer(session.createTopic(TOPIC));
                    producer.setDeliveryMode(DeliveryMode.PERSISTENT);
                }
                Message m = session.createMessage();
                m.setStringProperty("system_name", "library");
                m.setStringProperty("change_type", "UPDATE");
                m.setStringProperty("entity_type", entityType);
                m.setStringProperty("entity_id", id);
                m.setLongProperty("changed_at", System.currentTimeMillis());
                producer.send(m);
                return;
            } catch (JMSException e) {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (JMSException ignored) {
                        // already broken
                    }
                }
                producer = null;
                if (attempt >= 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The JSON answer of a GET below the CouchDB server's root, or null when it answers 404. */
    private static JSONObject get(String path) throws IOException {
        String host = System.getProperty("VND-LIB-COUCH-HOST", "localhost");
        String port = System.getProperty("VND-LIB-COUCH-PORT", "5984");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/" + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(40000);
        int status = c.getResponseCode();
        if (status == 404) {
            return null;
        }
        if (status != 200) {
            throw new IOException("GET " + path + " answered " + status);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
