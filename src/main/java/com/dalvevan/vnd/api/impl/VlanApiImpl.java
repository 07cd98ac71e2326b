/*
 * Stateless EJB that serves VLAN requests by turning detached DTOs into entities through the
 * facades and passing the real work to a VlanProvisioning implementation looked up from the plugin
 * registry. Creation calls get entity keys back, and these are reduced to the links of the
 * resulting link paths. Lookup calls expand one seed interface to its switch domain with the trace
 * service and read each tie's tag. Ties whose tag protocol is "VLAN" carry the VLAN number as the
 * first tag parameter.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vlan.VlanApiLocal;
import com.dalvevan.api.vlan.VlanApiRemote;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.vndsu.VlanProvisioning;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

@Stateless(name = "VlanApi", mappedName = "com.dalvevan.api.vlan.VlanApiRemote")
@Interceptors({com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor.class})
public class VlanApiImpl
        implements VlanApiLocal, VlanApiRemote {
    private static final Logger log = Logger.getLogger(com.dalvevan.vnd.api.impl.VlanApiImpl.class);
    @EJB
    private LinkFacadeLocal linkFacade;
    @EJB
    private LinkPathFacadeLocal linkPathFacade;
    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;
    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    private TraceServiceLocal traceService;

    // Loads the stored path by the DTO's id and provisions a VLAN on it. The keys the plugin
    // returns become the links of the paths they name.
    public Set<DetachedLink> createVlanFromCandidate(DetachedLinkPath detachedLinkPath, String protocolName, long bandwidth, int vlanId) {
        LinkPath path = this.linkPathFacade.find(detachedLinkPath.getId());
        Set<Key> keys = getVlanProvisioning().createVlanFromCandidate(path, protocolName, bandwidth, vlanId);
        return getLinksFromLinkPathKeys(keys);
    }

    // Resolves each key through the plugin registry and keeps only LinkPath entities, collecting
    // each path's link. A key that resolves to anything else, or to null, adds nothing.
    private Set<DetachedLink> getLinksFromLinkPathKeys(Set<Key> keys) {
        Set<DetachedLink> links = new HashSet(keys.size());
        for (Key key : keys) {
            Keyed ent = this.pluginRegistry.findEntity(key);
            if ((ent instanceof LinkPath)) {
                LinkPath lp = (LinkPath) ent;
                links.add(lp.getLink());
            }
        }
        return links;
    }

    // Builds a transient LinkPath from the trace instead of loading one. Each directed link
    // becomes a Sublink at the next position, so a three-link trace yields positions 0, 1 and 2 in
    // trace order.
    public Set<DetachedLink> createVlanFromCandidate(TraceApi.TracePath tracePath, String protocolName, long bandwidth, int vlanId) {
        LinkPath lp = new LinkPath();
        List<Sublink> sublinks = new ArrayList();
        int position = 0;
        for (TraceApi.DirectedLink dl : tracePath.getDirectedLinks()) {
            Sublink localSublink = new Sublink();
            localSublink.setLinkPath(lp);
            localSublink.setPathPosition(position);
            Link l = this.linkFacade.find(dl.getLink().getId());
            // For A_TO_Z the link's first tie is the A end and its last tie the Z end. Any other
            // direction swaps them, so each sublink runs the way the trace walks.
            if (dl.getTraceDirection() == TraceApi.TraceDirectionEnum.A_TO_Z) {
                localSublink.setATie(l.getFirstTie());
                localSublink.setZTie(l.getLastTie());
            } else {
                localSublink.setZTie(l.getFirstTie());
                localSublink.setATie(l.getLastTie());
            }
            sublinks.add(localSublink);
            position++;
        }
        lp.setSublinks(sublinks);
        Set<Key> keys = getVlanProvisioning().createVlanFromCandidate(lp, protocolName, bandwidth, vlanId);

        return getLinksFromLinkPathKeys(keys);
    }

    // Scans upward from minVlanNumber and stops at the first number not used in the seed's switch
    // domain. With used {10, 11, 13} and range 10 to 20 the loop stops at 12. With range 10 to 11
    // it reaches 12, past the maximum, so 0 is returned, as it also is when minVlanNumber exceeds
    // maxVlanNumber.
    public int findNextAvailableVlanNumber(DetachedNetworkInterface seedInterface, int minVlanNumber, int maxVlanNumber) {
        Set<Integer> used = findUsedVlanNumbers(seedInterface);
        int vlan;
        for (vlan = minVlanNumber; (vlan <= maxVlanNumber) && (used.contains(Integer.valueOf(vlan))); vlan++) {
        }
        // 0 signals that no number in the range is free
        if (vlan > maxVlanNumber) {
            vlan = 0;
        }
        log.debug(String.format("findNextAvailableVlanNumber(%s, %d, %d) returns %d", new Object[]{seedInterface.toString(), Integer.valueOf(minVlanNumber), Integer.valueOf(maxVlanNumber), Integer.valueOf(vlan)}));
        return vlan;
    }

    // The seed is loaded by id because the trace service expands entity interfaces, not DTOs, into
    // the whole switch domain.
    public Set<Integer> findUsedVlanNumbers(DetachedNetworkInterface detachedSeedInterface) {
        Set<NetworkInterface> startInterfaces = new HashSet();
        NetworkInterface seedInterface = this.networkInterfaceFacade.find(detachedSeedInterface.getId());
        startInterfaces.add(seedInterface);
        Set<Integer> usedVlans = new HashSet();
        for (NetworkInterface ni : this.traceService.getSwitchDomainInterfaces(startInterfaces)) {
            for (Tie tt : ni.getTies()) {
                if (this.linkTagFactoryApi.getProtocolFromTag(tt.getTag()).equals("VLAN")) {
                    // The first tag parameter is read as a Number. Values of 0 or below are not
                    // counted as used, so they never block findNextAvailableVlanNumber.
                    int vlan = ((Number) this.linkTagFactoryApi.getParametersFromTag(tt.getTag())[0]).intValue();
                    if (vlan > 0) {
                        usedVlans.add(Integer.valueOf(vlan));
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            for (Integer i : usedVlans) {
                sb.append("\t" + String.valueOf(i) + "\n");
            }
            log.debug("findUsedVlanNumbers(" + seedInterface + "):\n" + sb.toString());
        }
        return usedVlans;
    }

    // Copies the plugin's result into a new HashSet that the caller receives.
    public Set<DetachedLink> getVlanLinks(DetachedLink link) {
        Set<DetachedLink> dLinks = new HashSet();
        dLinks.addAll(getVlanProvisioning().getVlanLinks(link));
        return dLinks;
    }

    // Walks the switch domain until a tie carries the requested VLAN number, then returns the
    // links the plugin reports for that tie's link. The break leaves the tie loop and the done
    // flag ends the interface loop. An empty set means no tie in the domain has that number.
    public Set<DetachedLink> getVlanLinks(DetachedNetworkInterface detachedSeedInterface, int vlanNumber) {
        Set<NetworkInterface> startInterfaces = new HashSet();
        Set<DetachedLink> dLinks = new HashSet();
        NetworkInterface seedInterface = this.networkInterfaceFacade.find(detachedSeedInterface.getId());
        startInterfaces.add(seedInterface);
        boolean done = false;
        for (NetworkInterface ni : this.traceService.getSwitchDomainInterfaces(startInterfaces)) {
            for (Tie tt : ni.getTies()) {
                if (!this.linkTagFactoryApi.getProtocolFromTag(tt.getTag()).equals("VLAN")) {
                    continue;
                }
                int vlan = ((Number) this.linkTagFactoryApi.getParametersFromTag(tt.getTag())[0]).intValue();
                if (vlan == vlanNumber) {
                    dLinks.addAll(getVlanProvisioning().getVlanLinks(tt.getLink()));
                    done = true;
                    break;
                }
            }
            if (done) {
                return dLinks;
            }
        }
        return dLinks;
    }

    // Unlike the numbered lookup, this visits every VLAN-tagged tie in the domain and merges the
    // links reported for each. A VLAN reached through several ties is asked for again each time.
    public Set<DetachedLink> getVlanLinks(DetachedNetworkInterface detachedSeedInterface) {
        Set<NetworkInterface> startInterfaces = new HashSet();
        Set<DetachedLink> dLinks = new HashSet();
        NetworkInterface seedInterface = this.networkInterfaceFacade.find(detachedSeedInterface.getId());
        startInterfaces.add(seedInterface);
        for (NetworkInterface ni : this.traceService.getSwitchDomainInterfaces(startInterfaces)) {
            for (Tie tt : ni.getTies()) {
                if (this.linkTagFactoryApi.getProtocolFromTag(tt.getTag()).equals("VLAN")) {
                    dLinks.addAll(getVlanProvisioning().getVlanLinks(tt.getLink()));
                }
            }
        }
        return dLinks;
    }

    // Both renameVlan and changeVlanNumber pass the detached link straight to the plugin without
    // loading an entity.
    public void renameVlan(DetachedLink link, String vlanName) {
        getVlanProvisioning().renameVlan(link, vlanName);
    }

    public void changeVlanNumber(DetachedLink link, int vlanNumber) {
        getVlanProvisioning().changeVlanNumber(link, vlanNumber);
    }

    // Looks the plugin up on every call. On any failure it logs the error and throws, keeping the
    // cause.
    private VlanProvisioning getVlanProvisioning() {
        try {
            PluginLocal plugin = this.pluginRegistry.getPluginByNameContains("vnd.plugin.vlan");
            return (VlanProvisioning) plugin.getImplementationFor(VlanProvisioning.class);
        } catch (Exception e) {
            log.error("getVlanProvisioning: unable to find vlanProvisioning", e);
            throw new IllegalStateException("getVlanProvisioning: unable to find vlanProvisioning", e);
        }
    }
}
