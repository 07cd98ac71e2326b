/*
 * Stateless EJB with create, edit and find for PortClassification. Each method hands off to the
 * injected EntityManager's persist, merge or find in turn.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.PortClassification;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/** Mechanisms for working with PortClassification. */
@Stateless
public class PortClassificationFacade implements PortClassificationFacadeLocal {

    private static final Logger log = Logger.getLogger(PortClassificationFacade.class);

    @PersistenceContext
    private EntityManager em;

    public PortClassificationFacade() {
    }

    @Override
    public PortClassification create() {
    	PortClassification x = new PortClassification();
        // persist makes the new instance managed, so later changes to it in the same transaction
        // are written without calling edit.
        em.persist(x);
        return x;
    }

    @Override
	public PortClassification edit(PortClassification portClassification) {
		// merge copies the argument's state onto a managed instance and returns that instance; the
		// argument itself is not attached.
		return em.merge(portClassification);
	}

    /**
     * Locate instance by primary key.
     *
     */
    @Override
    public PortClassification find(Object id)
    {
        return em.find(PortClassification.class, id);
    }

}
