package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.Cloud;

import java.util.List;

/**
 * Provides simulations for DRM data for clouds
 */
public interface DrmSimulationProvider {

	/**
	 * Returns the names of simulations supported, will be displayed in the GUI
	 * @return		List of the simulation names
	 */
	List<String> getSimulationNames();
	/**
	 * Creates a set of Nodes (gateways), VMs, instances, etc. for a cloud.
	 * 
	 * @param name			The name of the simulation to run
	 * @param cloud			The cloud to create or update the network in
	 * @return				<code>true</code> if successful, false otherwise
	 */
	boolean simulateDiscovery(String name, Cloud cloud) throws Exception;
	
}
