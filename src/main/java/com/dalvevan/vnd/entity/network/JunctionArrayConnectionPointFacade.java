/*
 * Creates, merges, finds and lists JunctionArrayConnectionPoint entities through the container's
 * persistence context. Deletion instead goes through the injected vinny bean. create persists at
 * once, so callers get back an entity that is already managed.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Facade for JunctionArrayConnectionPoint entity.
 */
@Stateless
public class JunctionArrayConnectionPointFacade implements JunctionArrayConnectionPointFacadeLocal {

    private static Logger log = Logger.getLogger(JunctionArrayConnectionPointFacade.class);

    @PersistenceContext
    private EntityManager em;

    @EJB
    private VinnyLocal vinny;
    
    @Override
    public JunctionArrayConnectionPoint create() {

        JunctionArrayConnectionPoint jcp = new JunctionArrayConnectionPoint();
        em.persist(jcp);
        return jcp;
    }

    @Override
    public JunctionArrayConnectionPoint edit(JunctionArrayConnectionPoint item) {

        return em.merge(item);
    }

    @Override
    public JunctionArrayConnectionPoint find(Object id) {

        return em.find(JunctionArrayConnectionPoint.class, id);
    }

    @Override
    public List<JunctionArrayConnectionPoint> findAll() {
        Query qry = em.createNamedQuery("JunctionArrayConnectionPoint.getAll");
        return qry.getResultList();
    }
    
    /**
     * An id with no matching entity is ignored without error. A found entity is handed to
     * vinny.whack rather than removed directly through the EntityManager.
     */
    @Override
    public void deleteJunctionArrayConnectionPoint(Object id) {
        
        JunctionArrayConnectionPoint cp = find(id);
        if (cp != null) {
            
            log.debug("Deleting JunctionArrayConnectionPoint: " + cp);
            vinny.whack(cp);
        }
    }    
}
