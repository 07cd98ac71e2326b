/*
 * Stateless EJB that creates, looks up by key, lists and merges PortConnectorAsg entities through
 * the container-managed EntityManager. Each method is a single EntityManager call, so transaction
 * and flush timing are left to the container.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.PortConnectorAsg;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PortConnectorAsgFacade implements PortConnectorAsgFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public PortConnectorAsg create() {
        PortConnectorAsg asg = new PortConnectorAsg();
        // The new entity is managed from here on, so fields the caller sets in the same
        // transaction are written on commit.
        this.em.persist(asg);
        return asg;
    }

    @Override
    public PortConnectorAsg find(final Object id) {
        return (PortConnectorAsg) this.em.find(PortConnectorAsg.class, id);
    }

    @Override
    public List<PortConnectorAsg> findAll() {
        final Query qry = this.em.createNamedQuery("PortConnectorAsg.getAll");
        return qry.getResultList();
    }

    @Override
    public PortConnectorAsg edit(final PortConnectorAsg item) {
        return this.em.merge(item);
    }
}
