/*
 * Stateless bean giving plain create, merge, find-by-key and list-all access to DeviceCableMating
 * entities through an injected EntityManager; unlike the ConnectorType and Device facades it
 * offers no lookup by name.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.DeviceCableMating;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class DeviceCableMatingFacade implements DeviceCableMatingFacadeLocal
{
    private static final Logger log =
            Logger.getLogger(DeviceCableMatingFacade.class);

    @PersistenceContext
    private EntityManager em;

    public DeviceCableMatingFacade()
    {
    }


    @Override
    public DeviceCableMating create()
    {
        DeviceCableMating x = new DeviceCableMating();
        // Persisting at once hands back a managed entity, so field changes made later in the same
        // transaction are written without calling edit.
        em.persist(x);
        return x;
    }

    @Override
    public DeviceCableMating edit(DeviceCableMating linkCableTie)
    {
        // merge returns the managed copy; callers should go on using the returned object rather
        // than the argument they passed.
        return em.merge(linkCableTie);
    }

    @Override
    public DeviceCableMating find(Object id)
    {
        return em.find(DeviceCableMating.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DeviceCableMating> findAll()
    {
        Query qry = em.createNamedQuery("DeviceCableMating.getAll");
        return qry.getResultList();
    }

}
