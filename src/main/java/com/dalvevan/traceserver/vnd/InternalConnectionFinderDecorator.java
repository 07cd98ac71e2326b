/*
 * Wraps another connection finder and returns its transitions without filtering, in a new set. It
 * logs how many transitions it tried and how many it kept, so the search's progress shows up in
 * debug output.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class InternalConnectionFinderDecorator implements IConnectionFinder<TraceState, TraceTransition>
{
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private static final Logger log = Logger.getLogger(InternalConnectionFinderDecorator.class);

    public InternalConnectionFinderDecorator(IConnectionFinder<TraceState, TraceTransition> target)
    {
        this.target = target;
    }

    @Override
    public Set<TraceTransition> expandState(TraceState state)
    {
        log.debug("expandState: " + state);

        Set<TraceTransition> transitions = target.expandState(state);
        log.debug("expandState: trying " + transitions.size() + " transition records");

        // The copy gives callers a HashSet of their own, separate from whatever set the target
        // returned.
        Set<TraceTransition> filteredTransitions = new HashSet<>();
        for (TraceTransition transition : transitions) {
            filteredTransitions.add(transition);
        }
        log.debug("expandState: found " + filteredTransitions.size() + " transition records");
        return filteredTransitions;
    }
}
