package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.RealmKey;

import java.util.List;

/**
 * Provisioning operations on sites, devices and connections, with entities addressed by RealmKey.
 */
public interface ProvisioningService {
    public List<String> getSites();
    public List<String> getNodeTypes();
    public List<RealmKey> getPtpsWithServiceCapabilitiesInSite(String siteName, List<String> protocolDrivers) throws Exception;
    public RealmKey createDevice(String siteName, String deviceName, String nodeType, RealmKey parentKey, List<String> protocolDrivers) throws Exception;
    /**
     * Bandwidth is a primitive long and cannot be null, while oversubscription is a boxed Double
     * and may be.
     */
    public RealmKey createConnection(RealmKey cpe, RealmKey ptp, RealmKey externalKey, long bandwidth, Double oversubscription, String protocol) throws Exception;
    /**
     * The VLAN and the service are given with their bandwidths, together with the service's
     * protocol and name.
     */
    public RealmKey createVlanConnection(RealmKey ptpKey, 
                        String ptpAddress, 
                        String siteName, 
                        List<String> list,
                        long vlanBandwidth,
                        long serviceBandwidth,
                        String serviceProtocol,
                        String serviceName,
                        RealmKey externalKey) throws Exception;

    public void deleteDevice(RealmKey deviceKey) throws Exception;
    public void deleteConnection(RealmKey connectionKey) throws Exception;
    public void deleteVlanConnection(RealmKey vlanConnectionKey) throws Exception;
}
