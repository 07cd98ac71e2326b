/*
 * Declares the remote, token-authenticated interface for querying and changing logical-network
 * entities. These include clouds, nodes, sites, interfaces, protocols, capabilities, channels,
 * routing configuration and per-entity mixin data. Every method takes the authentication token as
 * its first argument and declares NrmAuthenticationException. Write operations mostly also declare
 * VndPersistenceException, but several creators, including createCapability, the protocol calls
 * and the IPv4 add and set calls, declare only the authentication exception. Association calls add
 * MultipleAssociationException, and getCloudElement alone adds RealmKeyException.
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
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.RealmKeyException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the logical network API: creating, reading, updating and deleting clouds, nodes,
 * sites, interfaces, protocols, channels and their associations, for callers authenticated by a
 * session token.
 */
@Remote
public interface SecuredCloudElementApiRemote {

    /**
     * Three find overloads: by entity class, by Query, or by a starting entity with a related
     * query. All return a FindResult.
     */
    FindResult find(String nrmAuthenticationToken, Class<? extends DetachedEntity> entityClass) throws NrmAuthenticationException;

    FindResult find(String nrmAuthenticationToken, Query query) throws NrmAuthenticationException;

    FindResult find(String nrmAuthenticationToken, DetachedEntity startingFrom, Query relatedQuery) throws NrmAuthenticationException;

    /**
     * The raw Class element type gives no compile-time link between listed types and
     * DetachedEntity.
     */
    Set<Class> listFindableTypes(String nrmAuthenticationToken) throws NrmAuthenticationException;

