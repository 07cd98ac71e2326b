package com.dalvevan.search.graph;

import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class aids in common graph operations
 * 
 */
public class GraphUtil {
	public static void dumpGraph(IGraph g, PrintStream out) {
		// A TreeSet needs nodes that are mutually Comparable. Mixed or non-comparable node types
		// throw ClassCastException here.
		Set<Object> orderedNodes = new TreeSet<Object>(g.getNodes());

		for (Object node : orderedNodes) {
			// The label is right-justified in six characters.
			out.append(String.format("%6s:", node));

			// Use a TreeSet to sort the output
			Set<Object> orderAdj = new TreeSet<Object>(g.getAdjacencySet(node));
			for (Object otherNode : orderAdj) {
				out.append(String.format(" %s", otherNode));
			}
			out.append('\n');
		}
		out.flush();
	}
}
