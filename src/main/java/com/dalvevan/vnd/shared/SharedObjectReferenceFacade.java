/*
 * Stateless EJB for the abstract SharedObjectReference type: it can merge, find and list existing
 * references of any concrete kind, but refuses to create one.
 */
package com.dalvevan.vnd.shared;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SharedObjectReferenceFacade implements SharedObjectReferenceFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    @Override
    public SharedObjectReference create() {
        // SharedObjectReference is an abstract class, and cannot be created.
        throw new UnsupportedOperationException("SharedObjectReference is an abstract class, and cannot be created.");
    }

    @Override
    public SharedObjectReference edit(SharedObjectReference sharedObjectReference) {
        return em.merge(sharedObjectReference);
    }

    @Override
    public SharedObjectReference find(Object id) {
        // Because the type is abstract, any entity this find or findAll returns is an instance of
        // a concrete subclass.
        return em.find(SharedObjectReference.class, id);
    }

    @Override
    public List<SharedObjectReference> findAll() {
        Query qry = em.createNamedQuery("SharedObjectReference.getAll");
        // Runs the getAll named query, which must be declared for this type or createNamedQuery
        // throws.
        return qry.getResultList();
    }
}
