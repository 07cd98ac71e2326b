/*
 * Writes discovery rows straight into the mirror database over JDBC, then drives reconciliation
 * through ReconciliationApiRemote and MirrorReconLocal. The tests find uncorrelated devices,
 * correlate a node or chassis with a device or element key, and reconcile it; reconcile returns
 * text listing ADDED, MODIFIED, REMOVED and DELETED changes, or an empty string when nothing
 * differs. Each test uses its own device number n, and its element and interface keys derive from
 * n, so rows from different tests do not collide. chassisFromMirror builds equipment from a
 * device's chassis data, and the card tests then change rows and reconcile again.
 */
package com.dalvevan.vnd.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.mirror.ReconciliationApiRemote;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.ncm.MirrorDatabase;

/**
 * Mirror reconciliation against rows a discovery system put in the mirror database.
 */
public class MirrorTest {

    /**
     * Runs the statements in order on one connection as SA. Try-with-resources closes the
     * statement and the connection even when a statement throws, and any statements after the
     * failing one are not run.
     */
    static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(MirrorDatabase.URL, "SA", "");
                Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** Device n with a chassis, two cards and four interfaces (one a sub-interface), seen in run-n. */
    static String discoveredDevice(int n, String name) throws Exception {
        // Keys derive from n. For device 4, the chassis element is 40, card lc-1 is 41 and card
        // lc-3 (slot 3) is 42; the interfaces are 400 ge-1/1, 401 ge-2/1, 402 ge-1/1.10 (whose
        // parent is 400) and 403 lo0. The address belongs to 400. The tests' updates to element
        // keys 42 and 52 and interface keys 101, 300 and 301 rely on this layout.
        int e = n * 10, i = n * 100;
        sql("insert into ncm_device_dim values (" + n + ", 'NcmDeviceDimension|" + n + "', " + e + ", '" + name
                + "', '10.1.1." + n + "', null, null)",
            "insert into ncm_element_dim values (" + e + ", 'NcmElementDimension|" + e + "', " + n
                + ", null, 'Chassis', '" + name + "', 'Acme Networks', null, 'R200 Router Chassis', null, 'SN" + e + "', null, null, null)",
            "insert into ncm_element_dim values (" + (e + 1) + ", 'NcmElementDimension|" + (e + 1) + "', " + n + ", " + e
                + ", 'Card', 'lc-1', 'Acme Networks', null, 'GE8 Ethernet Card', 1, null, null, null, null)",
            "insert into ncm_element_dim values (" + (e + 2) + ", 'NcmElementDimension|" + (e + 2) + "', " + n + ", " + e
                + ", 'Card', 'lc-3', 'Acme Networks', null, 'OX4 Optical Card', 3, null, null, null, null)",
            "insert into ncm_interface_dim values (" + i + ", " + n + ", null, 'ge-1/1', 1, 1000000000)",
            "insert into ncm_interface_dim values (" + (i + 1) + ", " + n + ", null, 'ge-2/1', 2, 1000000000)",
            "insert into ncm_interface_dim values (" + (i + 2) + ", " + n + ", " + i + ", 'ge-1/1.10', 3, 100000000)",
            "insert into ncm_interface_dim values (" + (i + 3) + ", " + n + ", null, 'lo0', 4, 0)",
            "insert into ncm_address_dim values (" + i + ", '10.1.1." + n + "/24')",
            "insert into ncm_run values ('run-" + n + "', 'job-" + n + "', 'COMPLETED', current_timestamp)",
            "insert into ncm_visibility_fact values (" + n + ", 'agent-1', 'job-" + n + "', 'run-" + n
                + "', 0, current_timestamp)");
        // The returned key repeats the device row's second column, and the reconciliation calls
        // use it as the device key.
        return "NcmDeviceDimension|" + n;
    }

