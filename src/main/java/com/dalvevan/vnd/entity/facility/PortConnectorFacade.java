/*
 * Stateless EJB for PortConnector entities: plain create, find, merge and listing, plus two label
 * searches. Both searches pick one of two named queries by the ignoreCase flag, cap the rows only
 * when maxItems is positive, then bind parameters and return the result unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.vfd.entity.model.PortConnector;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PortConnectorFacade implements PortConnectorFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public PortConnector create() {
        PortConnector connector = new PortConnector();
        this.em.persist(connector);
        return connector;
    }

    @Override
    public PortConnector find(final Object id) {
        return (PortConnector) this.em.find(PortConnector.class, id);
    }

    @Override
    public List<PortConnector> findAll() {
        final Query qry = this.em.createNamedQuery("PortConnector.getAll");
        return qry.getResultList();
    }

    @Override
    public PortConnector edit(final PortConnector item) {
        return this.em.merge(item);
    }

    @Override
    public List<PortConnector> findByLabel(final String label, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = this.em.createNamedQuery("PortConnector.findByLabelIgnoreCase");
        } else {
            q = this.em.createNamedQuery("PortConnector.findByLabel");
        }

        // A maxItems of 0 or less leaves the query unlimited; findByLabel("LC", 0, true) returns
        // every match, while a maxItems of 5 returns at most five.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }

        q.setParameter("label", label);
        final List<PortConnector> list = q.getResultList();
        return list;
    }

    /**
     * Same flow as findByLabel with a gender parameter added; both named queries of the pair must
     * declare the parameters label and gender, or setParameter throws IllegalArgumentException.
     */
    @Override
    public List<PortConnector> findByLabelAndGender(final String label, final Gender gender, final int maxItems, final boolean ignoreCase) {
        Query q;

        if (ignoreCase) {
            q = this.em.createNamedQuery("PortConnector.findByLabelAndGenderIgnoreCase");
        } else {
            q = this.em.createNamedQuery("PortConnector.findByLabelAndGender");
        }

        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }

        q.setParameter("label", label);
        q.setParameter("gender", gender);
        final List<PortConnector> list = q.getResultList();
        return list;
    }
}
