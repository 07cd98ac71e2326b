package com.dalvevan.search.graph;

/**
 * Graph factory is used to generate a graph of a type
 * 
 */
public interface IGraphFactory {

	/**
	 * Create and return a new graph
	 * 
	 * @param container
	 *            the container graph intializes as empty but is populated with
	 *            the nodes and adjacency given.
	 * @return A built network graph
	 * @exception Exception
	 *                The graph could not be built
	 */
	public IGraph newGraph(IGraph container) throws Exception;
}
