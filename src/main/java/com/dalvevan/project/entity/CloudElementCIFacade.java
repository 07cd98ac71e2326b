/*
 * Stateless session bean for CloudElementCI entities. create persists a new blank instance, edit
 * merges changes, find loads by key and findAll runs the CloudElementCI.getAll named query.
 */
package com.dalvevan.project.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CloudElementCIFacade implements CloudElementCIFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public CloudElementCI create() {
        CloudElementCI x = new CloudElementCI();
        em.persist(x);

        return x;
    }
    
    /**
     * Use the returned managed instance, because merge does not attach the argument itself.
     */
    @Override
    public CloudElementCI edit(CloudElementCI changeImpact) {
        return em.merge(changeImpact);
    }

    @Override
    public CloudElementCI find(Object id) {
        return em.find(CloudElementCI.class, id);
    }
    
    @Override
    public List<CloudElementCI> findAll() {
        Query qry = em.createNamedQuery("CloudElementCI.getAll");

        return qry.getResultList();
    }
}
