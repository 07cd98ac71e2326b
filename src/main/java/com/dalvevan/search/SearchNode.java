package com.dalvevan.search;

import org.apache.log4j.Logger;

/**
 * <p>
 * The SearchNode uniquely represents state in a search tree, and maintains
 * information about the search, the action taken, path cost, parent nodes, and
 * associated information about the search thus far.  An action is some
 * alteration to a state that results in another state after the action was
 * applied.
 * </p>
 * <p>
 * SearchNodes should always be immutable.  This provides safety for the
 * responsibilities of this class to protect data from modification.
 * </p>
 * 
 */
public class SearchNode implements Comparable<SearchNode> {

	private static final Logger log = Logger.getLogger(SearchNode.class);

	/**
	 * The action taken from parent state
	 */
	private final IAction action;

	/**
	 * The state represented by this SearchNode
	 */
	private final IState state;

	/**
	 * The parent state from which the action led to the state of this node
	 */
	private final SearchNode parent;

	/**
	 * The incremental cost to the state
	 */
	private final double pathCost;

	/**
	 * The incremental penalty to the state
	 */
	private final double pathPenalty;

	/**
	 * The depth of the search tree where the state is.
	 */
	private int depth;


	/**
	 * Create a SearchNode with the given state
	 * 
	 * @param aState
	 * @param aParent
	 * @param anAction
	 * @param aPathCost
	 * @param aPathPenalty
	 */
	public SearchNode(IState aState, SearchNode aParent, IAction anAction,
	    double aPathCost, double aPathPenalty) {
		// Every field except depth is final; depth is assigned only in the constructors, so a node
		// does not change after construction.
		state = aState;
		parent = aParent;
		action = anAction;
		pathCost = aPathCost;
		pathPenalty = aPathPenalty;
		if (parent == null) {
			depth = 0;
		} else {
			// Depth is one more than the parent's, so a root's child has depth 1 and a grandchild
			// depth 2.
			depth = parent.getDepth() + 1;
		}
	}

	/**
	 * Return a SearchNode representing the root
	 * 
	 * @param aState
	 */
	public SearchNode(IState aState) {
		state = aState;
		parent = null;
		action = null;
		pathCost = 0.0;
		pathPenalty = 0.0;
		depth = 0;
	}

	/**
	 * The penalty accrued getting to this state
	 */
	public double getPenalty() {
		return pathPenalty;
	}

	/**
	 * The cost accrued getting to this state
	 */
	public double getCost() {
		return pathCost;
	}

	/**
	 * The cost and penalty accrued getting to this state
	 */
	public double getCostAndPenalty() {
		return getCost() + getPenalty();
	}

	/**
	 * @return the state
	 */
	public IState getState() {
		return state;
	}

	/**
	 * @return the action
	 */
	public IAction getAction() {
		return action;
	}

	/**
	 * @return the parent
	 */
	public SearchNode getParent() {
		return parent;
	}

	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * Walks from this node up through its parents to the root, so the cost grows with depth. Every
	 * state on the path must be non-null because equals is called on it.
	 */
	public boolean contains(Object state) {
		SearchNode x = this;
		while (x != null) {
			if (x.getState().equals(state)) {
				return true;
			}
			x = x.getParent();
		}
		return false;
	}

	/**
	 * Return string representation of the search node using the action,
	 * the state, and the given cost and penalty
	 */
	public String toString() {
		return String.format("(SearchNode, %s, %s, %s, %s)", action, state,
		    costToString(pathCost), costToString(pathPenalty));
	}

	@Override
	public int compareTo(SearchNode o) {
		// Orders only by cost plus penalty. Two nodes with equal sums compare as 0 even when
		// equals returns false.
		return Double.compare(this.getCostAndPenalty(), o.getCostAndPenalty());
	}

	private String costToString(double value) {
		// equals and hashCode compare costs after rounding to six decimals. For example, 0.1 + 0.2
		// and 0.3 both give "0.300000", so they count as equal.
		return String.format("%.6f", value);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((action == null) ? 0 : action.hashCode());
		result = prime * result + depth;
		// Hashing recurses through the whole parent chain on every call, and equals does the same,
		// so both cost time in proportion to depth.
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + costToString(pathCost).hashCode();
		result = prime * result + costToString(pathPenalty).hashCode();
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchNode other = (SearchNode) obj;
		if (action == null) {
			if (other.action != null)
				return false;
		} else if (!action.equals(other.action))
			return false;
		if (depth != other.depth)
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (!costToString(pathCost).equals(costToString(other.pathCost)))
			return false;
		if (!costToString(pathPenalty).equals(costToString(other.pathPenalty)))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		return true;
	}

}
