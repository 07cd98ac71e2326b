/*
 * Tests call the element designer's local bean, looked up once per class after Container.remote
 * and NetworkTest.lookUp have run, and share it through the static designer field. named builds
 * the one-property list that names a new element. One test builds a cloud through the designer,
 * draws its view as SVG, counts what a delete would remove, deletes a node and checks that its
 * link went with it. The other inserts a node into an existing link and traces from end to end.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network designer's backend (the web GUI's calls), through its Local view.
 */
public class ElementDesignerTest {

    /**
     * Filled by lookUp and package-visible, so other tests in this package reuse the same bean
     * after calling lookUp themselves.
     */
    static ElementDesignerLocal designer;

    @BeforeClass
    public static void lookUp() throws Exception {
        Container.remote();
        NetworkTest.lookUp();
        designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
    }

    static List<Property> named(String name) {
        return Collections.<Property>singletonList(
                new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME, new String[] {name}));
    }

    @Test
    public void aDesignedNetworkIsDrawnAndDeletedWithItsCounts() throws Exception {
        Key cloud = designer.createCloud(null, named("Designed"));
        // The new cloud's first layout is the view every element below is placed in;
        // iterator().next() throws if the cloud has none.
        Key view = designer.getLayoutsForCloud(cloud).iterator().next();
        Key a = designer.createNode(cloud, view, named("Alpha")), b = designer.createNode(cloud, view, named("Beta"));
        Key ab = designer.createLink(cloud, null, a, b);
        Key sub = designer.createSubCloud(cloud, view, named("Inner"));
        assertEquals("Inner", designer.getElementName(sub));

        InputStream svg = designer.getGraphViewDataAsStream(view, "svg");
        String drawn = new String(svg.readAllBytes(), StandardCharsets.UTF_8);
        // The drawing is the failure message, so a failed check prints the SVG. The link is
        // matched by its id attribute, "link-" followed by the link key's id.
        assertTrue(drawn, drawn.contains(">Alpha</text>") && drawn.contains("id=\"link-" + ab.getId() + "\""));

        // The selection holds node a and link ab, and each of the two categories checked below is
        // expected to count exactly 1.
        Map<String, Object> counts = designer.getVndDeletedObjectCategories(cloud, new HashSet<>(Arrays.asList(a, ab)));
        assertEquals(1, counts.get("cloudNodes"));
        assertEquals(1, counts.get("bareLinks"));
        assertTrue(designer.deleteElement(a).getA());
        // Deleting node a also removed link ab, which ended on it.
        assertNull(designer.findEntity(ab));
        // With a deleted, linking b to a is refused with LinkingException instead of making a
        // dangling link.
        assertThrows(LinkingException.class, () -> designer.createLink(cloud, null, b, a));
    }

    @Test
    public void aNodeDroppedOnALinkSplitsIt() throws Exception {
        DetachedCloud cloud = NetworkTest.api.createCloud("Split net");
        DetachedNode a = NetworkTest.node(cloud, "A", "Router"), b = NetworkTest.node(cloud, "B", "Switch"),
                c = NetworkTest.node(cloud, "C", "Router");
        DetachedLink ac = NetworkTest.connectivity.createNapkinLink(a, c, "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);

        // A null result is expected when B is inserted into link ac.
        assertNull(designer.addNodeInLinks(b.getKey(), Collections.singleton(ac.getKey())));
        // The original A–C link no longer exists after the insert.
        assertNull(designer.findEntity(ac.getKey()));
        List<TraceApi.TracePath> paths = NetworkTest.trace(a, c);
        assertEquals(1, paths.size());
        // One path of two links from A to C, so the trace now passes through B.
        assertEquals(2, paths.get(0).getDirectedLinks().size());
    }
}
