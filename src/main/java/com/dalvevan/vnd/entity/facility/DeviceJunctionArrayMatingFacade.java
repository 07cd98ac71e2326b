/*
 * Stateless bean with the same create, merge, find and list-all operations as the cable mating
 * facade, applied to DeviceJunctionArrayMating entities through an injected EntityManager and the
 * DeviceJunctionArrayMating.getAll named query.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.DeviceJunctionArrayMating;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class DeviceJunctionArrayMatingFacade implements DeviceJunctionArrayMatingFacadeLocal
{
    private static final Logger log =
            Logger.getLogger(DeviceJunctionArrayMatingFacade.class);

    @PersistenceContext
    private EntityManager em;

    public DeviceJunctionArrayMatingFacade()
    {
    }


    @Override
    public DeviceJunctionArrayMating create()
    {
        DeviceJunctionArrayMating x = new DeviceJunctionArrayMating();
        // Persisting right away means the caller gets a managed entity whose later changes within
        // the transaction are written without an explicit edit.
        em.persist(x);
        return x;
    }

    @Override
    public DeviceJunctionArrayMating  edit(DeviceJunctionArrayMating  linkCableTie)
    {
        return em.merge(linkCableTie);
    }

    @Override
    public DeviceJunctionArrayMating  find(Object id)
    {
        // EntityManager.find returns null when no row has the given key.
        return em.find(DeviceJunctionArrayMating.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DeviceJunctionArrayMating> findAll()
    {
        Query qry = em.createNamedQuery("DeviceJunctionArrayMating.getAll");
        return qry.getResultList();
    }

}
