package com.dalvevan.search;

import java.util.Set;

/**
 * This is an interface that defines the necessary methods for building a
 * problem related to searching for the connected parts in an undirected graph
 * (for finding the "region" that a node belongs to)
 *
 */
public interface IConnectedPartsProblem {
  /**
   * This method takes a search node and identifies all of the nodes that are
   * connected to it (not including itself)
   *
   * @param node
   *        The search node to expand and find the connected parts of
   *
   * @return A Set of SearchNode objects
   */
  Set<SearchNode> successor(SearchNode node);


  /**
   * This method returns the initial state for the problem
   *
   * @return An IState object
   */
  IState getInitialState();
}
