package com.dalvevan.search;

/**
 * This represents a problem that is able to be solved as a sequence of search
 * objects.  Each stage passes and returns some result that represents a
 * portion of the problem solved.  The result of the last stage is the result
 * of the entire search problem.
 *
 * The goal state is always the goal state of the problem that is returned in
 * the result parameter.
 *
 */
public interface MultiStageProblem extends IProblem {

  /**
   * This method returns the IProblem of the next search phase given the
   * partial results of the current search phase.  Null is returned if all
   * search phases are complete.
   *
   * @param inputResult
   *        The result of the current search stage
   *
   * @return An IProblem that is the next stage of the search
   */
  IProblem nextStage(SearchNode inputResult);


  /**
   * This method returns the current theoretical minimum cost of getting to the
   * goal from the current state of the search.  This can be used to aid the
   * search by getting a more accurate idea of the likely path of a solution.
   *
   * @param prevDepth
   *        The depth of the search tree that has been traversed as of the
   *        current node of the search
   * @param prevMin
   *        The theoretical minimum cost as of the current depth of the search
   *
   * @return A new Min value accounting for the current state of the search
   */
  double getTheoreticalMinCost(int prevDepth, double prevMin);
}
