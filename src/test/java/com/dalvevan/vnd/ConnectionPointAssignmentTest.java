/*
 * Uses the shared NetworkTest setup to build clouds, nodes and napkin links, then checks the
 * connection point calls. A new link has one path whose single sublink runs between its two nodes
 * and their interfaces. setConnectionPoints puts a list of points on the path named in the call.
 * The second test builds a four-junction patch panel for the points, moves the list between two
 * named paths and checks the other path is left empty each time.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedConnectionPoint;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSublink;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A link's path, sublink and ends as the GUI's connection point dialog walks them.
 */
public class ConnectionPointAssignmentTest {

    @Test
    public void aLinkGetsAPathWhoseSublinkRunsBetweenItsNodes() throws Exception {
        // NetworkTest.lookUp() is called before its static api and connectivity members are used.
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Connection point net");
        DetachedNode a = NetworkTest.node(cloud, "CA", "Router"), z = NetworkTest.node(cloud, "CZ", "Router");
        DetachedNetworkInterface ia = NetworkTest.nif(a, NetworkTest.GIG);
        DetachedLink link = NetworkTest.connectivity.createNapkinLink(ia, NetworkTest.nif(z, NetworkTest.GIG),
                "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        ConnectionPointsAssignmentLocal cps = (ConnectionPointsAssignmentLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ConnectionPointAssignmentBean!com.dalvevan.vnd.ConnectionPointsAssignmentLocal");
        Key linkKey = new Key("cloud_element", link.getId());

        // Its result is unused; the link is read first, as the dialog does, before its paths are
        // asked for.
        cps.getLink(linkKey);
        List<NamedKey> paths = cps.getPathsForLink(linkKey);
        assertEquals(1, paths.size());
        List<NamedKey> sublinks = cps.getSublinksForPath(paths.get(0));
        // The sublink name joins the A and Z node names with a dash.
        assertEquals("CA-CZ", sublinks.get(0).getName());
        assertEquals("CA", cps.getNodeAForSublink(sublinks.get(0)).getName());
        assertEquals((long) ia.getId(), cps.getInterfaceAForSublink(sublinks.get(0)).getId());
        assertEquals(false, cps.isCarried(sublinks.get(0)));
    }

    /**
     * Maps points to ids in list order, so comparisons check both membership and order.
     */
    static List<Long> ids(List<? extends DetachedConnectionPoint> points) {
        return points.stream().map(DetachedConnectionPoint::getId).collect(Collectors.toList());
    }

    @Test
    public void connectionPointsGoOnTheNamedPathAndReplaceItsPoints() throws Exception {
        NetworkTest.lookUp();
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // Each of the four junctions, at row 0 and columns 0 to 3, gets a female LC connector on
        // every face, labelled j plus its column.
        DetachedPatchPanelModel model = facility.createPatchPanelModel("Path panel", 0.48, 0.1, 0.044, 1, 4);
        DetachedConnectorType lc = facility.createConnectorType("LC");
        for (int column = 0; column < 4; column++) {
            DetachedJunction junction = facility.createJunction(model, 0, column);
            for (Face face : Face.values()) {
                facility.createJunctionConnector(junction, lc, Gender.FEMALE, "j" + column, face);
            }
        }
        DetachedPatchPanel panel = facility.createPatchPanel(model, "Path panel 1");
        DetachedCloud cloud = NetworkTest.api.createCloud("Two path net");
        DetachedLink link = NetworkTest.connectivity.createNapkinLink(NetworkTest.node(cloud, "PA", "Router"),
                NetworkTest.node(cloud, "PB", "Router"), "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        String[] names = {"primary", "backup"};
        DetachedSublink[] sublinks = new DetachedSublink[2];
        for (int i = 0; i < 2; i++) {
            // Each named path is made with one sublink, and that first sublink is kept per name.
            sublinks[i] = NetworkTest.connectivity.getSublinksForPath(
                    NetworkTest.connectivity.createLinkPathWithOneSublinkIfMissing(link, names[i])).get(0);
        }
        // Two calls create points on the primary sublink, and their returned points are joined
        // into one list.
        List<DetachedConnectionPoint> points = new ArrayList<>(NetworkTest.connectivity.createConnectionPoint(sublinks[0], 0, panel, 0, 0, 0, 1));
        points.addAll(NetworkTest.connectivity.createConnectionPoint(sublinks[0], 2, panel, 0, 2, 0, 3));

        // Each path in turn, whichever the link's paths yield first
        for (int i = 1; i < 5; i++) {
            // i runs 1 to 4, so i % 2 gives 1, 0, 1, 0: backup, primary, backup, primary. Each
            // call moves the whole list to that path, and the other path must then be empty.
            assertTrue(NetworkTest.connectivity.setConnectionPoints(link, names[i % 2], points));
            assertEquals(ids(points), ids(NetworkTest.connectivity.getConnectionPoints(sublinks[i % 2])));
            assertEquals(Collections.emptyList(), NetworkTest.connectivity.getConnectionPoints(sublinks[1 - i % 2]));
        }
        // A second list on the same path replaces the first
        Collections.reverse(points);
        points.remove(0);
        assertTrue(NetworkTest.connectivity.setConnectionPoints(link, "primary", points));
        assertEquals(ids(points), ids(NetworkTest.connectivity.getConnectionPoints(sublinks[0])));
    }
}