    static MirrorReconLocal mirror() throws Exception {
        // Looked up afresh on each call.
        return (MirrorReconLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/MirrorRecon!com.dalvevan.vnd.mirror.MirrorReconLocal");
    }

    /** Equipment built from the mirror data: an R200 chassis with its cards, on a new map. */
    static Key chassisFromMirror(String ncmKey) throws Exception {
        LibraryLocal library = (LibraryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CouchLibraryImpl!com.dalvevan.vfd.library.LibraryLocal");
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // Passes the device's chassis data, the key of a new facility map and the expanded library
        // reference for the R200 chassis at version "1". The trailing 1, 1, 0 are passed as they
        // stand.
        return mirror().createChassisFromMirrorData(mirror().getMirrorDeviceChassisData(ncmKey),
                facility.createFacilityMap("Map of " + ncmKey).getKey(),
                library.expandLibraryReference("core-chassis-r200", "1"), 1, 1, 0);
    }

    @Test
    public void aDiscoveredDeviceIsFoundCorrelatedMergedAndItsDifferencesListed() throws Exception {
        ReconciliationApiRemote recon = Container.lookup("com.dalvevan.api.mirror.ReconciliationApiRemote");
        CloudElementApiRemote clouds = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        String ncmKey = discoveredDevice(1, "edge-1");

        MirrorDeviceQuery q = new MirrorDeviceQuery();
        // The wildcard matches edge-1, and only one device must be found.
        q.setName("edge-*");
        List<MirrorDevice> found = recon.getDiscoveredUnCorrelatedDevices(q);
        assertEquals(1, found.size());
        assertEquals(ncmKey, found.get(0).getNcmDeviceKey());

        Node n = new Node();
        n.setName("edge-1");
        Key node = ((Node) clouds.createNode(n)).getKey();
        // Correlating links the new node to the discovered device key, so later reconciles of the
        // node compare it with that device.
        recon.correlate(node, ncmKey);

        Key chassis = chassisFromMirror(ncmKey);
        for (MirrorCardData card : mirror().getMirrorDeviceChassisData(ncmKey).getCards()) {
            // Once the chassis is built, each mirror card must carry an NRM card id, so the cards
            // are linked to the new equipment; the card name is the assertion message.
            assertNotNull(card.getName(), card.getNrmCardId());
        }
        // A chassis freshly built from the mirror matches it, so reconciling it yields an empty
        // string.
        assertEquals("", recon.reconcile(chassis));

        // The first reconcile of a bare node adds the device's interfaces.
        assertTrue(recon.reconcile(node).contains("ADDED: 'NetworkInterface["));
        // Interface 101 is device 1's ge-2/1. Raising its speed from 1,000,000,000 to
        // 10,000,000,000 must show as a Bandwidth change, with no deletion.
        sql("update ncm_interface_dim set speed = 10000000000 where interface_key = 101");
        String merged = recon.reconcile(node);
        assertTrue(merged, merged.contains("MODIFIED: 'Bandwidth' FROM: '1000000000' TO: '10000000000'"));
        assertFalse(merged, merged.contains("DELETED"));
        NetworkInterface twin = new NetworkInterface();
        twin.setIfNumber(2L);
        twin.setBandwidth(10000000000L);
        // An extra interface with ifNumber 2, the same number as ge-2/1, is added to the node by
        // hand, and the next reconcile must report a DELETED entry.
        clouds.createNetworkInterface((Node) clouds.getCloudElement(node), twin);
        merged = recon.reconcile(node);
        assertTrue(merged, merged.contains("DELETED"));

        // The correlation and difference facts are inserted directly. The correlation value is
        // "nrm_node|" followed by the node id, and the difference belongs to device 1 in run-1.
        sql("insert into ncm_correlation_fact values ('" + ncmKey + "', 'nrm_node|" + node.getId() + "', null)",
            "insert into ncm_difference_fact (device_key, run_id, difference) values (1, 'run-1', 'ge-2/1 speed')");
        // The latest run of job-1 is run-1, and the only correlated node key it yields is this
        // node's.
        assertEquals(Collections.singletonList(node),
                recon.getDiscoveredCorrelatedNodeKeys(recon.getLatestRunId("job-1"), true));
        // getMirrorDiff returns the stored difference text for the correlated node.
        assertEquals("ge-2/1 speed", mirror().getMirrorDiff(node));
    }

    @Test
    public void aMirrorDeviceCorrelatesWithOneNodeUntilUncorrelated() throws Exception {
        ReconciliationApiRemote recon = Container.lookup("com.dalvevan.api.mirror.ReconciliationApiRemote");
        CloudElementApiRemote clouds = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        String ncmKey = discoveredDevice(2, "core-2");
        Node n = new Node();
        n.setName("a");
        Key a = ((Node) clouds.createNode(n)).getKey();
        n.setName("b");
        Key b = ((Node) clouds.createNode(n)).getKey();
        recon.correlate(a, ncmKey);
        try {
            // A device already correlated with node a cannot be correlated with b, and the message
            // must say so.
            recon.correlate(b, ncmKey);
            fail("correlated twice");
        } catch (VndPersistenceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("already correlated"));
        }
        recon.uncorrelate(ncmKey);
        // After uncorrelate frees the device, b can take it, and its first reconcile adds
        // interfaces.
        recon.correlate(b, ncmKey);
        assertTrue(recon.reconcile(b).contains("ADDED"));
        try {
            // Node a lost its correlation, so reconciling it must throw VndPersistenceException;
            // any such exception passes.
            recon.reconcile(a);
            fail("merged an uncorrelated node");
        } catch (VndPersistenceException expected) {
        }
    }

    @Test
    public void aMergeBringsTheInterfaceAddressesInLineWithTheMirror() throws Exception {
        ReconciliationApiRemote recon = Container.lookup("com.dalvevan.api.mirror.ReconciliationApiRemote");
        CloudElementApiRemote clouds = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        String ncmKey = discoveredDevice(3, "core-3");
        Node n = new Node();
        n.setName("core-3");
        Key node = ((Node) clouds.createNode(n)).getKey();
        recon.correlate(node, ncmKey);
        // A first reconcile brings in the interfaces, so the next one shows only the changes made
        // below.
        recon.reconcile(node);
        // Interface 300 is device 3's ge-1/1, which holds the address, and 301 is its ge-2/1.
        sql("update ncm_address_dim set cidr = '10.9.9.3/24' where interface_key = 300",
            "update ncm_interface_dim set name = 'ge-2/1-renamed' where interface_key = 301");
        String merged = recon.reconcile(node);
        // A changed address is reported as the new one added and the old one removed on the
        // interface. A changed name is reported as a modified Name, and no interface is deleted.
        assertTrue(merged, merged.contains("ADDED: '10.9.9.3/24' TO: 'NetworkInterface["));
        assertTrue(merged, merged.contains("REMOVED: '10.1.1.3/24' FROM: 'NetworkInterface["));
        assertTrue(merged, merged.contains("MODIFIED: 'Name' FROM: 'ge-2/1' TO: 'ge-2/1-renamed'"));
        assertFalse(merged, merged.contains("DELETED"));
    }

    @Test
    public void aSwappedCardIsReplacedOnce() throws Exception {
        ReconciliationApiRemote recon = Container.lookup("com.dalvevan.api.mirror.ReconciliationApiRemote");
        Key chassis = chassisFromMirror(discoveredDevice(4, "swap-4"));
        // Element 42 is device 4's lc-3 card. Changing its model from OX4 to GE8 and its slot from
        // 3 to 2 makes it a different card from the one the chassis was built with.
        sql("update ncm_element_dim set spec_name = 'GE8 Ethernet Card', slot_number = 2 where element_key = 42");
        String merged = recon.reconcile(chassis);
        // Splitting on a pattern and subtracting one counts its occurrences. Exactly one Card is
        // deleted and exactly one MirrorCardData is added.
        assertEquals(merged, 1, merged.split("DELETED: 'Card\\[").length - 1);
        assertEquals(merged, 1, merged.split("ADDED: 'MirrorCardData\\[lc-3 GE8 Ethernet Card slot 2]'").length - 1);
        // A second reconcile finds nothing left to change, so the swap is applied once.
        assertEquals("", recon.reconcile(chassis));
    }

    /** A chassis correlated by its element key, as a stack member is, reconciles against that element. */
    @Test
    public void aChassisCorrelatedByItsElementKeyReconciles() throws Exception {
        ReconciliationApiRemote recon = Container.lookup("com.dalvevan.api.mirror.ReconciliationApiRemote");
        Key chassis = chassisFromMirror(discoveredDevice(5, "member-5"));
        // Drops the chassis's correlation by device key and correlates it with element 50, which
        // is device 5's chassis element.
        recon.uncorrelate(chassis);
        recon.correlate(chassis, "NcmElementDimension|50");
        // Element 52 is device 5's lc-3 card; changing it must show up when the chassis is
        // reconciled through its element key.
        sql("update ncm_element_dim set spec_name = 'GE8 Ethernet Card', slot_number = 2 where element_key = 52");
        String merged = recon.reconcile(chassis);
        assertTrue(merged, merged.contains("ADDED: 'MirrorCardData[lc-3 GE8 Ethernet Card slot 2]'"));
    }
}
