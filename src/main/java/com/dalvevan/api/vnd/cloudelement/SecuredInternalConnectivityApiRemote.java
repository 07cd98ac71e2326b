/*
 * Declares the remote, token-authenticated interface for grouping tagged interfaces under named
 * groups within a node. Every method takes the token first and declares
 * NrmAuthenticationException. It offers no DetachedTie-based calls, so members are always given as
 * TaggedInterface.
 */
package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the internal connectivity API: groups (busses) of interfaces connected inside a
 * node, for callers authenticated by a session token.
 */
@Remote
public interface SecuredInternalConnectivityApiRemote {

    /**
     * Takes a plain array rather than varargs, so callers build the TaggedInterface[] themselves.
     */
    String connect(String nrmAuthToken, TaggedInterface[] taggedInterfaces) throws NrmAuthenticationException;

    void disconnect(String nrmAuthToken, TaggedInterface[] taggedInterfaces) throws NrmAuthenticationException;

    void connectToGroup(String nrmAuthToken, TaggedInterface taggedInterface, TaggedInterface newMember) throws NrmAuthenticationException;

    /**
     * Two connectToGroup overloads differ in the third parameter: another TaggedInterface or a
     * group name.
     */
    void connectToGroup(String nrmAuthToken, TaggedInterface taggedInterface, String groupName) throws NrmAuthenticationException;

    /**
     * Set uniqueness follows TaggedInterface.equals on interface id, tag and link id.
     */
    Set<TaggedInterface> getConnectedTaggedInterfaces(String nrmAuthToken, TaggedInterface taggedInterface) throws NrmAuthenticationException;

    Set<TaggedInterface> getConnectedTaggedInterfaces(String nrmAuthToken, DetachedNode node, String groupName) throws NrmAuthenticationException;

    String getGroupName(String nrmAuthToken, TaggedInterface taggedInterface) throws NrmAuthenticationException;

    String renameGroup(String nrmAuthToken, TaggedInterface taggedInterface, String newGroupName) throws NrmAuthenticationException;

    /**
     * Node-and-name form. The overload above finds the group through a member interface.
     */
    String renameGroup(String nrmAuthToken, DetachedNode node, String oldGroupName, String newGroupName) throws NrmAuthenticationException;

    void unGroup(String nrmAuthToken, TaggedInterface taggedInterface) throws NrmAuthenticationException;

    void unGroup(String nrmAuthToken, DetachedNode node, String groupName) throws NrmAuthenticationException;

    Set<String> getAllGroupNames(String nrmAuthToken, DetachedNode node) throws NrmAuthenticationException;

    /**
     * Returns a String, the group name.
     */
    String createGroup(String nrmAuthToken, DetachedNode node, String groupName) throws NrmAuthenticationException;

    boolean groupExists(String nrmAuthToken, DetachedNode node, String groupName) throws NrmAuthenticationException;
}
