/*
 * Stateless session bean that reads and writes ConnectorType rows through a container-injected
 * EntityManager, using named queries for listing and for lookup by name. New types are meant to
 * come from findOrCreate. It searches for the name through the ignore-case query, and only when
 * nothing matches does it persist a fresh instance via internalCreate and then set the name.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.ConnectorType;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ConnectorTypeFacade implements ConnectorTypeFacadeLocal
{
    @PersistenceContext
    private EntityManager em;

    public ConnectorTypeFacade()
    {
    }

    @Override
    public ConnectorType create()
    {
        // Always throws, so a nameless type cannot be made through the local interface;
        // internalCreate is the only path that persists one.
        throw new UnsupportedOperationException("ConnectorType cannot be created, use findOrCreate instead.");
    }

    /**
     * Persists an empty instance and returns it managed, so the name that findOrCreate sets
     * afterwards needs no separate edit call.
     */
    public ConnectorType internalCreate()
    {
        ConnectorType type = new ConnectorType();
        em.persist(type);
        return type;
    }

    @Override
    public ConnectorType find(Object id)
    {
        return em.find(ConnectorType.class, id);
    }

    @Override
    public List<ConnectorType> findAll()
    {
        Query qry = em.createNamedQuery("ConnectorType.getAll");
        return qry.getResultList();
    }

    @Override
    public ConnectorType edit(ConnectorType item)
    {
        return em.merge(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ConnectorType> findByName(String name, int maxItems, boolean ignoreCase)
    {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("ConnectorType.findByNameIgnoreCase");
        }
        else {
            q = em.createNamedQuery("ConnectorType.findByName");
        }
        // Zero or a negative maxItems leaves the result unbounded; findOrCreate passes 1 because
        // it only needs to know whether any match exists.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<ConnectorType> list = q.getResultList();
        return list;
    }

    @Override
    public ConnectorType findOrCreate(String name)
    {
        List<ConnectorType> portTypes = findByName(name, 1, true);
        ConnectorType portType;
        // With no match a new row is persisted and named; otherwise the first row the query
        // returns is reused, so repeated calls with the same name share one type.
        if (portTypes.size() == 0) {
            portType = internalCreate();
            portType.setName(name);
        }
        else {
            portType = portTypes.get(0);
        }
        return portType;
    }
}
