/*
 * Stateless EJB giving create, merge, key lookup and removal of DeviceSlot entities through the
 * injected EntityManager; it runs no queries.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.DeviceSlot;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class DeviceSlotFacade implements DeviceSlotFacadeLocal {

    private static final Logger log = Logger.getLogger(DeviceSlotFacade.class);
    @PersistenceContext
    private EntityManager em;

    @Override
    public DeviceSlot create() {
        DeviceSlot deviceSlot = new DeviceSlot();
        // Persisted immediately, so the returned slot is managed and later field changes in the
        // same persistence context are written without calling edit.
        em.persist(deviceSlot);
        return deviceSlot;
    }

    @Override
    public DeviceSlot edit(DeviceSlot deviceSlot) {
       return em.merge(deviceSlot);
    }

    @Override
    public DeviceSlot find(Object id) {
        return em.find(DeviceSlot.class, id);
    }

    @Override
    public void delete(DeviceSlot deviceSlot) {
        // remove needs a managed instance, so a detached slot should go through edit or find
        // first.
        em.remove(deviceSlot);
    }
}
