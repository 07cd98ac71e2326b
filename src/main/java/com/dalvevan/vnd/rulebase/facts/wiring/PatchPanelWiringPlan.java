/*
 * Groups the patch panels and junction connectors to be wired, with an optional map from each
 * junction connector to its PatchPanelConnectorPool. It mirrors DeviceWiringPlan, but for patch
 * panels and their junction connectors instead of devices and port connectors. The pool map is
 * null after construction and is filled only through setPoolMap.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.vfd.PatchPanelConnectorPool;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.Collection;
import java.util.Map;

public class PatchPanelWiringPlan {

	private Collection<PatchPanel> patchPanels;

	private Collection<JunctionConnector> connectors;

	/**
	 * Stays null until setPoolMap is called, so code reading it before then must allow for null.
	 */
	private Map<JunctionConnector, PatchPanelConnectorPool> poolMap;


	public PatchPanelWiringPlan(Collection<PatchPanel> patchPanels, Collection<JunctionConnector> connectors) {
		this.patchPanels = patchPanels;
		this.connectors = connectors;
		this.poolMap = null;
	}

	public Collection<PatchPanel> getPatchPanels() {
		return patchPanels;
	}

	public void setPatchPanels(Collection<PatchPanel> patchPanels) {
		this.patchPanels = patchPanels;
	}

	public Collection<JunctionConnector> getConnectors() {
		return connectors;
	}

	public void setConnectors(Collection<JunctionConnector> connectors) {
		this.connectors = connectors;
	}

	public Map<JunctionConnector, PatchPanelConnectorPool> getPoolMap() {
		return poolMap;
	}

	public void setPoolMap(Map<JunctionConnector, PatchPanelConnectorPool> poolMap) {
		this.poolMap = poolMap;
	}

	@Override
	public String toString() {
		// The label reads WiringPlan, which is the same as the device plan's label, so the printed
		// field names are what tell the two kinds apart.
		return "WiringPlan [connectors=" + connectors + ", patchPanels=" + patchPanels
				+ ", poolMap=" + poolMap + "]";
	}




}
