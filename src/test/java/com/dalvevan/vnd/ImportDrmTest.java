/*
 * One test seeds the DRM repository's HSQLDB tables over JDBC with two devices, each with one
 * logical interface, and two connection groups. It then runs the import bean inside a FacesRequest
 * whose stub main page records each view it is asked to open. The first recorded key is the cloud
 * the import filled, and the nav DAO reads that cloud's nodes and links to check two named nodes
 * and one link.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vnd.gui.api.MainPage;
import com.dalvevan.vnd.gui.api.PageSource;
import com.dalvevan.vnd.report.NavDAOLocal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * "Import Discovery" in the GUI: the devices of the DRM repository become nodes of the Discovery
 * cloud, linked where the repository found a connection.
 */
public class ImportDrmTest {

    @Test
    public void twoConnectedDevicesImportAsTwoLinkedNodes() throws Exception {
        final ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001/drm", "sa", "");
                Statement st = c.createStatement()) {
            // Rows 1 and 3 are devices; rows 2 and 4 are logical interfaces whose second and third
            // values point at 1 and 3 respectively.
            st.execute("INSERT INTO ITEM_NODE VALUES (1, NULL, 1, 'Device', 0), (2, 1, 1, 'LogicalInterface', 0),"
                    + " (3, NULL, 3, 'Device', 0), (4, 3, 3, 'LogicalInterface', 0)");
            // Each device gets a name, and each interface an IFINDEX and a SPEED of 100000000.
            st.execute("INSERT INTO ITEM_PROPERTY VALUES (1, 'NAME', 'drm-a'), (2, 'IFINDEX', '7'), (2, 'SPEED', '100000000'),"
                    + " (3, 'NAME', 'drm-b'), (4, 'IFINDEX', '9'), (4, 'SPEED', '100000000')");
            // Both groups share the value 10; the properties below give group 1 device 1 and
            // interface 2, and group 2 device 3 and interface 4, the two ends of the one link
            // expected.
            st.execute("INSERT INTO CONNECTION_GROUP VALUES (1, 10), (2, 10)");
            st.execute("INSERT INTO CONNECTION_GROUP_PROPERTY VALUES (1, 'ROOT_ID', '1'), (1, 'LIFID', '2'),"
                    + " (2, 'ROOT_ID', '3'), (2, 'LIFID', '4')");
        }
        // Filled by openView; the first key passed is the cloud the assertions read.
        final List<Key> opened = new ArrayList<>();
        MainPage page = new MainPage() {
            public void openView(Key key) { opened.add(key); }
            public void loadGraphView() { }
            public Object getElementDesignerBean() { return designer; }
            public Object getPluginRegistry() { return null; }
            public PageSource getDetailPageSource() { return null; }
        };
        ImportDRMLocal importer = (ImportDRMLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ImportDRMBean!com.dalvevan.vnd.ImportDRMLocal");
        // The page is bound to "MainPageBean" only inside this block, and close unbinds it even if
        // execute throws.
        try (FacesRequest request = new FacesRequest(page)) {
            importer.execute(null);
        }

        NavDAOLocal nav = (NavDAOLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/NavDAOBean!com.dalvevan.vnd.report.NavDAOLocal");
        List<String> names = new ArrayList<>();
        for (NamedKey node : nav.getNodesInCloud(opened.get(0))) {
            names.add(node.getName());
        }
        // Sorted because the nav DAO's order is not relied on; null sorts by natural String order.
        names.sort(null);
        assertEquals("[drm-a, drm-b]", names.toString());
        assertEquals(1, nav.getLinksInCloud(opened.get(0)).size());
    }
}
