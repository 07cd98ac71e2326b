package com.dalvevan.search.strategies;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * Bi-directional search
 */
public class BidirectionalStrategy implements IStrategy {

	/**
	 * Both counters are reset at the start of each search and describe only the most recent call.
	 */
	private int nodesVisited;
	private int maxFringeSize;

	@Override
	public SearchNode search(IProblem problem) {

		Queue<SearchNode> fringe1 = new PriorityQueue<SearchNode>();

		Queue<SearchNode> fringe2 = new PriorityQueue<SearchNode>();

		Set<IState> closed1 = new HashSet<IState>();
		Set<IState> closed2 = new HashSet<IState>();

		Set<IState> open1 = new HashSet<IState>();
		Set<IState> open2 = new HashSet<IState>();

		for (IState state : problem.getInitialStates()) {
			SearchNode sn = new SearchNode(state);
			fringe1.add(sn);
			open1.add(sn.getState());
			// States are marked closed when they are queued, not when they are expanded, so each
			// state enters a direction's fringe at most once.
			closed1.add(sn.getState());
		}

		maxFringeSize = 0;
		nodesVisited = 0;
		int toggle = 1;

		while (fringe1.size() + fringe2.size() > 0) {

			// Measured before the poll and summed over both fringes, so it is the peak node count
			// held by both directions together.
			maxFringeSize = Math.max(maxFringeSize, fringe1.size() + fringe2.size());

			// Work out which fringe to process next..
			if (fringe1.size() == 0) {
				toggle = 2;
			} else if (fringe2.size() == 0) {
				toggle = 1;
			} else {
				// If neither fringe is empty, process the fringe with the smallest
				// node
				// If both nodes are of equal cost, alternate between processing one or
				// the other for this step
				double c1 = fringe1.peek().getCostAndPenalty();
				double c2 = fringe2.peek().getCostAndPenalty();
				if (c1 < c2) {
					toggle = 1;
				} else if (c2 < c1) {
					toggle = 2;
				} else {
					// Flips between 1 and 2, so equal-cost heads are taken from each fringe in
					// turn.
					toggle = 3 - toggle;
				}
			}

			Queue<SearchNode> fringe;
			Set<IState> closed;
			Set<IState> open;
			Queue<SearchNode> otherFringe;
			Set<IState> otherOpen;
			if (toggle == 1) {
				fringe = fringe1;
				closed = closed1;
				open = open1;
				otherFringe = fringe2;
				otherOpen = open2;
			} else {
				fringe = fringe2;
				closed = closed2;
				open = open2;
				otherFringe = fringe1;
				otherOpen = open1;
			}

			// Process this node from the chosen fringe..
			SearchNode node = fringe.poll();
			open.remove(node.getState());

			nodesVisited++;
			IState state = node.getState();
			// IProblem gives its goals only as the isGoal test, so nothing seeds the backward
			// fringe: the forward direction tests each node it takes and returns the first goal.
			if (toggle == 1 && problem.isGoal(node)) {
				return node;
			}
			// The open set gives a fast membership test; the linear scan of the other fringe below
			// runs only after it passes.
			if (otherOpen.contains(state)) {
				for (SearchNode n : otherFringe) {
					if (n.getState().equals(state)) {
						// Always append the path from the second fringe onto the path
						// from the first fringe.
						if (toggle == 2) {
							SearchNode swap = node;
							node = n;
							n = swap;
						}

						IAction a = n.getAction();

						n = n.getParent();
						while (n != null) {
							// Each ancestor of n becomes a child of node, reached by the action
							// that led out of it on the fringe2 path. Cost and penalty are
							// recomputed from node's totals at every step.
							SearchNode newNode = new SearchNode(n.getState(), node, a, problem.getPathCost(
									node.getCost(), n.getState(), a, node.getState()), problem.getPathPenalty(
									node.getPenalty(), n.getState(), a, node.getState()));

							a = n.getAction();
							n = n.getParent();
							node = newNode;
						}

						return node;
					}
				}
				assert false;
			}

			for (SearchNode n : problem.successor(node)) {
				if (!closed.contains(n.getState())) {
					fringe.add(n);
					open.add(n.getState());
					closed.add(n.getState());
				}
			}
		}
		// Both fringes ran out without reaching a goal or the two directions meeting.
		return null;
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
