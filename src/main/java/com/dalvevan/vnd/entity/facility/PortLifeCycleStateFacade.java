/*
 * Stateless EJB that creates, merges and looks up PortLifeCycleState entities by key through the
 * container-managed EntityManager; it has no listing or search methods.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.PortLifeCycleState;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class PortLifeCycleStateFacade implements PortLifeCycleStateFacadeLocal {

    private static final Logger log = Logger.getLogger(PortLifeCycleStateFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public PortLifeCycleState create() {
        final PortLifeCycleState x = new PortLifeCycleState();
        this.em.persist(x);
        return x;
    }

    @Override
    public PortLifeCycleState edit(final PortLifeCycleState portLifeCycleState) {
        return this.em.merge(portLifeCycleState);
    }

    @Override
    public PortLifeCycleState find(final Object id) {
        // Returns null when no row has this key.
        return this.em.find(PortLifeCycleState.class, id);
    }
}
