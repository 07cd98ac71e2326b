/*
 * Stateless session bean managing PortCI entities through an injected EntityManager. Besides
 * create, edit, find and findAll, it has one lookup that lists the PortCI records tied to a given
 * Device.
 */
package com.dalvevan.project.entity;

import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PortCIFacade implements PortCIFacadeLocal {
    @PersistenceContext
    private EntityManager em;
    
    /**
     * Persists an empty PortCI and hands it back, so the caller sets its fields on an instance
     * that is already managed.
     */
    @Override
    public PortCI create() {
        PortCI x = new PortCI();
        em.persist(x);
        
        return x;
    }
    
    @Override
    public PortCI edit(PortCI changeImpact) {
        return em.merge(changeImpact);
    }

    @Override
    public PortCI find(Object id) {
        return em.find(PortCI.class, id);
    }
    
    /**
     * The Device is bound as the query parameter device, and no limit is applied, so every
     * matching row is returned.
     */
    @Override
    public List<PortCI> findByDevice(Device device) {
        Query qry = em.createNamedQuery("PortCI.findByDevice");

        qry.setParameter("device", device);

        return qry.getResultList();
    }
    
    @Override
    public List<PortCI> findAll() {
        Query qry = em.createNamedQuery("PortCI.getAll");

        return qry.getResultList();
    }
}
