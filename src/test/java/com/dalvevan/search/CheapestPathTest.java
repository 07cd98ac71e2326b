/*
 * Runs four search strategies from the library over a small undirected graph and checks which path
 * each one returns. GraphProblem supplies the single start state, a goal test by identity, edge
 * costs and successors. Successors skip states already on the node's path, so no path loops.
 * path() follows parent links from the returned leaf up to the root. Each test builds a fresh
 * problem.
 */
package com.dalvevan.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvevan.search.strategies.BidirectionalStrategy;
import com.dalvevan.search.strategies.CostFirstStrategy;
import com.dalvevan.search.strategies.IterativeDeepeningStrategy;
import com.dalvevan.search.strategies.OptimalBranchAndBoundStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The search library finds the cheapest path on a small weighted graph:
 * A-B-D costs 2 + 2, A-C-D costs 1 + 1, A-D costs 5.
 */
public class CheapestPathTest {

    /**
     * Node doesn't override equals or hashCode, so the goal test, the path check and the map keys
     * match only these four instances.
     */
    private static final class Node implements IState {
        final String name;

        Node(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * An action carries only its edge cost, which getPathCost reads back.
     */
    private static final class Edge implements IAction {
        final double cost;

        Edge(double cost) {
            this.cost = cost;
        }
    }

    private static final class GraphProblem implements IProblem {
        /**
         * Maps each node to its neighbours and edge costs; connect writes both directions, so
         * every edge can be walked either way.
         */
        final Map<Node, Map<Node, Double>> edges = new HashMap<>();
        final Node start;
        final Node goal;

        GraphProblem(Node start, Node goal) {
            this.start = start;
            this.goal = goal;
        }

        void connect(Node a, Node b, double cost) {
            edges.computeIfAbsent(a, k -> new HashMap<>()).put(b, cost);
            edges.computeIfAbsent(b, k -> new HashMap<>()).put(a, cost);
        }

        @Override
        public Set<IState> getInitialStates() {
            return Collections.singleton(start);
        }

        @Override
        public boolean isGoal(SearchNode node) {
            return node.getState() == goal;
        }

        /**
         * No path gets a penalty, so costs alone rank paths.
         */
        @Override
        public double getPathPenalty(double prevPenalty, IState initialState, IAction action, IState state) {
            return 0;
        }

        /**
         * Gives the step cost of the edge; successor adds it to the running total.
         */
        @Override
        public double getPathCost(double prevCost, IState initialState, IAction action, IState state) {
            return ((Edge) action).cost;
        }

        @Override
        public Set<SearchNode> successor(SearchNode node) {
            Set<SearchNode> next = new HashSet<>();
            Node here = (Node) node.getState();
            for (Map.Entry<Node, Double> e : edges.getOrDefault(here, Collections.emptyMap()).entrySet()) {
                // Skips a neighbour already on this node's path; from C, reached from A, only D is
                // offered.
                if (node.contains(e.getKey())) {
                    continue;
                }
                Edge edge = new Edge(e.getValue());
                // The child's cost is the parent's total plus the step, so from C at cost 1, D
                // gets 1 + 1 = 2.
                next.add(new SearchNode(e.getKey(), node, edge,
                        node.getCost() + getPathCost(node.getCost(), start, edge, e.getKey()), 0));
            }
            return next;
        }
    }

    private final Node a = new Node("A");
    private final Node b = new Node("B");
    private final Node c = new Node("C");
    private final Node d = new Node("D");

    private GraphProblem problem() {
        GraphProblem p = new GraphProblem(a, d);
        p.connect(a, b, 2);
        p.connect(b, d, 2);
        p.connect(a, c, 1);
        p.connect(c, d, 1);
        p.connect(a, d, 5);
        return p;
    }

    private static List<String> path(SearchNode leaf) {
        List<String> names = new ArrayList<>();
        // Inserting at index 0 while walking upward puts the root first, giving A, C, D for the
        // cheapest leaf.
        for (SearchNode n = leaf; n != null; n = n.getParent()) {
            names.add(0, n.getState().toString());
        }
        return names;
    }

    @Test
    public void costFirstFindsTheCheapestPath() throws Exception {
        // With 100 as the limit every path is allowed, and the cheapest one, A-C-D at 1 + 1 = 2,
        // is returned.
        SearchNode found = new CostFirstStrategy(100).search(problem());
        assertEquals(List.of("A", "C", "D"), path(found));
        assertEquals(2.0, found.getCost(), 1e-9);
    }

    @Test
    public void costFirstFindsNothingAboveItsMaximumCost() throws Exception {
        // Even the cheapest path, at 2, exceeds 1.5, so nothing is returned.
        assertNull(new CostFirstStrategy(1.5).search(problem()));
    }

    @Test
    public void bidirectionalReachesTheGoalByTheFirstPathThatQueuesIt() throws Exception {
        // D is queued from A before C is expanded, and a queued state is not queued again.
        assertEquals(List.of("A", "D"), path(new BidirectionalStrategy().search(problem())));
    }

    @Test
    public void iterativeDeepeningReturnsThePathAtTheShallowestDepth() throws Exception {
        // Depth 1 already reaches D by the direct edge, so A-D at cost 5 is returned ahead of the
        // cheaper two-step paths.
        assertEquals(List.of("A", "D"), path(new IterativeDeepeningStrategy().search(problem())));
    }

    @Test
    public void branchAndBoundReturnsTheCheapestPathAtTheShallowestDepth() throws Exception {
        SearchNode found = new OptimalBranchAndBoundStrategy(5, 100, 0).search(problem());
        // The direct link is found first at depth 1, and is the only solution of that depth.
        assertEquals(List.of("A", "D"), path(found));
        // A cost of 5.0, above the 2.0 that cost-first finds, because the shallower depth is
        // preferred.
        assertEquals(5.0, found.getCost(), 1e-9);
    }
}
