package com.dalvevan.search.graph;

/**
 * This is a factory class used to identify what the nodes in a graph should be.
 * Subclassing can be used to create powerful specifications for how the node
 * representation varies.  Some examples include using the node number as a
 * string, or a 2-D point on a grid with no diagonal connectivity.  Other
 * examples include creating multiple types of nodes so that specific
 * generators can be constructed later from graph objects.
 *
 */
public interface IGraphNodeFactory {

  /**
   * Creates a new node given the node number.  If this is only used by a few
   * generators, then it is fine to throw runtime exceptions.
   * 
   * @param nodeNum
   *        The number of the node to create (can only be used for creating
   *        nodes sequentially)
   */
  public Object newNode(int nodeNum);

}
