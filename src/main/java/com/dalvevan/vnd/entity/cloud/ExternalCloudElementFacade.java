/*
 * Persists and looks up ExternalCloudElement entities, including finding one by an external id and
 * a cloud element through the named query findbyExternalId.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ExternalCloudElementFacade implements ExternalCloudElementFacadeLocal {

    private static final Logger log = Logger.getLogger(ExternalCloudElementFacade.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * @return ExternalCloudElement
     */
    @Override
    public ExternalCloudElement create() {
        ExternalCloudElement externalCloudElement = new ExternalCloudElement();
        em.persist(externalCloudElement);
        return externalCloudElement;
    }

    /**
     * @param cloudElement ExternalCloudElement
     * @return ExternalCloudElement - update ExternalCloudElement
     */
    @Override
    public ExternalCloudElement edit(ExternalCloudElement cloudElement) {
        return em.merge(cloudElement);
    }

    /**
     * @param id Object
     * @return ExternalCloudElement, found id
     */
    @Override
    public ExternalCloudElement find(Object id) {
        return em.find(ExternalCloudElement.class, id);
    }

    /**
     * @param id           ExternalID
     * @param cloudElement CloudElement
     * @return the matching ExternalCloudElement, or null if none is found
     */
    @Override
    public ExternalCloudElement findbyExternalId(Object id, Object cloudElement) {
        try {
            Query findByExternalId;
            try {
                findByExternalId = em.createNamedQuery("findbyExternalId");
                // The id must be a String, since it is cast before binding; another type throws
                // ClassCastException, which is not caught here.
                findByExternalId.setParameter("id", (String) id);
                findByExternalId.setParameter("ce", cloudElement);
                // Exactly one match is returned; no match gives null, while several matches make
                // getSingleResult throw NonUniqueResultException, which propagates.
                return (ExternalCloudElement) findByExternalId.getSingleResult();
            } catch (NoResultException nre) {
                return null;
            }
        } catch (EntityNotFoundException enfe) {
            log.error("Entity not found Exception");
            return null;
        }
    }

    /**
     * @return List, all externalCloudElements
     */
    @Override
    public List<ExternalCloudElement> findAll() {
        // Uses an inline JPQL query rather than a named one, with no ordering.
        return em.createQuery("select object(o) from ExternalCloudElement as o").getResultList();
    }
}
