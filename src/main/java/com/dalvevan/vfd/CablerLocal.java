package com.dalvevan.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * <p>
 * Cabler is responsible for automatically wiring plans
 */
@Local
public interface CablerLocal {


	/**
	 * Entity-based counterpart of CablerCommandsLocal. The autoCable methods return ConnectorPairs
	 * that connectWithCables accepts, so finding pairs and creating cables are separate steps.
	 */
	public List<ConnectorPair> autoCableWallPlates(Collection<Wallplate> wallplates, Collection<JunctionConnector> jconns, Collection<PatchPanel> ppans) throws CablerException;

	/**
	 * Clients and servers must be Devices; ports are PortConnectors.
	 */
	public List<ConnectorPair> autoCableManyToMany(Collection<Device> clients, Collection<PortConnector> ports, Collection<Device> servers) throws CablerException;

	/**
	 * Connects each of the given connector pairs with a cable of the given model
	 */
	public List<Cable> connectWithCables(List<ConnectorPair> connectorPairs, CableModel cableModel) throws CablerException;

	/**
	 * Single-pair form of connectWithCables.
	 */
	public Cable connectWithCable(ConnectorPair connectorPair, CableModel cableModel) throws CablerException;

	/**
	 * a1 and z1 name the two ends of the cable.
	 */
	public Cable connectWithCable(BoundConnector a1Connector, BoundConnector z1Connector, String name,
			CableModel cableModel) throws CablerException;

	/** Fully-specified for up to 6 terminating entities (two devices on different patch-panels, two pps, patch-panel and device, etc.)
	 */
	public Cable connectWithCable(Equipment equipment1, Connector connector1, PortDescription portDescription1,
			Equipment equipment2, Connector connector2, PortDescription portDescription2,
			String name,
			CableModel cableModel) throws CablerException;


	// Auto-cabler methods

	public List<ConnectorPair> autoCableOneToOne(Equipment fromEquipment, Equipment toEquipment, Collection<Refinement> refinements) throws CablerException;


	// Fiber Bundle Cabling methods

	/** 3 versions, with default, with portDescription, or a specified portDescription for either end */
	public int connectWithFiberStrand(ConnectorPair connectorPair, Cable bundleCable) throws CablerException;
	/**
	 * Each end is given by equipment, connector and port description, with the a1 end first.
	 */
	public int connectWithFiberStrand(Equipment a1Equipment, Connector a1BoundConnector, PortDescription a1Port,
			Equipment z1Equipment, Connector z1BoundConnector, PortDescription z1Port,
			Cable bundleCable) throws CablerException;

	/**
	 * Takes one bundle cable for every pair in the list.
	 */
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connectorPairs, Cable bundleCable) throws CablerException;

	/**
	 * Ends are identified by equipment and connector only; no bundle cable is passed.
	 */
	public void disconnectFiberStrand(Equipment a1Equipment, Connector a1BoundConnector, Equipment z1Equipment, Connector z1BoundConnector) throws CablerException;


	// Fiber Bundle Cable Management methods

	/**
	 * Get the attached cables and the bundle ends of the cables (for FiberBundleCable model) on this equipment
	 */
	public Map<Cable, Equipment> getAttachedCables(Equipment equipment);

	/**
	 * Find all the dangling FiberBundleCables and their ends on this plan.
	 * <p>
	 * Dangling FiberBundleCables are those that are on the Plan but not attached
	 * to any equipment.
	 * 
	 * @return A map of Ends keyed on the cables they belong to.
	 */
	public Map<Cable, Equipment> getDanglingFiberBundles(Plan plan);

	/**
	 * Returns the FiberBundle cables available at this equipment,
	 * together with the number of free ports of each cable
	 * 
	 * @return A List of Pairs of cable, availablePorts
	 */
	public List<Pair<Cable, Integer>> getAvailableFiberBundles(Equipment equipment);

	/**
	 * Returns the FiberBundle cables available between the given equipment,
	 * together with the number of free ports of each cable.
	 * 
	 * @return A List of Pairs of cable, availablePorts
	 */
	public List<Pair<Cable, Integer>> getAvailableFiberBundlesBetween(Equipment equipment1, Equipment equipment2);

	/**
	 * Attach a cable to given receptacle
	 */
	public CableAttachment attachCableToEquipment(Cable cable, int end, Equipment equipment);

	/**
	 * Detach a cable from given receptacle
	 */
	public void detachCableFromEquipment(Cable cable, int end, Equipment equipment);

	/**
	 * Returns the attachment entity, while CablerCommandsLocal.findCableAttachmentEnd reports only
	 * an int end.
	 */
	public CableAttachment findCableAttachment(Cable cable, Equipment equipment);


	/**
	 * Requires a FiberBundleCableModel, narrower than the CableModel taken by connectWithCable.
	 */
	public Cable createFiberBundle(String cableName, FiberBundleCableModel fiberBundleCableModel) throws CablerException;

	/** Connect 2 fiber-bundles to each other with a strand, with a specified portDescription for either end */
	public int connectWithFiberStrand(Equipment a1Equipment, Connector a1BoundConnector, PortDescription a1PortDescription,
			Equipment z1Equipment, Connector z1BoundConnector, PortDescription z1PortDescription, Cable bundleCable1, Cable bundleCable2) throws CablerException;

	/** Connect 2 fiber-bundles to each other with a strand */
	public int connectWithFiberStrand(ConnectorPair connectorPair, Cable bundleCable1, Cable bundleCable2) throws CablerException;
	/**
	 * List form of connecting two bundles; bundleCable1 and bundleCable2 apply to every pair.
	 */
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connectorPairs, Cable bundleCable1, Cable bundleCable2) throws CablerException;

}
