/*
 * Stateless EJB for plain JPA access to junctions: create persists a new instance, find and
 * findAll read, and edit merges changes.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.Junction;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class JunctionFacade implements JunctionFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    public Junction create() {
        Junction junction = new Junction();
        em.persist(junction);
        return junction;
    }

    public Junction find(Object id) {
        return em.find(Junction.class, id);
    }

    public List<Junction> findAll() {
        Query qry = em.createNamedQuery("Junction.getAll");
        return qry.getResultList();
    }

    /**
     * Use the returned managed instance; the argument stays detached after merge.
     */
    public Junction edit(Junction item) {
        return em.merge(item);
    }
}
