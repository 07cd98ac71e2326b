/*
 * Declares the remote business interface for the same node-local interface grouping as
 * InternalConnectivityApiLocal, with the same signatures. Members cross as serializable
 * TaggedInterface and DetachedTie objects, and groups are referred to by name strings. No method
 * declares a checked exception.
 */
package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedTie;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the internal connectivity API: groups (busses) of interfaces connected inside a
 * node.
 */
@Remote
public interface InternalConnectivityApiRemote {

    /**
     * Varargs over unrelated element types, alongside the tie-based connect. A call with no
     * arguments is ambiguous between the two.
     */
    String connect(TaggedInterface... taggedInterfaces);

    String connect(DetachedTie... ties);

    void disconnect(TaggedInterface... taggedInterfaces);

    void connectToGroup(TaggedInterface subject, TaggedInterface destination);

    /**
     * The tie-plus-name form. The other two connectToGroup overloads take a TaggedInterface
     * subject.
     */
    void connectToGroup(DetachedTie detachedTie, String groupName);

    void connectToGroup(TaggedInterface subject, String groupName);

    Set<String> getAllGroupNames(DetachedNode detNode);

    /**
     * Result set uniqueness is by TaggedInterface.equals, that is, interface id, tag and link id.
     */
    Set<TaggedInterface> getConnectedTaggedInterfaces(TaggedInterface taggedInterface);

    Set<TaggedInterface> getConnectedTaggedInterfaces(DetachedNode detNode, String groupName);

    String getGroupName(TaggedInterface taggedInterface);

    String renameGroup(TaggedInterface taggedInterface, String newName);

    /**
     * Node-and-name form. The other overload locates the group from a member interface.
     */
    String renameGroup(DetachedNode detNode, String oldGroupName, String newGroupName);

    void unGroup(TaggedInterface taggedInterface);

    void unGroup(DetachedNode detNode, String groupName);

    String createGroup(DetachedNode detNode, String groupName);

    boolean groupExists(DetachedNode detNode, String groupName);
}
