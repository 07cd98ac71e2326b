package com.dalvevan.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * A simplified interface to the Cabler EJB, using keys instead of entities.
 *
 */
@Local
public interface CablerCommandsLocal {

	// Bulk cabling methods

	public List<ConnectorPair> autoCableWallPlates(Collection<Key> wallPlates, Collection<Key> junctions, Collection<Key> patchPanels) throws CablerException;

	/**
	 * Key-based counterpart of CablerLocal.autoCableManyToMany; sources, ports and targets line up
	 * with its clients, port connectors and servers.
	 */
	public List<ConnectorPair> autoCableManyToMany(Collection<Key> sources, Collection<Key> ports, Collection<Key> targets) throws CablerException;

	/**
	 * The ConnectorPair list returned by the autoCable methods can be passed here directly,
	 * together with a cable model key.
	 */
	public List<NamedKey> connectWithCables(List<ConnectorPair> connectorPairs, Key cableModelKey) throws CablerException;

	public NamedKey connectWithCable(ConnectorPair connectorPair, Key cableModelKey) throws CablerException;

	/**
	 * The first two keys belong to one end and the next two to the other.
	 */
	public NamedKey connectWithCable(Key boundConnector1Key, Key portDescription1Key, Key boundConnector2Key, Key portDescription2Key, String name, Key cableModelKey) throws CablerException;

	/** Fully-specified for up to 6 terminating entities (two devices on different patch-panels, two pps, patch-panel and device, etc.)
	 */
	public NamedKey connectWithCable(Key equipment1Key, Key connector1Key, Key portDescription1Key,
			Key equipment2Key,
			Key connector2Key, Key portDescription2Key,
			String name,
			Key cableModelKey) throws CablerException;

	/**
	 * Unlike the connect methods, this declares no CablerException.
	 */
	public Key tieCableToLink(Key cableKey, Key linkKey);

	/**
	 * Both routing methods take cable keys and declare no checked exception.
	 */
	public void autoRouteCables(List<Key> cableKeys);
	public void unRouteCables(List<Key> cableKeys);

	// CableRefinements

	public List<ConnectorPair> autoCableOneToOne(Key equipment1Key, Key equipment2Key, Collection<Refinement> refinements) throws CablerException;

	public CableModelRefinement makeCableModelRefinement(Key cableModelKey);

	public ConnectorRefinement makeConnectorRefinement(Key side1, Key side2);

	/**
	 * Target key comes before source key here and in makePortTypeRefinement.
	 */
	public ConnectorTypeRefinement makeConnectorTypeRefinement(Key targetKey, Key sourceKey);

	public PortTypeRefinement makePortTypeRefinement(Key targetKey, Key sourceKey);

	public FaceRefinement makeFaceRefinement(Key targetKey, Face sourceFace);

	public UseUnknownPortTypeRefinement makeUseUnknownPortTypeRefinement();

	// Fiber-strand Cabling methods

	/** 3 versions, with default, with portDescription, or a specified portDescription for either end */
	public int connectWithFiberStrand(ConnectorPair connectorPair, Key bundleCableKey) throws CablerException;
	public int connectWithFiberStrand(Key equipment1Key, Key connector1Key, Key portDescription1Key,
			Key equipment2Key, Key connector2Key, Key portDescription2Key,
			Key bundleCableKey) throws CablerException;
	/**
	 * Shortest fiber-strand form: no port description is given for either end.
	 */
	public int connectWithFiberStrand(Key equipment1Key, Key connector1Key, Key equipment2Key, Key connector2Key, Key bundleCableKey) throws CablerException;

	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connectorPairs, Key bundleCableKey) throws CablerException;

	/**
	 * Disconnects by equipment and bound connector keys for each end; no bundle key is needed.
	 */
	public void disconnectFiberStrand(Key terminatingEntity1Key, Key boundConnector1Key, Key terminatingEntity2Key, Key boundConnector2Key) throws CablerException;

	// Fiber Bundle Cable Management methods

	/**
	 * Gets the total capacity of the given fiber bundle.
	 */
	public int getFiberBundleCapacity(Key bundleCableKey);

	/**
	 * Get the attached cables and the bundle ends of the cables (for FiberBundleCable model) on this equipment
	 */
	public Map<NamedKey, NamedKey> getAttachedCables(Key equipmentKey);

	/**
	 * Find all the dangling FiberBundleCables and their ends on this plan.
	 * <p>
	 * Dangling FiberBundleCables are those that are on the Plan but not attached
	 * to any equipment.
	 * 
	 * @return A map of Ends keyed on the cables they belong to.
	 */
	public Map<NamedKey, NamedKey> getDanglingFiberBundles(Key planKey);

	/**
	 * Returns the FiberBundle cables available at this equipment,
	 * together with the number of free ports of each cable
	 * 
	 * @return A List of Pairs of cable, availablePorts
	 */
	public List<Pair<NamedKey, Integer>> getAvailableFiberBundles(Key equipmentKey);

	/**
	 * Returns the FiberBundle cables available between the given equipment,
	 * together with the number of free ports of each cable.
	 * 
	 * @return A List of Pairs of cable, availablePorts
	 */
	public List<Pair<NamedKey, Integer>> getAvailableFiberBundlesBetween(Key equipment1Key,
			Key equipment2Key);

	/**
	 * Manually attach a cable to given receptacle
	 * 
	 * @param end A = 0
	 * @param receptacleKey
	 */
	public void attachCableToEquipment(Key cableKey, int end, Key receptacleKey);

	/**
	 * Detaches a cable from the given equipment
	 */
	public void detachCableFromEquipment(Key cableKey, Key equipmentKey);

	/**
	 * Manually detach a cable from given receptacle
	 */
	public void detachCableFromEquipment(Key cableKey, int end, Key receptacleKey);

	/**
	 * Returns the end as an int, the same type as the end argument of attachCableToEquipment,
	 * where A = 0.
	 */
	public int findCableAttachmentEnd(Key cableKey, Key equipmentKey);

	/**
	 * Throws CablerException, unlike the other fiber bundle management methods here.
	 */
	public NamedKey createFiberBundle(String name, Key cableModelKey) throws CablerException;

	/** Connect 2 fiber-bundles to each other with a strand */
	public int connectWithFiberStrand(ConnectorPair connectorPair, Key bundleCable1Key, Key bundleCable2Key) throws CablerException;

	/**
	 * Two-bundle forms always take the first bundle key before the second, as the last parameters.
	 */
	public int connectWithFiberStrand(Key equipment1Key, Key connector1Key,
			Key equipment2Key, Key connector2Key, Key bundleCable1Key,
			Key bundleCable2Key) throws CablerException;

	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connectorPairs, Key bundleCable1Key, Key bundleCable2Key) throws CablerException;

	/** Port-description version of connecting 2 fiber-bundles with a strand */
	public int connectWithFiberStrand(Key equipment1Key, Key connector1Key, Key portDescription1Key,
			Key equipment2Key, Key connector2Key, Key portDescription2Key,
			Key bundleCable1Key, Key bundleCable2Key) throws CablerException;
}
