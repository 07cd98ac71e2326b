/*
 * Stateless EJB that manages junction operational status records through JPA: create persists a
 * new record, edit merges changes, find reads by id and delete removes a record.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.JunctionOperationalStatus;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class JunctionOperationalStatusFacade implements JunctionOperationalStatusFacadeLocal {

    private static final Logger log = Logger.getLogger(JunctionOperationalStatusFacade.class);

    @PersistenceContext
    private EntityManager em;

    public JunctionOperationalStatus create() {
        JunctionOperationalStatus x = new JunctionOperationalStatus();
        em.persist(x);
        return x;
    }

    public JunctionOperationalStatus edit(JunctionOperationalStatus junctionOperationalStatus) {
        return em.merge(junctionOperationalStatus);
    }

    public JunctionOperationalStatus find(Object id) {
        return em.find(JunctionOperationalStatus.class, id);
    }

    public void delete(JunctionOperationalStatus junctionOperationalStatus) {
        // remove only accepts a managed instance, so a detached object must first be obtained
        // through find or edit.
        em.remove(junctionOperationalStatus);
    }
}
