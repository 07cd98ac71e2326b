/*
 * Narrows the wrapped finder's transitions to those whose link reports Ethernet support and
 * collects them in a new set. Links without it are skipped with a debug message, and the
 * transitions that are kept are returned unchanged.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.Link;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExternalConnectionFinderSwitchDomainDecorator implements IConnectionFinder<TraceState, TraceTransition>
{
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private static final Logger log = Logger.getLogger(ExternalConnectionFinderSwitchDomainDecorator.class);

    public ExternalConnectionFinderSwitchDomainDecorator(IConnectionFinder<TraceState, TraceTransition> target)
    {
        this.target = target;
    }

    @Override
    public Set<TraceTransition> expandState(TraceState state)
    {
        log.debug("expandState: " + state);

        Set<TraceTransition> filteredTransitions = new HashSet<>();
        for (TraceTransition transition : target.expandState(state)) {
            TraceAction action = transition.getAction();
            Link link = action.getLink();

            // Every kept transition has an Ethernet-capable link; the reversed flag is read only
            // for the log message.
            if (!link.supportsEthernet()) {
                log.debug(String.format("expandState: cannot use link %s because it doesn't support ethernet", link));
                continue;
            }
            boolean reversed = action.isReversed();
            log.debug("expandState: adding link " + link + ", reversed = " + reversed);
            filteredTransitions.add(transition);
        }
        return filteredTransitions;
    }

}
