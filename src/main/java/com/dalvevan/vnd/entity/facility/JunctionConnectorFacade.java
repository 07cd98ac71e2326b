/*
 * Stateless EJB that creates, finds, merges and searches junction connectors with JPA. Each search
 * chooses between a case-sensitive and a case-insensitive named query and can cap the result size;
 * one search also filters by gender.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class JunctionConnectorFacade implements JunctionConnectorFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    public JunctionConnector create() {
        // The new connector is persisted at once, so the returned instance is managed and is saved
        // when the transaction commits.
        JunctionConnector connector = new JunctionConnector();
        em.persist(connector);
        return connector;
    }

    public JunctionConnector find(Object id) {
        return em.find(JunctionConnector.class, id);
    }

    public List<JunctionConnector> findAll() {
        Query qry = em.createNamedQuery("JunctionConnector.getAll");
        return qry.getResultList();
    }

    public JunctionConnector edit(JunctionConnector item) {
        return em.merge(item);
    }

    public List<JunctionConnector> findByLabel(String label, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("JunctionConnector.findByLabelIgnoreCase");
        } else {
            q = em.createNamedQuery("JunctionConnector.findByLabel");
        }
        // A maxItems of zero or less returns every match.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("label", label);
        List<JunctionConnector> list = q.getResultList();
        return list;
    }

    /**
     * Binds both label and gender, so the chosen query must declare both parameters. ignoreCase
     * only switches which query runs.
     */
    public List<JunctionConnector> findByLabelAndGender(String label, Gender gender, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("JunctionConnector.findByLabelAndGenderIgnoreCase");
        } else {
            q = em.createNamedQuery("JunctionConnector.findByLabelAndGender");
        }
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("label", label);
        q.setParameter("gender", gender);
        List<JunctionConnector> list = q.getResultList();
        return list;
    }
}
