package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Same pattern as the network design bean. The interceptor deals with the token, and each method
 * forwards the remaining arguments unchanged to ProvisioningServiceLocal.
 */
@Stateless(name = "SecuredProvisioningService", mappedName = "com.dalvevan.vnd.vndsu.SecuredProvisioningServiceRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredProvisioningServiceBean implements SecuredApi, SecuredProvisioningServiceRemote {

    // This delegate is ProvisioningServiceLocal, not ProvisioningServiceTempLocal. Its PTP query
    // returns RealmKey values, where the temp bean returns id strings.
    @EJB
    private ProvisioningServiceLocal delegateForSecuredProvisioningServiceRemote;

    /**
     * Returns a list of known sites.  This will get names for each site in VND.
     *   
     */
    @Override
    public List<String> getSites(@NrmAuthToken String __token) throws NrmAuthenticationException {
        // getSites and getNodeTypes declare only NrmAuthenticationException. Every other method
        // here may also throw Exception.
        return delegateForSecuredProvisioningServiceRemote.getSites();
    }

    /**
     * Returns a list of known node types.  This will return node type names as defined by the
     * NrmNode methods.
     *   
     */
    @Override
    public List<String> getNodeTypes(@NrmAuthToken String __token) throws NrmAuthenticationException {
        return delegateForSecuredProvisioningServiceRemote.getNodeTypes();
    }

    /**
     * Returns a list of physical termination points that match a given set of service parameters
     * in a given site.   The service parameters are specified by listing required physical and/or
     * logical capabilities.
     *
     *   
     */
    @Override
    public List<RealmKey> getPtpsWithServiceCapabilitiesInSite(@NrmAuthToken String __token, String siteName, List<String> capabilityNames) throws NrmAuthenticationException, Exception {
        return delegateForSecuredProvisioningServiceRemote.getPtpsWithServiceCapabilitiesInSite(siteName, capabilityNames);
    }

    /**
     * Creates a device.
     *
     *   
     */
    @Override
    public RealmKey createDevice(@NrmAuthToken String __token, String siteName, String deviceName, String nodeType, RealmKey externalKey, List<String> capabilityNames) throws NrmAuthenticationException, Exception {
        return delegateForSecuredProvisioningServiceRemote.createDevice(siteName, deviceName, nodeType, externalKey, capabilityNames);
    }

    /**
     * Creates a new connection between the specified CPE and the specified PTP.  The
     * minimum port is chosen on the CPE.  The new connection may have any protocol as
     * long as it is compatible with the CPE port and also is native to the network into
     * which the PTP connects.
     *
     *   
     */
    @Override
    public RealmKey createConnection(@NrmAuthToken String __token, RealmKey cpe, RealmKey ptp, RealmKey externalKey, long bandwidth, Double complianceRatio, String protocolName) throws NrmAuthenticationException, Exception {
        // complianceRatio is a boxed Double, so null can reach the delegate unchanged.
        return delegateForSecuredProvisioningServiceRemote.createConnection(cpe, ptp, externalKey, bandwidth, complianceRatio, protocolName);
    }

    /**
     * Creates a VLAN-isolated service from the specified customer CPE to the
     * specified PE.
     *
     *   
     */
    @Override
    public RealmKey createVlanConnection(@NrmAuthToken String __token, RealmKey remoteOrWorkingEnd, String workingEndString, String peSite, List<String> peCapabilityNames, long vlanBandwidth, long serviceBandwidth, String serviceProtocolName, String serviceName, RealmKey externalKey) throws NrmAuthenticationException, Exception {
        // Arguments are forwarded by position. vlanBandwidth and serviceBandwidth are both long,
        // and several names are plain strings, so a swapped pair still compiles.
        return delegateForSecuredProvisioningServiceRemote.createVlanConnection(remoteOrWorkingEnd, workingEndString, peSite, peCapabilityNames, vlanBandwidth, serviceBandwidth, serviceProtocolName, serviceName, externalKey);
    }

    /**
     * Deletes the specified device along with all its connections.
     *
     *   
     */
    @Override
    public void deleteDevice(@NrmAuthToken String __token, RealmKey deviceKey) throws NrmAuthenticationException, Exception {
        // Removes the device together with all its connections, as the method comment states.
        delegateForSecuredProvisioningServiceRemote.deleteDevice(deviceKey);
    }

    /**
     * Deletes the connection associated with the specified external key.
     *
     *   
     */
    @Override
    public void deleteConnection(@NrmAuthToken String __token, RealmKey connectionKey) throws NrmAuthenticationException, Exception {
        delegateForSecuredProvisioningServiceRemote.deleteConnection(connectionKey);
    }

    /**
     * Deletes the VLAN associated with the specified external key.
     *
     *   
     */
    @Override
    public void deleteVlanConnection(@NrmAuthToken String __token, RealmKey vlanKey) throws NrmAuthenticationException, Exception {
        delegateForSecuredProvisioningServiceRemote.deleteVlanConnection(vlanKey);
    }
}
