/*
 * Declares the in-container contract for provisioning customer-side devices and their service
 * connections within a site. A caller gets a DetachedSite from getSites, then asks
 * getPtpsWithServiceCapabilitiesInSite for network interfaces in that site, and createCpeDevice
 * for a new node there. The node and an interface then feed createCpeConnection.
 * createPvcConnection instead takes two nodes, and createVlanConnection works from a ptp interface
 * and address. Creates take detached objects and return detached results, while the three deletes
 * take only a Key.
 */
package com.dalvevan.api.provisioning;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.exception.DetachedEntityNotFoundException;
import com.dalvevan.api.vnd.exception.NotFoundException;
import com.dalvevan.api.vnd.exception.TemplateNotFoundException;
import com.dalvevan.api.vnd.exception.VlanException;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the provisioning API bean: sites, CPE devices and CPE, PVC and VLAN service
 * connections.
 */
@Local
public interface ProvisioningApiLocal {

    Set<DetachedSite> getSites();

    Set<String> getNodeTypes();

    Set<DetachedNetworkInterface> getPtpsWithServiceCapabilitiesInSite(DetachedSite site,
            List<String> capabilityNames) throws DetachedEntityNotFoundException;

    DetachedNode createCpeDevice(DetachedSite site, String name, String nodeType, String realm,
            String externalId, List<String> capabilityNames)
            throws DetachedEntityNotFoundException, TemplateNotFoundException;

    /**
     * Bandwidth and oversubscription are boxed here and in createPvcConnection, so null is a legal
     * argument at the type level. createVlanConnection takes primitive longs, which cannot be
     * null.
     */
    DetachedLink createCpeConnection(DetachedNode cpe, DetachedNetworkInterface ptp, String protocol,
            Long bandwidth, Double oversubscription)
            throws DetachedEntityNotFoundException, NotFoundException;

    /**
     * Here ptp is a DetachedNode, not a network interface as in createCpeConnection.
     */
    DetachedLink createPvcConnection(DetachedNode cpe, DetachedNode ptp, String protocol, Long bandwidth,
            Double oversubscription, String serviceName)
            throws DetachedEntityNotFoundException, NotFoundException;

    DetachedLink createVlanConnection(DetachedNetworkInterface ptpInterface, DetachedAddress ptpAddress,
            DetachedSite detachedSite, String realm, String externalId, List<String> capabilitiesList,
            long vlanBandwidth, long serviceBandwidth, String serviceProtocol, String serviceName)
            throws NotFoundException, VlanException;

    /**
     * Deletes take a Key rather than a detached object, and report an absent target through
     * NotFoundException.
     */
    void deleteCpeConnection(Key key) throws NotFoundException;

    void deleteVlanConnection(Key key) throws NotFoundException;

    void deleteCpeDevice(Key key) throws NotFoundException;
}
