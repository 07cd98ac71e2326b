package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.List;

import org.junit.Test;

/**
 * A link's path, sublink and ends as the GUI's connection point dialog walks them.
 */
public class ConnectionPointAssignmentTest {

    @Test
    public void aLinkGetsAPathWhoseSublinkRunsBetweenItsNodes() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Connection point net");
        DetachedNode a = NetworkTest.node(cloud, "CA", "Router"), z = NetworkTest.node(cloud, "CZ", "Router");
        DetachedNetworkInterface ia = NetworkTest.nif(a, NetworkTest.GIG);
        DetachedLink link = NetworkTest.connectivity.createNapkinLink(ia, NetworkTest.nif(z, NetworkTest.GIG),
                "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        ConnectionPointsAssignmentLocal cps = (ConnectionPointsAssignmentLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ConnectionPointAssignmentBean!com.dalvevan.vnd.ConnectionPointsAssignmentLocal");
        Key linkKey = new Key("cloud_element", link.getId());

        cps.getLink(linkKey);
        List<NamedKey> paths = cps.getPathsForLink(linkKey);
        assertEquals(1, paths.size());
        List<NamedKey> sublinks = cps.getSublinksForPath(paths.get(0));
        assertEquals("CA-CZ", sublinks.get(0).getName());
        assertEquals("CA", cps.getNodeAForSublink(sublinks.get(0)).getName());
        assertEquals((long) ia.getId(), cps.getInterfaceAForSublink(sublinks.get(0)).getId());
        assertEquals(false, cps.isCarried(sublinks.get(0)));
    }
}
