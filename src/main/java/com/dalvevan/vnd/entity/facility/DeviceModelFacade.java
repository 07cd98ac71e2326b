/*
 * Stateless bean for reading and merging DeviceModel entities through an injected EntityManager;
 * it never persists new ones, since create always throws. A lookup by name picks either the
 * case-sensitive or the ignore-case named query and binds the single name parameter.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.DeviceModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class DeviceModelFacade implements DeviceModelFacadeLocal
{
    @PersistenceContext
    private EntityManager em;

    public DeviceModelFacade()
    {
    }

    @Override
    public DeviceModel create()
    {
        throw new UnsupportedOperationException("DeviceModel is an abstract class, " +
                                                "and cannot be created.");
    }

    @Override
    public DeviceModel find(Object id)
    {
        return em.find(DeviceModel.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DeviceModel> findAll()
    {
        Query qry = em.createNamedQuery("DeviceModel.getAll");
        return qry.getResultList();
    }

    @Override
    public DeviceModel edit(DeviceModel item)
    {
        // merge returns the managed instance, which callers should use in place of the argument
        // they passed.
        return em.merge(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DeviceModel> findByName(String name, int maxItems, boolean ignoreCase)
    {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("DeviceModel.findByNameIgnoreCase");
        }
        else {
            q = em.createNamedQuery("DeviceModel.findByName");
        }
        // A maxItems of zero or below fetches every match; unlike DeviceFacade.findByName, the
        // list is returned in query order without sorting.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<DeviceModel> list = q.getResultList();
        return list;
    }
}
