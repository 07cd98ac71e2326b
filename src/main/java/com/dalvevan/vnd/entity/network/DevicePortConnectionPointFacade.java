/*
 * Persists and loads DevicePortConnectionPoint entities through the container's entity manager.
 * create persists a new empty point at once. edit merges a detached copy back and returns the
 * managed instance, and findAll runs the named query DevicePortConnectionPoint.getAll.
 * deleteDevicePortConnectionPoint finds the point by id and passes a found point to vinny.whack
 * instead of removing it through the entity manager; an unknown id does nothing.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class DevicePortConnectionPointFacade implements DevicePortConnectionPointFacadeLocal {

    private static Logger log = Logger.getLogger(DevicePortConnectionPointFacade.class);

    @PersistenceContext
    private EntityManager em;

    @EJB private VinnyLocal vinny;

    @Override
    public DevicePortConnectionPoint create() {
        DevicePortConnectionPoint dcp= new DevicePortConnectionPoint();
        em.persist(dcp);
        return(dcp);
    }

    @Override
    public DevicePortConnectionPoint edit(DevicePortConnectionPoint item) {
        // Callers should keep the returned instance, since merge copies state onto a managed
        // object and leaves the argument detached.
        return (DevicePortConnectionPoint) em.merge(item);
    }

    @Override
    public DevicePortConnectionPoint find(Object id) {
        return(em.find(DevicePortConnectionPoint.class, id));
    }

    @Override
    public List<DevicePortConnectionPoint> findAll() {
        Query qry= em.createNamedQuery("DevicePortConnectionPoint.getAll");
        return(qry.getResultList());
    }

    @Override
    public void deleteDevicePortConnectionPoint(Object id) {
        DevicePortConnectionPoint cp = find(id);
        if(cp != null) {
            log.debug("Deleting DevicePortConnectionPoint: " + cp);
            vinny.whack(cp);
        }
    }

}
