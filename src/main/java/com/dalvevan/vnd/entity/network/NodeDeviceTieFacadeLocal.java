/*
 * Local EJB contract for NodeDeviceTie persistence and lookups by node, by device or by both; each
 * lookup returns a single tie or null.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NodeDeviceTieFacadeLocal extends KeyedFacade {

    NodeDeviceTie create();
    NodeDeviceTie edit(NodeDeviceTie nodeDeviceTie);
    NodeDeviceTie find(Object id);
    List<NodeDeviceTie> findAll();

    NodeDeviceTie findByNode(Node node);
    NodeDeviceTie findByDevice(Device device);
    NodeDeviceTie findByNodeDevice(Node node, Device device);
}
