package com.dalvevan.search.strategies;

import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Depth-limited search
 */
public class DepthLimitedStrategy implements IStrategy {

	private int nodesVisited;

	// Unusually in this algorithm, fail means it never found a solution, while
	// cutoff means it found at least one path over the depth limit
	private SearchNode cutoff;
	private int limit;
	private int maxDepth;

	/**
	 * Holds only the states on the current recursion path, so a state can still be reached again
	 * by a different path.
	 */
	private Set<IState> closed;

	/**
	 * @param limit
	 *            The search will not look at any path longer than this to any
	 *            solution
	 */
	public DepthLimitedStrategy(int limit) {
		this.limit = limit;
		cutoff = new SearchNode(null);
	}

	@Override
	public SearchNode search(IProblem problem) throws CutoffException {
		closed = new HashSet<IState>();
		nodesVisited = 0;

		maxDepth = 0;

		boolean cutoffOccurred = false;

		for (IState state : problem.getInitialStates()) {
			// Each initial state starts with an empty path.
			closed.clear();

			SearchNode startNode = new SearchNode(state);
			SearchNode result = recursiveSearch(startNode, problem);
			if (result == cutoff) {
				cutoffOccurred = true;
			} else if (result != null) {
				return result;
			}
		}

		if (cutoffOccurred) {
			return cutoff;
		}
		return null;
	}

	private SearchNode recursiveSearch(SearchNode currentNode, IProblem problem) {
		boolean cutoffOccurred = false;

		nodesVisited++;
		maxDepth = Math.max(maxDepth, currentNode.getDepth());
		// The goal test comes before the limit test, so a goal at exactly the limit depth is still
		// returned.
		if (problem.isGoal(currentNode)) {
			return currentNode;
		} else if (currentNode.getDepth() >= limit) {
			return cutoff;
		} else {
			try {
				closed.add(currentNode.getState());
				for (SearchNode n : problem.successor(currentNode)) {
					// Don't look at anything already on the current path..
					if (!closed.contains(n.getState())) {
						SearchNode result = recursiveSearch(n, problem);
						if (result == cutoff) {
							cutoffOccurred = true;
						} else if (result != null) {
							return result;
						}
					}
				}
			} finally {
				// Removing the state on the way out keeps closed equal to the ancestors of the
				// next node, even if a successor call throws.
				closed.remove(currentNode.getState());
			}

			// Cutoff wins over failure, because a subtree that hit the limit might hold a deeper
			// solution.
			if (cutoffOccurred) {
				return cutoff;
			} else {
				return null;
			}
		}
	}

	@Override
	public int getNodesVisited() {
		return nodesVisited;
	}

	@Override
	public int getStorageUsed() {
		// Storage is reported as the deepest depth reached.
		return maxDepth;
	}

}
