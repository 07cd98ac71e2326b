/*
 * Remote security API whose every operation takes a session token as its first argument and
 * forwards the other arguments, unchanged, to the local security API. The token is marked with
 * @NrmAuthToken and the class runs under SecuredApiInterceptor. The method bodies themselves never
 * read the token. Return values and exceptions from the delegate pass straight back to the caller.
 */
package com.dalvevan.security.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.security.SecuredSecurityApiRemote;
import com.dalvevan.api.security.SecurityApiLocal;
import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredSecurityApi", mappedName = "com.dalvevan.api.security.SecuredSecurityApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredSecurityApiImpl implements SecuredApi, SecuredSecurityApiRemote {

	/**
	 * The single local bean that every method forwards to; this class holds no other state.
	 */
	@EJB
	private SecurityApiLocal delegateForSecuredSecurityApiRemote;

	/**
	 * default constructor
	 */
	public SecuredSecurityApiImpl() {
	}

	
	public com.dalvevan.api.security.dto.DetachedClassification createClassification(@NrmAuthToken String token,java.lang.String name) throws NrmAuthenticationException, VndPersistenceException{
		return delegateForSecuredSecurityApiRemote.createClassification(name);
	}
	

	/**
	 * Only the token exception is declared, so a failed delete reaches the caller as the
	 * delegate's unchecked exception. In SecurityApiImpl, for example, that is an EJBException.
	 */
	public void deleteClassification(@NrmAuthToken String token,com.dalvevan.api.security.dto.DetachedClassification classification) throws NrmAuthenticationException{
		delegateForSecuredSecurityApiRemote.deleteClassification(classification);
	}
	

	public void updateClassification(@NrmAuthToken String token,DetachedClassification classification) throws NrmAuthenticationException, VndPersistenceException{
		delegateForSecuredSecurityApiRemote.updateClassification(classification);
	}

	/**
	 * The classification is named by a string, not passed as a DTO, so callers need only its name.
	 */
	public void addClassificationToSecurityObject(@NrmAuthToken String token, DetachedSecurityObject so,String classificationName) throws NrmAuthenticationException {
		delegateForSecuredSecurityApiRemote.addClassificationToSecurityObject(so, classificationName);
	}

	public void removeClassificationFromSecurityObject(@NrmAuthToken String token, DetachedSecurityObject so,String classificationName) throws NrmAuthenticationException {
		delegateForSecuredSecurityApiRemote.removeClassificationFromSecurityObject(so, classificationName);
	}

	public List<String> getClassificationNames(@NrmAuthToken String token,DetachedSecurityObject so) throws NrmAuthenticationException {
		return delegateForSecuredSecurityApiRemote.getClassificationNames(so);
	}
	
}
