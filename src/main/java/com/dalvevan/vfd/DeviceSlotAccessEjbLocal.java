/*
 * Declares the local EJB view for reading, setting and deleting the user-given name of a device
 * slot, keyed by detached device and slot description DTOs.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;

import javax.ejb.Local;

@Local
public interface DeviceSlotAccessEjbLocal {
	public void setUserDisplayName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription, String newSlotName);
	public void deleteUserDefinedSlotName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription);
	public String getUserDisplayName(DetachedDevice dDevice, DetachedSlotDescription dSlotDescription);	
}
