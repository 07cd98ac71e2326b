/*
 * Local EJB contract for DeviceFacade, combining entity access with reporting calls. The format
 * methods return HTML fragments, or an empty string when there is nothing to show. slotUtilization
 * and portUtilization return ratios, not percentages, and getPorts and getSlots return null for a
 * device without a model.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface DeviceFacadeLocal extends EntityFacade
{
    Device create();

    Device edit(Device item);

    Device find(Object id);

    List<Device> findAll();

    List<Device> findByName(String name, int maxItems, boolean ignoreCase);

    String formatSlotUtilizationSummaryProperty(String unusedVal, Device device);
    String formatPortUtilizationSummaryProperty(String unusedVal, Device device);
    String formatNodeListProperty(String data, Device device);

    double slotUtilization(Device device);
   
    double portUtilization(Device device);
    
    Set<PortDescription> getPorts(Device device);
    
    Set<SlotDescription> getSlots(Device device);
    /**
     * Counts declared ports recursively through nested devices.
     */
    int getAllPortCount(Device device);
    
    boolean isConnected(Device d, Connector c);
    
    Equipment getConnectedEquipment(Device d, Connector c);

}
