/*
 * Finds the ties on the same node that the trace can move to internally: ties in the state tie's
 * bus, or ties outside any bus whose tag the comparator rates equal to the state tie's tag. Every
 * interface of the tie's node is scanned. createTransition wraps each hit as an internal action
 * that carries the state tie's bus.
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

/**
 * Connection finder for ties that are either in the specified bus or in the same broadcast domain
 */
public class InternalConnectionFinderAutoBus implements IConnectionFinder<TraceState, TraceTransition>
{
    private static final Logger log = Logger.getLogger(InternalConnectionFinderAutoBus.class);
    /**
     * Tag equality means compare() returning zero; the no-argument constructor gives exact string
     * equality.
     */
    TagComparator tc;

    public InternalConnectionFinderAutoBus()
    {
        tc = new DefaultTagComparator();
    }

    public InternalConnectionFinderAutoBus(TagComparator tc)
    {
        this.tc = tc;
    }

    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        Set<TraceTransition> transitions = new HashSet<>();

        Tie stateTie = state.getTie();
        Node stateNode = stateTie.getNode();
        Bus bus = stateTie.getBus();

        for (NetworkInterface ni : stateNode.getInterfaces()) {
            // Iterate through each tie on the interface and find all ties
            // that have a matching tag applied or are in the specified bus
            for (Tie tie : ni.getTies()) {
                // Without a bus, every tie on the node with an equal tag qualifies. That includes
                // ties that sit in some bus, and the state tie itself whenever its tag compares
                // equal to itself.
                if (bus == null) {
                    if (tc.compare(tie.getTag(), stateTie.getTag()) == 0) {
                        transitions.add(createTransition(bus, tie));
                    }
                } else if (bus.equals(tie.getBus()) || (tie.getBus() == null && tc.compare(tie.getTag(), stateTie.getTag()) == 0)) {
                    // In a bus, ties of that same bus always qualify and ties outside any bus
                    // qualify by tag; ties in a different bus never do.
                    transitions.add(createTransition(bus, tie));
                }
            }
        }

        return transitions;
    }

    /**
     * The action has no link, is not reversed and records the state tie's bus rather than the
     * found tie's, while the resulting state sits on the found tie.
     */
    private TraceTransition createTransition(Bus bus, Tie tie) {
        log.debug("expandState: adding tie " + tie);
        TraceState resultState = new TraceState(tie);
        TraceAction action = new TraceAction(null, false, bus, true);
        return new TraceTransition(resultState, action);
    }

}
