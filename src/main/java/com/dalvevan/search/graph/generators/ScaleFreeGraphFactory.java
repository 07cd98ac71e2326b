package com.dalvevan.search.graph.generators;

import com.dalvevan.search.graph.IGraph;
import com.dalvevan.search.graph.IGraphFactory;
import com.dalvevan.search.graph.IGraphNodeFactory;

import java.util.ArrayList;
import java.util.Random;

/**
 * This class generates a graph in the fashion of giving preferential attachment
 * to popular nodes.
 * 
 */
public class ScaleFreeGraphFactory implements IGraphFactory {

	// Number of nodes in the graph
	private int n;
	
	// Number of edges for each node
	private int m;
	
	// Seed for preferential generation
	private long seed;
	
	// The node factory
	private IGraphNodeFactory nodeFactory;

	
  /**
   *       
   * @param n
   * @param m
   * @param seed
   * @param nodeFactory
   * @throws Exception
   */
  public ScaleFreeGraphFactory(int n,
                               int m,
                               long seed,
                               IGraphNodeFactory nodeFactory) throws Exception {
	  this.n = n;
	  this.m = m;
	  this.seed = seed;
	  this.nodeFactory = nodeFactory;
	}

	
  @Override
  public IGraph newGraph(IGraph g) throws Exception {
    Random random = new Random();
    
    // Arguments are checked only when a graph is built, not in the constructor.
    if (m <= 1 || n <= m) {
      throw new Exception("Must have m > 1 and m < n");
    }

    // Set the seed of the random number generator        
    if (seed != 0) {
      random.setSeed(seed);
    }

    // Initialize targets node array and popular nodes array
    ArrayList<Object> edgeTargets = new ArrayList<Object>(m);
    /*
     * We keep a list of every endpoint of every edge in the graph.
     * By always choosing a random item on this list, nodes with more edges
     * are more likely to be chosen.
     */
    ArrayList<Object>  repeatedNodes = new ArrayList<Object>(n*m);

    // Add m initial nodes and set the edge targets to those
    for (int i = 0; i < m; i++) {
      // The first m nodes get no edges among themselves; they serve only as targets for node m.
      Object node = nodeFactory.newNode(i);
      g.addNode(node);
      edgeTargets.add(node);
    }

    // Now create the remaining nodes and connect to repeatedNodes
    // using preferential attachment
    int sourceIndex = m;
    Object source = nodeFactory.newNode(sourceIndex);
    while (sourceIndex < n) {
      g.addNode(source);

      // Add the edges and add these nodes to the repeated nodes
      for (Object target : edgeTargets) {
        // Targets are drawn with replacement and repeated pairs are ignored, so a new node can end
        // up with fewer than m edges.
        g.addAdjacency(source, target);
        repeatedNodes.add(target);
      }
      // Add m more copies of this node to increase likelihood of repeat
      for (int i = 0; i < m; i++) {
        // Each edge adds its target once, and the source is added m times, so picks are weighted
        // roughly by degree.
        repeatedNodes.add(source);
      }

      // The next edge targets are determined by choosing from repeatedNodes
      // which will be more likely to choose a popular node.
      edgeTargets.clear();
      
      // After the first new node, the list holds 2m entries; with m = 2, that is 4.
      int p = repeatedNodes.size();
      for (int i = 0; i < m; i++) {
        int c = random.nextInt(p);
        edgeTargets.add(repeatedNodes.get(c));
      }

      // Increment the node being added
      sourceIndex++;
      source = nodeFactory.newNode(sourceIndex);
    }
    return g;
  }
}
