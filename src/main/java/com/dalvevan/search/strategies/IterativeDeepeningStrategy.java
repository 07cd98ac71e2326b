/*
 * Runs depth-limited searches at limits 0 to 99 in turn, adding up nodes visited and keeping the
 * largest storage figure, and returns the first real solution or throws CutoffException.
 */
package com.dalvevan.search.strategies;

import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;

/**
 * Iterative-deepening search
 */
public class IterativeDeepeningStrategy implements IStrategy {

	private int nodesVisited;
	private int maxStorageUsed;

	@Override
	public SearchNode search(IProblem problem) throws CutoffException {
		nodesVisited = 0;
		maxStorageUsed = 0;
		// Limit this to 100 depths in case no solution can be found..
		for (int depth = 0; depth < 100; ++depth) {
			DepthLimitedStrategy dls = new DepthLimitedStrategy(depth);

			try {

				SearchNode result = dls.search(problem);
				nodesVisited += dls.getNodesVisited();
				maxStorageUsed = Math.max(maxStorageUsed, dls.getStorageUsed());
				// The depth-limited search returns a node with a null state as its cutoff marker,
				// so only a node with a state counts as a solution; a null or cutoff result moves
				// on to the next depth.
				if (result != null && result.getState() != null) {
					return result;
				}
			} catch (CutoffException e) {
				// Continue...
				nodesVisited += dls.getNodesVisited();
				maxStorageUsed = Math.max(maxStorageUsed, dls.getStorageUsed());
			}
		}

		throw new CutoffException();
	}

	@Override
	public int getNodesVisited() {
		return nodesVisited;
	}

	@Override
	public int getStorageUsed() {
		return maxStorageUsed;
	}
}
