/*
 * Thin JPA facade for Property entities: create persists a new empty property, edit merges and
 * returns the managed copy, find loads by primary key, and findAll runs the named query
 * Property.getAll.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class PropertyFacade implements PropertyFacadeLocal {

    private static final Logger log = Logger.getLogger(PropertyFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public Property create() {
        Property x = new Property();
        em.persist(x);
        return x;
    }

    @Override
    public Property edit(Property property) {
        return em.merge(property);
    }

    @Override
    public Property find(Object id) {
        return em.find(Property.class, id);
    }

    @Override
    public List<Property> findAll() {
        Query qry = em.createNamedQuery("Property.getAll");
        return qry.getResultList();
    }
}
