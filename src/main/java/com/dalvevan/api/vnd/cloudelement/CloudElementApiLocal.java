/*
 * Declares the in-process EJB contract for querying and changing the logical network model, with
 * every element passed as a detached DTO. Reads go through the three find overloads,
 * getCloudElement by key, and listing methods that return sets of entity classes or of
 * relationship and field names for a class. Writes create, update, associate, dissociate and
 * delete elements, and most of them declare VndPersistenceException. As an EJB local view,
 * arguments and results pass by reference, so caller and bean share the same objects.
 * CloudElementApiRemote declares the same methods for remote callers.
 */
package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudMember;
import com.dalvevan.api.vnd.dto.cloud.DetachedTemplate;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedCapability;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedChannelBreakdown;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRoutingConfiguration;
import com.dalvevan.api.vnd.exception.MissingAssociationException;
import com.dalvevan.api.vnd.exception.MultipleAssociationException;
import com.dalvevan.api.vnd.exception.RealmKeyException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the logical network API: creating, reading, updating and deleting clouds, nodes,
 * sites, interfaces, protocols, channels and their associations.
 */
@Local
public interface CloudElementApiLocal {

    /**
     * The overload is picked from the argument's compile-time type, so find(null) does not compile
     * until the null is cast to Class or Query.
     */
    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(Query query);

    FindResult find(DetachedEntity parent, Query query);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listEntitiesSupportedForApplyCriteria();

    /**
     * This is the only method here that declares RealmKeyException, and every other read method
     * declares no checked exception.
     */
    DetachedCloudElement getCloudElement(Key key) throws RealmKeyException;

    /**
     * The five update overloads below are chosen by the argument's declared type, not its runtime
     * class, and a null argument needs a cast to pick one.
     */
    void updateCloudElement(DetachedCloudElement cloudElement) throws VndPersistenceException;

    void update(DetachedNode node) throws VndPersistenceException;

    void update(DetachedLink link) throws VndPersistenceException;

    void update(DetachedNetworkInterface nif) throws VndPersistenceException;

    void update(DetachedCloud cloud) throws VndPersistenceException;

    void update(DetachedSite site) throws VndPersistenceException;

    void deleteCloudElement(DetachedCloudElement cloudElement) throws VndPersistenceException;

    /**
     * Takes only a name and declares no checked exception, while deleteCapability by name declares
     * VndPersistenceException.
     */
    void createCapability(String capabilityName);

    void deleteCapability(String capabilityName) throws VndPersistenceException;

    /**
     * A null second argument makes the call ambiguous between the DetachedNode and String
     * overloads, so it needs a cast. The same holds for createCloud and createSite below.
     */
    DetachedNode createNodeInCloud(DetachedCloud c, DetachedNode ddNode) throws VndPersistenceException;

    DetachedNode createNodeInCloud(DetachedCloud c, String name) throws VndPersistenceException;

    DetachedNode createNode(DetachedNode nodeBag) throws VndPersistenceException;

    DetachedCloud createCloud(DetachedCloud cloudBag) throws VndPersistenceException;

    DetachedCloud createCloud(String name) throws VndPersistenceException;

    DetachedSite createSite(DetachedSite detachedSite) throws VndPersistenceException;

    DetachedSite createSite(String name) throws VndPersistenceException;

    /**
     * The nodes are varargs, so a call with no nodes compiles and passes an empty array.
     * removeNodesFromSite below takes its nodes the same way.
     */
    void addNodesToSite(DetachedSite detSite, DetachedNode... nodeArgs) throws VndPersistenceException;

    void removeNodesFromSite(DetachedSite detSite, DetachedNode... nodeArgs) throws VndPersistenceException;

    Set<DetachedTemplate> getTemplates();

    void addCloudMemberToCloud(DetachedCloudMember member, DetachedCloud cloud) throws VndPersistenceException;

    void applyTemplateToNode(DetachedTemplate detTemplate, DetachedNode detNode) throws VndPersistenceException;

    String getServiceViewAsSvg(long serviceId);

    /**
     * The attribute is named by a plain string and the result is typed Object, so the caller must
     * know what type to cast to.
     */
    Object getProperty(DetachedEntity detObject, String value);

    Set<MixinData> getAllMixinData(DetachedEntity detObject);

