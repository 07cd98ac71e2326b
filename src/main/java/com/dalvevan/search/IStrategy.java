package com.dalvevan.search;

/**
 * This is the common interface for all search strategies.  It helps establish
 * a common way of invoking the search strategy for a given problem, and
 * retrieving information gathered during the search.
 *
 */
public interface IStrategy {

  /**
   * Performs a search on the myProblem and returns a SearchNode as a result.
   * If the result is not null, then it represents the path from the root node
   * to the goal on the search tree.  Otherwise, the problem is intractable
   * with the given search strategy.  If the search strategy needs to restart,
   * then this will be done within this method.  The utility methods of the
   * implementation provide information on the work done and the path of the
   * solution.
   *
   * @return the leaf SearchNode of the search, or null if no path was found
   */
  SearchNode search(IProblem myProblem) throws CutoffException;


  /**
   * Returns the count of nodes visited by the search algorithm to find a
   * solution
   *
   * @return
   *        The number of nodes visited
   */
  int getNodesVisited();


  /**
   * Returns the number of nodes stored by the storage component of the search
   * algorithm
   *
   * @return number of nodes stored
   */
  int getStorageUsed();
}
