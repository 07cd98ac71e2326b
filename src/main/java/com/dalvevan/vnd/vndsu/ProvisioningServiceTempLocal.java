/*
 * Local view of the provisioning calls: site names, interface ids filtered by capability, and VLAN
 * service creation.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ProvisioningServiceTempLocal {
    public List<String> getSites();
    public List<String> getPtpsWithServiceCapabilitiesInSite(String siteName, List<String> capabilityNames);
    public Key createVlanConnectionOperation(CreateVlanConnectionTemp createVlanRequest);
}