    Set<String> listRelationships(String nrmAuthenticationToken, Class entityClass) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String nrmAuthenticationToken, Class entityClass) throws NrmAuthenticationException;

    /**
     * The only method here declaring RealmKeyException, thrown alongside the authentication
     * failure for the given Key.
     */
    DetachedCloudElement getCloudElement(String nrmAuthenticationToken, Key key) throws NrmAuthenticationException, RealmKeyException;

    /**
     * Takes the general DetachedCloudElement type. The typed update overloads below are chosen by
     * the argument's static type at compile time, so a variable declared as DetachedCloudElement
     * cannot reach them.
     */
    void updateCloudElement(String nrmAuthenticationToken, DetachedCloudElement toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    void update(String nrmAuthenticationToken, DetachedNode toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    void update(String nrmAuthenticationToken, DetachedLink toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    void update(String nrmAuthenticationToken, DetachedNetworkInterface toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    void update(String nrmAuthenticationToken, DetachedCloud toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    void update(String nrmAuthenticationToken, DetachedSite toUpdate) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Takes the general element type, unlike deleteChannel and deleteRoutingConfiguration, which
     * take their specific types.
     */
    void deleteCloudElement(String nrmAuthenticationToken, DetachedCloudElement toDelete) throws NrmAuthenticationException, VndPersistenceException;

    void deleteCapability(String nrmAuthenticationToken, String capabilityName) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Declares only the authentication exception, while deleteCapability also declares
     * VndPersistenceException.
     */
    void createCapability(String nrmAuthenticationToken, String capabilityName) throws NrmAuthenticationException;

    DetachedProtocol createProtocol(String nrmAuthenticationToken, String name, boolean isLayer3) throws NrmAuthenticationException;

    /**
     * minChildren is a boxed Long, unlike the primitive longs elsewhere, so null can be passed.
     */
    DetachedProtocol createMultiPointProtocol(String nrmAuthenticationToken, String name, boolean isLayer3, Long minChildren) throws NrmAuthenticationException;

    void protocolCarriesProtocol(String nrmAuthenticationToken, DetachedProtocol protocol, DetachedProtocol carried) throws NrmAuthenticationException;

    /**
     * Overloaded with a String name form. A bare null third argument is ambiguous between the two
     * and must be cast.
     */
    DetachedNode createNodeInCloud(String nrmAuthenticationToken, DetachedCloud cloud, DetachedNode node) throws NrmAuthenticationException, VndPersistenceException;

    DetachedNode createNodeInCloud(String nrmAuthenticationToken, DetachedCloud cloud, String name) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The replaceExisting flag sits beside a declared MultipleAssociationException, which an
     * existing association can raise.
     */
    void associateNodeToDevice(String nrmAuthenticationToken, DetachedNode node, DetachedDevice device, boolean replaceExisting) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException;

    /**
     * Two boolean flags, bidirectional then replaceExisting, are easy to swap at the call site
     * since both are plain booleans.
     */
    void associateInterfaceToPort(String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedDevicePort port, boolean bidirectional, boolean replaceExisting) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException;

    void dissociateInterfaceFromPort(String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedDevicePort port) throws NrmAuthenticationException, VndPersistenceException;

    void dissociateNodeFromDevice(String nrmAuthenticationToken, DetachedNode node, DetachedDevice device) throws NrmAuthenticationException, VndPersistenceException;

    DetachedNode createNode(String nrmAuthenticationToken, DetachedNode newNode) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * DetachedCloud and String overloads. An uncast null second argument does not compile.
     */
    DetachedCloud createCloud(String nrmAuthenticationToken, DetachedCloud newCloud) throws NrmAuthenticationException, VndPersistenceException;

    DetachedCloud createCloud(String nrmAuthenticationToken, String name) throws NrmAuthenticationException, VndPersistenceException;

    Set<DetachedTemplate> getTemplates(String nrmAuthenticationToken) throws NrmAuthenticationException;

    void addCloudMemberToCloud(String nrmAuthenticationToken, DetachedCloudMember member, DetachedCloud cloud) throws NrmAuthenticationException, VndPersistenceException;

    void applyTemplateToNode(String nrmAuthenticationToken, DetachedTemplate template, DetachedNode node) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The channel is given by primitive long id rather than a DetachedChannel, and the result is
     * SVG markup as a String.
     */
    String getServiceViewAsSvg(String nrmAuthenticationToken, long channelId) throws NrmAuthenticationException;

    /**
     * DetachedSite and String overloads, with the same null ambiguity as createCloud.
     */
    DetachedSite createSite(String nrmAuthenticationToken, DetachedSite newSite) throws NrmAuthenticationException, VndPersistenceException;

    DetachedSite createSite(String nrmAuthenticationToken, String name) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Takes an array, not varargs, so callers build the DetachedNode[] themselves.
     */
    void addNodesToSite(String nrmAuthenticationToken, DetachedSite site, DetachedNode[] nodes) throws NrmAuthenticationException, VndPersistenceException;

    void removeNodesFromSite(String nrmAuthenticationToken, DetachedSite site, DetachedNode[] nodes) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * String[] and DetachedCapability[] overloads. A bare null array argument is ambiguous, as for
     * removeCapabilities.
     */
    void addCapabilities(String nrmAuthenticationToken, DetachedCloudElement element, String[] capabilityNames) throws NrmAuthenticationException, VndPersistenceException;

    void addCapabilities(String nrmAuthenticationToken, DetachedCloudElement element, DetachedCapability[] capabilities) throws NrmAuthenticationException, VndPersistenceException;

    void removeCapabilities(String nrmAuthenticationToken, DetachedCloudElement element, String[] capabilityNames) throws NrmAuthenticationException, VndPersistenceException;

    void removeCapabilities(String nrmAuthenticationToken, DetachedCloudElement element, DetachedCapability[] capabilities) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The only method declaring MissingAssociationException. Like the association calls, it also
     * declares MultipleAssociationException.
     */
    DetachedNetworkInterface createInterfaceForPort(String nrmAuthenticationToken, DetachedDevicePort port, long sequence, boolean addToParentDevice) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException, MissingAssociationException;

    /**
     * The node-parent and interface-parent forms differ only in the second parameter's type, so a
     * null parent must be cast to choose one.
     */
    DetachedNetworkInterface createNetworkInterface(String nrmAuthenticationToken, DetachedNode node, DetachedNetworkInterface intf) throws NrmAuthenticationException, VndPersistenceException;

    DetachedNetworkInterface createNetworkInterface(String nrmAuthenticationToken, DetachedNetworkInterface parent, DetachedNetworkInterface child) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The address is a dotted-quad string. Unlike the removal overloads, this declares no
     * VndPersistenceException.
     */
    void addIpv4AddressToInterface(String nrmAuthenticationToken, DetachedNetworkInterface intf, String dottedQuadAddressString) throws NrmAuthenticationException;

    /**
     * String and DetachedAddress overloads for the address, with null ambiguity as above.
     */
    void removeIpv4AddressFromInterface(String nrmAuthenticationToken, DetachedNetworkInterface intf, String dottedQuadAddressString) throws NrmAuthenticationException, VndPersistenceException;

    void removeIpv4AddressFromInterface(String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedAddress address) throws NrmAuthenticationException, VndPersistenceException;

    void setIpv4AddressOnNode(String nrmAuthenticationToken, DetachedNode node, String dottedQuadAddressString) throws NrmAuthenticationException;

    void deleteRoutingConfiguration(String nrmAuthenticationToken, DetachedRoutingConfiguration routingConfiguration) throws NrmAuthenticationException, VndPersistenceException;

    DetachedChannel createChannel(String nrmAuthenticationToken, String name, long capacity) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The int breakdown id comes between the parent and child channels.
     */
    DetachedChannelBreakdown createChannelBreakdown(String nrmAuthenticationToken, DetachedChannel parent, int currentBreakdownId, DetachedChannel child) throws NrmAuthenticationException, VndPersistenceException;

    void deleteChannel(String nrmAuthenticationToken, DetachedChannel channel) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Identifies the breakdown by its parent and child channels, not by the
     * DetachedChannelBreakdown object.
     */
    void deleteChannelBreakdown(String nrmAuthenticationToken, DetachedChannel parent, DetachedChannel child) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Deletes by name string and declares only the authentication exception.
     */
    void deleteProtocol(String nrmAuthenticationToken, String name) throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String nrmAuthenticationToken) throws NrmAuthenticationException;

    /**
     * The field is named by string, and the value comes back untyped as Object.
     */
    Object getProperty(String nrmAuthenticationToken, DetachedEntity entity, String field) throws NrmAuthenticationException;

    /**
     * Reads one mixin by name. saveMixinData writes one back, and the All pair below reads and
     * writes the whole set.
     */
    MixinData getMixinData(String nrmAuthenticationToken, DetachedEntity entity, String mixinName) throws NrmAuthenticationException;

    void saveMixinData(String nrmAuthenticationToken, DetachedEntity entity, MixinData data) throws NrmAuthenticationException;

    Set<MixinData> getAllMixinData(String nrmAuthenticationToken, DetachedEntity entity) throws NrmAuthenticationException;

    void saveAllMixinData(String nrmAuthenticationToken, DetachedEntity entity, Set<MixinData> data) throws NrmAuthenticationException;
}
