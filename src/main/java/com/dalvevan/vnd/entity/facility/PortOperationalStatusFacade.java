/*
 * Stateless EJB that creates, merges and looks up PortOperationalStatus entities by key; each
 * method is one EntityManager call inside the container's transaction.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.PortOperationalStatus;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class PortOperationalStatusFacade implements PortOperationalStatusFacadeLocal {

    private static final Logger log = Logger.getLogger(PortOperationalStatusFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public PortOperationalStatus create() {
        final PortOperationalStatus x = new PortOperationalStatus();
        this.em.persist(x);
        return x;
    }

    @Override
    public PortOperationalStatus edit(final PortOperationalStatus portOperationalStatus) {
        // merge returns the managed copy; callers must keep using the returned object, since later
        // changes to the passed one are not tracked.
        return this.em.merge(portOperationalStatus);
    }

    @Override
    public PortOperationalStatus find(final Object id) {
        return this.em.find(PortOperationalStatus.class, id);
    }
}
