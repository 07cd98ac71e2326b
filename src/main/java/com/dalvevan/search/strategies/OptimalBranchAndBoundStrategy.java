/*
 * Finds the cheapest goal by running depth-first branch and bound at growing depth limits, from
 * getStartingDepth up to maxDepth. Each depth run explores successors cheapest first and prunes
 * any whose cost is not below the best solution found so far, is above maxCost, or whose state is
 * already on the current path. A goal is passed to refine, which for a MultiStageProblem searches
 * the next stage with a nested strategy under tightened bounds. SearchResult values carry the best
 * node, its cost and the cutoff and early-exit flags back up the recursion through merge.
 */
package com.dalvevan.search.strategies;

import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.MultiStageProblem;
import com.dalvevan.search.SearchNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Branch and bound search
 */
public class OptimalBranchAndBoundStrategy implements IStrategy {

	/**
	 * Outcome of searching one subtree: the cheapest solution found, its cost, and whether some
	 * path hit the depth limit or an acceptable solution ended the search early.
	 */
	class SearchResult {
		SearchNode bestSolution;
		boolean earlyExit;
		boolean cutoffOccurred;
		double leastCost;

		SearchResult() {
			this.bestSolution = null;
			this.earlyExit = false;
			this.cutoffOccurred = false;
			// MAX_VALUE stands for no solution yet, so any first solution passes the cost bounds
			// that compare against it.
			this.leastCost = Double.MAX_VALUE;
		}

		/**
		 * Builds a new result that takes the other solution only when it is strictly cheaper, so
		 * on a tie the solution already held wins; both flags are ORed.
		 */
		SearchResult merge(SearchResult other) {
			SearchResult result = new SearchResult();

			if (other.bestSolution != null && other.leastCost < this.leastCost) {
				result.bestSolution = other.bestSolution;
				result.leastCost = other.leastCost;
			} else {
				result.bestSolution = this.bestSolution;
				result.leastCost = this.leastCost;
			}

			result.cutoffOccurred = other.cutoffOccurred || this.cutoffOccurred;
			result.earlyExit = other.earlyExit || this.earlyExit;

			return result;
		}
	}

	private static final Logger log = Logger.getLogger(OptimalBranchAndBoundStrategy.class);

	/**
	 * States on the current path from the root, added on descent and removed once a node's
	 * successors have been tried; cleared for each initial state.
	 */
	private Set<IState> closed;

	/**
	 * Set by search; getLeastCost and isEarlyExit read it, so search must have run first. After a
	 * CutoffException it is the empty result with leastCost MAX_VALUE.
	 */
	private SearchResult finalSolution;

	// Stop searching for a goal if it is greater than this depth
	private final int maxDepth;

	// The cost of paths we search must be lower than this
	private final double maxCost;

	// There is no point trying to find a cheaper solution if we already have this
	// one
	private final double acceptableCost;

	/**
	 * Both counters are reset by each depthLimitedSearch, so after search they describe only the
	 * last depth run, not earlier depths or nested stage searches.
	 */
	private int maxStorage;
	private int nodesVisited;

	public OptimalBranchAndBoundStrategy(int maxDepth, double maxCost, double acceptableCost) {
		this.maxDepth = maxDepth;
		this.maxCost = maxCost;
		this.acceptableCost = acceptableCost;

		if (log.isDebugEnabled()) {
			log.debug("OptimalBranchAndBoundStrategy: maxDepth = " + maxDepth + " maxCost = " + maxCost
					+ " acceptableCost = " + acceptableCost);
		}
	}

	public double getLeastCost() {
		return finalSolution.leastCost;
	}

	@Override
	public int getNodesVisited() {
		return nodesVisited;
	}

	@Override
	public int getStorageUsed() {
		return maxStorage;
	}

	public boolean isEarlyExit() {
		return finalSolution.earlyExit;
	}

