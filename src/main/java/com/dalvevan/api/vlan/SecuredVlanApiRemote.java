/*
 * Exposes the VLAN operations remotely. Each takes a session token as its first argument and
 * otherwise mirrors the local view's parameters. Every method declares NrmAuthenticationException,
 * so callers must handle it even for lookups.
 */
package com.dalvevan.api.vlan;

import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the VLAN API: each method takes the session token first and
 * forwards to VlanApiLocal.
 */
@Remote
public interface SecuredVlanApiRemote {

    /**
     * The two creation overloads take the candidate route either as a stored link path or as a
     * trace path, and both return a set of links.
     */
    Set<DetachedLink> createVlanFromCandidate(String token, DetachedLinkPath detachedLinkPath, String name,
            long bandwidth, int vlanId) throws NrmAuthenticationException;

    Set<DetachedLink> createVlanFromCandidate(String token, TraceApi.TracePath path, String name,
            long bandwidth, int vlanId) throws NrmAuthenticationException;

    /**
     * The getVlanLinks overloads take a link, an interface, or an interface plus a VLAN number.
     */
    Set<DetachedLink> getVlanLinks(String token, DetachedLink link) throws NrmAuthenticationException;

    Set<DetachedLink> getVlanLinks(String token, DetachedNetworkInterface ptp)
            throws NrmAuthenticationException;

    Set<DetachedLink> getVlanLinks(String token, DetachedNetworkInterface ptp, int vlanId)
            throws NrmAuthenticationException;

    /**
     * start and end bound the search for a free VLAN number on the interface.
     */
    int findNextAvailableVlanNumber(String token, DetachedNetworkInterface ptp, int start, int end)
            throws NrmAuthenticationException;

    Set<Integer> findUsedVlanNumbers(String token, DetachedNetworkInterface ptp)
            throws NrmAuthenticationException;

    void renameVlan(String token, DetachedLink detachedLink, String newName)
            throws NrmAuthenticationException;

    void changeVlanNumber(String token, DetachedLink detachedLink, int newVlanId)
            throws NrmAuthenticationException;
}
