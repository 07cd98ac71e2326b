package com.dalvevan.search;

import java.util.Set;

/**
 * This interface represents the semantic representation for a problem to be
 * resolved by a search.  Application specific implementation of the problem
 * should provide a class that will dress this interface.  This interface will
 * allow a search algorithm to determine the cost and penalties incurred when
 * expanding a node, to expand children (states) of the state, and to determine
 * whether the state is an acceptable answer.
 *
 */
public abstract interface IProblem {

  /**
   * Used by the search algorithm to determine the set of initial states for
   * the problem (which really just means the elements at or near the root of
   * the search tree.
   *
   * @return a set of IState objects representing the initial states for the
   *         search problem
   */
  Set<IState> getInitialStates();

  /**
   * This method should determine if the state is a goal state from which a
   * solution is desired
   *
   * @return a boolean value representing whether the state is a goal state
   */
  boolean isGoal(SearchNode node);


  /**
   * Returns the incremental path penalty where applicable.  In general, this
   * is the amount that the state violates soft constraints of the problem.
   * This could also be used to modify the cost of the path, but as there are
   * data structure mechanisms for tracing the path of a solution, and since
   * penalties accumulate just like cost: since both aspects of the path are
   * comparative's and can be added together in a meaningful way, it is left
   * as the responsibility of this method to decide how to traverse the search
   * tree (there is no implicit weighting of the two values).
   *
   * @param prevPenalty
   *        The penalty that is incurred to get to the state
   * @param initialState
   *        The initial state for the problem
   * @param action
   *        The action being performed on the state
   * @param state
   *        The state being altered by the action
   *
   * @return A double value representing the incremental penalty
   */
  double getPathPenalty(double prevPenalty, IState initialState, IAction action,
      IState state);

  /**
   * Returns the incremental path cost where applicable.  In general, this is
   * the amount that it would take to accomplish solving the problem in a real
   * world setting.  In a search problem, this could be the time it will take,
   * or the number of jumps in a path that it will take (edge weight).
   *
   * Some search algorithms can be defined using a cost function that can
   * factor out the contribution from the penalties, or in which it makes
   * sense to amortize the cost relative to the penalty value.  This abstract
   * model does not lend itself to defining a cost adjustment in this way --
   * it doesn't make sense as the penalty value is used to describe amount of
   * "goodput" instead of "badput" in the model.
   *
   * @param prevCost
   *        The cost that has been incurred to get to the state
   * @param initialState
   *        The initial state for the problem
   * @param action
   *        The action being performed on the state
   * @param state
   *        The state being altered by the action
   *
   * @return A double value representing the incremental cost
   */
  double getPathCost(double prevCost, IState initialState, IAction action,
      IState state);


  /**
   * Expands the given search node into its successor nodes
   *
   * @param node
   *        The search node to expand
   *
   * @return A Set of the successor SearchNode objects
   */
  public Set<SearchNode> successor(SearchNode node);
}
