/*
 * Exposes the tagged-interface grouping operations of InternalConnectivityApiLocal as a remote
 * stateless session bean, with SecuredApiInterceptor declared for all its business methods. Each
 * method drops its leading @NrmAuthToken argument, forwards the rest to the injected delegate and
 * returns the delegate's result unchanged. A group is addressed either through one of its member
 * TaggedInterface values or through a DetachedNode plus a group name. Renaming, ungrouping and
 * listing connected interfaces each come in both forms.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.SecuredInternalConnectivityApiRemote;
import com.dalvevan.api.vnd.cloudelement.TaggedInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredInternalConnectivityApiRemote", mappedName = "com.dalvevan.api.vnd.cloudelement.SecuredInternalConnectivityApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredInternalConnectivityApiImpl implements SecuredApi,
        SecuredInternalConnectivityApiRemote {
    /**
     * The container injects this reference; every method reads it, and none reassigns it.
     */
    @EJB
    private InternalConnectivityApiLocal delegateForSecuredInternalConnectivityApiRemote;

    /**
     * The container instantiates the bean through this public no-argument constructor before
     * injecting the delegate.
     */
    public SecuredInternalConnectivityApiImpl() {
    }

    /**
     * The whole array goes to the delegate unchecked, so an empty or null array reaches it as is,
     * and the String it returns is passed back.
     */
    public String connect(@NrmAuthToken String nrmAuthToken, TaggedInterface[] taggedInterfaces)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.connect(taggedInterfaces);
    }

    public void disconnect(@NrmAuthToken String nrmAuthToken, TaggedInterface[] taggedInterfaces)
            throws NrmAuthenticationException {
        delegateForSecuredInternalConnectivityApiRemote.disconnect(taggedInterfaces);
    }

    /**
     * Overload chosen by the static type of the second argument: here a TaggedInterface names a
     * member whose group the interface joins, while a String in the next overload names the group
     * directly.
     */
    public void connectToGroup(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface, TaggedInterface newMember)
            throws NrmAuthenticationException {
        delegateForSecuredInternalConnectivityApiRemote.connectToGroup(taggedInterface, newMember);
    }

    public void connectToGroup(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface, String groupName)
            throws NrmAuthenticationException {
        delegateForSecuredInternalConnectivityApiRemote.connectToGroup(taggedInterface, groupName);
    }

    /**
     * This form finds the set from a single member interface; the next one finds it from a node
     * and group name.
     */
    public Set<TaggedInterface> getConnectedTaggedInterfaces(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.getConnectedTaggedInterfaces(taggedInterface);
    }

    public Set<TaggedInterface> getConnectedTaggedInterfaces(@NrmAuthToken String nrmAuthToken, DetachedNode node, String groupName)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.getConnectedTaggedInterfaces(node, groupName);
    }

    public String getGroupName(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.getGroupName(taggedInterface);
    }

    /**
     * The new group name is returned exactly as the delegate reports it.
     */
    public String renameGroup(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface, String newGroupName)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.renameGroup(taggedInterface, newGroupName);
    }

    /**
     * Node-based rename, which needs the old name to identify the group.
     */
    public String renameGroup(@NrmAuthToken String nrmAuthToken, DetachedNode node, String oldGroupName, String newGroupName)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.renameGroup(node, oldGroupName, newGroupName);
    }

    /**
     * Ungroups through a member interface; the node-and-name overload below addresses the group
     * directly.
     */
    public void unGroup(@NrmAuthToken String nrmAuthToken, TaggedInterface taggedInterface)
            throws NrmAuthenticationException {
        delegateForSecuredInternalConnectivityApiRemote.unGroup(taggedInterface);
    }

    public void unGroup(@NrmAuthToken String nrmAuthToken, DetachedNode node, String groupName)
            throws NrmAuthenticationException {
        delegateForSecuredInternalConnectivityApiRemote.unGroup(node, groupName);
    }

    public Set<String> getAllGroupNames(@NrmAuthToken String nrmAuthToken, DetachedNode node)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.getAllGroupNames(node);
    }

    /**
     * No existence check is made here before creating. Callers that need one can call groupExists
     * first.
     */
    public String createGroup(@NrmAuthToken String nrmAuthToken, DetachedNode node, String groupName)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.createGroup(node, groupName);
    }

    public boolean groupExists(@NrmAuthToken String nrmAuthToken, DetachedNode node, String groupName)
            throws NrmAuthenticationException {
        return delegateForSecuredInternalConnectivityApiRemote.groupExists(node, groupName);
    }
}
