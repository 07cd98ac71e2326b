package com.dalvevan.traceserver.vnd;

import com.dalvevan.search.IConnectedPartsProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.entity.network.NetworkInterface;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Search problem for finding connected parts. Each successor combines one external (link) step
 * with one internal step beyond it, and every successor is given zero cost and zero penalty.
 */
public class TraceConnectedPartsProblem implements IConnectedPartsProblem
{

    private static final Logger log = Logger.getLogger(TraceConnectedPartsProblem.class);
    private final IState initialState;
    private final IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder;
    private final IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder;

    public TraceConnectedPartsProblem( IState initialState,
            IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder,
            IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder )
    {
        this.initialState = initialState;
        this.externalConnectionFinder = externalConnectionFinder;
        this.internalConnectionFinder = internalConnectionFinder;
    }

    @Override
    public IState getInitialState()
    {
        return initialState;
    }

    /**
     * Find the successors of a particular search node.
     * Each successor is reached by following a link and then an internal connection.
     * In order to avoid backtracking, link ends whose network interface already
     * appears on the path leading to the specified search node are skipped.
     * @param node - Search node whose successors are desired
     * @return set of search states that define the next states of the path
     */
    @Override
    public Set<SearchNode> successor( SearchNode node )
    {
        // The link actions cause the path to jump from one of the ends of the link to the other.
        // We don't want it to go back along the link it just came along, so those have to be excluded.

        TraceState traceState = (TraceState)node.getState();

        Set<SearchNode> successors = new HashSet<SearchNode>();

        log.debug("Find successors for state " + traceState);

        for (TraceTransition externalStep : externalConnectionFinder.expandState(traceState))
        {
            log.debug("\t" + externalStep);
            TraceAction action = externalStep.getAction();
            TraceState externalState = externalStep.getResultState();

            // A rejected external step also drops every internal step beyond it. This check is
            // what keeps the trace from returning across the link it just came along.
            if (!pathContainsInterface(node, externalState.getNetworkInterface()))
            {
                for (TraceTransition internalStep : internalConnectionFinder.expandState(externalState))
                {
                    log.debug("\t\t" + internalStep);
                    TraceState otherState = internalStep.getResultState();
                    // Only the external step's action is recorded; the internal step's action is
                    // discarded. With cost and penalty fixed at 0.0, no successor ranks cheaper
                    // than another.
                    successors.add(new SearchNode(otherState, node, action, 0.0, 0.0));
                }
            }
            else
            {
                log.debug("\t\tSkipping backtracking state: " + externalState);
            }
        }

        return successors;
    }

    /**
     * Walks parent links from the given node up to the root, so each call costs time in proportion
     * to the path length. Every state on the path needs a non-null interface, because equals is
     * called on it.
     */
    private boolean pathContainsInterface( SearchNode path, NetworkInterface ni )
    {
        while (path != null)
        {
            NetworkInterface other = ((TraceState)path.getState()).getNetworkInterface();
            log.debug("pathContainsInterface: compare " + ni + " with " + other);
            if (other.equals(ni))
            {
                return true;
            }
            path = path.getParent();
        }
        return false;
    }
}
