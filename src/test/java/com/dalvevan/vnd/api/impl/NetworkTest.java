/*
 * Drives the logical network API through its remote views, as an outside caller would: clouds,
 * nodes, interfaces, sites, links and interface groups, with reachability checked by tracing. The
 * static fields and the node, nif, link and trace helpers are shared with FindTest,
 * ProvisioningTest and AutomationTest. Those classes call lookUp before using them, because the
 * fields stay null until then. Each test makes its own cloud and nodes, so its assertions concern
 * only the entities it created.
 */
package com.dalvevan.vnd.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.FindApiRemote;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.TraceApiRemote;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote;
import com.dalvevan.api.vnd.cloudelement.ConnectivityApiRemote;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiRemote;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiRemote;
import com.dalvevan.api.vnd.cloudelement.TaggedInterface;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.factory.DetachedEntityFactory;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.lifecycle.LifeCycleTest;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The logical network through the Remote views, as an outside caller uses it.
 */
public class NetworkTest {

    /**
     * Bandwidths in the unit the refusal message below uses: 1,000,000,000 for a gigabit and
     * 100,000,000 for 100 Mbps.
     */
    public static final long GIG = 1000000000L, HUNDRED_MEG = 100000000L;
    /**
     * Null until lookUp runs; other test classes read these directly.
     */
    public static CloudElementApiRemote api;
    public static ConnectivityApiRemote connectivity;
    public static TraceApiRemote traces;

    @BeforeClass
    public static void lookUp() throws Exception {
        api = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        connectivity = Container.lookup("com.dalvevan.api.vnd.cloudelement.ConnectivityApiRemote");
        traces = Container.lookup("com.dalvevan.api.vnd.TraceApiRemote");
    }

    /**
     * The factory's detached node is cast to the Node entity so its name and type can be set. It
     * serves only as a template, and the node returned by createNodeInCloud is what callers use.
     */
    public static DetachedNode node(DetachedCloud cloud, String name, String type) throws Exception {
        Node bag = (Node) DetachedEntityFactory.getDetachedNode();
        bag.setName(name);
        bag.setNodeType(type);
        return api.createNodeInCloud(cloud, bag);
    }

    /**
     * The interface bag carries only its bandwidth; the created interface comes back from the API
     * attached to the node.
     */
    public static DetachedNetworkInterface nif(DetachedNode node, long bandwidth) throws Exception {
        NetworkInterface bag = new NetworkInterface();
        bag.setBandwidth(bandwidth);
        return api.createNetworkInterface(node, bag);
    }

    /**
     * Every helper link is Ethernet at 100 Mbps, so both interfaces must allow that much. A 10
     * Mbps interface is refused, as shown below.
     */
    static DetachedLink link(DetachedNetworkInterface a, DetachedNetworkInterface z) throws Exception {
        return connectivity.createNapkinLink(a, z, "Ethernet", HUNDRED_MEG, 1.0);
    }

    /**
     * Traces from a single start node to a single goal node over Ethernet at 100 Mbps. An empty
     * list means no such path exists.
     */
    public static List<TraceApi.TracePath> trace(DetachedNode from, DetachedNode to) {
        return traces.trace(Collections.<DetachedCloudElement>singleton(from), new TraceApi.SingleEndGoal(to),
                new TraceApi.TraceCriteria("Ethernet", HUNDRED_MEG), 4, 10);
    }

    @Test
    public void aTraceFromAToCRunsOverBothLinksUntilBCIsDeleted() throws Exception {
        DetachedCloud cloud = api.createCloud("Trace net");
        DetachedNode a = node(cloud, "A", "Router"), b = node(cloud, "B", "Switch"), c = node(cloud, "C", "Router");
        DetachedSite north = api.createSite("North"), south = api.createSite("South");
        api.addNodesToSite(north, a, b);
        api.addNodesToSite(south, c);
        // The site set by addNodesToSite shows up on the entity read back by key, which is cast to
        // Node to reach getSite.
        assertEquals("South", ((Node) api.getCloudElement(c.getKey())).getSite().getName());
        DetachedLink ab = link(nif(a, GIG), nif(b, GIG)), bc = link(nif(b, GIG), nif(c, GIG));

        List<TraceApi.TracePath> paths = trace(a, c);
        assertEquals(1, paths.size());
        List<TraceApi.DirectedLink> hops = paths.get(0).getDirectedLinks();
        // The single path from a to c crosses ab and then bc, in that order.
        assertArrayEquals(new Long[] {ab.getId(), bc.getId()},
                new Long[] {hops.get(0).getLink().getId(), hops.get(1).getLink().getId()});
        // bc was made from b's interface to c's, so crossing it from b toward c is an A to Z
        // traversal.
        assertEquals(TraceApi.TraceDirectionEnum.A_TO_Z, hops.get(1).getTraceDirection());
        // The cloud's SVG service view draws each node's name as text, so B appears as a text
        // element.
        assertTrue(api.getServiceViewAsSvg(cloud.getId()).contains(">B</text>"));

        // Removing the link bc breaks the only route to c, while a to b over ab still gives one
        // path.
        api.deleteCloudElement(bc);
        assertTrue(trace(a, c).isEmpty());
        assertEquals(1, trace(a, b).size());
    }

