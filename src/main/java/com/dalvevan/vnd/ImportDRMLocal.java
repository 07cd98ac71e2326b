/*
 * Local EJB view that exposes the discovery import both as a GUI action and as a direct call.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.gui.api.GuiAction;

import javax.ejb.Local;

@Local
public interface ImportDRMLocal extends GuiAction {
	public void importNetworkInDiscoveryCloudNoLayout();
}