	@Override
	public SearchNode search(IProblem problem) throws CutoffException {
		if (log.isDebugEnabled()) {
			log.debug(String.format("search: ========== New search ========= from %d to %d", getStartingDepth(),
					maxDepth));
		}

		finalSolution = new SearchResult();

		for (int currentDepthLimit = getStartingDepth(); currentDepthLimit <= maxDepth; ++currentDepthLimit) {

			if (log.isDebugEnabled()) {
				log.debug("search: try depth " + currentDepthLimit);
			}

			SearchResult depthLimitedResult = depthLimitedSearch(problem, currentDepthLimit, maxCost, acceptableCost);

			if (depthLimitedResult.bestSolution == null && depthLimitedResult.cutoffOccurred) {
				// We didn't find a solution, but neither did we find out that a
				// solution doesn't exist, so try the next depth.
				continue;
			}
			// Reaching here means a solution was found or the run finished without any path
			// hitting the depth limit; in the latter case bestSolution is null and is returned as
			// is.
			finalSolution = depthLimitedResult;

			if (log.isDebugEnabled()) {
				log.debug(String.format("search: stopping at depth %d with solution %s. Early exit is %s",
						currentDepthLimit, finalSolution.bestSolution, finalSolution.earlyExit));
			}

			return finalSolution.bestSolution;

		}

		if (log.isDebugEnabled()) {
			log.debug("search: stopping with cuttoff exception at depth " + (maxDepth + 1));
		}
		throw new CutoffException();
	}

	private SearchResult processGoal(SearchNode node, IProblem problem, int depthLimit, double maxCost,
			double prevLeastCost, double acceptableCost) {
		SearchResult result = new SearchResult();
		try {

			if (log.isDebugEnabled()) {
				log.debug(String.format("processGoal: refine solution from %s", problem.getClass().getSimpleName()));
			}
			SearchNode refinedNode = refine(problem, node, depthLimit, maxCost, prevLeastCost, acceptableCost);

			// With multi-stage search, there might be a different solution that's
			// better at a later stage,
			// so we can't just bail at the first goal we reach. However, that should
			// apply equally to keeping searching at this stage (or in recursive
			// calls from this), so all we
			// need to do is return any new refined node.
			if (refinedNode != null && refinedNode.getCost() < prevLeastCost - 1e-09) {
				if (log.isDebugEnabled()) {
					log.debug(String.format("processGoal: found a new 'best' with leastCost = %.4f: %s",
							refinedNode.getCost(), refinedNode.toString()));
				}

				result.leastCost = refinedNode.getCost();
				result.bestSolution = refinedNode;

				// Early exit once the solution is acceptable
				if (result.leastCost < acceptableCost + 1e-09) {
					if (log.isDebugEnabled()) {
						log.debug("processGoal: this solution is good enough, get out early");
					}
					result.earlyExit = true;
				}
			}
		} catch (CutoffException e) {
			// A nested stage search that ran out of depths arrives here as a cutoff, which lets
			// the outer depth loop try a deeper limit when nothing cheaper was found.
			result.cutoffOccurred = true;
		}

		return result;
	}

	private SearchResult processSuccessors(SearchNode node, IProblem problem, int depthLimit, double maxCost,
			double leastCost, double acceptableCost) {
		SearchResult result = new SearchResult();

		closed.add(node.getState());

		for (SearchNode succesor : getSuccessorsInCostOrder(node, problem)) {
			// A successor is tried only if it beats the best solution known here by more than
			// 1e-9, lies within maxCost plus the same tolerance, and is not on the path; with a
			// best of 10, a successor costing 10 is skipped but one costing 9.5 is tried.
			if (succesor.getCost() < Math.min(leastCost, result.leastCost) - 1e-09
					&& succesor.getCost() < maxCost + 1e-09
					&& !closed.contains(succesor.getState())) {

				if (log.isDebugEnabled()) {
					log.debug("processSuccessors: call recursiveSearch for " + succesor.toString());
				}

				// Passing the smaller of the inherited bound and this node's own best lets a
				// solution found under one successor tighten the bound for its later siblings.
				result = result.merge(recursiveSearch(succesor, problem, depthLimit, maxCost,
						Math.min(leastCost, result.leastCost), acceptableCost));

				if (result.earlyExit) {
					break;
				}
			}
		}

		// Removing the state after the loop lets other branches reach it by a different path.
		closed.remove(node.getState());

		return result;
	}

	protected SearchResult depthLimitedSearch(IProblem problem, int depthLimit, double maxCost, double acceptableCost) {
		SearchResult result = new SearchResult();

		closed = new HashSet<IState>();

		nodesVisited = 0;

		maxStorage = 0;

		for (IState state : problem.getInitialStates()) {
			closed.clear();
			// Passing result.leastCost makes a solution found from an earlier initial state bound
			// the search from the later ones.
			result = result.merge(recursiveSearch(new SearchNode(state), problem, depthLimit, maxCost,
					result.leastCost, acceptableCost));
			if (result.earlyExit) {
				break;
			}
		}

		return result;
	}

