/*
 * Stateless EJB for PortType entities that routes creation through findOrCreate, so a lookup by
 * name comes before any insert. findOrCreate asks findByName for at most one case-insensitive
 * match and persists a new entity through internalCreate only when none is found.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.PortType;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Abstraction over VND table PortType
 *
 */
@Stateless
public class PortTypeFacade implements PortTypeFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    /**
     * Not implemented.
     *
     * @return always throws UnsupportedOperationException
     */
    @Override
    public PortType create() {
        throw new UnsupportedOperationException("PortType cannot be created, use findOrCreate instead.");
    }

    /**
     * Persists an empty PortType; internalCreate is not on the local interface, so clients using
     * PortTypeFacadeLocal reach it only through findOrCreate.
     */
    public PortType internalCreate() {
        final PortType portType = new PortType();
        this.em.persist(portType);
        return portType;
    }

    @Override
    public PortType find(final Object id) {
        return this.em.find(PortType.class, id);
    }

    @Override
    public List<PortType> findAll() {
        final Query qry = this.em.createNamedQuery("PortType.getAll");
        return qry.getResultList();
    }

    @Override
    public PortType edit(final PortType item) {
        return this.em.merge(item);
    }

    @Override
    public List<PortType> findByName(final String name, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = this.em.createNamedQuery("PortType.findByNameIgnoreCase");
        } else {
            q = this.em.createNamedQuery("PortType.findByName");
        }

        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }

        q.setParameter("name", name);
        final List<PortType> list = q.getResultList();
        return list;
    }

    @Override
    public PortType findOrCreate(final String name) {
        PortType portType;

        // Case-insensitive with a cap of one: if a type stored as "RJ45" exists,
        // findOrCreate("rj45") returns it unchanged instead of creating a second one.
        final List<PortType> portTypes = findByName(name, 1, true);
        if (portTypes.size() == 0) {
            portType = internalCreate();
            portType.setName(name);
        } else {
            portType = portTypes.get(0);
        }
        return portType;
    }

}
