package com.dalvevan.traceserver.vnd;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Search problem for point-to-point traces. Steps alternate between crossing a link (external) and
 * passing through a tag group or switch node (internal). Cost counts links crossed. Penalty steers
 * the trace away from poison-path objects. Paths whose link sequence matches a previous solution
 * are dropped.
 */
public class TraceConnectivityProblem implements IProblem
{

    private static final Logger log = Logger.getLogger(TraceConnectivityProblem.class);
    /**
     * Added once for each avoided object that a step touches. An external step can add it up to
     * three times: for its link, for the interface it lands on, and for that interface's node,
     * giving 3e6.
     */
    public static final double PENALTY = 1e6;
    private final Set<IState> initialStates;
    private final IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder;
    private final IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder;
    private final IGoalMatcher goalMatcher;
    private final Set<Object> objectsToAvoid;
    private Set<SearchNode> previousSolutions;

    public TraceConnectivityProblem( Set<IState> initialStates,
            IGoalMatcher goalMatcher,
            IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder,
            IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder,
            Set<Link> poisonPath,
            Set<SearchNode> previousSolutions )
    {
        this.initialStates = initialStates;
        this.externalConnectionFinder = externalConnectionFinder;
        this.internalConnectionFinder = internalConnectionFinder;
        this.goalMatcher = goalMatcher;

        // Each poison link is avoided together with the interface and node of every tie on it. A
        // path is therefore penalized even when it reaches the same equipment over a different
        // link.
        this.objectsToAvoid = new HashSet<Object>();
        if (poisonPath != null)
        {
            for (Link link : poisonPath)
            {
                objectsToAvoid.add(link);
                for (Tie tie : link.getTies())
                {
                    objectsToAvoid.add(tie.getNetworkInterface());
                    objectsToAvoid.add(tie.getNode());
                }
            }
        }
        // A null set is treated as empty, so isNewSolution then accepts every candidate.
        if (previousSolutions != null)
        {
            this.previousSolutions = previousSolutions;
        }
        else
        {
            this.previousSolutions = new HashSet<SearchNode>();
        }
    }

    /**
     * Compute the path cost after an action.  All link transitions, i.e. across
     * links cost one, while all tag transitions are free of charge.
     * 
     * @param costSoFar cost of the path before the action
     * @param state1 initial state of action
     * @param action action to be taken
     * @param state2 state following action
     * @return costSoFar plus 1 if link traversal is taking place
     */
    @Override
    public double getPathCost( double costSoFar, IState state1, IAction action, IState state2 )
    {
        double incrementalCost;

        // Any state or action that is not a trace type is charged as one link.
        if (state1 instanceof TraceState &&
                state2 instanceof TraceState &&
                action instanceof TraceAction)
        {
            TraceAction traceAction = (TraceAction)action;
            if (traceAction.isInternal())
            {
                incrementalCost = 0;
            }
            else
            {
                incrementalCost = 1;
            }

        }
        else
        {
            incrementalCost = 1;
        }

        return costSoFar + incrementalCost;
    }

    private double getPoisonPenalty( IState state1, IAction action, IState state2 )
    {
        double incrementalPenalty = 0;

        if (state1 instanceof TraceState &&
                state2 instanceof TraceState &&
                action instanceof TraceAction)
        {
            TraceAction traceAction = (TraceAction)action;
            TraceState traceState2 = (TraceState)state2;
            // Internal steps cross no link, so only external steps can be penalized for their link
            if (traceAction.isInternal())
            {
                incrementalPenalty = 0;
            }
            else
            {
                incrementalPenalty = objectsToAvoid.contains(traceAction.getLink()) ? PENALTY : 0;
            }
            // The interface and node penalties apply to internal steps as well, so passing through
            // an avoided node is penalized even without crossing a link.
            incrementalPenalty += objectsToAvoid.contains(traceState2.getNetworkInterface()) ? PENALTY : 0;
            incrementalPenalty += objectsToAvoid.contains(traceState2.getNode()) ? PENALTY : 0;
        }
        else
        {
            incrementalPenalty = 0;
        }

        return incrementalPenalty;
    }

