/*
 * Stateless bean that creates, finds and merges RegistrationMark entities through the container's
 * EntityManager. Lookups by name or by plan run named queries. Every list result is sorted by
 * RegistrationMark's natural order, after any maxItems limit has been applied by the query.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.RegistrationMark;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class RegistrationMarkFacade implements RegistrationMarkFacadeLocal {

    private static final Logger log = Logger.getLogger(RegistrationMarkFacade.class);
    
    @PersistenceContext
    @Inject
    private EntityManager em;

    @Override
    public RegistrationMark create() {
        RegistrationMark registrationMark = new RegistrationMark();
        // Persisted at once, so the returned instance is managed within the current transaction.
        em.persist(registrationMark);
        return registrationMark;
    }

    @Override
    public RegistrationMark find(Object id) {
        // Under standard JPA this returns null for an unknown id.
        return em.find(RegistrationMark.class, id);
    }

    @Override
    public List<RegistrationMark> findAll() {
        Query qry = em.createNamedQuery("RegistrationMark.getAll");
        List<RegistrationMark> list = (List<RegistrationMark>) qry.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public RegistrationMark edit(RegistrationMark item) {
        // Callers must use the returned managed copy, not the argument.
        return em.merge(item);
    }

    @Override
    public List<RegistrationMark> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        // ignoreCase only chooses the named query, and both queries bind "name".
        if (ignoreCase) {
            q = em.createNamedQuery("RegistrationMark.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("RegistrationMark.findByName");
        }
        // Zero or negative means unlimited. A positive limit cuts the query result before it is
        // sorted.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<RegistrationMark> list = (List<RegistrationMark>) q.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<RegistrationMark> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("RegistrationMark.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<RegistrationMark> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<RegistrationMark> findOnPlanByName(Plan plan, String name, int maxItems) {
        // Always uses this one named query, and there is no case flag for plan-scoped name
        // lookups.
        Query qry = em.createNamedQuery("RegistrationMark.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<RegistrationMark> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }
}
