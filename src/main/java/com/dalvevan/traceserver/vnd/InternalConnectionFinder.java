package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Moves a trace within a node in one of three ways: among tag-equivalent bus-less ties on a
 * switch, among all ties of a bus, or to no other tie.
 */
public class InternalConnectionFinder implements IConnectionFinder<TraceState, TraceTransition> {
    private static final Logger log = Logger.getLogger(InternalConnectionFinder.class);
    TagComparator tc;
    public InternalConnectionFinder(){
        // Without a comparator, tags must match exactly.
        tc = new DefaultTagComparator();
    }
    public InternalConnectionFinder(TagComparator tc) {
        this.tc = tc;
    }
    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        Set<TraceTransition> transitions = new HashSet<>();
        
        // At this point, "state" isn't guaranteed to be anything specific,
        // so check each location and determine appropriate follow-on states
        Tie stateTie = state.getTie();

        Node stateNode = stateTie.getNode();
        Bus bus = stateTie.getBus();

        // The switch check is reached only when the tie is outside a bus. A tie in a bus always
        // takes the bus branch, whether or not its node is a switch.
        if (bus == null && stateNode.isSwitch() ) {
            // The state has not entered a bus, i.e. it's an access port on a switch.
            // Check through all the ties and find those that are also outside a bus
            // and whose tag matches the starting tag.
            for (NetworkInterface ni : stateNode.getInterfaces()) {
                // Iterate through each tie on the interface and find all ties
                // that have a matching tag applied
                for (Tie tie : ni.getTies()) {
                    // Ties that belong to a bus are never reached from a bus-less switch port.
                    if (tie.getBus() != null) {
                        continue;
                    }
                    // Only enqueue the tie if the tags match.
                    if(tc.compare(tie.getTag(), stateTie.getTag()) == 0){
                        log.debug("expandState: adding null-bus tie " + tie);
                        TraceState resultState = new TraceState(tie);
                        // The bus is always null here, because this branch runs only when the
                        // starting tie has none.
                        TraceAction action = new TraceAction(null, false, bus, true);
                        transitions.add(new TraceTransition(resultState, action));
                    }
                }
            }
        } else if (bus != null) {
            // The starting location is in a Bus
            
            // Find all ports that are on the bus
            for (Tie tie : bus.getTies()) {

                log.debug("expandState: adding bus tie " + tie);

                TraceState resultState = new TraceState(tie);
                TraceAction action = new TraceAction(null, false, bus, true);
                transitions.add(new TraceTransition(resultState, action));
            }
        } else {
            // Neither a switch nor a bus: the only follow-on state is the tie itself
            TraceState resultState = new TraceState(stateTie);
            TraceAction action = new TraceAction(null, false, bus, true);
            transitions.add(new TraceTransition(resultState, action));
        }
        return transitions;
    }

}
