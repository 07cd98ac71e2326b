package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Follows a tie across its link to every other tie on that link.
 */
public class ExternalConnectionFinder implements IConnectionFinder<TraceState, TraceTransition> {
    private static final Logger log = Logger.getLogger(ExternalConnectionFinder.class);

    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        log.debug("expandState: " + state);
        Set<TraceTransition> transitions = new HashSet<>();
        Tie stateTie = state.getTie();

        Link link = stateTie.getLink();
        // A tie with no link has no external neighbours, so the result is empty.
        if (link == null) {
            return transitions;
        }

        // The link is not usable unless its life cycle state is compatible
        // with a "Sketch/None" child state.
        LifeCycleState sketchState = new LifeCycleState().with("Sketch", "None", false);
        // A link whose life cycle state cannot contain a Sketch/None child yields no transitions.
        if (!LifeCycleState.isContainerStateCompatibleWithChildState(link.getLifeCycleState(), sketchState)) {
            return transitions;
        }

        // All ties connected to the link are potentially connected to the
        // "other" interface(s), so each neighbor tie becomes a resulting state.
        for (Tie otherTie : link.getTies()) {
            // The starting tie itself is never a destination.
            if (otherTie.equals(stateTie)) {
                continue;
            }

            // Direction follows tie order in the link. Going from order 2 to order 1 is reversed,
            // and going from 1 to 2 is not.
            boolean reversed = stateTie.getOrderInLink() > otherTie.getOrderInLink();
            log.debug("expandState: adding link " + link + ", reversed = " + reversed);
            TraceState resultState = new TraceState(otherTie);
            TraceAction action = new TraceAction(link, reversed, null, false);
            transitions.add(new TraceTransition(resultState, action));
        }

        return transitions;
    }
}
