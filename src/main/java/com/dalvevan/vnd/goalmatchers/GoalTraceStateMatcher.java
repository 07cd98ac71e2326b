/*
 * Decides whether a search node has reached one of a given set of goal trace states, comparing
 * only the Tie of each state. The constructor collects the Ties of the goal states once, so isGoal
 * becomes a set lookup on the Tie of the node's state. That lookup is skipped for nodes with no
 * action and for internal actions.
 */
package com.dalvevan.vnd.goalmatchers;

import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.traceserver.vnd.TraceAction;
import com.dalvevan.traceserver.vnd.TraceState;
import com.dalvevan.vnd.entity.network.Tie;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This goal matcher checks whether states are in a set of goal states.
 */
public class GoalTraceStateMatcher implements IGoalMatcher{

	private static final Logger log = Logger.getLogger(GoalTraceStateMatcher.class);
	
	private final Set<Tie> goalTies;
	private final Set<IState> goalStates;
	
	public GoalTraceStateMatcher(Set<IState> goalState){
		goalTies = new HashSet<Tie>(goalState.size());
		goalStates = goalState;
		// Every element must be a TraceState. A single other state aborts construction with
		// IllegalArgumentException, even if the rest are valid.
		for(IState state: goalState){
			if(state instanceof TraceState){
				goalTies.add(((TraceState)state).getTie());
			}else{
				throw new IllegalArgumentException("GoalStateMatcher states must be TraceStates");
			}
		}
		
	}

	@Override
	public boolean isGoal(SearchNode node) {
		if(node.getAction() == null){
			return false;
		}
		// we expect a TraceAction
		if(node.getAction() instanceof TraceAction){
			TraceAction ta = (TraceAction) node.getAction();
			TraceState ts = (TraceState)node.getState();
			if(ta.isInternal()){
				return false;
			}else {
				return goalTies.contains(ts.getTie());
			}
		}else{
			log.fatal("Unexpected type of IAction: "+node.getAction().getClass().getName());
		}
		return false;
	}
	
}
