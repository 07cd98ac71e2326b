/*
 * Runs one trace per call to search. It puts the stored start states, goal matcher, both
 * connection finders and poison links into a new TraceConnectivityProblem along with the caller's
 * previous solutions. It hands that problem to a cost-first strategy capped at maxCost and returns
 * the strategy's solution node. After each finished search, the strategy's storage and visit
 * counts are copied into fields that the two getters report.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.ISearch;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;
import com.dalvevan.search.strategies.BidirectionalStrategy;
import com.dalvevan.search.strategies.CostFirstStrategy;
import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.vnd.entity.network.Link;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class TraceSearch implements ISearch
{

    private static final Logger log = Logger.getLogger(TraceSearch.class);
    private final Set<TraceState> initialStates;
    private final IGoalMatcher goalMatcher;
    private final IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder;
    private final IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder;
    /**
     * Links the problem penalizes: on any step that reaches one of these links, or the interface
     * or node of one of its ties, TraceConnectivityProblem.PENALTY is added; null means nothing is
     * penalized.
     */
    private final Set<Link> poisonPath;
    private final double maxCost;
    /**
     * Both counters stay 0 until a search finishes; if the strategy throws, they keep the earlier
     * run's values because they are written only after strategy.search returns.
     */
    private int lastStorageUsed;
    private int lastNodesVisited;

    public TraceSearch( Set<TraceState> initialStates,
            IGoalMatcher goalMatcher,
            IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder,
            IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder,
            Set<Link> poisonPath,
            double maxCost )
    {
        this.initialStates = initialStates;
        this.goalMatcher = goalMatcher;
        this.externalConnectionFinder = externalConnectionFinder;
        this.internalConnectionFinder = internalConnectionFinder;
        this.poisonPath = poisonPath;
        this.maxCost = maxCost;
    }

    @Override
    public SearchNode search( Set<SearchNode> previousSolutions ) throws CutoffException
    {
        // A new problem per call binds this call's previousSolutions, whose link sequences the
        // problem refuses to repeat; the start states are copied because a Set<TraceState> cannot
        // be passed as a Set<IState>.
        IProblem problem = new TraceConnectivityProblem(new HashSet<IState>(initialStates),
                goalMatcher,
                externalConnectionFinder,
                this.internalConnectionFinder,
                poisonPath,
                previousSolutions);

        // The flag is fixed at false, so the cost-first branch is the one taken.
        final boolean useBidirectionalStrategy = false;

        IStrategy strategy;

        if (useBidirectionalStrategy)
        {
            strategy = new BidirectionalStrategy();
        }
        else
        {
            log.warn("performOneTrace is using CostFirstStrategy instead of BidirectionalStrategy");
            strategy = new CostFirstStrategy(maxCost);
        }

        SearchNode solution = strategy.search(problem);

        lastStorageUsed = strategy.getStorageUsed();
        lastNodesVisited = strategy.getNodesVisited();
        log.debug(String.format("performOneTrace: storage used %d, nodes visited %d", lastStorageUsed, lastNodesVisited));
                
        return solution;
    }

    @Override
    public int getNodesVisited()
    {
        return lastNodesVisited;
    }

    @Override
    public int getStorageUsed()
    {
        return lastStorageUsed;
    }
}
