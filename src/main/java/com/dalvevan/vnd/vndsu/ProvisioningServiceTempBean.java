/*
 * Exposes site names, interface lookups by site and capability, and a one-call VLAN service setup
 * to local callers. Site and capability names are resolved through their facades, and only the
 * first match is used. The VLAN setup first traces a path from a customer interface to an
 * interface in the named site that has every requested capability. It then creates a VLAN along
 * that path through the VLAN plugin and traces a second path over that VLAN's tag. Finally it
 * links the two interfaces and stores that path with the link. Failures return null rather than
 * throwing, and the transaction is rolled back once the VLAN has been created.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ProvisioningServiceTempBean implements ProvisioningServiceTempLocal {

    private static final Logger log = Logger.getLogger(ProvisioningServiceTempBean.class);
       
    @EJB
    private SiteFacadeLocal siteFacade;

    @EJB
    private CapabilityFacadeLocal capabilityFacade;

    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;

    @EJB
    private TraceServiceLocal traceService;
    
    @EJB
    private CloudElementFacadeLocal cloudElementFacade;
    
    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private LinkPathFacadeLocal linkPathFacade;
    
    @EJB
    private ExternalCloudElementFacadeLocal externalCloudElementFacade;
        
    @EJB
    private LinkabilityLocal linkabilityBean;

    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;

    @Resource
    private SessionContext sessionContext;
    
    
    /**
     * Feeding the names through a TreeSet sorts them with StringComparator, and names the
     * comparator treats as equal collapse into one entry.
     */
    @Override
    public List<String> getSites() {
        SortedSet<String> sortedSet = new TreeSet<String>(new StringComparator());
        for(Site site : siteFacade.findAll()) {
            sortedSet.add(site.getName());
        }
        
        return new ArrayList<String>(sortedSet);
    }


    /**
     * Returns interface ids as strings, in no set order. An unknown site or any unknown capability
     * name returns an empty list rather than a partial result.
     */
    @Override
    public List<String> getPtpsWithServiceCapabilitiesInSite(String siteName, List<String> capabilityNames ) {
        List<Site> siteList = siteFacade.findByName(siteName, 1, true);
        if (siteList.isEmpty()) {
            log.warn("getPtpsWithServiceCapabilitiesInSite: unknown site name: " + siteName);
            return new ArrayList<String>();
        }
        
        Site site = siteList.get(0);
        Set<Capability> capabilities = new HashSet<Capability>();
        // An unknown name stops the whole lookup, so one misspelt capability yields no interfaces
        // at all.
        for (String capabilityName : capabilityNames) {
            List<Capability> capabilityList = capabilityFacade.findByName(capabilityName, 1, true);
            if (capabilityList.isEmpty()) {
                log.warn("getPtpsWithServiceCapabilitiesInSite: unknown capability name: " + capabilityName);
                return new ArrayList<String>();
            }
            capabilities.add(capabilityList.get(0));
        }
        
        Set<NetworkInterface> goodSet = null;
        // With no capability names given, every interface in the site qualifies.
        if (capabilities.isEmpty()) {
            goodSet = getInterfacesInSite(site);
        }
        else {
            for (Capability capability : capabilities) {
                if (goodSet == null) {
                    goodSet = getInterfacesWithCapabilityInSite(site, capability);
                }
                else {
                    // Intersects the results, so an interface must have every capability: if
                    // capability A matches {1,2,3} and B matches {2,3,4}, goodSet ends as {2,3}.
                    goodSet.retainAll(getInterfacesWithCapabilityInSite(site, capability));
                }
            }            
        }
        
        // Turn results into id strings
        List<String> result = new ArrayList<String>(goodSet.size());
        for (NetworkInterface ni : goodSet) {
            result.add(ni.getId().toString());
        }
        return result;        
    }
    
    
    /**
     * Returns null if any name is unknown, and an empty set for an empty list; the caller treats
     * these two outcomes as different errors.
     */
    private Set<Capability> buildCapabilitiesSet(List<String> capabilityNames) {
        Set<Capability> capabilities = new HashSet<Capability>(capabilityNames.size());
        for (String name : capabilityNames) {
            List<Capability> list = capabilityFacade.findByName(name, 1, true);
            if (list.isEmpty()) {
                log.warn("buildCapabilitiesSet: could not find capability: " + name);
                return null;
            }
            capabilities.add(list.get(0));
        }
        return capabilities;
    }

    private Set<NetworkInterface> getInterfacesInSite(Site site) {
        return new HashSet<NetworkInterface>(networkInterfaceFacade.findBySite(site));
    }

    private Set<NetworkInterface> getInterfacesWithCapabilityInSite(Site site, Capability capability) {
        return new HashSet<NetworkInterface>(networkInterfaceFacade.findBySiteAndCapability(site, capability));
    }    
    
    
    /**
     * Any exception thrown while finding the plugin or casting its implementation is logged and
     * turned into null, which the caller checks for.
     */
    private VlanProvisioning getVlanProvisioning() {
        try {
        PluginLocal plugin = pluginRegistry.getPluginByNameContains("vnd.plugin.vlan");
        return (VlanProvisioning) plugin.getImplementationFor(VlanProvisioning.class);
        }
        catch (Exception e) {
            log.error("getVlanProvisioning: unable to find vlanProvisioning");
            return null;
        }
    }
    
    /**
     * Order matters: the VLAN path fixes the end interface, the VLAN must exist before its tag can
     * be read, and the service path needs that tag. Any failure is caught below and ends in a null
     * return.
     */
    @Override
    public Key createVlanConnectionOperation(CreateVlanConnectionTemp createVlanRequest) {
        Key serviceLinkKey=null;
        
        RealmKeyTemp ptpRealmKey = createVlanRequest.getPtpRealmKey();
        RealmKeyTemp externalRealmKey = createVlanRequest.getExternalRealmKey();
        String siteName = createVlanRequest.getSite();
        String serviceName = "My New Service";
        List<String> capabilityNames = createVlanRequest.getList();
        double maxCost = 10;
        // Tells the catch block whether database changes have been made that must be rolled back.
        boolean vlanCreated = false;
        
        try {
            // Constants
            long vlanBandwidth = 1000000L;
            long serviceBandwidth = 100000L;
            // End constants
            
            VlanProvisioning vlanProvisioningApi = getVlanProvisioning();
            
            if (vlanProvisioningApi == null) {
                throw new Exception("createVlanConnectionOperation: No VLAN plugin found");
            }

            // Validate args
            String ethernet = "Ethernet";
            if (ethernet == null) throw new Exception("createVlanConnectionOperation: No ethernet protocol found");
            String serviceProtocol = ethernet;
            
            VndRealmKey ptpKey = new VndRealmKey(ptpRealmKey.getRealm(),ptpRealmKey.getId());
            if (!ptpKey.isValid()) {
                throw new Exception("createVlanConnectionOperation: Ptp key is not valid: "+ptpKey.toString());
            }
            if (!ptpKey.getType().equals("NetworkInterface")) {
                throw new Exception("createVlanConnectionOperation: Ptp key does not represent a network interface: "+ptpKey.toString());
            }
            // The key's type was checked just above, so the found element is expected to be a
            // network interface.
            NetworkInterface ptp = (NetworkInterface)cloudElementFacade.find(ptpKey.getId());
            
            if (ptp == null) throw new Exception("createVlanConnectionOperation: No ptp found with id " + ptpKey.toString());

            Set<Capability> capabilities = buildCapabilitiesSet(capabilityNames);
            if (capabilities == null) {
                throw new Exception("createVlanConnectionOperation: Invalid capabilities");
            }
            if (capabilities.isEmpty()) {
                throw new Exception("createVlanConnectionOperation: There are no capabilities to search for");
            }

            List<Site> sites = siteFacade.findByName(siteName, 1, true);
            if (sites.size() == 0) throw new Exception("createVlanConnectionOperation: No site found with name " + siteName);
            Site site = sites.get(0);
            
            // Find a path for the VLAN
            LinkPath vlanLinkPath = traceService.getPathToCapability(ptp, site, capabilities, ethernet, vlanBandwidth, maxCost);
            if (vlanLinkPath == null) {
                throw new Exception("createVlanConnectionOperation: No VLAN connection is possible");
            }
            
            // The end of this path becomes the second endpoint for both the service trace and the
            // final link.
            NetworkInterface pe = getLinkPathEndInterface(vlanLinkPath);
            
            // Find an unused VLAN id
            int vlanId = vlanProvisioningApi.findNextAvailableVlanNumber(ptp, 2, 4095);

            // The plugin is asked for a number in the range 2 to 4095; a result of 0 is taken to
            // mean none is free.
            if (vlanId == 0) {
                throw new Exception("createVlanConnectionOperation: No VLAN ids are available");
            }

            // Create the vlan from the link path
            Set<Key> vlanKeys = vlanProvisioningApi.createVlanFromCandidate(vlanLinkPath, "VLAN", vlanBandwidth, vlanId);
            if (vlanKeys == null || vlanKeys.isEmpty()) {
                throw new Exception("createVlanConnectionOperation: Could not create VLAN");
            }
            vlanCreated = true;
            
            // Only one key from the returned set is used, and the set gives no fixed order. The
            // tag read from its link path is the one the service trace follows.
            String vlanTag = getVlanTagFromLinkPathKey(vlanKeys.iterator().next());
                        
            // Trace from the ptp to the pe over the vlan tag
            LinkPath serviceLinkPath = traceService.getPathForTag(ptp, pe, vlanTag, serviceBandwidth, maxCost);
            if (serviceLinkPath == null) {
                throw new Exception("createVlanConnectionOperation: No service path found over the VLAN");
            }
            
            // Connect the ports
            Link serviceLink;
            try {
                String linkTag = linkTagFactoryApi.makeTag(serviceProtocol);
                // Links the two interfaces directly with the service bandwidth, using a new tag
                // made for the Ethernet protocol.
                serviceLink = linkabilityBean.connect(serviceBandwidth, 1.0, linkTag, ptp, pe, true);
                serviceLink.setName(serviceName);
                serviceLink.setNameAutoGenerated(false);
            }
            catch (LinkingException e) {
                log.fatal("createVlanConnectionOperation: Unable to connect: " + e.getMessage());
                // A linking failure always marks the transaction for rollback, because the VLAN
                // already exists at this point.
                sessionContext.setRollbackOnly();
                return null;
            }
            
            // The traced service path is stored against the new link.
            linkPathFacade.persistLinkPath(serviceLink, serviceLinkPath);

            // The external key is optional; when it is present, it is recorded against the new
            // link.
            if (externalRealmKey != null) {
                externalCloudElementFacade.create().with(externalRealmKey.getRealm(),externalRealmKey.getId(), serviceLink);
            }
            
            serviceLinkKey = serviceLink.getKey();
            
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("createVlanConnectionOperation: "+e.getMessage());
            // Failures before the VLAN was created made no changes through the shown calls, so the
            // transaction is left alone for them.
            if (vlanCreated) {
                sessionContext.setRollbackOnly();
            }
            serviceLinkKey = null;
        }
        
        return serviceLinkKey;
    }
    

    /**
     * Expects at least one sublink. An empty path throws IndexOutOfBoundsException, which the VLAN
     * method's catch block turns into a null return.
     */
    private NetworkInterface getLinkPathEndInterface(LinkPath linkPath) {
        List<Sublink> sublinks = linkPath.getSublinks();
        Sublink lastSublink = sublinks.get(sublinks.size()-1);
        return lastSublink.getZTie().getNetworkInterface();
    }
    
    /**
     * Resolves the key's id to a stored link path and returns the tag of that path's link.
     */
    private String getVlanTagFromLinkPathKey(Key linkPathKey) {
        String tag = linkPathFacade.find(linkPathKey.getId()).getLink().getTag();
        log.debug("getVlanTagFromLinkPathKey: got tag "+tag);
        return tag;
    }
}