    @Test
    public void aLinkWiderThanItsInterfaceIsRefused() throws Exception {
        DetachedCloud cloud = api.createCloud("Narrow net");
        DetachedNode a = node(cloud, "A", "Router"), b = node(cloud, "B", "Router");
        // The 10,000,000 interface is narrower than the helper's 100 Mbps link, so linking to it
        // must throw.
        DetachedNetworkInterface wide = nif(a, GIG), narrow = nif(b, 10000000L);
        try {
            link(wide, narrow);
            fail("a 100 Mbps link on a 10 Mbps interface");
        } catch (VndPersistenceException refused) {
            // refused, and its transaction rolled back
        }
        // After the refusal a 100 Mbps interface on b is accepted. Exactly one path a to b shows
        // that the refused link left nothing behind.
        assertNotNull(link(wide, nif(b, HUNDRED_MEG)));
        assertEquals(1, trace(a, b).size());
    }

    @Test
    public void deletingANodeRemovesItsLinks() throws Exception {
        DetachedCloud cloud = api.createCloud("Doomed net");
        DetachedNode a = node(cloud, "A", "Router"), b = node(cloud, "B", "Router");
        // Linking the nodes directly gives the API the job of making the end interfaces. The
        // entity cast gives access to a's end through getFirstInterface.
        DetachedLink ab = connectivity.createNapkinLink(a, b, "Ethernet", HUNDRED_MEG, 1.0);
        DetachedNetworkInterface aEnd = ((com.dalvevan.vnd.entity.network.Link) ab).getFirstInterface();
        // Deleting b removes b and the link that ends on it, but the interface on a survives.
        api.deleteCloudElement(b);
        assertNull(api.getCloudElement(b.getKey()));
        assertNull(api.getCloudElement(ab.getKey()));
        assertNotNull(api.getCloudElement(aEnd.getKey()));
    }

    @Test
    public void anInterfaceGroupIsMadeRenamedAndUngrouped() throws Exception {
        InternalConnectivityApiRemote groups = Container.lookup("com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiRemote");
        DetachedCloud cloud = api.createCloud("Grouped net");
        DetachedNode a = node(cloud, "A", "Router"), b = node(cloud, "B", "Router"), c = node(cloud, "C", "Router");
        DetachedNetworkInterface b1 = nif(b, GIG), b2 = nif(b, GIG);
        DetachedLink ab = link(nif(a, GIG), b1), bc = link(b2, nif(c, GIG));
        // b1 and b2 are separate ties on b, so no path crosses b until they are grouped.
        assertTrue(trace(a, c).isEmpty());

        // connect groups the two tagged interfaces and returns the group's name, which here is the
        // protocol "Ethernet". Once grouped, a path from a to c exists.
        String group = groups.connect(new TaggedInterface(b1, "Ethernet", ab), new TaggedInterface(b2, "Ethernet", bc));
        assertEquals("Ethernet", group);
        assertEquals(1, trace(a, c).size());
        // renameGroup returns the new name, and any member of the group reports it.
        assertEquals("uplinks", groups.renameGroup(b, group, "uplinks"));
        assertEquals("uplinks", groups.getGroupName(new TaggedInterface(b2, "Ethernet", bc)));

        // After unGroup the group is gone, its members report no group, and the path through b
        // disappears again.
        groups.unGroup(b, "uplinks");
        assertFalse(groups.groupExists(b, "uplinks"));
        assertNull(groups.getGroupName(new TaggedInterface(b1, "Ethernet", ab)));
        assertTrue(trace(a, c).isEmpty());
        // b1's linked tie is in no group now, so the two form a new one
        groups.connectToGroup(new TaggedInterface(b2, "Ethernet", bc), new TaggedInterface(b1, "Ethernet", ab));
        assertEquals(1, trace(a, c).size());
    }

    @Test
    public void twoInterfacesAreTiedToTwoPortsOfOneDevice() throws Exception {
        // Sets up the facility views used by LifeCycleTest.port. The chassis comes from the
        // library model with this key, and each interface is tied to a different port of it.
        LifeCycleTest.lookUp();
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedChassis chassis = f.createChassis((DetachedChassisModel) f.getModelFromLibraryKey(
                new SpecDescriptionKey("chassis", null, "core-chassis-r200", "1", null, null, null, false)), null);
        DetachedNode a = node(api.createCloud("Ported net"), "A", "Router");
        DetachedNetworkInterface first = nif(a, GIG), second = nif(a, GIG);
        api.associateInterfaceToPort(first, LifeCycleTest.port(chassis, 0), false, false);
        api.associateInterfaceToPort(second, LifeCycleTest.port(chassis, 1), false, false);
        FindApiRemote find = Container.lookup("com.dalvevan.api.vnd.FindApiRemote");
        // A query with only a relationship and no class is enough to start from a given entity.
        // second is tied to one port, so devicePorts holds one entry.
        Query ports = new Query();
        ports.setRelationship("devicePorts");
        FindResult found = find.find(second, ports);
        assertEquals(1, found.getRelatedEntities(found.getRootEntities().iterator().next(), "devicePorts").size());
    }

    @Test
    public void aTagIsMadeAndReadBack() throws Exception {
        LinkTagFactoryApiRemote tags = Container.lookup("com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiRemote");
        // A tag made from a protocol alone reads back that protocol and no parameters. A
        // colon-separated tag such as "VLAN:12:7" reads back its leading "VLAN" as the protocol.
        String tag = tags.makeTag("Ethernet");
        assertEquals("Ethernet", tags.getProtocolFromTag(tag));
        assertEquals(0, tags.getParametersFromTag(tag).length);
        assertEquals("VLAN", tags.getProtocolFromTag("VLAN:12:7"));
        assertFalse(tags.supportsVlan("Serial"));
    }
}
