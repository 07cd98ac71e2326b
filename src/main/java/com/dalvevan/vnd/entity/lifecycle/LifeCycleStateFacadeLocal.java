package com.dalvevan.vnd.entity.lifecycle;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LifeCycleStateFacadeLocal extends EntityFacade {

    /**
     * Returns a state that is already persisted and not inherited, with no names set.
     */
    LifeCycleState create();

    LifeCycleState edit(LifeCycleState item);

    LifeCycleState find(Object id);

    /**
     * Results are sorted by LifeCycleState's natural order.
     */
    List<LifeCycleState> findAll();

    /**
     * A maxItems of zero or less returns every match. The cap is applied before sorting.
     */
    List<LifeCycleState> findByPrimaryStateName(String primaryStateName, int maxItems, 
            boolean ignoreCase);

    /**
     * Find a state by primaryStateName and name
     * Return null if no match, return first that matches if more than one (issues warning)
     * @param primaryStateName
     * @param name
     * @param ignoreCase
     */
    LifeCycleState findByNames(String primaryStateName, String name, boolean ignoreCase);

    /**
     * Find a state by fullName (in the form xxx/yyy), return null if no
     * match, or if the format is wrong
     * @param fullName in the form xxx/yyy
     * @param ignoreCase
     */
    LifeCycleState findByFullName(String fullName, boolean ignoreCase);
    /**
     * Delete the lifeCycleState entity, using replacementState as the
     * replacement state for all occurrences of this state in the database.
     * 
     * @param lifeCycleState
     * @param replacementState
     */
    void deleteLifeCycleState(LifeCycleState lifeCycleState, LifeCycleState replacementState);

    /**
     * Convenience method to return the "Sketch/None" state
     */
    LifeCycleState findSketchState();
    
    /**
     * Find a LifeCycleState matching the given primaryStateName/name pair,
     * use ignoreCase comparison, and returns a match if found.
     * If no match is found, create a new LifeCycleState with these names
     * and return it (note that the created state is PERSISTED!)
     * @param primaryStateName
     * @param name
     */
    LifeCycleState findOrCreate(String primaryStateName, String name);

}
