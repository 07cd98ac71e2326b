package com.dalvevan.search.graph.generators;

import com.dalvevan.search.graph.IGraph;
import com.dalvevan.search.graph.IGraphFactory;
import com.dalvevan.search.graph.IGraphNodeFactory;

/**
 * Builds a rows-by-cols lattice in which each cell links up, down, left and right, with no
 * diagonals and no wraparound.
 */
public class GridGraphFactory implements IGraphFactory {

  // The number of rows in the grid
  private int rows;


  // The number of columns in the grid
  private int cols;


  // The graph node factory
  private IGraphNodeFactory nodeFactory;


  public GridGraphFactory(int rows, int cols, IGraphNodeFactory nodeFactory) {
    this.rows = rows;
    this.cols = cols;
    this.nodeFactory = nodeFactory;
  }


  @Override
  public IGraph newGraph(IGraph g) throws Exception {
    if (rows < 1) {
      throw new Exception("The number of rows must be >= 1.");
    }
    if (cols < 1) {
      throw new Exception("The number of columns must be >= 1.");
    }

    // Keeps the created nodes so the second pass can link neighbours without asking the factory
    // again.
    Object[][] grid = new Object[rows][cols];

    //Add explicit nodes to the graph in a readable manner
    for (int r = 0; r < rows; r++) {
      for (int c = 0; c < cols; c++) {
        // Labels are row-major from 0 to rows*cols-1. With cols = 4, cell (2,1) gets 1 + 4*2 = 9.
        Object node = nodeFactory.newNode(label(r, c));
        g.addNode(node);
        grid[r][c] = node;
      }
    }

    // Create the connections as follows:
    // left, right, up, down - don't go off of the grid
    for (int r = 0; r < rows; r++) {
      for (int c = 0; c < cols; c++) {
        if (r > 0) {
          // Each edge is requested from both of its ends, so the graph must ignore duplicates.
          g.addAdjacency(grid[r][c], grid[r - 1][c]);
        }
        if (r < (rows - 1)) {
          g.addAdjacency(grid[r][c], grid[r + 1][c]);
        }
        if (c > 0) {
          g.addAdjacency(grid[r][c], grid[r][c - 1]);
        }
        if (c < (cols - 1)) {
          g.addAdjacency(grid[r][c], grid[r][c + 1]);
        }
      }
    }
    return g;
  }


  // This method returns the node label for the (r,c) position
  private int label(int r, int c) {
    return c + (cols * r);
  }
}
