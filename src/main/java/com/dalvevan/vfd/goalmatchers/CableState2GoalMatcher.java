/*
 * Decides whether a search node ends at one of a given set of bound connectors. isGoal rebuilds a
 * BoundConnector from the CableState2 equipment and in-connector and looks it up in the set, so
 * matching depends on BoundConnector equality and hashing.
 */
package com.dalvevan.vfd.goalmatchers;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.traceserver.vfd.CableAction2;
import com.dalvevan.traceserver.vfd.CableState2;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.Set;

import org.apache.log4j.Logger;

public class CableState2GoalMatcher implements IGoalMatcher
{
    private static final Logger log = Logger.getLogger(CableState2GoalMatcher.class);
    
    private final Set<BoundConnector> goalConnectors;
    
    public CableState2GoalMatcher(Set<BoundConnector> goalConnectors)
    {
        // The caller's set is kept by reference, not copied, so later changes to it change which
        // nodes match.
        this.goalConnectors = goalConnectors;
    }
    
    @Override
    public boolean isGoal(SearchNode node)
    {  
        IAction ia = node.getAction();
        IState state = node.getState();
        
        if (ia == null)
        {
            return false;
        }
        else if ((ia instanceof CableAction2) && (state instanceof CableState2))
        {
            CableState2 cableState = (CableState2)state;
            
            BoundConnector candidateConnector = new BoundConnector(cableState.getEquipment(), cableState.getInConnector());
            
            return goalConnectors.contains(candidateConnector);
                   
        }
        else
        {
            log.fatal("Unexpected type of IAction: " + ia.getClass().getName());
            return false;
        }
    }
}
