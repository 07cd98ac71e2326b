package com.dalvevan.search;

/**
 * This is the semantic representation of an action that is applied to a state
 * to get to a successor state.
 *
 */
public abstract interface IAction {

}
