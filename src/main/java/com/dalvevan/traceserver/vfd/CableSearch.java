/*
 * Runs one cable trace: search builds a first-stage cable problem from the start and goal
 * connectors and solves it with an optimal branch-and-bound strategy. It then keeps the strategy's
 * storage and node counts so callers can read them afterwards through the getters. The goal
 * matcher and the CableProblemCache are created once in the constructor and reused by every search
 * call on the same instance.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.ISearch;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;
import com.dalvevan.search.strategies.OptimalBranchAndBoundStrategy;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.goalmatchers.CableState1GoalMatcher;

import java.util.Set;

import org.apache.log4j.Logger;

public class CableSearch implements ISearch {
	private static final Logger log = Logger.getLogger(CableSearch.class);


	private final Set<BoundConnector> initialConnectors;
	private final Set<BoundConnector> goalConnectors;
	private final IGoalMatcher goalMatcher;
	private final Set<Cable> poisonPath;
	private final double maxCost;
	/**
	 * Statistics from the most recent search call only; both stay 0 before the first call.
	 */
	private int lastStorageUsed;
	private int lastNodesVisited;

	IProblem nextStage = null;
	private final VfdItemLocatorLocal itemLocator;
	private final double maximumCablingDistance;
	private final boolean allowAirGaps;
	private final boolean ignoreNextStage;
	private final CableProblemCache cache;

	public CableSearch(Set<BoundConnector> initialConnectors, Set<BoundConnector> goalConnectors, Set<Cable> poisonPath, double maxCost,
			VfdItemLocatorLocal itemLocator, double maximumCablingDistance, boolean allowAirGaps, boolean ignoreNextStage) {
		this.initialConnectors = initialConnectors;
		this.goalConnectors = goalConnectors;
		this.goalMatcher = new CableState1GoalMatcher(goalConnectors);
		this.poisonPath = poisonPath;
		this.maxCost = maxCost;
		this.itemLocator = itemLocator;
		this.maximumCablingDistance = maximumCablingDistance;
		this.allowAirGaps = allowAirGaps;
		this.ignoreNextStage = ignoreNextStage;
		// Connector lookups cached here carry over from one search call to the next on this
		// instance.
		cache = new CableProblemCache();
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.search.ISearch#search(java.util.Set)
	 */
	@Override
	public SearchNode search(Set<SearchNode> previousSolutions) throws CutoffException {
		IProblem problem;
		problem = new CableProblemStage1(initialConnectors, goalConnectors,
				goalMatcher, poisonPath, previousSolutions, itemLocator,
				maximumCablingDistance, allowAirGaps, cache);
		if (ignoreNextStage) {
			((CableProblemStage1)problem).setIgnoreNextStage(true);
		}
		// Truncates the cost limit to a depth limit, e.g. a maxCost of 4.7 gives a maxDepth of 4.
		int maxDepth = (int) maxCost;
		log.debug("search: going with maxDepth " + maxDepth + " for maxCost " + maxCost);
		IStrategy strategy = new OptimalBranchAndBoundStrategy(maxDepth, maxCost, 0.0);
		SearchNode solution = strategy.search(problem);

		lastStorageUsed = strategy.getStorageUsed();
		lastNodesVisited = strategy. getNodesVisited();
		log.debug(String.format("performOneTrace: storage used %d, nodes visited %d", lastStorageUsed, lastNodesVisited));

		return solution;
	}


	/* (non-Javadoc)
	 * @see com.dalvevan.search.ISearch#getNodesVisited()
	 */
	@Override
	public int getNodesVisited() {
		return lastNodesVisited;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.search.ISearch#getStorageUsed()
	 */
	@Override
	public int getStorageUsed() {
		return lastStorageUsed;
	}

}
