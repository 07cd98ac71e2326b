package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import javax.ejb.Remote;

/**
 * Remote view of the link tag API: making and reading link tags ("protocol:param1:param2") and
 * the ties they describe, for callers authenticated by a session token.
 */
@Remote
public interface SecuredLinkTagFactoryApiRemote {

    String makeTag(String nrmAuthToken, String protocol, Object[] parameters) throws NrmAuthenticationException;

    String getProtocolFromTag(String nrmAuthToken, String tag) throws NrmAuthenticationException;

    Object[] getParametersFromTag(String nrmAuthToken, String tag) throws NrmAuthenticationException;

    Class<?>[] getParameterTypes(String nrmAuthToken, String tag) throws NrmAuthenticationException;

    String[] getParameterNames(String nrmAuthToken, String tag) throws NrmAuthenticationException;

    boolean isUserCreatable(String nrmAuthToken, String tag) throws NrmAuthenticationException;

    boolean supportsVlan(String nrmAuthToken, String tag) throws NrmAuthenticationException;
}
