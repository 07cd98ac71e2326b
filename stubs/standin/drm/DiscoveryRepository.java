/*
 * Stands in for the DRM discovery repository, the database an outside discovery system fills with
 * the devices and connections it found. It serves an HSQLDB database "drm" on localhost:9001 (the
 * address com.dalvevan.DataCollection.jdbc.ConnectionFactory opens, user "sa", no password) with
 * the tables com.dalvevan.DataCollection.jdbc.hsqldb.ModelsService reads:
 * ITEM_NODE (the item trees: a device at the root, its logical interfaces below),
 * ITEM_PROPERTY (NAME of a device; IFINDEX and SPEED of a logical interface),
 * CONNECTION_GROUP (the ends of a connection share CONNECTION_ID) and
 * CONNECTION_GROUP_PROPERTY (ROOT_ID, the device, and LIFID, the logical interface, of an end).
 * The discovery system writes the rows.
 */
package standin.drm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.server.Server;

public final class DiscoveryRepository {

    public static final int PORT = 9001;
    public static final String URL = "jdbc:hsqldb:hsql://localhost:" + PORT + "/drm";

    private static final String[] SCHEMA = {
        "CREATE TABLE ITEM_NODE (OBJ_ID INTEGER PRIMARY KEY, PARENT_ID INTEGER, ROOT_ID INTEGER NOT NULL,"
                + " NODE_TYPE VARCHAR(64) NOT NULL, POSITION INTEGER DEFAULT 0 NOT NULL)",
        "CREATE TABLE ITEM_PROPERTY (OBJ_ID INTEGER NOT NULL, NAME VARCHAR(128) NOT NULL, VAL VARCHAR(4096),"
                + " PRIMARY KEY (OBJ_ID, NAME))",
        "CREATE TABLE CONNECTION_GROUP (CG_ID INTEGER PRIMARY KEY, CONNECTION_ID INTEGER NOT NULL)",
        "CREATE TABLE CONNECTION_GROUP_PROPERTY (CG_ID INTEGER NOT NULL, NAME VARCHAR(128) NOT NULL,"
                + " VAL VARCHAR(4096), PRIMARY KEY (CG_ID, NAME))"
    };

    private static Server server;

    private DiscoveryRepository() {
    }

    /**
     * Starts the server once and creates the tables.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Server s = new Server();
        s.setLogWriter(null);
        s.setErrWriter(null);
        s.setAddress("127.0.0.1");
        s.setPort(PORT);
        s.setDatabaseName(0, "drm");
        s.setDatabasePath(0, "mem:drm");
        s.setSilent(true);
        s.setNoSystemExit(true);
        s.start();
        server = s;

        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement st = c.createStatement()) {
            for (String ddl : SCHEMA) {
                st.execute(ddl);
            }
        }
    }
}
