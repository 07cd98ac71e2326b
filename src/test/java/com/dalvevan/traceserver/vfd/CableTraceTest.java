/*
 * Tests the cable trace bean on a CablingTest Site: two panels 6 m apart, joined by one cable from
 * A's front port 3 to Z's front port 4. traceToOtherEnd from A's end should land on Z's connector.
 * The multi-solution trace between the same two port pairs should give exactly one path, whose
 * last state sits on Z's port 4F.
 */
package com.dalvevan.traceserver.vfd;

import static org.junit.Assert.assertEquals;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.vfd.CablingTest;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Tracing over a cable between two library patch panels: to the other end, and as the
 * multi-solution search from one port to the other.
 */
public class CableTraceTest {

    @Test
    public void aTraceFromOneEndReachesTheOther() throws Exception {
        // Rack Z stands at (6, 0) and its panel at 1.0 m, the same height as A's.
        CablingTest.Site s = new CablingTest.Site(6, 0, 1.0);
        s.cable("3F", "4F");
        CableTraceServiceLocal trace = CablingTest.local("CableTraceService", CableTraceServiceLocal.class);

        BoundConnector end = trace.traceToOtherEnd(s.a.getKey(), s.port.get("3F"), null);
        assertEquals(s.z.getId(), end.getEquipment().getId());
        assertEquals(s.port.get("4F").getId(), end.getConnector().getId().longValue());

        // Start and goal are each a one-element set of (equipment key, connector key) pairs.
        List<List<PathElement>> paths = trace.traceMultipleSolutionsFromKeys(
            Collections.singleton(new Pair<Key, Key>(s.a.getKey(), s.port.get("3F"))),
            Collections.singleton(new Pair<Key, Key>(s.z.getKey(), s.port.get("4F"))), 10, 0, false, 3);
        assertEquals(1, paths.size());
        List<PathElement> path = paths.get(0);
        // The path's last element holds the state at the goal; its equipment and in-connector are
        // expected to be Z and port 4F.
        CableState2 last = (CableState2) path.get(path.size() - 1).getState();
        assertEquals(s.z.getId(), last.getEquipment().getId());
        assertEquals(s.port.get("4F").getId(), last.getInConnector().getId().longValue());
    }
}
