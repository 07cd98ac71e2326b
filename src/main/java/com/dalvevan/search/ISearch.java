package com.dalvevan.search;

import java.util.Set;

/**
 * This is the common interface for all data structure search implementations
 * in this package.  Search algorithms always defer to an instance of this
 * class when searching and expanding nodes for a solution.  External use of
 * this interface will allow for customization in the orderings and data
 * structures used for these purposes.
 *
 */
public interface ISearch {

  /**
   * Returns the search node containing the goal state for the problem given
   * the collection of nodes used by the search
   *
   * @param initialNodes
   *        The collection of search nodes being considered by the search
   *        algorithm -- this can include zero or more seeds to the search
   *        process
   */
  SearchNode search(Set<SearchNode> initialNodes) throws CutoffException;


  /**
   * Returns the number of expanded nodes that are stored by this search
   * instance
   *
   * @return
   *        number of nodes expanded
   */
  int getStorageUsed();


  /**
   * Returns the count of nodes visited by the search algorithm to find a
   * solution
   *
   * @return
   *        The number of nodes visited
   */
  int getNodesVisited();
}
