package com.dalvevan.search.strategies;

import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;

import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Cost-first search
 */
public class CostFirstStrategy implements IStrategy {

	private static final Logger log = Logger.getLogger(CostFirstStrategy.class);

	private int nodesVisited;
	private int maxFringeSize;

	// Nodes costing more than this are not explored
	private double maxCost;

	/**
	 * @param maxCost
	 *            Nodes costing more than this are not explored
	 */
	public CostFirstStrategy(double maxCost) {
		this.maxCost = maxCost;
	}

	@Override
	public SearchNode search(IProblem problem) {
		Queue<SearchNode> fringe = new PriorityQueue<SearchNode>();

		// This doesn't avoid exploring multiple paths to each node.
		for (IState state : problem.getInitialStates()) {
			SearchNode sn = new SearchNode(state);
			fringe.add(sn);
		}

		maxFringeSize = 0;
		nodesVisited = 0;
		SearchNode solution = null;

		while (fringe.size() > 0) {
			maxFringeSize = Math.max(maxFringeSize, fringe.size());

			SearchNode node = fringe.poll();
			nodesVisited++;
			// An over-cost node is dropped without expanding its successors.
			if (node.getCost() > maxCost + 1e-06) {
				log.debug("Skipping due to cost exceeding maxcost. maxCost =  " + maxCost + " Node cost = "
						+ node.getCost() + " Node = " + node);
			} else if (problem.isGoal(node)) {
				// Grab the first we find here, as the fringe is in cost order
				solution = node;
				break;
			} else {
				for (SearchNode n : problem.successor(node)) {
					fringe.add(n);
				}
			}
		}
		// Null when the fringe empties without reaching a goal within maxCost.
		return solution;
	}

	@Override
	public int getNodesVisited() {
		return nodesVisited;
	}

	@Override
	public int getStorageUsed() {
		return maxFringeSize;
	}
}
