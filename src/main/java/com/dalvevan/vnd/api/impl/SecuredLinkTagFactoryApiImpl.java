/*
 * Exposes LinkTagFactoryApiLocal as a remote stateless session bean, with SecuredApiInterceptor
 * declared for all its business methods. One method builds a tag String from a protocol and
 * parameters, and the others read the protocol, the parameters, their types and names, and two
 * capability flags back out of a tag. Each method drops its leading @NrmAuthToken argument and
 * forwards the rest to the injected delegate unchanged.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.cloudelement.SecuredLinkTagFactoryApiRemote;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredLinkTagFactoryApiRemote", mappedName = "com.dalvevan.api.vnd.cloudelement.SecuredLinkTagFactoryApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredLinkTagFactoryApiImpl implements SecuredApi,
        SecuredLinkTagFactoryApiRemote {
    /**
     * The container injects this reference; it is read by every method and reassigned by none.
     */
    @EJB
    private LinkTagFactoryApiLocal delegateForSecuredLinkTagFactoryApiRemote;

    /**
     * The EJB container instantiates the bean through this public no-argument constructor before
     * injection.
     */
    public SecuredLinkTagFactoryApiImpl() {
    }

    /**
     * The parameters array is untyped and goes to the delegate unchecked. The tag String it
     * returns is what the read methods below take as input.
     */
    public String makeTag(@NrmAuthToken String nrmAuthToken, String protocol, Object[] parameters)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.makeTag(protocol, parameters);
    }

    public String getProtocolFromTag(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.getProtocolFromTag(tag);
    }

    public Object[] getParametersFromTag(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.getParametersFromTag(tag);
    }

    /**
     * Types and names come back as separate arrays; how they line up with getParametersFromTag is
     * decided by the delegate alone.
     */
    public Class<?>[] getParameterTypes(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.getParameterTypes(tag);
    }

    public String[] getParameterNames(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.getParameterNames(tag);
    }

    /**
     * Both boolean flags here and below are the delegate's answers for the given tag, passed back
     * unaltered.
     */
    public boolean isUserCreatable(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.isUserCreatable(tag);
    }

    public boolean supportsVlan(@NrmAuthToken String nrmAuthToken, String tag)
            throws NrmAuthenticationException {
        return delegateForSecuredLinkTagFactoryApiRemote.supportsVlan(tag);
    }
}
