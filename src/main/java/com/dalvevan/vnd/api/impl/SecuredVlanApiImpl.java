/*
 * Puts VLAN operations behind a token-bearing remote interface. Every method takes an
 * @NrmAuthToken argument that its body does not use, forwards the rest of its arguments in order
 * to the local VLAN bean, and returns that bean's result. SecuredApiInterceptor runs around each
 * call. Overloads are kept one-to-one with the delegate's overloads, so each remote variant
 * reaches the matching local variant.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vlan.SecuredVlanApiRemote;
import com.dalvevan.api.vlan.VlanApiLocal;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredVlanApi", mappedName = "com.dalvevan.api.vlan.SecuredVlanApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredVlanApiImpl implements SecuredApi, SecuredVlanApiRemote  {

	// Injected local VLAN bean that does all of the work.
	@EJB
	private VlanApiLocal delegateForSecuredVlanApiRemote;

	// This overload and the next differ only in the path type. Java picks one at compile time from
	// the static type of the argument, and each calls the delegate overload with the same
	// parameter type.
	@Override
	public Set<DetachedLink> createVlanFromCandidate(@NrmAuthToken String token, DetachedLinkPath detachedLinkPath, String name, long bandwidth, int vlanId)
			throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.createVlanFromCandidate(detachedLinkPath,name,bandwidth,vlanId);		
	
	}

	@Override
	public Set<DetachedLink> createVlanFromCandidate(@NrmAuthToken String token, TraceApi.TracePath path, String name, long bandwidth, int vlanId)
			throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.createVlanFromCandidate(path,name,bandwidth,vlanId);		
	
	}

	// These getVlanLinks overloads accept either a link, an interface, or an interface plus a VLAN
	// number, and map directly to the delegate overloads of the same shape.
	@Override
	public Set<DetachedLink> getVlanLinks(@NrmAuthToken String token, DetachedLink link) throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.getVlanLinks(link);		
	
	}

	@Override
	public Set<DetachedLink> getVlanLinks(@NrmAuthToken String token, DetachedNetworkInterface ptp) throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.getVlanLinks(ptp);		
	
	}

	@Override
	public Set<DetachedLink> getVlanLinks(@NrmAuthToken String token, DetachedNetworkInterface ptp, int vlanId) throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.getVlanLinks(ptp,vlanId);		
	
	}

	// start and end are passed through without validation; whatever bounds or empty-range
	// behaviour applies is decided by the delegate.
	@Override
	public int findNextAvailableVlanNumber(@NrmAuthToken String token, DetachedNetworkInterface ptp, int start, int end) throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.findNextAvailableVlanNumber(ptp,start,end);		
	
	}

	@Override
	public Set<Integer> findUsedVlanNumbers(@NrmAuthToken String token, DetachedNetworkInterface ptp) throws NrmAuthenticationException {
			return delegateForSecuredVlanApiRemote.findUsedVlanNumbers(ptp);		
	
	}

	// Returns nothing; any change made by the delegate is not reported back to the caller.
	@Override
	public void renameVlan(@NrmAuthToken String token, DetachedLink detachedLink, String newName) throws NrmAuthenticationException {
			delegateForSecuredVlanApiRemote.renameVlan(detachedLink,newName);		
	
	}

	@Override
	public void changeVlanNumber(@NrmAuthToken String token, DetachedLink detachedLink, int newVlanId) throws NrmAuthenticationException {
			delegateForSecuredVlanApiRemote.changeVlanNumber(detachedLink,newVlanId);		
	
	}

}
