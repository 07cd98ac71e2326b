package com.dalvevan.search;

/**
 * This is the semantic representation of a state of the search.  Applications
 * should define the necessary implementation of the state to appropriately
 * represent the state of the system, and to guarantee proper behavior when
 * accessed and copied.
 *
 */
public interface IState {
}
