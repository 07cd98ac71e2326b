/*
 * Local EJB interface for PortCI persistence, adding create, edit, find, findAll and a
 * Device-based lookup to KeyedFacade.
 */
package com.dalvevan.project.entity;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PortCIFacadeLocal extends KeyedFacade {
    public PortCI create();
    public PortCI edit(PortCI changeImpact);
    public PortCI find(Object id);
    public List<PortCI> findByDevice(Device device);
    public List<PortCI> findAll();
}
