/*
 * Builds small router networks with NetworkTest's helpers and drives circuits through the
 * connectivity API. The tests cover creating a circuit between two nodes, giving it a path of
 * segments, refusing a second path with the same purpose, finding the diagram cloud for a circuit,
 * and assigning channel slots when one circuit is carried by another. Each test calls
 * NetworkTest.lookUp before using the statically imported api and connectivity. The at and over
 * helpers build the bindings and segments that the tests pass in.
 */
package com.dalvevan.vnd.circuit;

import static com.dalvevan.vnd.api.impl.NetworkTest.HUNDRED_MEG;
import static com.dalvevan.vnd.api.impl.NetworkTest.api;
import static com.dalvevan.vnd.api.impl.NetworkTest.connectivity;
import static com.dalvevan.vnd.api.impl.NetworkTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedCircuit;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitBinding;
import com.dalvevan.api.vnd.dto.network.DetachedCircuitPath;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSublink;
import com.dalvevan.Start;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vnd.api.impl.NetworkTest;
import com.dalvevan.vnd.circuit.dto.BaseChannelizationDto;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Sublink;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Circuits through the connectivity API's Remote view: a circuit from A to C, given a path over
 * the links A-B and B-C.
 */
public class CircuitTest {

    /** An end of a circuit or segment at a node. */
    static DetachedCircuitBinding at(DetachedNode node) {
        DetachedCircuitBinding binding = new DetachedCircuitBinding();
        // Only the node is set, so the binding names its end by node alone.
        binding.setNode(node);
        return binding;
    }

    /** A segment of a circuit path carried by a link, or by nothing when link is null. */
    static DetachedCircuitPath over(DetachedNode a, DetachedNode z, DetachedLink link) {
        DetachedCircuitPath segment = new DetachedCircuitPath();
        segment.setABinding(at(a));
        segment.setZBinding(at(z));
        // Every segment built here is typed "link". A carrier circuit, when one is wanted, is set
        // by the caller afterwards, as in the slot test.
        segment.setSegmentType("link");
        // A null link leaves the segment with no carrier; the uncarried test checks that such a
        // segment still yields a sublink between its ends.
        segment.setCarrierLink(link);
        return segment;
    }

    @Test
    public void aCircuitOverATwoLinkPathReadsBackWithItsPath() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = api.createCloud("Circuit net");
        DetachedNode a = node(cloud, "A", "Router"), b = node(cloud, "B", "Router"), c = node(cloud, "C", "Router");
        DetachedLink ab = connectivity.createNapkinLink(a, b, "Ethernet", HUNDRED_MEG, 1.0);
        DetachedLink bc = connectivity.createNapkinLink(b, c, "Ethernet", HUNDRED_MEG, 1.0);
        DetachedChannel ds1 = api.createChannel("DS1", 1544000L);
        // The Circuit entity serves as a bag of creation values. The second value passed to with
        // is the one read back as the circuit's name below.
        Circuit bag = new Circuit().with("CKT-1", "A to C", null);
        bag.setNumberOfChannels(1);

        // The returned circuit is cast to the Circuit entity so that its first and last nodes can
        // be read.
        DetachedCircuit circuit = connectivity.createCircuit(bag, "DS1", ds1, at(a), at(c));
        assertEquals("A to C", circuit.getName());
        assertEquals(Arrays.asList(a.getId(), c.getId()),
                Arrays.asList(((Circuit) circuit).getFirstNode().getId(), ((Circuit) circuit).getLastNode().getId()));

        // The two segments A-B over ab and B-C over bc make up the "primary" path. The sublinks
        // come back in segment order, and each is tied at its A end to the link that carries it.
        connectivity.addCircuitPath(circuit, "primary", Arrays.<DetachedCircuitPath>asList(over(a, b, ab), over(b, c, bc)));
        List<DetachedSublink> hops = connectivity.getSublinksForPath(connectivity.getPathForLink(circuit, "primary"));
        assertEquals(Arrays.asList(ab.getId(), bc.getId()), Arrays.asList(((Sublink) hops.get(0)).getATie().getLink().getId(),
                ((Sublink) hops.get(1)).getATie().getLink().getId()));

        try {
            // A second "primary" path is refused with VndPersistenceException. A missing refusal
            // reaches fail, whose AssertionError this catch does not take.
            connectivity.addCircuitPath(circuit, "primary", Collections.<DetachedCircuitPath>singletonList(over(a, b, ab)));
            fail("a second path with the same purpose");
        } catch (VndPersistenceException refused) {
            // The refusal must leave the first path whole, with both of its sublinks.
            assertEquals(2, connectivity.getSublinksForPath(connectivity.getPathForLink(circuit, "primary")).size());
        }

