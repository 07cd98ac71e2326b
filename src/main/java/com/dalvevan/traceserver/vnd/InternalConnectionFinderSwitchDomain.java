/*
 * Expands a trace state to the ties in its switch domain. On a switch node, it collects the ties
 * of VLAN-enabled interfaces whose tag equals the state tie's tag, with no bus recorded. On other
 * nodes, it steps through the tie's bus to ties on VLAN-enabled interfaces. With no bus, it
 * returns the tie itself as the only next state. Every action made here is internal and has no
 * link.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class InternalConnectionFinderSwitchDomain implements IConnectionFinder<TraceState, TraceTransition> {
    private static final Logger log = Logger.getLogger(InternalConnectionFinderSwitchDomain.class);

    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        Set<TraceTransition> transitions = new HashSet<>();
        Tie stateTie = state.getTie();

        Node startingNode = stateTie.getNode();
        // From a switch, ties on interfaces without VLAN support are never reached, even when
        // their tags match.
        if (startingNode.isSwitch()) {
            for (NetworkInterface ni : startingNode.getInterfaces()) {
                if (ni.isVlanEnabled()) {
                    for (Tie otherTie : ni.getTies()) {
                        // Tags are compared with String.equals, not a TagComparator, so only
                        // identical tags match, and the state tie itself qualifies when its
                        // interface is VLAN-enabled.
                        if (stateTie.getTag().equals(otherTie.getTag())) {
                            // On a switch, ties of VLAN-enabled interfaces with the same tag
                            // are in the same switch domain
                            TraceAction action = new TraceAction(null, false, null, true);
                            TraceState resultState = new TraceState(otherTie);
                            transitions.add(new TraceTransition(resultState, action));
                        }
                    }
                }
            }
        } else {
            Bus bus = stateTie.getBus();
            if (bus != null) {
                for (Tie otherTie : bus.getTies()) {
                    // The bus branch also returns the state tie itself if its interface is
                    // VLAN-enabled.
                    if (!otherTie.getNetworkInterface().isVlanEnabled()) {
                        // Ingress port doesn't support VLANs, look for next neighbor
                        continue;
                    }

                    log.debug("expandState: adding bus tie " + otherTie);
                    TraceState resultState = new TraceState(otherTie);
                    TraceAction action = new TraceAction(null, false, bus, true);
                    transitions.add(new TraceTransition(resultState, action));
                }
            } else {
                // No bus: the only follow-on state is the tie itself
                TraceState resultState = new TraceState(stateTie);
                // The self-transition carries a null bus, as the switch branch does.
                TraceAction action = new TraceAction(null, false, bus, true);
                transitions.add(new TraceTransition(resultState, action));
            }
        }
        log.debug("expandState: found " + transitions.size() + " transition records");
        return transitions;
    }

}
