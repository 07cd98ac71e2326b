/*
 * Declares the remote provisioning operations that are checked against a session token: listing
 * sites and node types, finding interfaces by service capability, creating CPE devices and CPE,
 * PVC and VLAN links, and deleting them. Every method takes the token as its first parameter and
 * declares NrmAuthenticationException. A caller therefore obtains a token from
 * NrmAuthenticatorRemote before any call. Created objects come back as detached DTOs, while
 * deletion takes only a Key.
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
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.TemplateNotFoundException;
import com.dalvevan.api.vnd.exception.VlanException;

import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the provisioning API: each method takes the session token first
 * and forwards to ProvisioningApiLocal.
 */
@Remote
public interface SecuredProvisioningApiRemote {

    Set<DetachedSite> getSites(String token) throws NrmAuthenticationException;

    Set<String> getNodeTypes(String token) throws NrmAuthenticationException;

    /**
     * Takes the site as a detached DTO and the capabilities as a list of names. Besides the
     * authentication error, it declares DetachedEntityNotFoundException.
     */
    Set<DetachedNetworkInterface> getPtpsWithServiceCapabilitiesInSite(String token, DetachedSite site,
            List<String> serviceCapabilities)
            throws NrmAuthenticationException, DetachedEntityNotFoundException;

    /**
     * This is the only method here that declares TemplateNotFoundException. nodeType, realm and
     * externalId are plain strings.
     */
    DetachedNode createCpeDevice(String token, DetachedSite detachedSite, String nodeName,
            String nodeType, String realm, String externalId, List<String> capabilityNames)
            throws NrmAuthenticationException, DetachedEntityNotFoundException, TemplateNotFoundException;

    /**
     * bandwidth and wireLinkLength are boxed types, so null can be passed for them.
     * createPvcConnection shares both parameters.
     */
    DetachedLink createCpeConnection(String token, DetachedNode detachedNode,
            DetachedNetworkInterface detachedInterface, String linkName, Long bandwidth, Double wireLinkLength)
            throws NrmAuthenticationException, DetachedEntityNotFoundException, NotFoundException;

    DetachedLink createPvcConnection(String token, DetachedNode detachedNodeA, DetachedNode detachedNodeB,
            String linkName, Long bandwidth, Double wireLinkLength, String serviceId)
            throws NrmAuthenticationException, DetachedEntityNotFoundException, NotFoundException;

    /**
     * Unlike the CPE and PVC link creators, committedRate and peakRate are primitive long and
     * cannot be null. It declares VlanException in place of DetachedEntityNotFoundException.
     */
    DetachedLink createVlanConnection(String token, DetachedNetworkInterface detachedInterface,
            DetachedAddress detachedAddress, DetachedSite detachedSite, String vlanName, String serviceClass,
            List<String> vlanDomain, long committedRate, long peakRate, String name, String userDataCteVnf)
            throws NrmAuthenticationException, NotFoundException, VlanException;

    /**
     * Each delete method takes only a Key, not a detached DTO, and declares NotFoundException.
     */
    void deleteCpeConnection(String token, Key key) throws NrmAuthenticationException, NotFoundException;

    void deleteVlanConnection(String token, Key key) throws NrmAuthenticationException, NotFoundException;

    void deleteCpeDevice(String token, Key key) throws NrmAuthenticationException, NotFoundException;
}
