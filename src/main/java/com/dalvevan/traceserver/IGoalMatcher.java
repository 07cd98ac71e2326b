package com.dalvevan.traceserver;

import com.dalvevan.search.SearchNode;

/**
 * Interface implemented by a parent caller to indicate whether a particular node is the goal node.
 */
public interface IGoalMatcher
{
	/**
	 * Returns true when the given node satisfies the caller's goal.
	 */
	boolean isGoal (SearchNode node);
}
