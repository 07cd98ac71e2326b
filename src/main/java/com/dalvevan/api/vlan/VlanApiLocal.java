/*
 * Declares the same nine VLAN operations as VlanApiRemote for callers in the same container, with
 * no token argument and no checked exceptions.
 */
package com.dalvevan.api.vlan;

import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;

import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the VLAN API bean: VLAN creation from candidate paths, VLAN number lookup and
 * VLAN link maintenance.
 */
@Local
public interface VlanApiLocal {

    /**
     * The two creation overloads differ only in how the route is given, as a DetachedLinkPath or
     * as a TraceApi.TracePath; both return a set of links.
     */
    Set<DetachedLink> createVlanFromCandidate(DetachedLinkPath detachedLinkPath, String protocolName,
            long bandwidth, int vlanId);

    Set<DetachedLink> createVlanFromCandidate(TraceApi.TracePath tracePath, String protocolName,
            long bandwidth, int vlanId);

    /**
     * minVlanNumber and maxVlanNumber bound the search for an unused number on the seed interface.
     */
    int findNextAvailableVlanNumber(DetachedNetworkInterface seedInterface, int minVlanNumber,
            int maxVlanNumber);

    /**
     * Returns the VLAN numbers in use on the seed interface as a set, so each number appears once.
     */
    Set<Integer> findUsedVlanNumbers(DetachedNetworkInterface detachedSeedInterface);

    Set<DetachedLink> getVlanLinks(DetachedLink link);

    Set<DetachedLink> getVlanLinks(DetachedNetworkInterface detachedSeedInterface, int vlanNumber);

    /**
     * The three getVlanLinks overloads start from a link, from a seed interface with a VLAN
     * number, or from a seed interface alone.
     */
    Set<DetachedLink> getVlanLinks(DetachedNetworkInterface detachedSeedInterface);

    void renameVlan(DetachedLink link, String vlanName);

    void changeVlanNumber(DetachedLink link, int vlanNumber);
}
