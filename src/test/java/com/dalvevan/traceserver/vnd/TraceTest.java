/*
 * Tests TraceApi rules through NetworkTest's remote handles, using a two-router network built once
 * for the class and an extra five-node cloud for path costs. The trace helper always starts from
 * one node with a single-end goal and criteria made of a protocol and a bandwidth, so each test
 * varies only those. The tests expect links without room for the bandwidth to be skipped, paths to
 * follow only their protocol, each path's cost to add up per link, and a link crossed from b back
 * to a to run Z_TO_A.
 */
package com.dalvevan.traceserver.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a trace follows, through the TraceApi Remote view.
 */
public class TraceTest {

    static DetachedNode a, b;

    @BeforeClass
    public static void network() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Trace rules");
        a = NetworkTest.node(cloud, "A", "Router");
        b = NetworkTest.node(cloud, "B", "Router");
        // 100 Mbps, oversubscribed twice: room for 200 Mbps
        NetworkTest.connectivity.createNapkinLink(a, b, "Ethernet", NetworkTest.HUNDRED_MEG, 2.0);
    }

    static List<TraceApi.TracePath> trace(DetachedNode from, DetachedNode to, String protocol, long bandwidth) {
        // The single start node is wrapped in a set typed as DetachedCloudElement to match the
        // API's parameter.
        return NetworkTest.traces.trace(Collections.<DetachedCloudElement>singleton(from), new TraceApi.SingleEndGoal(to),
                new TraceApi.TraceCriteria(protocol, bandwidth), 4, 10);
    }

    @Test
    public void aTraceUsesOnlyLinksWithRoomForItsBandwidth() {
        // 2 × 100 Mbps fits the 200 Mbps of room and gives one path; 3 × 100 = 300 Mbps exceeds it
        // and gives none.
        assertEquals(1, trace(a, b, "Ethernet", 2 * NetworkTest.HUNDRED_MEG).size());
        assertTrue(trace(a, b, "Ethernet", 3 * NetworkTest.HUNDRED_MEG).isEmpty());
    }

    @Test
    public void eachPathCostsTheLinksItCrosses() throws Exception {
        DetachedCloud cloud = NetworkTest.api.createCloud("Trace costs");
        DetachedNode[] n = new DetachedNode[5];
        for (int i = 0; i < n.length; i++) {
            // Only N0 and N2 are routers; N1, N3 and N4 are switches.
            n[i] = NetworkTest.node(cloud, "N" + i, i == 0 || i == 2 ? "Router" : "Switch");
        }
        // routers N0 and N2 over switch N1, and over switches N3 and N4
        int[][] links = {{0, 1}, {1, 2}, {0, 3}, {3, 4}, {4, 2}};
        for (int[] l : links) {
            // Each link joins gigabit interfaces on both nodes and carries 100 Mbps with no
            // oversubscription.
            NetworkTest.connectivity.createNapkinLink(NetworkTest.nif(n[l[0]], NetworkTest.GIG),
                    NetworkTest.nif(n[l[1]], NetworkTest.GIG), "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);
        }
        List<TraceApi.TracePath> paths = trace(n[0], n[2], "Ethernet", NetworkTest.HUNDRED_MEG);
        // The TreeSet sorts and merges costs, so the string does not depend on path order; the
        // routes cross 2 and 3 links, giving [2.0, 3.0].
        Set<Double> costs = new TreeSet<Double>();
        for (TraceApi.TracePath p : paths) {
            costs.add(p.getCost());
        }
        assertEquals("[2.0, 3.0]", costs.toString());
    }

    @Test
    public void aTraceFollowsOnlyItsProtocol() {
        // The only a–b link was made for Ethernet, so a VLAN trace is expected to find nothing.
        assertTrue(trace(a, b, "VLAN", NetworkTest.HUNDRED_MEG).isEmpty());
    }

    @Test
    public void aLinkCrossedFromItsLastEndRunsZToA() {
        // The link was created with a as its first end, so tracing from b crosses it from its last
        // end.
        List<TraceApi.TracePath> back = trace(b, a, "Ethernet", NetworkTest.HUNDRED_MEG);
        assertEquals(TraceApi.TraceDirectionEnum.Z_TO_A, back.get(0).getDirectedLinks().get(0).getTraceDirection());
    }
}
