/*
 * Stateless EJB that reads and writes LifeCycleState entities through an injected JPA
 * EntityManager, using named queries for lookups. A state is addressed by a primary state name
 * plus a name, written together as "primary/name". findByFullName splits that form and delegates
 * to findByNames, which findSketchState and findOrCreate also build on. Deletion first repoints
 * every VfdItem, CloudElement and PortLifeCycleState reference from the old state to a replacement
 * in the same primary state, and only then removes the old row.
 */
package com.dalvevan.vnd.entity.lifecycle;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class LifeCycleStateFacade implements LifeCycleStateFacadeLocal {
    
    private static final Logger log = Logger.getLogger(LifeCycleStateFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public LifeCycleState create() {
        // New states start with inherited set to false and are persisted at once, so the returned
        // entity is managed and later changes to it are written at commit.
        LifeCycleState state = new LifeCycleState();
        state.setInherited(false);
        em.persist(state);
        return state;
    }

    @Override
    public LifeCycleState find(Object id) {
        return em.find(LifeCycleState.class, id);
    }

    @Override
    public List<LifeCycleState> findAll() {
        Query qry = em.createNamedQuery("LifeCycleState.getAll");
        List<LifeCycleState> states = qry.getResultList();
        // Sorts the query's result list in place using LifeCycleState's natural ordering.
        Collections.sort(states);
        return states;
    }

    @Override
    public LifeCycleState edit(LifeCycleState item) {
        return em.merge(item);
    }

    @Override
    public List<LifeCycleState> findByPrimaryStateName(String primaryStateName, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("LifeCycleState.findByPrimaryStateNameIgnoreCase");
        } else {
            q = em.createNamedQuery("LifeCycleState.findByPrimaryStateName");
        }
        // A maxItems of zero or less leaves the result unbounded. The limit is applied in the
        // database before the in-memory sort, so the sort orders only the rows that were kept.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("primaryStateName", primaryStateName);
        List<LifeCycleState> states = q.getResultList();
        Collections.sort(states);
        return states;
    }

    @Override
    public LifeCycleState findByNames(String primaryStateName, String name, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("LifeCycleState.findByNamesIgnoreCase");
        } else {
            q = em.createNamedQuery("LifeCycleState.findByNames");
        }
        q.setParameter("primaryStateName", primaryStateName);
        q.setParameter("name", name);
        List<LifeCycleState> states = q.getResultList();
        // Duplicates are not an error: with several matches the first row in query order is
        // returned and a warning is logged, and with no match the result is null.
        if (states.size() >= 1) {
            if (states.size() > 1) {
                log.warn("findByNames: found more than one match for " + primaryStateName + "/" + name);
            }
            // return the first in the list
            return states.get(0);
        } else {
            return null;
        }
    }
    
    @Override
    public LifeCycleState findByFullName(String fullName, boolean ignoreCase) {
        // Example: "Sketch / None" splits into "Sketch " and " None", which are trimmed to Sketch
        // and None. "a/b/c" gives three parts, and "Sketch/" gives one because split drops
        // trailing empty strings, so both log a warning and return null.
        String[] names = fullName.split("/");
        if (names.length == 2) {
            return findByNames(names[0].trim(), names[1].trim(), ignoreCase);
        } else {
            log.warn("findByFullName: fullName must have form 'Sketch/None', got '" + fullName + "'");
            return null;
        }
    }

    @Override
    public void deleteLifeCycleState(LifeCycleState lifeCycleState, LifeCycleState replacementState) {
        // sanity checks
        if (lifeCycleState == null) {
            // simply return without any action
            return;
        }
        // All of these checks come before any update, so a rejected call changes nothing. The
        // replacement must be non-null, must differ from the deleted state and must share its
        // primary state name.
        if (replacementState == null) {
            throw new IllegalArgumentException("Could not find replacement state to use");
        } else if (lifeCycleState.equals(replacementState)) {
            throw new IllegalArgumentException("Cannot use deleted state for replacement in deleteLifeCycleState");
        } else if (!lifeCycleState.getPrimaryStateName().equals(replacementState.getPrimaryStateName())) {
            throw new IllegalArgumentException("Cannot change primary state with deleteLifeCycleState replacement");
        }
        // The comparison is case-sensitive, so only a state named exactly None is protected.
        if (lifeCycleState.getName().equals("None")) {
            throw new IllegalArgumentException("Cannot delete the 'None' state");
        }
        
        // bulk updates, replacing the old state being deleted with the replacement state
        // items
        String jpqlUpdate = "update VfdItem set lifeCycleState = :newState where lifeCycleState = :oldState";
        // These are JPQL bulk updates, which go straight to the database and do not refresh
        // entities already loaded in the persistence context.
        em.createQuery(jpqlUpdate)
                .setParameter("newState", replacementState)
                .setParameter("oldState", lifeCycleState)
                .executeUpdate();
        // cloud elements
        jpqlUpdate = "update CloudElement set lifeCycleState = :newState where lifeCycleState = :oldState";
        em.createQuery(jpqlUpdate)
                .setParameter("newState", replacementState)
                .setParameter("oldState", lifeCycleState)
                .executeUpdate();
        // port life cycle states
        jpqlUpdate = "update PortLifeCycleState set lifeCycleState = :newState where lifeCycleState = :oldState";
        em.createQuery(jpqlUpdate)
                .setParameter("newState", replacementState)
                .setParameter("oldState", lifeCycleState)
                .executeUpdate();
        
        // no more references, may now delete
        em.remove(lifeCycleState);
    }

    @Override
    public LifeCycleState findSketchState() {
        // Case-insensitive lookup that returns null if no Sketch/None state exists.
        return findByNames("Sketch", "None", true);
    }

    @Override
    public LifeCycleState findOrCreate(String primaryStateName,
            String name) {
        LifeCycleState state = findByNames(primaryStateName, name, true);
        if (state == null) {
            // Creation is allowed only for primary names accepted by LifeCycleState.isPrimaryName,
            // and anything else throws. create() persists the new state before with() is called
            // with the given names and false.
            if (LifeCycleState.isPrimaryName(primaryStateName)) {
                state = create().with(primaryStateName, name, false);
            } else {
                throw new IllegalArgumentException(primaryStateName + " is not an allowable primary state name");
            }
        }
        return state;
    }

}
