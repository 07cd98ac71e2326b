/*
 * Stateless EJB that reads and updates Connector entities but cannot create them: create always
 * throws, so connectors reach this bean only through find, findAll, findByLabel or edit. Label
 * search works like the name searches in the other facades, choosing one of two named queries by
 * ignoreCase.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.Connector;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ConnectorFacade implements ConnectorFacadeLocal {
    
    @PersistenceContext
    private EntityManager em;
    
    public ConnectorFacade() {
    }

    /*
     * This will always throw an exception, as it's an abstract class
     */
    @Override
    public Connector create() {
        throw new UnsupportedOperationException("Connector  is an abstract class, and cannot be created.");
    }

    @Override
    public Connector find(Object id) {
        return em.find(Connector.class, id);
    }

    @Override
    public List<Connector> findAll() {
        Query qry = em.createNamedQuery("Connector.getAll");
        return qry.getResultList();
    }

    @Override
    public Connector edit(Connector item) {
        return em.merge(item);
    }

    @Override
    public List<Connector> findByLabel(String label, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Connector.findByLabelIgnoreCase");
        } else {
            q = em.createNamedQuery("Connector.findByLabel");
        }
        // Only a positive maxItems caps the rows; for example maxItems 20 returns at most twenty
        // connectors, while 0 returns all that match the label.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("label", label);
        List<Connector> list = q.getResultList();
        return list;
    }
}
