/*
 * Stateless EJB offering create, merge and key lookup for EquipmentPath entities through one
 * EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.equipment.EquipmentPath;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class EquipmentPathFacade implements EquipmentPathFacadeLocal {

    @PersistenceContext
    @Inject
    private EntityManager em;

    @Override
    public EquipmentPath create() {
        EquipmentPath path = new EquipmentPath();
        // Persisted immediately and returned as a managed, empty instance.
        em.persist(path);
        return path;
    }

    @Override
    public EquipmentPath edit(EquipmentPath item) {
        return em.merge(item);
    }

    @Override
    public EquipmentPath find(Object id) {
        return em.find(EquipmentPath.class, id);
    }
}
