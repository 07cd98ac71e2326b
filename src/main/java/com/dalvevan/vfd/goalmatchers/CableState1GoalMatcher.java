/*
 * Decides whether a search node has reached one of a fixed set of goal cable states. The
 * constructor turns each goal BoundConnector into a CableState1 built from its equipment, the side
 * computed from its connector, and false. isGoal then checks the node's state against that set, so
 * matching depends on CableState1 equality and hashing.
 */
package com.dalvevan.vfd.goalmatchers;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.traceserver.vfd.CableAction1;
import com.dalvevan.traceserver.vfd.CableState1;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class CableState1GoalMatcher implements IGoalMatcher
{
    private static final Logger log = Logger.getLogger(CableState1GoalMatcher.class);
    
    private final Set<IState> goalStates = new HashSet<IState>();
    
    public CableState1GoalMatcher(Set<BoundConnector> goalConnectors)
    {
        for (BoundConnector bc : goalConnectors)
        {
            goalStates.add(new CableState1(bc.getEquipment(), CableState1.calculateSide(bc.getConnector()), false));
        }
    }
    
    @Override
    public boolean isGoal(SearchNode node) 
    {
        IAction ia = node.getAction();
        
        // A node with no action never counts as a goal, even if its state is in the set.
        if (ia == null)
        {
            return false;
        }
        else if (ia instanceof CableAction1)
        {
            return goalStates.contains(node.getState());
        }
        else
        {
            log.fatal("Unexpected type of IAction: " + ia.getClass().getName());
            return false;
        }
    }    

}