    @Override
    public double getPathPenalty( double penaltySoFar, IState state1, IAction action, IState state2 )
    {
        return penaltySoFar + getPoisonPenalty(state1, action, state2);
    }

    @Override
    public Set<IState> getInitialStates()
    {
        return initialStates;
    }

    /**
     * Follows a tag group to other links
     */
    private Set<SearchNode> internalSuccessor( SearchNode searchNode )
    {
        Set<Bus> tabuBusses = new HashSet<Bus>();
        Set<Node> tabuNodes = new HashSet<Node>();
        extractTabuBusses(searchNode, tabuBusses, tabuNodes);

        Set<SearchNode> successors = new HashSet<SearchNode>();

        TraceState traceState = (TraceState)searchNode.getState();
        Tie myTie = traceState.getTie();
        
        log.debug("internalSuccessor: Find successors for state " + traceState);

        for (TraceTransition internalStep : internalConnectionFinder.expandState(traceState))
        {
            log.debug("\t\t" + internalStep);
            TraceAction internalAction = internalStep.getAction();
            TraceState internalState = internalStep.getResultState();
            Bus bus = internalAction.getBus();
            Node node = internalState.getNode();

            // The internal finder can return a state on the current tie. Skipping it prevents a
            // zero-cost step that goes nowhere.
            if (myTie.equals(internalState.getTie()))
            {
                log.debug("\t\tSkipping backtracking over my own tie");
                continue;
            }
            if (bus != null && tabuBusses.contains(bus))
            {
                log.debug("\t\tSkipping backtracking through tag group " + bus.getName());
                continue;
            }
            // A null bus means the step passes through the node itself, so the node is the thing
            // to check against the tabu set.
            if (bus == null && tabuNodes.contains(node))
            {
                log.debug("\t\tSkipping backtracking through switch node " + node.getName());
                continue;
            }
            // Record the step as an internal action through the bus
            TraceAction action = new TraceAction(null, false, bus, true);

            TraceState originalState = (TraceState)searchNode.getState();
            TraceState otherState = internalStep.getResultState();
            // This action is internal, so getPathCost leaves the cost unchanged. The penalty can
            // still grow from the interface and node.
            double pathCost = getPathCost(searchNode.getCost(), originalState, action, otherState);
            double pathPenalty = getPathPenalty(searchNode.getPenalty(), originalState, action, otherState);

            log.debug("\t\tAdding search node with path cost " + pathCost);

            successors.add(new SearchNode(otherState, searchNode, action, pathCost, pathPenalty));
        }

        return successors;
    }

    /**
     * Follows a link to other links
     */
    private Set<SearchNode> externalSuccessor( SearchNode searchNode )
    {
        Set<SearchNode> successors = new HashSet<SearchNode>();

        TraceState traceState = (TraceState)searchNode.getState();

        log.debug("externalSuccessor:Find successors for state " + traceState);

        for (TraceTransition externalStep : externalConnectionFinder.expandState(traceState))
        {
            log.debug("\t" + externalStep);
            TraceAction externalAction = externalStep.getAction();
            TraceState externalState = externalStep.getResultState();
            // Record the step as an external action across the link
            TraceAction action = new TraceAction(externalAction.getLink(), externalAction.isReversed(), null, false);
            TraceState originalState = (TraceState)searchNode.getState();
            double pathCost = getPathCost(searchNode.getCost(), originalState, action, externalState);
            double pathPenalty = getPathPenalty(searchNode.getPenalty(), originalState, action, externalState);

            SearchNode newSearchNode = new SearchNode(externalState, searchNode, action, pathCost, pathPenalty);
            // Checks the candidate path, from this node up to the root, against every previous
            // solution. The work grows with the number of previous solutions times the path
            // length, for each external step.
            if( isNewSolution(newSearchNode) )
            {
                log.debug("\t\tAdding search node with path cost " + pathCost);
                successors.add(newSearchNode);
            }
        }

        return successors;
    }

