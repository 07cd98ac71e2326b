package com.dalvevan.search.graph.generators;

import com.dalvevan.search.graph.IGraph;
import com.dalvevan.search.graph.IGraphFactory;
import com.dalvevan.search.graph.IGraphNodeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The network construction is based on the Watts and Strogatz model where a
 * starting network is connected in a ring and then reconnected, with some
 * probability, based on the Erdos-Renyi random graph model.  The 
 * construction of the network is like so:
 * 
 * 1.  Generate a ring where each node is connected to its k nearest neighbors
 * 2.  Randomly reconstruct links in the nodes of the ring.
 * 
 * Steps 1 and 2 involve the cycling through each node once, so we need to make 
 * sure that the seed nodes have an even number (at least two) of neighbors.
 * The graph must also contain more than k nodes.
 * 
 * The resulting graph remains undirected (or symmetric, as this library does
 * not explicitly represent undirected graphs).
 * 
 */
public class SmallWorldGraphFactory implements IGraphFactory {

  // Total number of nodes in the graph
  private int n;

  // Number of connected neighbors for a node, who are in direct connection
  // with one another [for every i, edges are inserted for [i-k/2, i+k/2]
  private int k;

  // Probability of rewiring
  private double p;

  /**
   * A seed of 0 means unseeded and not repeatable.
   */
  private long seed;
  
  private IGraphNodeFactory nodeFactory;

  
  public SmallWorldGraphFactory(int n, int k, double p, long seed,
                                IGraphNodeFactory nodeFactory) throws Exception {
    this.n = n;
    this.k = k;
    this.p = p;
    this.seed = seed;
    this.nodeFactory = nodeFactory;
  }
  

  /*
   * (non-Javadoc)
   * @see
   * com.dalvevan.search.graph.IGraphFactory#newGraph(com.dalvevan
   * .search.graph.IGraph)
   */
  @Override
  public IGraph newGraph(IGraph g) throws Exception {
    Random random = new Random();
    
    if (p < 0 || p > 1) {
      throw new Exception("Probability must be between 0 and 1");
    }
    // k must be even and at least 2
    if (k % 2 == 1 || k < 2) {
      throw new Exception(
          "The number of neighbors to connect must be an even number >= 2");
    }
    // more nodes than neighbors, otherwise we won't have any real clustering
    if (n <= k) {
      throw new Exception("The number of nodes must be greater than the number of neighbors");
    }
    // Set the seed of the random number generator
    if (seed != 0) {
      random.setSeed(seed);
    }

    // Keep an ordering of the entire list for creating polygon
    ArrayList<Object> ring = new ArrayList<Object>(n);

    for (int i = 0; i < n; i++) {
      Object node = nodeFactory.newNode(i);
      g.addNode(node);
      ring.add(node);
    }

    // Connect every node to k/2 nodes to the right
    for (int i = 0; i < n; i++) {
      Object node = ring.get(i);
      // Indexes wrap with j % n. With n = 6 and k = 4, node 5 links to nodes 0 and 1.
      for (int j = i + 1; j <= i + (k / 2); j++) {
        // Each node ends up with k ring neighbours: k/2 to its right added here, and k/2 to its
        // left added by earlier nodes.
        g.addAdjacency(node, ring.get(j % n));
      }
    }
    // If p == 0, then no rerouting will happen and the network will stay same
    if (p > 1e-10) {
      // Rewire nodes in the ring based on probability p
      for (int i = 0; i < n; i++) {

        Object node = ring.get(i);
        
        // Create a copy to safely iterate over this set and alter it
        Set<Object> others = new HashSet<Object>(g.getAdjacencySet(node));
        for (Object otherNode : others) {
          
          if (random.nextDouble() < p && hasCandidate(g, ring, node)) {
            Object newNode = ring.get(random.nextInt(n));

            // does not connect to itself, or already connected node
            while (newNode == node || g.isAdjacent(node, newNode)) {
              newNode = ring.get(random.nextInt(n));
            }
            
            // Adding before removing keeps this node's degree constant and the total edge count
            // unchanged.
            g.addAdjacency(node, newNode);
            g.removeAdjacency(node, otherNode);
          }
        }
      }
    }
    return g;
  }

  private static boolean hasCandidate(IGraph g, ArrayList<Object> ring, Object node) throws Exception {
    for (Object other : ring) {
      if (other != node && !g.isAdjacent(node, other)) {
        return true;
      }
    }
    return false;
  }
}
