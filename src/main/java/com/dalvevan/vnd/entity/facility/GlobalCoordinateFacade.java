/*
 * Stateless EJB that manages GlobalCoordinate entities through a container-injected EntityManager.
 * Each list-returning method runs a named query and then sorts the result in memory with
 * Collections.sort. As a result, callers receive lists in the entity's natural order regardless of
 * database order.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class GlobalCoordinateFacade implements GlobalCoordinateFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public GlobalCoordinate create() {
        GlobalCoordinate globalCoordinate = new GlobalCoordinate();
        em.persist(globalCoordinate);
        return globalCoordinate;
    }

    @Override
    public GlobalCoordinate find(Object id) {
        return (GlobalCoordinate) em.find(GlobalCoordinate.class, id);
    }

    @Override
    public List<GlobalCoordinate> findAll() {
        Query qry = em.createNamedQuery("GlobalCoordinate.getAll");
        List<GlobalCoordinate> list = qry.getResultList();
        // Collections.sort relies on GlobalCoordinate being Comparable and sorts the returned list
        // in place.
        Collections.sort(list);
        return list;
    }

    @Override
    public GlobalCoordinate edit(GlobalCoordinate item) {
        return em.merge(item);
    }

    @Override
    public List<GlobalCoordinate> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;

        if (ignoreCase)
            q = em.createNamedQuery("GlobalCoordinate.findByNameIgnoreCase");
        else
            q = em.createNamedQuery("GlobalCoordinate.findByName");
    	// The cap is applied by the database before sorting, so with maxItems 5 the five rows the
    	// query happens to return are sorted, not the five smallest overall.
    	if (maxItems > 0)
            q.setMaxResults(maxItems);
    	q.setParameter("name", name);
        List<GlobalCoordinate> list = q.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<GlobalCoordinate> findOnPlan(Plan plan, int maxItems) {
        // Matches coordinates tied to the given plan; the plan entity itself is bound as the query
        // parameter.
        Query qry = em.createNamedQuery("GlobalCoordinate.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0)
            qry.setMaxResults(maxItems);
        List<GlobalCoordinate> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

}
