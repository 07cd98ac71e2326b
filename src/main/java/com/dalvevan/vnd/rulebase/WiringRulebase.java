package com.dalvevan.vnd.rulebase;

import com.dalvevan.vfd.ConnectorPair;
import com.dalvevan.vfd.DeviceConnectorPool;
import com.dalvevan.vfd.PatchPanelConnectorPool;
import com.dalvevan.vfd.Refinement;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds wiring candidates. It builds pools of connectors not yet wired, keyed by junction or port
 * connector, from usable patch panels or in-service devices. It also pairs directly connected port
 * connectors on one piece of equipment with compatible ports on another.
 */
public interface WiringRulebase {

  /** For each JunctionConnector, return a PatchPanelConnectorPool containing
   * all connectors available on all of the patchPanels which are usable, and
   * which are not already wired to any port connector.
   * 
   * return a map of JunctionConnector -> PatchPanelConnectorPool
   */
  Map<JunctionConnector, PatchPanelConnectorPool>
    getPatchPanelConnectorPools(Collection<JunctionConnector> junctionConnectors,
      Collection<PatchPanel> patchPanels);

  /** For each PortConnector, return a DeviceConnectorPool containing
   * all connectors available on all of the devices which are in service, and
   * which are not already wired to any junction connector.
   * 
   * return a map of PortConnector -> DeviceConnectorPool
   */
  Map<PortConnector, DeviceConnectorPool>
    getDeviceConnectorPools(Collection<PortConnector> portConnectors,
      Collection<Device> devices);
  
  /** For each directly connected PortConnector on the E1 equipment, find
   * compatible ports on the E2 equipment.
   * 
   * @return a list of pair candidates for E1 to E2.
   */
  List<ConnectorPair> autoCableOneToOne(Equipment e1, Equipment e2, Collection<Refinement> refinements);
  
}
