package com.dalvevan.traceserver;

import com.dalvevan.search.IState;

import java.util.Set;

/**
 * The interface implemented for finding outgoing connections from a node on a graph
 */
public interface IConnectionFinder<TState extends IState, TTransition>
{

	/**
	 * The main method to implement for finding outgoing connections from a particular node on the search tree.
	 * It is assumed that the input state belongs to the search tree.
	 * @param state A state on the search tree to expand and find outgoing connections
	 * @return The outgoing connections and their outcomes, in the form of a set of transitions.
	 */
	Set<TTransition> expandState(TState state);
}
