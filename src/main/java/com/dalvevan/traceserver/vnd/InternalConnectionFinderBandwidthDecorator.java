/*
 * Drops the transitions whose destination tie cannot carry bandwidthRequired, after asking the
 * wrapped finder for candidates. The tie checked is the result state's tie, and the action's
 * internal flag decides which of its bandwidth figures applies.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class InternalConnectionFinderBandwidthDecorator implements IConnectionFinder<TraceState, TraceTransition>
{
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private final long bandwidthRequired;
    private static final Logger log = Logger.getLogger(InternalConnectionFinderBandwidthDecorator.class);
    
    public InternalConnectionFinderBandwidthDecorator(IConnectionFinder<TraceState, TraceTransition> target, long bandwidthRequired)
    {
        this.target = target;
        this.bandwidthRequired = bandwidthRequired;
    }
    
    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        
        Set<TraceTransition> transitions = target.expandState(state);
        log.debug("expandState: trying " + transitions.size() + " transition records");

        Set<TraceTransition> filteredTransitions = new HashSet<>();
        for (TraceTransition transition : transitions) {
            TraceAction action = transition.getAction();
            TraceState resultState = transition.getResultState();
            Tie tie = resultState.getTie();
            
            Long bandwidth;
            // Internal actions are checked against the tie's outbound bandwidth, and all others
            // against its inbound bandwidth.
            if (action.isInternal()) {
                bandwidth = tie.getOutboundBandwidth();
            } else {
                bandwidth = tie.getInboundBandwidth();
            }
            // An unknown (null) bandwidth passes; otherwise the figure must be at least the
            // requirement: for example, 100 against 100 passes and 99 fails.
            if (bandwidth == null || bandwidth >= bandwidthRequired) {
                filteredTransitions.add(transition);
            } else {
                log.debug(String.format("expandState: cannot use interface %s because bandwidth is too low: %d < %d", tie, bandwidth, bandwidthRequired));
            }
        }
        log.debug("expandState: found " + filteredTransitions.size() + " transition records");
        return filteredTransitions;
    }

}
