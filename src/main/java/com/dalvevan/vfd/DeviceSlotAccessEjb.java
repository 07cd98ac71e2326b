/*
 * Stores, reads and removes the user display name that a device gives to one of its slots. Each
 * method turns the detached DTOs into entities by looking up their ids through the facades, then
 * works on the device's slot row for that description. The bean is stateless, so nothing carries
 * over between calls apart from what the facades persist.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DeviceSlot;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceSlotFacadeLocal;
import com.dalvevan.vnd.entity.facility.SlotDescriptionFacadeLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class DeviceSlotAccessEjb implements DeviceSlotAccessEjbLocal {
	private static final Logger log = Logger.getLogger(DeviceSlotAccessEjb.class);
	
	@EJB
	private DeviceFacadeLocal deviceFacade;
	@EJB
	private SlotDescriptionFacadeLocal slotDescriptionFacade;
	@EJB
	private DeviceSlotFacadeLocal deviceSlotFacade;
	@EJB
	private VinnyLocal vinny;

	
	public void setUserDisplayName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription, String newSlotName){
		Device device = deviceFacade.find(dDevice.getId());
		SlotDescription slotDescription = slotDescriptionFacade.find(dSlotDescription.getId());
		
		String existingSlotName = device.getSlotUserDisplayName(slotDescription);
		// A row is created only when the device has no slot row for this description
		// yet; otherwise the existing row is renamed, whatever its current name.
		if(device.getDeviceSlot(slotDescription)==null){
			DeviceSlot deviceSlot = deviceSlotFacade.create().with(device, slotDescription, newSlotName);
			// Adding the new row to the device lets later getDeviceSlot calls on this same device
			// find it instead of creating a second row.
			device.addToDeviceSlots(deviceSlot);
		}
		else{
			DeviceSlot deviceSlot = device.getDeviceSlot(slotDescription);
			deviceSlot.setUserDisplayName(newSlotName);
			deviceSlotFacade.edit(deviceSlot);
		}
	}
	@Override
	public void deleteUserDefinedSlotName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription){
		Device device = deviceFacade.find(dDevice.getId());
		SlotDescription slotDescription = slotDescriptionFacade.find(dSlotDescription.getId());
		DeviceSlot deviceSlot = device.getDeviceSlot(slotDescription);
		if(deviceSlot!=null){
			// Detaching the row from the device before deleting it keeps the device from still
			// listing a row that is gone; a device with no row for the description is left
			// unchanged.
			device.removeFromDeviceSlots(deviceSlot);
			deviceSlotFacade.delete(deviceSlot);
		}
	}
	/**
	 * Read-only; the result is whatever the device reports for the description.
	 */
	public String getUserDisplayName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription){
		Device device = deviceFacade.find(dDevice.getId());
		SlotDescription slotDescription = slotDescriptionFacade.find(dSlotDescription.getId());		
		return device.getSlotUserDisplayName(slotDescription);		
	}	
}
