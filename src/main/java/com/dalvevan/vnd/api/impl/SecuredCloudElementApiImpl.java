/*
 * Exposes the cloud-element operations through a remote stateless EJB that needs a session token
 * on every call. Each public method takes the token as its first parameter, annotated
 * @NrmAuthToken, so SecuredApiInterceptor treats every call as secured. Before the method body
 * runs, the interceptor validates the token, checks the SecuredApiAccess permission and records
 * the user under "EJB_USER". The body then drops the token, forwards the remaining arguments
 * unchanged to the injected CloudElementApiLocal bean and returns its result as is.
 * NrmAuthenticationException in the throws clauses is what the interceptor raises when a check
 * fails; the other checked exceptions can only come from the delegate.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiLocal;
import com.dalvevan.api.vnd.cloudelement.SecuredCloudElementApiRemote;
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

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * The class-level binding puts every business method behind the token check; a method added here
 * without any annotated parameter would run without it, because the interceptor only checks calls
 * that have one.
 */
@Stateless(name = "SecuredCloudElementApi", mappedName = "com.dalvevan.api.vnd.cloudelement.SecuredCloudElementApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredCloudElementApiImpl implements SecuredApi, SecuredCloudElementApiRemote {
	
	/**
	 * Target of every method below; these calls run inside the interceptor's proceed(), while the
	 * registry's "EJB_USER" entry holds the authenticated user.
	 */
	@EJB
	private CloudElementApiLocal delegateForSecuredCloudElementApiRemote;

	/**
	 * The token is used only by the interceptor; the delegate receives just the entity class.
	 */
	@Override
	public FindResult find(@NrmAuthToken String nrmAuthenticationToken, Class<? extends DetachedEntity> entityClass) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.find(entityClass);
	}

	/**
	 * Returns the delegate's FindResult for the query object as the remote caller passed it.
	 */
	@Override
	public FindResult find(@NrmAuthToken String nrmAuthenticationToken, Query query) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.find(query);
	}

	/**
	 * Related search: the starting entity and the query are forwarded in the same order.
	 */
	@Override
	public FindResult find(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity startingFrom,
			Query relatedQuery) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.find(startingFrom,relatedQuery);
	}

	/**
	 * The token is the only argument, so the delegate call takes none.
	 */
	@Override
	public Set<Class> listFindableTypes(@NrmAuthToken String nrmAuthenticationToken) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.listFindableTypes();
	}

	/**
	 * The raw Class parameter is forwarded with no type check in this class.
	 */
	@Override
	public Set<String> listRelationships(@NrmAuthToken String nrmAuthenticationToken, Class entityClass) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.listRelationships(entityClass);
	}

	@Override
	public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String nrmAuthenticationToken, Class entityClass) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.listFieldsSupportedForApplyCriteria(entityClass);
	}

	/**
	 * RealmKeyException can only come from the delegate's lookup of the key, since this body does
	 * nothing else.
	 */
	@Override
	public DetachedCloudElement getCloudElement(@NrmAuthToken String nrmAuthenticationToken, Key key) throws NrmAuthenticationException, RealmKeyException {
		return delegateForSecuredCloudElementApiRemote.getCloudElement(key);
	}

	/**
	 * VndPersistenceException likewise arises only from the delegate call.
	 */
	@Override
	public void updateCloudElement(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.updateCloudElement(toUpdate);
	}

	/**
	 * Each update overload reaches the delegate overload that matches its static parameter type,
	 * here DetachedNode; the next four do the same for their own types.
	 */
	@Override
	public void update(@NrmAuthToken String nrmAuthenticationToken, DetachedNode toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.update(toUpdate);
	}

	@Override
	public void update(@NrmAuthToken String nrmAuthenticationToken, DetachedLink toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.update(toUpdate);
	}

	@Override
	public void update(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.update(toUpdate);
	}

	@Override
	public void update(@NrmAuthToken String nrmAuthenticationToken, DetachedCloud toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.update(toUpdate);
	}

	@Override
	public void update(@NrmAuthToken String nrmAuthenticationToken, DetachedSite toUpdate) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.update(toUpdate);
	}

	/**
	 * The detached element is forwarded as received; no key or state check happens in this class.
	 */
	@Override
	public void deleteCloudElement(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement toDelete) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.deleteCloudElement(toDelete);
	}

	/**
	 * The capability is named only by a string, which is passed through unchanged, null included.
	 */
	@Override
	public void deleteCapability(@NrmAuthToken String nrmAuthenticationToken, String capabilityName) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.deleteCapability(capabilityName);
	}

	/**
	 * Declares only NrmAuthenticationException, so the delegate call compiles only if it throws no
	 * other checked exception.
	 */
	@Override
	public void createCapability(@NrmAuthToken String nrmAuthenticationToken, String capabilityName) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.createCapability(capabilityName);
	}
	
	/**
	 * The name and the layer-3 flag keep their order, and the delegate's new protocol is returned.
	 */
	@Override
	public DetachedProtocol createProtocol(@NrmAuthToken String nrmAuthenticationToken, String name, boolean isLayer3) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.createProtocol(name, isLayer3);
	}
	
	/**
	 * minChildren is a boxed Long that may be null; it is handed on without unboxing, so nothing
	 * here can fail on null.
	 */
	@Override
	public DetachedProtocol createMultiPointProtocol(@NrmAuthToken String nrmAuthenticationToken, String name, boolean isLayer3, Long minChildren) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.createMultiPointProtocol(name, isLayer3, minChildren);
	}

	/**
	 * protocol and carried keep their positions in the delegate call, so swapping them at the call
	 * site reverses the relationship.
	 */
	@Override
	public void protocolCarriesProtocol(@NrmAuthToken String nrmAuthenticationToken, DetachedProtocol protocol, DetachedProtocol carried) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.protocolCarriesProtocol(protocol, carried);
	}

	/**
	 * This overload forwards a prepared DetachedNode; the next one passes only a name.
	 */
	@Override
	public DetachedNode createNodeInCloud(@NrmAuthToken String nrmAuthenticationToken, DetachedCloud cloud, DetachedNode node) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createNodeInCloud(cloud, node);
	}

	@Override
	public DetachedNode createNodeInCloud(@NrmAuthToken String nrmAuthenticationToken, DetachedCloud cloud, String name) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createNodeInCloud(cloud, name);
	}

	/**
	 * replaceExisting is passed through; MultipleAssociationException can only come from the
	 * delegate.
	 */
	@Override
	public void associateNodeToDevice(@NrmAuthToken String nrmAuthenticationToken, DetachedNode node, DetachedDevice device, boolean replaceExisting) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException {
		delegateForSecuredCloudElementApiRemote.associateNodeToDevice(node, device, replaceExisting);
	}

	/**
	 * Both flags keep their positions, bidirectional before replaceExisting, which matters because
	 * they share a type and the compiler cannot catch a swap.
	 */
	@Override
	public void associateInterfaceToPort(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedDevicePort port, boolean bidirectional, boolean replaceExisting) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException {
		delegateForSecuredCloudElementApiRemote.associateInterfaceToPort(intf, port, bidirectional, replaceExisting);
	}

	/**
	 * Reverses the association without the flags the associate calls take.
	 */
	@Override
	public void dissociateInterfaceFromPort(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedDevicePort port) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.dissociateInterfaceFromPort(intf, port);
	}

	@Override
	public void dissociateNodeFromDevice(@NrmAuthToken String nrmAuthenticationToken, DetachedNode node, DetachedDevice device) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.dissociateNodeFromDevice(node, device);
	}

	@Override
	public DetachedNode createNode(@NrmAuthToken String nrmAuthenticationToken, DetachedNode newNode) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createNode(newNode);
	}

	/**
	 * The two createCloud overloads are chosen by argument type: a full DetachedCloud or a bare
	 * name.
	 */
	@Override
	public DetachedCloud createCloud(@NrmAuthToken String nrmAuthenticationToken, DetachedCloud newCloud) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createCloud(newCloud);
	}

	@Override
	public DetachedCloud createCloud(@NrmAuthToken String nrmAuthenticationToken, String name) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createCloud(name);
	}

	/**
	 * Needs nothing but the token, so any session that passes the SecuredApiAccess check can list
	 * the templates.
	 */
	@Override
	public Set<DetachedTemplate> getTemplates(@NrmAuthToken String nrmAuthenticationToken) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.getTemplates();
	}

	/**
	 * member comes first and cloud second, the same order the delegate receives.
	 */
	@Override
	public void addCloudMemberToCloud(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudMember member, DetachedCloud cloud) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.addCloudMemberToCloud(member, cloud);
	}

	@Override
	public void applyTemplateToNode(@NrmAuthToken String nrmAuthenticationToken, DetachedTemplate template, DetachedNode node) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.applyTemplateToNode(template, node);
	}

	/**
	 * The primitive channelId cannot be null; the returned SVG text is whatever string the
	 * delegate builds.
	 */
	@Override
	public String getServiceViewAsSvg(@NrmAuthToken String nrmAuthenticationToken, long channelId) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.getServiceViewAsSvg(channelId);
	}

	/**
	 * As with createCloud, this overload takes a full site and the next one only a name.
	 */
	@Override
	public DetachedSite createSite(@NrmAuthToken String nrmAuthenticationToken, DetachedSite newSite) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createSite(newSite);
	}

	@Override
	public DetachedSite createSite(@NrmAuthToken String nrmAuthenticationToken, String name) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createSite(name);
	}

	/**
	 * The array reference is handed over as is; an empty or null array gets no check here.
	 */
	@Override
	public void addNodesToSite(@NrmAuthToken String nrmAuthenticationToken, DetachedSite site, DetachedNode[] nodes) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.addNodesToSite(site, nodes);
	}

	@Override
	public void removeNodesFromSite(@NrmAuthToken String nrmAuthenticationToken, DetachedSite site, DetachedNode[] nodes) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.removeNodesFromSite(site, nodes);
	}

	/**
	 * The two addCapabilities overloads reach the delegate overload that matches the array type:
	 * String names or DetachedCapability objects.
	 */
	@Override
	public void addCapabilities(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement element, String[] capabilityNames) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.addCapabilities(element, capabilityNames);
	}

	@Override
	public void addCapabilities(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement element, DetachedCapability[] capabilities) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.addCapabilities(element, capabilities);
	}

	/**
	 * The removal overloads dispatch by array type in the same way as the add pair above.
	 */
	@Override
	public void removeCapabilities(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement element, String[] capabilityNames) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.removeCapabilities(element, capabilityNames);
	}

	@Override
	public void removeCapabilities(@NrmAuthToken String nrmAuthenticationToken, DetachedCloudElement element, DetachedCapability[] capabilities) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.removeCapabilities(element, capabilities);
	}

	/**
	 * Has the widest throws clause in this class; MultipleAssociationException and
	 * MissingAssociationException both come from the delegate.
	 */
	@Override
	public DetachedNetworkInterface createInterfaceForPort(@NrmAuthToken String nrmAuthenticationToken, DetachedDevicePort port, long sequence, boolean addToParentDevice) throws NrmAuthenticationException, VndPersistenceException, MultipleAssociationException, MissingAssociationException {
		return delegateForSecuredCloudElementApiRemote.createInterfaceForPort(port, sequence, addToParentDevice);
	}

	/**
	 * The static type of the first parameter picks the delegate variant: a node as parent here, an
	 * interface as parent below.
	 */
	@Override
	public DetachedNetworkInterface createNetworkInterface(@NrmAuthToken String nrmAuthenticationToken, DetachedNode node, DetachedNetworkInterface intf) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createNetworkInterface(node, intf);
	}

	@Override
	public DetachedNetworkInterface createNetworkInterface(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface parent, DetachedNetworkInterface child) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createNetworkInterface(parent, child);
	}

	/**
	 * The dotted-quad string is not parsed or validated in this class.
	 */
	@Override
	public void addIpv4AddressToInterface(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface intf, String dottedQuadAddressString) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.addIpv4AddressToInterface(intf, dottedQuadAddressString);
	}

	@Override
	public void removeIpv4AddressFromInterface(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface intf, String dottedQuadAddressString) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.removeIpv4AddressFromInterface(intf, dottedQuadAddressString);
	}

	/**
	 * The DetachedAddress overload reaches the matching delegate overload, while the one above
	 * passes the address as a string.
	 */
	@Override
	public void removeIpv4AddressFromInterface(@NrmAuthToken String nrmAuthenticationToken, DetachedNetworkInterface intf, DetachedAddress address) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.removeIpv4AddressFromInterface(intf, address);
	}

	@Override
	public void setIpv4AddressOnNode(@NrmAuthToken String nrmAuthenticationToken, DetachedNode node, String dottedQuadAddressString) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.setIpv4AddressOnNode(node, dottedQuadAddressString);
	}

	@Override
	public void deleteRoutingConfiguration(@NrmAuthToken String nrmAuthenticationToken, DetachedRoutingConfiguration routingConfiguration) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.deleteRoutingConfiguration(routingConfiguration);
	}

	/**
	 * capacity is a primitive long, so callers always have to supply a value.
	 */
	@Override
	public DetachedChannel createChannel(@NrmAuthToken String nrmAuthenticationToken, String name, long capacity) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createChannel(name, capacity);
	}

	/**
	 * currentBreakdownId sits between parent and child, the same position it takes in the delegate
	 * call.
	 */
	@Override
	public DetachedChannelBreakdown createChannelBreakdown(@NrmAuthToken String nrmAuthenticationToken, DetachedChannel parent, int currentBreakdownId, DetachedChannel child) throws NrmAuthenticationException, VndPersistenceException {
		return delegateForSecuredCloudElementApiRemote.createChannelBreakdown(parent, currentBreakdownId, child);
	}

	@Override
	public void deleteChannel(@NrmAuthToken String nrmAuthenticationToken, DetachedChannel channel) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.deleteChannel(channel);
	}

	@Override
	public void deleteChannelBreakdown(@NrmAuthToken String nrmAuthenticationToken, DetachedChannel parent, DetachedChannel child) throws NrmAuthenticationException, VndPersistenceException {
		delegateForSecuredCloudElementApiRemote.deleteChannelBreakdown(parent, child);
	}

	/**
	 * Like createCapability, declares no checked exception beyond the token failure, so the
	 * delegate's deleteProtocol compiles here only if it throws no other checked exception.
	 */
	@Override
	public void deleteProtocol(@NrmAuthToken String nrmAuthenticationToken, String name) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.deleteProtocol(name);
	}

	@Override
	public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String nrmAuthenticationToken) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.listEntitiesSupportedForApplyCriteria();
	}

	/**
	 * The result is typed Object and returned without a cast; callers have to know the field's
	 * type.
	 */
	@Override
	public Object getProperty(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity entity, String field) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.getProperty(entity, field);
	}

	/**
	 * The mixin is looked up on the entity by name and returned as the delegate gives it.
	 */
	@Override
	public MixinData getMixinData(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity entity, String mixinName) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.getMixinData(entity, mixinName);
	}

	@Override
	public void saveMixinData(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity entity, MixinData data) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.saveMixinData(entity, data);
	}

	@Override
	public Set<MixinData> getAllMixinData(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity entity) throws NrmAuthenticationException {
		return delegateForSecuredCloudElementApiRemote.getAllMixinData(entity);
	}

	/**
	 * The whole set goes to the delegate in one call rather than being saved entry by entry here.
	 */
	@Override
	public void saveAllMixinData(@NrmAuthToken String nrmAuthenticationToken, DetachedEntity entity, Set<MixinData> data) throws NrmAuthenticationException {
		delegateForSecuredCloudElementApiRemote.saveAllMixinData(entity, data);
	}
}