    /**
     * Find the successors of a particular search node.
     * The trace alternates between links and tag groups.  So, if the current node was
     * reached from a link, it will now follow a tag group.  Otherwise, i.e. for the
     * initial node or one reached from a tag group, it will now follow a link.
     * In order to prevent backtracking into tag groups that are already traversed,
     * those on the path leading up to the current node are captured and disabled.
     * 
     * @param searchNode - Search node whose successors are desired
     * @return set of search states that define the next states of the path
     */
    @Override
    public Set<SearchNode> successor( SearchNode searchNode )
    {
        TraceAction traceAction = (TraceAction)searchNode.getAction();

        if (traceAction != null && !traceAction.isInternal())
        {
            // Follow internal links from here
            return internalSuccessor(searchNode);
        }

        // Else follow external links from here
        return externalSuccessor(searchNode);
    }

    /**
     * Two root nodes (null action) match each other; a root and a non-root never match. Links are
     * compared by reference, not with equals.
     */
    private boolean linksDiffer( SearchNode n1, SearchNode n2 )
    {
        TraceAction a1 = (TraceAction)n1.getAction();
        TraceAction a2 = (TraceAction)n2.getAction();

        if (a1 == null && a2 == null)
        {
            return false;
        }
        if (a1 == null || a2 == null)
        {
            return true;
        }

        // Only the links are compared; the direction is ignored
        return a1.getLink() != a2.getLink();
    }

    /**
     * Walks both chains toward the root in lockstep. Internal steps carry a null link, so any two
     * internal steps match each other.
     */
    private boolean solutionsSame( SearchNode s1, SearchNode s2 )
    {
        while (s1 != null && s2 != null)
        {
            if (linksDiffer(s1, s2))
            {
                return false;
            }
            s1 = s1.getParent();
            s2 = s2.getParent();
        }

        // The paths are the same only when both reach the root together. Chains of different
        // length never match, even if one is a prefix of the other.
        return s1 == null && s2 == null;
    }

    private boolean isNewSolution( SearchNode node )
    {
        for (SearchNode prev : previousSolutions)
        {
            if (solutionsSame(node, prev))
            {
                log.debug("isNewSolution returning false");
                return false;
            }
        }
        log.debug("isNewSolution returning true");
        return true;
    }

    @Override
    public boolean isGoal( SearchNode node )
    {
        return goalMatcher.isGoal(node);
    }

    /**
     * Collects every bus and node the path has already passed through, from this node back to the
     * root. internalSuccessor uses these sets to refuse to re-enter them.
     */
    private void extractTabuBusses( SearchNode searchNode, Set<Bus> tabuBusses, Set<Node> tabuNodes )
    {
        SearchNode path = searchNode;
        while (path != null)
        {
            TraceAction action = (TraceAction)path.getAction();
            TraceState ts = (TraceState)path.getState();

            if (action == null)
            {
                // In the initial state, the packet is within a single node, so
                // its bus for the tag, or else a switch node itself, is tabu.
                NetworkInterface ni = ts.getNetworkInterface();
                Node initialNode = ni.getNode();
                Bus bus = ni.getBussesForTag(ts.getTag());
                if (bus != null)
                {
                    tabuBusses.add(bus);
                }
                else if (initialNode.isSwitch() || internalConnectionFinder instanceof InternalConnectionFinderAutoBus)
                {
                    tabuNodes.add(initialNode);
                }
            }
            else if (action.isInternal())
            {
                Bus bus = action.getBus();
                if (bus != null)
                {
                    tabuBusses.add(bus);
                }
                else
                {
                    // This is the node reached by the internal step, taken from the state after
                    // the step.
                    tabuNodes.add(ts.getNode());
                }
            }
            path = path.getParent();
        }
    }
}
