/*
 * Exposes provisioning operations to remote callers. Each method takes an extra token argument
 * marked with @NrmAuthToken, never reads it in the body, and forwards the remaining arguments in
 * the same order to the injected local provisioning bean. It returns that bean's result, or passes
 * on its exceptions, unchanged. SecuredApiInterceptor is declared at class level, so the container
 * runs it around every one of these business methods before the forwarding call. The bean is
 * stateless: the delegate reference is the only field and it holds no per-caller data.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.provisioning.ProvisioningApiLocal;
import com.dalvevan.api.provisioning.SecuredProvisioningApiRemote;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.exception.DetachedEntityNotFoundException;
import com.dalvevan.api.vnd.exception.NotFoundException;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.TemplateNotFoundException;
import com.dalvevan.api.vnd.exception.VlanException;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * mappedName is the remote interface's fully qualified name, so remote clients find this bean
 * under that name rather than under the bean name.
 */
@Stateless(name = "SecuredProvisioningApi", mappedName = "com.dalvevan.api.provisioning.SecuredProvisioningApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredProvisioningApiImplBean implements SecuredApi, SecuredProvisioningApiRemote  {

	// Container-injected local provisioning bean; all business methods below delegate to it, so
	// behaviour lives there and this class only adds the token parameter and the interceptor.
	@EJB
	private ProvisioningApiLocal delegateForSecuredProvisioningApiRemote;

	@Override
	public Set<DetachedSite> getSites(@NrmAuthToken String token) throws NrmAuthenticationException {
			return delegateForSecuredProvisioningApiRemote.getSites();		
	
	}

	@Override
	public Set<String> getNodeTypes(@NrmAuthToken String token) throws NrmAuthenticationException {
			return delegateForSecuredProvisioningApiRemote.getNodeTypes();		
	
	}

	// The site and capability list are handed over as given; any DetachedEntityNotFoundException
	// comes from the delegate, not from a check here.
	@Override
	public Set<DetachedNetworkInterface> getPtpsWithServiceCapabilitiesInSite(@NrmAuthToken String token, DetachedSite site, List<String> serviceCapabilities) throws NrmAuthenticationException,
			DetachedEntityNotFoundException {
			return delegateForSecuredProvisioningApiRemote.getPtpsWithServiceCapabilitiesInSite(site,serviceCapabilities);		
	
	}

	// Only the token is dropped; the other six arguments keep their order, so a change to the
	// delegate's signature must be mirrored here argument by argument.
	@Override
	public DetachedNode createCpeDevice(@NrmAuthToken String token, DetachedSite detachedSite, String nodeName, String customerName, String nodeType, String serviceCapability, List<String> templateNames)
			throws NrmAuthenticationException, DetachedEntityNotFoundException, TemplateNotFoundException {
			return delegateForSecuredProvisioningApiRemote.createCpeDevice(detachedSite,nodeName,customerName,nodeType,serviceCapability,templateNames);		
	
	}

	// bandwidth and wireLinkLength are boxed types and may arrive as null; they reach the delegate
	// unchecked.
	@Override
	public DetachedLink createCpeConnection(@NrmAuthToken String token, DetachedNode detachedNode, DetachedNetworkInterface detachedInterface, String linkName, Long bandwidth, Double wireLinkLength)
			throws NrmAuthenticationException, DetachedEntityNotFoundException, NotFoundException {
			return delegateForSecuredProvisioningApiRemote.createCpeConnection(detachedNode,detachedInterface,linkName,bandwidth,wireLinkLength);		
	
	}

	@Override
	public DetachedLink createPvcConnection(@NrmAuthToken String token, DetachedNode detachedNodeA, DetachedNode detachedNodeB, String linkName, Long bandwidth, Double wireLinkLength, String serviceId)
			throws NrmAuthenticationException, DetachedEntityNotFoundException, NotFoundException {
			return delegateForSecuredProvisioningApiRemote.createPvcConnection(detachedNodeA,detachedNodeB,linkName,bandwidth,wireLinkLength,serviceId);		
	
	}

	// committedRate and peakRate are primitive longs, unlike the boxed bandwidth of the other
	// create methods, so callers cannot pass null for them.
	@Override
	public DetachedLink createVlanConnection(@NrmAuthToken String token, DetachedNetworkInterface detachedInterface, DetachedAddress detachedAddress, DetachedSite detachedSite, String vlanName, String serviceClass, List<String> vlanDomain, long committedRate, long peakRate, String name, String userDataCteVnf)
			throws NrmAuthenticationException, NotFoundException, VlanException {
			return delegateForSecuredProvisioningApiRemote.createVlanConnection(detachedInterface,detachedAddress,detachedSite,vlanName,serviceClass,vlanDomain,committedRate,peakRate,name,userDataCteVnf);		
	
	}

	// Returns nothing; a NotFoundException raised by the delegate for an unknown key reaches the
	// caller as is.
	@Override
	public void deleteCpeConnection(@NrmAuthToken String token, Key key) throws NrmAuthenticationException, NotFoundException {
			delegateForSecuredProvisioningApiRemote.deleteCpeConnection(key);		
	
	}

	@Override
	public void deleteVlanConnection(@NrmAuthToken String token, Key key) throws NrmAuthenticationException, NotFoundException {
			delegateForSecuredProvisioningApiRemote.deleteVlanConnection(key);		
	
	}

	@Override
	public void deleteCpeDevice(@NrmAuthToken String token, Key key) throws NrmAuthenticationException, NotFoundException {
			delegateForSecuredProvisioningApiRemote.deleteCpeDevice(key);		
	
	}

}
