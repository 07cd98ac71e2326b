/*
 * Tests a client's graph view of a cloud: the first call returns the whole SVG, and each later
 * call of getViewUpdates returns only the parts that changed. It reuses NetworkTest's fixtures to
 * build two routers joined by one link, and reaches the view and element-designer beans through
 * their Local views.
 */
package com.dalvevan.nrm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * A client's graph view: the SVG first, then only what changed since.
 */
public class GraphViewStateTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aViewGivesItsSvgThenOnlyTheRenamedNode() throws Exception {
        // Fills NetworkTest's static api and connectivity fields, which node, nif and
        // createNapkinLink use below.
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Graph view net");
        DetachedNode a = NetworkTest.node(cloud, "GA", "Router"), b = NetworkTest.node(cloud, "GB", "Router");
        NetworkTest.connectivity.createNapkinLink(NetworkTest.nif(a, NetworkTest.GIG), NetworkTest.nif(b, NetworkTest.GIG),
                "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        GraphViewStateLocal view = (GraphViewStateLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/GraphViewState!com.dalvevan.nrm.view.GraphViewStateLocal");
        Key key = new Key("cloud_element", cloud.getId());

        // The SVG must contain both node labels as element text and a line for the link.
        String svg = view.getViewAsString(key, null);
        assertTrue(svg, svg.startsWith("<svg") && svg.contains(">GA<") && svg.contains(">GB<") && svg.contains("<line"));
        // Straight after the full view, index 1 is an empty set and the "nodes" entry of the map
        // at index 2 is empty.
        Object[] unchanged = view.getViewUpdates(key);
        assertEquals(Collections.emptySet(), unchanged[1]);
        assertEquals(Collections.emptySet(), ((Map<String, Set<String>>) unchanged[2]).get("nodes"));

        ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        // After the rename, index 1 names only node-<id> of the renamed node, for example node-12
        // for id 12. The nodes set holds one fragment with the new label, and links stays empty.
        designer.renameElement(new Key("cloud_element", b.getId()), "GB2");
        Object[] changed = view.getViewUpdates(key);
        assertEquals(Collections.singleton("node-" + b.getId()), changed[1]);
        Set<String> nodes = ((Map<String, Set<String>>) changed[2]).get("nodes");
        assertEquals(1, nodes.size());
        assertTrue(nodes.iterator().next().contains(">GB2<"));
        assertEquals(Collections.emptySet(), ((Map<String, Set<String>>) changed[2]).get("links"));
    }
}
