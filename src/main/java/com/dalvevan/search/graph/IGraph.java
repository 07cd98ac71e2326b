package com.dalvevan.search.graph;

import java.util.Set;

/**
 * A generic class to represent a graph object.  We just need to know edges.
 * For directional graphs, node1 points to node2 when creating an adjacency.
 *
 */
public interface IGraph {
  public void addNode(Object node);

  /**
   * Both nodes must already exist. Directed implementations link node1 to node2 only, while
   * HashGraph links both ways.
   */
  public void addAdjacency(Object node1, Object node2) throws Exception;

  public Set<Object> getNodes();

  public Set<Object> getAdjacencySet(Object node);

  public boolean isAdjacent(Object node1, Object node2) throws Exception;

  public void removeAdjacency(Object node1, Object node2) throws Exception;
}
