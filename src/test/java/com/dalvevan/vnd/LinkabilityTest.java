/*
 * Tests reuse ElementDesignerTest's class setup, so the NetworkTest handles and the shared
 * designer are ready before any test runs. They check two linking rules. A link between two
 * MultiPoint client interfaces is refused with VndPersistenceException, while a client-to-server
 * link on the same protocol is made. Cloning two linked nodes into another cloud yields two new
 * nodes with new names and a link drawn between them in the target's SVG.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The linking rules, through the Remote views and the designer.
 */
public class LinkabilityTest {

    @BeforeClass
    public static void lookUp() throws Exception {
        // Runs the same lookups and fills ElementDesignerTest.designer, which the clone test
        // calls.
        ElementDesignerTest.lookUp();
    }

    @Test
    public void twoMultiPointClientsAreNotLinkedButAClientAndAServerAre() throws Exception {
        NetworkTest.api.createMultiPointProtocol("Lan", true, NetworkTest.GIG);
        DetachedCloud cloud = NetworkTest.api.createCloud("MultiPoint net");
        DetachedNode a = NetworkTest.node(cloud, "A", "Router"), b = NetworkTest.node(cloud, "B", "Router");
        DetachedNetworkInterface c1 = NetworkTest.nif(a, NetworkTest.GIG), c2 = NetworkTest.nif(b, NetworkTest.GIG);
        // The server interface sits on node b as c2 does, so both attempts join A and B over
        // "Lan"; only the capabilities differ.
        DetachedNetworkInterface server = NetworkTest.nif(b, NetworkTest.GIG);
        NetworkTest.api.addCapabilities(c1, "MultiPoint-client");
        NetworkTest.api.addCapabilities(c2, "MultiPoint-client");
        NetworkTest.api.addCapabilities(server, "MultiPoint-server");
        // fail throws AssertionError, which is not a VndPersistenceException, so a link wrongly
        // made escapes the catch and fails the test.
        try {
            NetworkTest.connectivity.createNapkinLink(c1, c2, "Lan", NetworkTest.HUNDRED_MEG, 1.0);
            fail("a link between two MultiPoint clients");
        } catch (VndPersistenceException refused) {
            // refused
        }
        assertNotNull(NetworkTest.connectivity.createNapkinLink(c1, server, "Lan", NetworkTest.HUNDRED_MEG, 1.0));
    }

    @Test
    public void clonedNodesKeepTheLinkBetweenThem() throws Exception {
        DetachedCloud source = NetworkTest.api.createCloud("Clone source"), target = NetworkTest.api.createCloud("Clone target");
        DetachedNode a = NetworkTest.node(source, "Ann", "Router"), b = NetworkTest.node(source, "Bob", "Router");
        NetworkTest.connectivity.createNapkinLink(a, b, "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);

        // Only the two node keys are passed with NODES_ONLY; the link between them is expected to
        // come along anyway.
        ElementDesignerTest.designer.cloneElements(Arrays.asList(a.getKey(), b.getKey()), target.getKey(),
                VndClonerLocal.CloneMode.NODES_ONLY);
        String drawn = NetworkTest.api.getServiceViewAsSvg(target.getId());
        // the clones are new nodes, with names of their own, joined by a new link
        assertEquals(drawn, 2, drawn.split("<g id=\"node-").length - 1);
        // A line element shows the link was drawn, and the missing "Ann" label shows the clone did
        // not keep its source's name.
        assertTrue(drawn, drawn.contains("<line") && !drawn.contains(">Ann</text>"));
    }
}
