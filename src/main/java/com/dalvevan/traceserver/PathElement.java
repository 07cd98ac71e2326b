package com.dalvevan.traceserver;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IState;

/**
 * Defines one element of a path in the shortest path search.
 * These elements compose a path.
 *
 */
public class PathElement {

	/** The action that leads to the current state, if any */
	private IAction action;
	/** The current state, which has already been reached visiting the action */
	private IState state;
	
	/**
	 * Package-private, unlike action and state, so classes in this package can read or change it
	 * directly.
	 */
	double cost;
	
	public PathElement(IAction action, IState state, double cost) {
		this.action = action;
		this.state = state;
		this.cost = cost;
	}

	public IAction getAction() {
		return action;
	}
	
	public double getCost() {
		return cost;
	}
	
	public IState getState() {
		return state;
	}

	@Override
	public String toString() {
		// A null action marks the first element of a path and prints as "Start".
		return String.format("%s -> %s (cost %s)", action == null ? "Start" : action.toString(), state, cost);
	}

}