    MixinData getMixinData(DetachedEntity detObject, String mixinName);

    void saveAllMixinData(DetachedEntity detObject, Set<MixinData> data);

    void saveMixinData(DetachedEntity detObject, MixinData data);

    /**
     * Because of the String and DetachedCapability varargs overloads, addCapabilities(element)
     * with no names is ambiguous. At least one value or a typed empty array is needed, and
     * removeCapabilities below behaves the same.
     */
    void addCapabilities(DetachedCloudElement cloudElement, String... capabilityNames) throws VndPersistenceException;

    void addCapabilities(DetachedCloudElement cloudElement, DetachedCapability... dCaps) throws VndPersistenceException;

    DetachedProtocol createProtocol(String name, boolean cableable);

    void deleteProtocol(String name);

    /**
     * Unlike createProtocol, this takes a boxed Long bandwidth, so the signature admits null.
     */
    DetachedProtocol createMultiPointProtocol(String name, boolean cableAble, Long defaultBandwidth);

    void protocolCarriesProtocol(DetachedProtocol carrier, DetachedProtocol carried);

    void removeCapabilities(DetachedCloudElement cloudElement, String... capabilityNames) throws VndPersistenceException;

    void removeCapabilities(DetachedCloudElement cloudElement, DetachedCapability... capabilities) throws VndPersistenceException;

    /**
     * Declares MultipleAssociationException next to the allowMultipleTies flag.
     * associateInterfaceToPort below pairs the same exception with one flag for the interface side
     * and one for the port side.
     */
    void associateNodeToDevice(DetachedNode detNode, DetachedDevice detDevice, boolean allowMultipleTies) throws VndPersistenceException, MultipleAssociationException;

    /**
     * This is the only method declaring MissingAssociationException, and it takes the interface
     * speed as a long.
     */
    DetachedNetworkInterface createInterfaceForPort(DetachedDevicePort detDevicePort, long ifSpeedHz, boolean allowMultipleIFsPerPort) throws VndPersistenceException, MultipleAssociationException, MissingAssociationException;

    /**
     * A null parent is ambiguous between the DetachedNode and DetachedNetworkInterface overloads
     * and needs a cast.
     */
    DetachedNetworkInterface createNetworkInterface(DetachedNode parentNode, DetachedNetworkInterface nifBag) throws VndPersistenceException;

    DetachedNetworkInterface createNetworkInterface(DetachedNetworkInterface parentNifDevice, DetachedNetworkInterface nifBag) throws VndPersistenceException;

    void addIpv4AddressToInterface(DetachedNetworkInterface nifDevice, String address);

    void removeIpv4AddressFromInterface(DetachedNetworkInterface nifDevice, String address) throws VndPersistenceException;

    /**
     * Removes by address object rather than by string, and a null second argument is ambiguous
     * between the two overloads.
     */
    void removeIpv4AddressFromInterface(DetachedNetworkInterface nifDevice, DetachedAddress dAddress) throws VndPersistenceException;

    void setIpv4AddressOnNode(DetachedNode dnode, String address);

    void dissociateNodeFromDevice(DetachedNode detNode, DetachedDevice detDevice) throws VndPersistenceException;

    void associateInterfaceToPort(DetachedNetworkInterface detNetIf, DetachedDevicePort detPort, boolean allowMultipleIFTies, boolean allowMultiplePortTies) throws VndPersistenceException, MultipleAssociationException;

    void dissociateInterfaceFromPort(DetachedNetworkInterface detNetIf, DetachedDevicePort detPort) throws VndPersistenceException;

    void deleteRoutingConfiguration(DetachedRoutingConfiguration detachedConfig) throws VndPersistenceException;

    DetachedChannel createChannel(String name, long speed) throws VndPersistenceException;

    void deleteChannel(DetachedChannel detChannel) throws VndPersistenceException;

    /**
     * whichSubChannel is a plain int position. deleteChannelBreakdown below names the breakdown
     * only by its parent and sub-channel, with no position.
     */
    DetachedChannelBreakdown createChannelBreakdown(DetachedChannel detParentChannel, int whichSubChannel, DetachedChannel detSubChannel) throws VndPersistenceException;

    void deleteChannelBreakdown(DetachedChannel detParentChannel, DetachedChannel detSubChannel) throws VndPersistenceException;
}
