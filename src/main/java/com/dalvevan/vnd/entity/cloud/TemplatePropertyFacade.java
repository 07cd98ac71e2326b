/*
 * Thin JPA facade for TemplateProperty entities: create persists and returns a new empty instance,
 * edit merges and returns the managed copy, find loads by primary key and findAll runs the named
 * query TemplateProperty.getAll.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class TemplatePropertyFacade implements TemplatePropertyFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public TemplateProperty create() {
        TemplateProperty x = new TemplateProperty();
        em.persist(x);
        return x;
    }

    @Override
    public TemplateProperty edit(TemplateProperty templateProperty) {
        return em.merge(templateProperty);
    }

    @Override
    public TemplateProperty find(Object id) {
        return em.find(TemplateProperty.class, id);
    }

    @Override
    public List<TemplateProperty> findAll() {
        Query qry = em.createNamedQuery("TemplateProperty.getAll");
        return qry.getResultList();
    }
}