	// Get the successors of a node, sorted in their natural (cost) order.
	protected List<SearchNode> getSuccessorsInCostOrder(SearchNode node, IProblem problem) {

		// Explore the lowest cost branches first, so there is a better chance of
		// being able to cut off large search spaces..

		List<SearchNode> list = new ArrayList<SearchNode>(problem.successor(node));
		Collections.sort(list); // Works because the SearchNode compareTo() uses cost

		if (log.isDebugEnabled()) {
			log.debug("getSuccessorsInCostOrder: number in list = " + list.size());
		}
		return list;
	}

	private String formatSearchNode(SearchNode node) {

		if (node == null) {
			return "";
		} else {
			// Recurses to the root first, so lines come out from root to node, each with the state
			// padded to 100 characters and the cost to four decimals.
			return formatSearchNode(node.getParent())
					+ String.format("\n\t%-100s %.4f", node.getState(), node.getCost());
		}
	}

	protected SearchResult recursiveSearch(SearchNode node, IProblem problem, int depthLimit, double maxCost,
			double leastCost, double acceptableCost) {

		if (log.isDebugEnabled()) {
			log.debug(String.format("recursiveSearch: search %s %s", problem.getClass().getSimpleName(),
					formatSearchNode(node)));
		}

		maxStorage = Math.max(maxStorage, node.getDepth());
		nodesVisited++;

		SearchResult result = new SearchResult();

		// The depth test comes before the goal test, so a node one past the limit is counted and
		// recorded in maxStorage but never accepted as a goal; it only marks a cutoff.
		if (node.getDepth() > depthLimit) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("recursiveSearch: set cutoff for %s: %s", problem.getClass().getSimpleName(),
						node));
			}
			result.cutoffOccurred = true;
		} else if (problem.isGoal(node)) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("recursiveSearch: found solution for %s: %s", problem.getClass()
						.getSimpleName(), node));
			}
			result = result.merge(processGoal(node, problem, depthLimit, maxCost, leastCost, acceptableCost));
		} else {
			if (log.isDebugEnabled()) {
				log.debug(String.format("recursiveSearch: not goal, descend into %s: %s", problem.getClass()
						.getSimpleName(), node));
			}
			result = result.merge(processSuccessors(node, problem, depthLimit, maxCost, leastCost, acceptableCost));
		}

		return result;
	}

	protected SearchNode refine(IProblem problem, SearchNode solution, int prevDepthLimit, double prevMaxCost,
			double prevLeastCost, double prevAcceptableCost) throws CutoffException {

		IProblem nextProblem = null;

		if (problem instanceof MultiStageProblem) {
			MultiStageProblem multiStageProblem = (MultiStageProblem) problem;
			nextProblem = multiStageProblem.nextStage(solution);
		}

		// Without a MultiStageProblem, or once nextStage returns null, the goal stands as the
		// final solution.
		if (nextProblem == null) {
			if (log.isDebugEnabled()) {
				log.debug("refine: No more stages");
			}
			return solution;
		}

		if (log.isDebugEnabled()) {
			log.debug("refine: solution passed to next stage '" + nextProblem.getClass().getSimpleName() + "' is:");
			log.debug(formatSearchNode(solution));
		}

		// The next stage keeps this depth limit, may cost no more than the best known so far, and
		// is acceptable at the larger of the old acceptable cost and the stage's theoretical
		// minimum; prevMaxCost 20 with prevLeastCost 12 gives a next maxCost of 12, and acceptable
		// 5 with a theoretical minimum of 8 gives 8.
		final int nextMaxDepth = prevDepthLimit;
		final double nextMaxCost = Math.min(prevMaxCost, prevLeastCost);
		// The cast holds because nextProblem is non-null only when problem is a MultiStageProblem.
		double theoreticalMinCost = ((MultiStageProblem) problem).getTheoreticalMinCost(prevDepthLimit,
				solution.getCost());
		double nextAcceptableCost = Math.max(prevAcceptableCost, theoreticalMinCost);

		IStrategy strategy = new OptimalBranchAndBoundStrategy(nextMaxDepth, nextMaxCost, nextAcceptableCost);

		// A CutoffException from this nested search propagates to processGoal, which turns it into
		// a cutoff flag.
		return strategy.search(nextProblem);
	}

	/**
	 * For example acceptableCost 2.3 gives ceil(3.6) = 4, then capped at maxDepth; any
	 * acceptableCost of 0.5 or less gives 0.
	 */
	int getStartingDepth() {

		// Start at depth ceil(2 * acceptableCost - 1), kept within [0, maxDepth]
		return (int) Math.min(maxDepth, Math.max(0, Math.ceil(2 * acceptableCost - 1)));
	}
}
