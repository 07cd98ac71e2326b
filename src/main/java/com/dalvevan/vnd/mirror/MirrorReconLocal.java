package com.dalvevan.vnd.mirror;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceNodeData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;
import com.dalvevan.api.vnd.mirror.MirrorDeviceStackData;
import com.dalvevan.api.vnd.mirror.MirrorInterfaceData;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.util.List;

import javax.ejb.Local;

/**
 * <p>This service is used to access MirrorDevices that have been discovered by Mirror Discovery.</p>
 * 
 * <p>A MirrorDevice represents a NE that has been discovered by Mirror Discovery.  Optionally,
 * a MirrorDevice can be correlated with an existing Node in VND's network data.</p>
 */
@Local
public interface MirrorReconLocal {

	/**
	 * <p>Find all MirrorDevices that match the specified query.</p>
	 * @param query The query to run against the MirrorDevice collection.
	 * @return The list of MirrorDevices that match the query.
	 */
	List<MirrorDevice> findDevices(MirrorDeviceQuery query);

	/**
	 * <p>Get a MirrorDevice for a natural key.</p>
	 * @param naturalKey The natural key for a MirrorDevice.
	 * @return The MirrorDevice with the specified natural key.
	 */
	MirrorDevice getMirrorDeviceForNaturalKey(String naturalKey);
	
	/**
	 * <p>Correlate a Node with a MirrorDevice.</p>
	 * @param nodeKey The key of the Node to correlate with the MirrorDevice.
	 * @param naturalKey The natural key of the MirrorDevice to correlate with a Node.
	 */
	void correlateNode(Key nodeKey, String naturalKey) throws CorrelationConflictException;
	
	/**
	 * <p>Correlate a Device with a MirrorDevice.</p>
	 * @param deviceKey The key of the Device to correlate with the MirrorDevice
	 * @param naturalKey The natural key of the MirrorDevice to correlate with a Device.
	 * @param replaceModel Whether to replace the model assigned to the Device with one discovered during mirror discovery.
	 */
	void correlateDevice(Key deviceKey, String naturalKey, boolean replaceModel) throws CorrelationConflictException;
	
	/**
	 * <p>Uncorrelate a MirrorDevice from an entity it is correlated with.</p>
	 * @param naturalKey The MirrorDevice to uncorrelate.
	 */
	void uncorrelate(String naturalKey);

	/**
	 * Overload that selects the correlation by entity key instead of the MirrorDevice natural key.
	 */
	void uncorrelate(Key entityKey);
	
	/**
	 * <p>Correlate a Card with a MirrorDevice.</p>
	 */
	void correlateCard(Key cardKey, String naturalKey) throws CorrelationConflictException;
	
	/**
	 * Takes the Node and Device entities themselves rather than keys, and may fail with a
	 * correlation conflict.
	 */
	void completeCorrelationForTie(Node node, Device device) throws CorrelationConflictException;

	/**
	 * These data getters take the MirrorDevice key as a String, not as a Key.
	 */
	MirrorDeviceNodeData getMirrorDeviceNodeData(String mirrorDeviceKey);
	
	MirrorDeviceChassisData getMirrorDeviceChassisData(String mirrorDeviceKey);

	MirrorDeviceStackData getMirrorDeviceStackData(String mirrorDeviceKey);
	
	/**
	 * Each create method declares CorrelationConflictException, which callers must catch or
	 * propagate.
	 */
	Key createCardFromMirrorData(MirrorCardData data, Key libraryKey, Key parentKey, Key slotKey) throws CorrelationConflictException;

	Key createChassisFromMirrorData(MirrorDeviceChassisData data, Key viewKey, Key libraryKey, double x, double y, double z) throws CorrelationConflictException;

	Key createNodeFromMirrorData(MirrorDeviceNodeData nodeData, Key siteKey, Key geocontainerKey, String nodeType, double x, double y) throws CorrelationConflictException;

	/**
	 * Overloads look up the diff either by MirrorDevice natural key or by Node key.
	 */
	String getMirrorDiff(String naturalKey);
	
	String getMirrorDiff(Key nodeKey);

	Key createStackFromMirrorData(MirrorDeviceStackData stackData, Key nodeKey, double x, double y, double rot) throws CorrelationConflictException;
	
	/**
	 * Returns a list of CreateResult, each with a success flag, message and optional subject, in
	 * addition to the checked exception.
	 */
	List<CreateResult> addChassisToStackFromMirrorData(Key stackKey, List<MirrorDeviceChassisData> chassisData) throws CorrelationConflictException;


	String mergeMirrorData(Key nodeKey) throws CorrelationConflictException;

	/**
	 * Unlike the create methods above, works on entities instead of keys and declares no checked
	 * exception.
	 */
	NetworkInterface createInterface(MirrorInterfaceData interfaceData, Node parentNode, NetworkInterface parentInterface);

	/**
	 * Reports its outcome through the CreateResult and declares no CorrelationConflictException.
	 */
	CreateResult createCardOnParent(MirrorCardData cardData, DeviceModel deviceModel, Key parentKey);

	
}