        // The diagram cloud is named after the circuit with " - cloud" appended. The second call
        // returns the same id, so an existing cloud is found rather than made again.
        DetachedCloud diagram = connectivity.findOrCreateCloudForCircuit(circuit);
        assertEquals("A to C - cloud", diagram.getName());
        assertEquals(diagram.getId(), connectivity.findOrCreateCloudForCircuit(circuit).getId());
    }

    @Test
    public void aSegmentWithNoCarrierRunsBetweenItsEnds() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = api.createCloud("Uncarried net");
        DetachedNode a = node(cloud, "A", "Router"), c = node(cloud, "C", "Router");
        Circuit bag = new Circuit().with("CKT-U", "A to C bare", null);
        bag.setNumberOfChannels(1);
        DetachedCircuit circuit = connectivity.createCircuit(bag, "DS1", api.createChannel("DS1 bare", 1544000L), at(a), at(c));

        // The one segment has no carrier link.
        connectivity.addCircuitPath(circuit, "primary", Collections.<DetachedCircuitPath>singletonList(over(a, c, null)));
        Sublink hop = (Sublink) connectivity.getSublinksForPath(connectivity.getPathForLink(circuit, "primary")).get(0);
        // With no carrier, the single sublink's ties sit on the segment's end nodes, A and C.
        assertEquals(Arrays.asList(a.getId(), c.getId()), Arrays.asList(hop.getATie().getNode().getId(), hop.getZTie().getNode().getId()));
    }

    @Test
    public void aCarriedCircuitGivenNoChannelTakesTheFirstFreeOne() throws Exception {
        NetworkTest.lookUp();
        // The Local view supplies getLinkPathDetails, which is used below to read the channel
        // assignment of a carried circuit.
        CircuitLogicLocal logic = (CircuitLogicLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CircuitLogic!com.dalvevan.vnd.circuit.CircuitLogicLocal");
        DetachedCloud cloud = api.createCloud("Channelised net");
        DetachedNode a = node(cloud, "A", "Router"), c = node(cloud, "C", "Router");
        DetachedChannel ds1 = api.createChannel("DS1 carried", 1544000L), ds1c = api.createChannel("DS1C", 3152000L);
        // The DS1C is broken down into 2 DS1 channels, which gives the carrier two slots.
        api.createChannelBreakdown(ds1c, 2, ds1);
        Circuit bag = new Circuit().with("CKT-C", "A to C DS1C", null);
        bag.setNumberOfChannels(1);
        DetachedCircuit carrier = connectivity.createCircuit(bag, "DS1", ds1c, at(a), at(c));

        // Three DS1 circuits are put on the two-slot carrier one after another. The first two must
        // take slots 1 and 2, and the third must be refused.
        for (int slot = 1; slot <= 3; slot++) {
            bag = new Circuit().with("CKT-D" + slot, "A to C DS1 " + slot, null);
            bag.setNumberOfChannels(1);
            DetachedCircuit carried = connectivity.createCircuit(bag, "DS1", ds1, at(a), at(c));
            DetachedCircuitPath segment = over(a, c, null);
            // The segment is carried by the DS1C circuit instead of a link. No channel number is
            // given, so the logic must pick one.
            segment.setCarrierCircuit(carrier);
            try {
                connectivity.addCircuitPath(carried, "primary", Collections.singletonList(segment));
            } catch (VndPersistenceException refused) {
                // Only the third attempt may fail, and its cause must say the carrier "does not
                // have slots". Returning here ends the test as passed.
                assertTrue(slot == 3 && refused.getCause().getMessage().contains("does not have slots"));
                return;
            }
            // Reads the channel assignment on the carrier of the first segment of the carried
            // circuit's primary path.
            List<BaseChannelizationDto> slots = logic.getLinkPathDetails(carried.getId(),
                    connectivity.getPathForLink(carried, "primary").getId()).getSegments().get(0).getCarrier().getChannelAssignment();
            // The assignment lists two channel numbers. The first is 1 each time, and the second
            // follows the loop, 1 and then 2, so each DS1 takes the lowest free slot.
            assertEquals(Arrays.asList(1, slot), slots.stream().map(BaseChannelizationDto::getChannelNumber).collect(Collectors.toList()));
        }
        // Reaching here means the third DS1 was accepted on a carrier with only two channels.
        fail("a third DS1 on a DS1C with two channels");
    }
}
