/*
 * Flattens a search node's parent chain into a read-only list of path elements, root first; the
 * constructor builds it once, and get and size only read it.
 */
package com.dalvevan.traceserver.adapters;

import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.PathElement;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class SearchNodeAsPath extends AbstractList<PathElement> {

	List<PathElement> path = new ArrayList<>();
	
	/**
	 * Recurses before adding, so every ancestor lands ahead of the node itself.
	 */
	private void buildPath(SearchNode node) {
		if (node.getParent() != null) {
			buildPath(node.getParent());
		}
		path.add(new PathElement(node.getAction(), node.getState(), node.getCost()));
	}
	
	public SearchNodeAsPath(SearchNode node) {
		if (node != null) {
			buildPath(node);
		}
	}

	@Override
	public PathElement get(int index) {
		return path.get(index);
	}

	@Override
	public int size() {
		return path.size();
	}

}
