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
     * Capacity is a primitive long and cannot be null, while distance is a boxed Double and may
     * be.
     */
    public RealmKey createConnection(RealmKey source, RealmKey target, RealmKey parentKey, long capacity, Double distance, String siteCode) throws Exception;
    /**
     * The VLAN IDs are given as a first and last value, together with a name prefix and
     * description.
     */
    public RealmKey createVlanConnection(RealmKey ptpA, 
                        String ptpAlabel, 
                        String vlanPool, 
                        List<String> drivers,
                        long firstVlanId,
                        long lastVlanId,
                        String vlanNamePrefix,
                        String vlanDescription,
                        RealmKey networkDesignKey) throws Exception;

    public void deleteDevice(RealmKey deviceKey) throws Exception;
    public void deleteConnection(RealmKey connectionKey) throws Exception;
    public void deleteVlanConnection(RealmKey vlanConnectionKey) throws Exception;
}
