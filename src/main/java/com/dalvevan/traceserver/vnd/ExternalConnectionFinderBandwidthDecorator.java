/*
 * Keeps only the transitions whose link still has at least bandwidthRequired to spare in the
 * direction of travel. The spare amount comes from the link's rated bandwidth, its
 * oversubscription factor and its current utilization. Transitions come from the wrapped finder
 * unchanged; this class only filters them.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.Link;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExternalConnectionFinderBandwidthDecorator implements IConnectionFinder<TraceState, TraceTransition> {
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private final long bandwidthRequired;
    private static final Logger log = Logger.getLogger(ExternalConnectionFinderBandwidthDecorator.class);

    public ExternalConnectionFinderBandwidthDecorator(IConnectionFinder<TraceState, TraceTransition> target, long bandwidthRequired)
    {
        this.bandwidthRequired = bandwidthRequired;
        this.target = target;
    }

    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        
        Set<TraceTransition> filteredTransitions = new HashSet<>();
        for (TraceTransition transition : target.expandState(state)) {
            TraceAction action = transition.getAction();
            Link link = action.getLink();
            boolean reversed = action.isReversed();
            
            Long linkBandwidth;
            // A reversed action crosses the link from Z to A, so the Z-to-A rating applies.
            if (reversed) {
                linkBandwidth = link.getZToABandwidth();
            } else {
                linkBandwidth = link.getAToZBandwidth();
            }
            
            long availableBandwidth;
            // Available bandwidth is the rating times the oversubscription factor, truncated to a
            // long, minus the utilization; for example, 1000 × 1.5 − 400 = 1100. A null factor
            // leaves the rating as it is.
            if (linkBandwidth != null) {
                availableBandwidth = linkBandwidth;
                Double factor = link.getOversubscription();
                if (factor != null) {
                    availableBandwidth = (long) (availableBandwidth * factor);
                }
                availableBandwidth -= link.getBandwidthUtilization();
            } else {
                // A link with no rating in that direction is treated as having exactly enough
                // bandwidth, so it always passes.
                availableBandwidth = bandwidthRequired;
            }
            // A value equal to the requirement passes; with a requirement of 0, a link passes
            // unless its utilization exceeds its scaled rating.
            if (availableBandwidth >= bandwidthRequired) {
                log.debug("expandState: adding link " + link + ", reversed = " + reversed);
                filteredTransitions.add(transition);
            } else {
                log.debug(String.format("expandState: cannot use link %s because available bandwidth is too low: %d (of %d) < %d", link, availableBandwidth, linkBandwidth, bandwidthRequired));
            }
        }
        
        return filteredTransitions;
    }

}
