/*
 * Groups the devices and port connectors to be wired, with an optional map from each connector to
 * its DeviceConnectorPool. The map starts as null and is filled only through setPoolMap, so
 * readers must allow for null until that call has been made.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.vfd.DeviceConnectorPool;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortConnector;

import java.util.Collection;
import java.util.Map;

public class DeviceWiringPlan {

	private Collection<Device> devices;

	private Collection<PortConnector> connectors;

	/**
	 * Stays null from construction until setPoolMap is called.
	 */
	private Map<PortConnector, DeviceConnectorPool> poolMap;


	public DeviceWiringPlan(Collection<Device> devices, Collection<PortConnector> connectors) {
		this.devices = devices;
		this.connectors = connectors;
		this.poolMap = null;
	}

	public Collection<Device> getDevices() {
		return devices;
	}

	public void setDevices(Collection<Device> devices) {
		this.devices = devices;
	}

	public Collection<PortConnector> getConnectors() {
		return connectors;
	}

	public void setConnectors(Collection<PortConnector> connectors) {
		this.connectors = connectors;
	}

	public Map<PortConnector, DeviceConnectorPool> getPoolMap() {
		return poolMap;
	}

	public void setPoolMap(Map<PortConnector, DeviceConnectorPool> poolMap) {
		this.poolMap = poolMap;
	}

	@Override
	public String toString() {
		// The label printed here reads WiringPlan rather than the class name.
		return "WiringPlan [connectors=" + connectors + ", devices=" + devices
				+ ", poolMap=" + poolMap + "]";
	}




}
