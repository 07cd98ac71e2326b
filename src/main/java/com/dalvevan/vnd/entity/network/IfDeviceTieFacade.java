/*
 * Persists and looks up IfDeviceTie entities through the container's entity manager. Besides
 * create, edit, find and findAll, it offers three finders. They bind a network interface, a device
 * and port description, or all three into named queries. Each returns the first row, or null when
 * any argument is null or nothing matches.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class IfDeviceTieFacade implements IfDeviceTieFacadeLocal {

    private static final Logger log = Logger.getLogger(IfDeviceTieFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public IfDeviceTie create() {
        IfDeviceTie x = new IfDeviceTie();
        em.persist(x);
        return(x);
    }

    @Override
    public IfDeviceTie edit(IfDeviceTie ifDeviceTie) {
        return (IfDeviceTie) em.merge(ifDeviceTie);
    }

    @Override
    public IfDeviceTie find(Object id) {
        return(em.find(IfDeviceTie.class, id));
    }

    @Override
    public List<IfDeviceTie> findAll() {
        Query qry = em.createNamedQuery("IfDeviceTie.getAll");
        return (qry.getResultList());
    }

    @Override
    public IfDeviceTie findByIf(NetworkInterface networkInterface) {
        IfDeviceTie tie= null;
        if (networkInterface == null) {
            return(tie);
        }
        Query qry = em.createNamedQuery("IfDeviceTie.findByIf");
        qry.setParameter("networkInterface", networkInterface);
        List<IfDeviceTie> ties = qry.getResultList();
        if(ties != null && ties.size() > 0) {
            tie = ties.get(0);
        }
        return(tie);
    }

    @Override
    public IfDeviceTie findByDevicePort(Device device, PortDescription port) {
        IfDeviceTie tie= null;
        if ((device == null) || (port == null)) {
            return(tie);
        }
        Query qry = em.createNamedQuery("IfDeviceTie.findByDevicePort");
        qry.setParameter("device", device);
        qry.setParameter("portDescription", port);
        List<IfDeviceTie> ties = qry.getResultList();
        if(ties != null && ties.size() > 0) {
            tie = ties.get(0);
        }
        return(tie);
    }

    @Override
    public IfDeviceTie findByInterfaceDevicePort(NetworkInterface networkInterface, Device device,
                                                 PortDescription port) {
        IfDeviceTie tie= null;
        if ((networkInterface == null) || (device == null) || (port == null)) {
            return(tie);
        }
        Query qry = em.createNamedQuery("IfDeviceTie.findByInterfaceDevicePort");
        qry.setParameter("networkInterface", networkInterface);
        qry.setParameter("device", device);
        qry.setParameter("portDescription", port);
        List<IfDeviceTie> ties = qry.getResultList();
        if(ties != null && ties.size() > 0) {
            tie = ties.get(0);
        }
        return(tie);
    }

}
