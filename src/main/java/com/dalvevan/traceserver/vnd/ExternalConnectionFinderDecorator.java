/*
 * Passes the wrapped finder's transitions through unfiltered, logging the link and direction of
 * each one. It adds debug output around the target without changing which transitions the search
 * sees.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExternalConnectionFinderDecorator implements IConnectionFinder<TraceState, TraceTransition>
{
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private static final Logger log = Logger.getLogger(ExternalConnectionFinderDecorator.class);

    public ExternalConnectionFinderDecorator(IConnectionFinder<TraceState, TraceTransition> target)
    {
        this.target = target;
    }
    
    @Override
    public Set<TraceTransition> expandState(TraceState state)
    {
        log.debug("expandState: " + state);
        Set<TraceTransition> transitions = target.expandState(state);
        // Copying into a new HashSet gives callers a set of their own, separate from the one the
        // target returned.
        Set<TraceTransition> filteredTransitions = new HashSet<>();
        
        for (TraceTransition transition : transitions) {
            TraceAction action = transition.getAction();
            log.debug("expandState: adding link " + action.getLink() + ", reversed = " + action.isReversed());
            filteredTransitions.add(transition);
        }
        
        return filteredTransitions;
    }

}
