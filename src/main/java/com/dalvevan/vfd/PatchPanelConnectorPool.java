/*
 * Supplies bound connectors one at a time from a collection of patch panels.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.Set;

public interface PatchPanelConnectorPool {

    public BoundConnector nextConnector(); 
    
    public Set<PatchPanel> getPatchPanels();
}
