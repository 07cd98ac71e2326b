package com.dalvevan.search.graph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is a generic Graph implementation using hash maps for maintaining a 
 * graph-like data structure.  This graph is symmetric, meaning that adding
 * an adjacency always adds the adjacency as a 2-cycle.
 *
 */
public class HashGraph implements IGraph {

  /**
   * Maps each node to its neighbour set. Every added node has a set, which may be empty.
   */
  private Map<Object, Set<Object>> nodes;

  /**
   * Initialize the Hash Graph sized for the expected number of nodes
   */
  public HashGraph(int expectedNodes) {
    nodes = new HashMap<Object, Set<Object>>(expectedNodes);
  }


  /*
   * (non-Javadoc)
   * @see com.dalvevan.search.graph.IGraph#addNode(java.lang.Object)
   */
  @Override
  public void addNode(Object node) {
    // Adding a node twice keeps its existing adjacencies.
    if (!nodes.containsKey(node)) {
      nodes.put(node, new HashSet<Object>());
    }
  }


  /*
   * (non-Javadoc)
   * @see
   * com.dalvevan.search.graph.IGraph#addAdjacency(java.lang.Object, java.
   * lang.Object)
   */
  @Override
  public void addAdjacency(Object node1, Object node2) throws Exception {

    if (nodes.containsKey(node1) && nodes.containsKey(node2)) {
      // Only add the adjacency if it is not already present
      if (!nodes.get(node1).contains(node2) && !nodes.get(node2).contains(node1)) {
        nodes.get(node1).add(node2);
        nodes.get(node2).add(node1);
      }
    }
    else {
      // If either node is unknown, an exception is thrown and nothing changes.
      throw new Exception("Nodes must exist before adding an adjacency.");
    }
  }


  /*
   * (non-Javadoc)
   * @see com.dalvevan.search.graph.IGraph#getNodes()
   */
  @Override
  public Set<Object> getNodes() {

    // This is the map's live key view, not a copy, so removing from it removes nodes from the
    // graph.
    return nodes.keySet();
  }


  /*
   * (non-Javadoc)
   * @see
   * com.dalvevan.search.graph.IGraph#getAdjacencySet(java.lang.Object)
   */
  @Override
  public Set<Object> getAdjacencySet(Object node) {

    // Returns the live neighbour set, or null for a node that was never added.
    return nodes.get(node);
  }


  /*
   * (non-Javadoc)
   * @see
   * com.dalvevan.search.graph.IGraph#isAdjacent(java.lang.Object,java
   * .lang.Object)
   */
  @Override
  public boolean isAdjacent(Object node1, Object node2) throws Exception {

    if (nodes.containsKey(node1) && nodes.containsKey(node2)) {
      // Checking one direction is enough because addAdjacency and removeAdjacency always update
      // both sets.
      return nodes.get(node1).contains(node2);
    }
    else {
      throw new Exception("Nodes must exist before checking adjacency.");
    }
  }


  /*
   * (non-Javadoc)
   * @see
   * com.dalvevan.search.graph.IGraph#removeAdjacency(java.lang.Object,
   * java.lang.Object)
   */
  @Override
  public void removeAdjacency(Object node1, Object node2) throws Exception {
    if (nodes.containsKey(node1) && nodes.containsKey(node2)) {
      // Removing an absent edge is a no-op.
      nodes.get(node1).remove(node2);
      nodes.get(node2).remove(node1);
    }
    else {
      throw new Exception("Nodes must exist before removing adjacency.");
    }
  }
}
