/*
 * Decides whether a search step arrives at a node of a given type. The action must be a
 * TraceAction crossing a link, and the state's interface must sit at either end of that link, so
 * the node reached is that interface's node. The match compares that node's type string with the
 * one given at construction.
 */
package com.dalvevan.vnd.goalmatchers;

import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.traceserver.vnd.TraceAction;
import com.dalvevan.traceserver.vnd.TraceState;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import org.apache.log4j.Logger;

/**
 * This goal matcher looks for a Node with a particular vnd:Node.nodeType.
 *
 */
public class NodeTypeMatcher implements IGoalMatcher{

	private static final Logger log = Logger.getLogger(NodeTypeMatcher.class);
	
	private final String desiredNodeType;
	
	public NodeTypeMatcher(String nodeType){
		this.desiredNodeType = nodeType;
	}
	
	@Override
	public boolean isGoal(SearchNode node) {
		if(node.getAction() == null){
			return false;
		}
		// we expect a TraceAction
		if(node.getAction() instanceof TraceAction){
			TraceAction ta = (TraceAction) node.getAction();
			Link link = ta.getLink();
			if(link != null){
				TraceState ts = (TraceState)node.getState();
				NetworkInterface ni = ts.getNetworkInterface();
				// is this interface at one end of the link?
				if(link.getFirstInterface().equals(ni) || link.getLastInterface().equals(ni)){
					Node n = ni.getNode();
					String nodeType = n.getNodeType();
					// The comparison calls equals on the node's type, so a node whose type is null
					// throws NullPointerException here. A null desired type simply never matches.
					if(nodeType.equals(desiredNodeType)){
						log.debug(String.format("isGoal: %s is the correct type: %s vs %s", n.getName(), nodeType, desiredNodeType));
						return true;
					}
					log.debug(String.format("isGoal: %s is the wrong type: %s vs %s", n.getName(), nodeType, desiredNodeType));
				}
			}
		}else{
			log.fatal("Unexpected type of IAction: "+node.getAction().getClass().getName());
		}
		return false;
	}

}
