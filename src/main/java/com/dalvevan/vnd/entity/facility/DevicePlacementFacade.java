/*
 * Stateless EJB that reads and writes DevicePlacement entities through the container-injected
 * EntityManager, using named queries to list all placements and to look one up by device and slot.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class DevicePlacementFacade implements DevicePlacementFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public DevicePlacement create() {
        // The new placement is persisted at once with no fields set, so callers fill in the
        // returned managed instance or pass it to edit.
        DevicePlacement placement = new DevicePlacement();
        em.persist(placement);
        return placement;
    }

    @Override
    public DevicePlacement find(Object id) {
        return em.find(DevicePlacement.class, id);
    }

    @Override
    public List<DevicePlacement> findAll() {
        Query qry = em.createNamedQuery("DevicePlacement.getAll");
        return (List<DevicePlacement>) qry.getResultList();
    }

    @Override
    public DevicePlacement edit(DevicePlacement item) {
        // merge returns the managed copy, so callers should keep using the returned object rather
        // than the argument they passed in.
        return em.merge(item);
    }

    @Override
    public DevicePlacement findByDeviceAndSlot(Device device, SlotDescription slot) {
        Query qry = em.createNamedQuery("DevicePlacement.findByDeviceAndSlot");
        qry.setParameter("device", device);
        qry.setParameter("slot", slot);
        List list = (List) qry.getResultList();
        // When several rows match, only the first is returned. When none match, the result is null
        // rather than the exception getSingleResult would throw.
        return (list.isEmpty()) ? null : (DevicePlacement) list.get(0);
    }
}
