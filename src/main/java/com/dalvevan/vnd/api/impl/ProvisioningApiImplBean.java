package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.provisioning.ProvisioningApiLocal;
import com.dalvevan.api.provisioning.ProvisioningApiRemote;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.util.SiteNameComparatorIgnoreCase;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.VndBusinessLogicProvider;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.exception.DetachedEntityNotFoundException;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.exception.NotFoundException;
import com.dalvevan.api.vnd.exception.TemplateNotFoundException;
import com.dalvevan.api.vnd.exception.VlanException;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vnd.ElementDesignerBean;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.vndsu.VlanProvisioning;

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
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

/**
 * Implementation of Vendor Provisioning interface.
 */
@Stateless(name = "ProvisioningApi",
mappedName = "com.dalvevan.api.provisioning.ProvisioningApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class ProvisioningApiImplBean implements ProvisioningApiLocal,
        ProvisioningApiRemote {

    /**
     * The LOG.
     */
    private static final Logger log = Logger.getLogger(ProvisioningApiImplBean.class);
    /**
     * The Site Facade.
     */
    @EJB
    private SiteFacadeLocal siteFacade;
    /**
     * The Template Facade Local.
     */
    @EJB
    private TemplateFacadeLocal templateFacade;
    /**
     * The Capability Facade Local.
     */
    @EJB
    private CapabilityFacadeLocal capabilityFacade;

    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;

    @EJB
    private NodeFacadeLocal nodeFacade;

    @EJB
    private PropertyFacadeLocal propertyFacade;

    @EJB
    private ExternalCloudElementFacadeLocal externalCloudElementFacade;

    @EJB
    private LinkPathFacadeLocal linkPathFacade;

    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private TraceServiceLocal traceService;

    @EJB
    private AddressFacadeLocal addressFacade;
    
    @EJB
    private VinnyLocal vinny;

    @EJB
    private LinkabilityLocal linkabilityBean;

    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;

    @Resource
    private SessionContext sessionContext;
    

    /**
     * Get a set of Capabilities given a list of capability names.
     *
     * @param capabilityNames The list of capability names
     * @return The Set of Capabilities
     * @throws DetachedEntityNotFoundException if any capability is unknown
     */
    private Set<Capability> getCapabilitiesFromNames(List<String> capabilityNames)
            throws DetachedEntityNotFoundException {
        // A set is used, so a name listed twice gives one capability, and an empty name list gives
        // an empty set rather than an error.
        Set<Capability> capabilities = new HashSet<Capability>(capabilityNames.size());
        for (String capabilityName : capabilityNames) {
            // Only the first match is taken. Any unknown name aborts the whole lookup, so a caller
            // never receives a partial set.
            List<Capability> capabilityList = capabilityFacade.findByName(
                    capabilityName, 1, true);
            if (capabilityList.isEmpty()) {
                throw new DetachedEntityNotFoundException(
                        "getCapabilitiesFromNames: unknown capability name: "
                        + capabilityName);
            }
            capabilities.add(capabilityList.get(0));
        }
        return capabilities;
    }

    /**
     * Get the set of Network Interfaces within a Site.
     *
     * @param site The site to search
     * @return The set of network interfaces
     */
    private Set<DetachedNetworkInterface> getInterfacesInSite(Site site) {
        // A new HashSet is built on every call. The caller narrows it in place with retainAll, so
        // it must not share storage with the facade's result.
        return new HashSet(
                networkInterfaceFacade.findBySite(site));
    }

    /**
     * Find all interfaces in a site that have a given capability.
     *
     * @param site The site to look in
     * @param capability The capability
     * @return A set of network interfaces
     */
    private Set<DetachedNetworkInterface> getInterfacesWithCapabilityInSite(
            Site site, Capability capability) {
        // A fresh set is returned here for the same reason: the caller calls retainAll on it.
        return new HashSet(
                networkInterfaceFacade.findBySiteAndCapability(site, capability));
    }

    /**
     * Get the terminating interface on a link path.
     *
     * @param linkPath The link path to search
     * @return The PTP network interface at the end of the path
     */
    private NetworkInterface getLinkPathEndInterface(LinkPath linkPath) {
        // The path must have at least one sublink. With an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        List<Sublink> sublinks = linkPath.getSublinks();
        // get the last sublink in the path
        Sublink lastSublink = sublinks.get(sublinks.size() - 1);
        // The Z tie of the last sublink is taken as the far end of the path.
        return lastSublink.getZTie().getNetworkInterface();
    }

    /**
     * Find the vlan provisioning implementation
     *
     * @return the implementation or null if none is found
     */
    private VlanProvisioning getVlanProvisioning() {
        // Any failure is logged and turned into null, whether no plugin matches or the plugin
        // lacks the implementation. Callers must check for null.
        VlanProvisioning vlanProvisioning = null;
        try {
            // The plugin is matched on a substring of its name, not on the exact name.
            PluginLocal plugin = pluginRegistry.getPluginByNameContains("vnd.plugin.vlan");
            vlanProvisioning = (VlanProvisioning) plugin.getImplementationFor(VlanProvisioning.class);
        } catch (Exception e) {
            log.error("getVlanProvisioning: unable to find vlanProvisioning");
            vlanProvisioning = null;
        }
        return vlanProvisioning;
    }

    /**
     * Return the VLAN tag for a link path key
     *
     * @param linkPathKey The link path key
     * @return a vlanTag
     */
    private String getVlanTagFromLinkPathKey(Key linkPathKey) {
        // The tag is read from the link that owns the path, not from the path itself.
        String tag = linkPathFacade.find(linkPathKey.getId()).getLink().getTag();
        log.debug("getVlanTagFromLinkPathKey: got tag " + tag);
        return tag;
    }

    /**
     * Get a list of sites in inventory.
     *
     * @return A Set of Detached Sites
     */
    @Override
    public Set<DetachedSite> getSites() {
        // The TreeSet orders entries with this comparator and also deduplicates with it. If two
        // sites compare as equal, only the first one found is kept.
        SortedSet<DetachedSite> sortedSet = new TreeSet<DetachedSite>(
                new SiteNameComparatorIgnoreCase());
        for (Site site : siteFacade.findAll()) {
            // This cast requires every Site from the facade to also be a DetachedSite. Otherwise a
            // ClassCastException is thrown.
            sortedSet.add((DetachedSite) site);
        }
        return sortedSet;
    }

    /**
     * Get a list of cloud element node types.
     *
     * @return The Set of cloud element node types
     */
    @Override
    public Set<String> getNodeTypes() {
        // A TreeSet gives natural String order and drops duplicate template names.
        SortedSet<String> nodeTypes = new TreeSet<String>();
        for (Template t : templateFacade.findAll()) {
            nodeTypes.add(t.getName());
        }
        return nodeTypes;
    }

    /**
     * Get network interfaces that are PTP and have Service capabilities in a
     * given site.
     *
     * @param site The site to search
     * @param capabilityNames The list of Service capabilities
     * @return A set of PTPs
     * @throws DetachedEntityNotFoundException if a site or capability is unknown
     */
    @Override
    public Set<DetachedNetworkInterface> getPtpsWithServiceCapabilitiesInSite(
            DetachedSite site, List<String> capabilityNames)
            throws DetachedEntityNotFoundException {
        // look up the site, checking its existence
        Site theSite = siteFacade.find(site.getId());
        if (theSite == null) {
            throw new DetachedEntityNotFoundException(
                    "getPtpsWithServiceCapabilitiesInSite: unknown site name: "
                    + site.getName());
        }

        // get the capabilities
        Set<Capability> capabilities = getCapabilitiesFromNames(capabilityNames);

        Set<DetachedNetworkInterface> goodSet = null;
        // if a list of capabilities is given, then we are looking for the
        // intersection of the sets of interfaces having that correlated capability
        // if none are given, then we are looking for all interfaces in the site.
        if (capabilities.isEmpty()) {
            goodSet = getInterfacesInSite(theSite);
        } else {
            // The first capability seeds the set and each later one narrows it, so the result is
            // the intersection. For example, {A,B,C} for one capability and {B,C,D} for another
            // leaves {B,C}. The result depends on how interfaces implement equals and hashCode.
            for (Capability capability : capabilities) {
                if (goodSet == null) {
                    // make a new set to start retaining from
                    goodSet = getInterfacesWithCapabilityInSite(theSite, capability);
                } else {
                    goodSet.retainAll(getInterfacesWithCapabilityInSite(theSite, capability));
                }
            }
        }
        // This is never null. An empty capability list yields every interface in the site, and a
        // non-empty list always seeds the set on its first pass.
        return goodSet;
    }

    /**
     * Create CPE device.
     *
     * @param site The Detached Site in which this device will sit
     * @param name CPE device name
     * @param nodeType The Node Type
     * @param realm the realm
     * @param externalId the external ID
     * @param capabilityNames The list of Service capabilities
     * @return The DetachedNode reflecting the new CPE device
     */
    @Override
    public DetachedNode createCpeDevice(DetachedSite site, String name,
            String nodeType, String realm, String externalId,
            List<String> capabilityNames)
            throws DetachedEntityNotFoundException, TemplateNotFoundException {
        Site attachedSite = null;
        // look up the site, checking its existence
        if (site == null) {
            throw new DetachedEntityNotFoundException(
                    "createDpeDevice: unknown site name: " + name);
        }
        attachedSite = siteFacade.find(site.getId());
        if (attachedSite == null) {
            throw new DetachedEntityNotFoundException(
                    "createCpeDevice: Unknown site id: " + site.getId());
        }

        // get the capabilities
        Set<Capability> capabilities = getCapabilitiesFromNames(capabilityNames);

        // look up templates, then create the node, attach the templates
        // and add the capabilities
        Template template = null;
        // The general template always comes first, then the nodeType template. When nodeType is
        // the general category, only one entry is added, so the same template is never attached
        // twice.
        List<Template> templatesForMe = new ArrayList<Template>();

        // always add the general template
        templatesForMe.add(templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL));
        // if we have an template name, add it to the list also
        if (!nodeType.equals(PropertyConstants.CATEGORY_GENERAL)) {
            template = templateFacade.findByName(nodeType);
            // An unknown node type aborts before any node is created.
            if (template == null) {
                throw new TemplateNotFoundException(
                        "createDevice: unknown template name: " + nodeType);
            }
            templatesForMe.add(template);
        }
        
        // The node is created only after the site, the capabilities and the templates have all
        // been resolved.
        Node node = nodeFacade.create().with(name).with(attachedSite);
        for (Template templ : templatesForMe) {
            // add the template
            node.addToTemplates(templ);
            // Both directions of the node–template association are set.
            templ.addToCloudElements(node);
            // add the node properties
            for (TemplateProperty tp : templ.getTemplateProperties()) {
                // Each template property gets one property on the node, seeded with that
                // property's default value.
                propertyFacade.create().with(tp.getDefaultValue(), tp, node);
            }
            // handle interfaces grouping
            if (templ.isDefaultIFConnectionGrouped()) {
                // If any attached template groups its interfaces, the node becomes CONNECTED.
                // Nothing resets this, so the template order does not change the outcome.
                node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
            }
        }

        for (Capability capability : capabilities) {
            node.addToCapabilities(capability);
        }
     
        // now we wire up the external cloud element information
        // but only if we have a realm or external ID
        if (realm != null || externalId != null) {
            // Either value alone is enough to create the record; the other may be null.
            externalCloudElementFacade.create().with(realm, externalId, node);
        }

        return node;

    }

    /**
     * Create a connection from a CPE device to a PTP with a given protocol and
     * bandwidth.
     *
     * @param cpe The cpe device
     * @param ptp The PTP interface on which we connect
     * @param protocol The protocol to use for the connection
     * @param bandwidth The bandwidth of the connection, 0 for the default
     * @param oversubscription The oversubscription, null for the default
     * @return created Connection, or null if the connection could not be made
     * @throws DetachedEntityNotFoundException if an incorrect node or interface is provided
     */
    @Override
    public DetachedLink createCpeConnection(DetachedNode cpe,
            DetachedNetworkInterface ptp, String protocol,
            Long bandwidth, Double oversubscription)
            throws DetachedEntityNotFoundException, NotFoundException {
        Link val = null;
        Node cpeNode = null;
        // The message reports which of the two arguments was null.
        if ((null == cpe) || (null == ptp)) {
            throw new DetachedEntityNotFoundException("createCpeConnection: Required Parameter null : "
                    + "Node = null:" + (cpe == null)
                    + " Interface = null:" + (ptp == null));

        }

        //lookup cpe
        cpeNode = nodeFacade.find(cpe.getId());
        if (null == cpeNode) {
            throw new DetachedEntityNotFoundException("createCpeConnection: Unable to find node by ID :"
                    + cpe.getId());
        }
        
        //lookup ptp
        NetworkInterface ptpInterface = networkInterfaceFacade.find(ptp.getId());
        if (null == ptpInterface) {
            throw new DetachedEntityNotFoundException("createCpeConnection: Unable to find interface by ID :"
                    + ptp.getId());
        }
                
        // fall back to the default bandwidth
        if(bandwidth==0)
        {
            // A bandwidth of 0 selects the default. The resolved value is used both for the new
            // interface and for the link.
            bandwidth = ElementDesignerBean.DEFAULT_LINK_BANDWIDTH;
        }
        
        if(oversubscription==null)
        {
            // A null oversubscription selects the default.
            oversubscription = ElementDesignerBean.DEFAULT_LINK_OVERSUBSCRIPTION;
        }
        
        //create interface on cpe
        Long ifNumbercpe = nodeFacade.getNextInterfaceNumber(cpeNode);       
        // A new interface is always created on the CPE, numbered with the node's next free
        // interface number. The PTP side must already exist.
        NetworkInterface cpeInterface = networkInterfaceFacade.create().with(null, null, cpeNode, ifNumbercpe);           
        cpeInterface.setBandwidth(bandwidth);
        
        
        //finally connect...
        try {
            String linkTag = linkTagFactoryApi.makeTag(protocol);
            // A LinkingException is logged and null is returned instead of an exception. The
            // transaction is marked for rollback, so the CPE interface created above is not kept.
            val = linkabilityBean.connect(bandwidth, oversubscription, linkTag, cpeInterface, ptpInterface, true);
        } catch (LinkingException ex) {
            log.fatal("createCpeConnection: Unable to connect: " + ex.getMessage());
            sessionContext.setRollbackOnly();
            val = null;
        }
                   
        return (DetachedLink) val;
    }


    
    /**
     * Creates a new interface on each node and joins them with an "aal"-tagged base link. It then
     * records a link path over that base link and connects a "pvc"-tagged service link over the
     * same two interfaces.
     */
    @Override
    public DetachedLink createPvcConnection(DetachedNode cpe, DetachedNode ptp, String protocol, Long bandwidth, Double oversubscription, String serviceName)
            throws DetachedEntityNotFoundException, NotFoundException{
        
        if ((null == cpe) || (null == ptp)) {
            throw new DetachedEntityNotFoundException("createPvcConnection: Required Parameter null : "
                    + "cpe Node = null:" + (cpe == null)
                    + " ptp Node = null:" + (ptp == null));

        }
        
        Node cpeNode = nodeFacade.find(cpe.getId());
        Node ptpNode = nodeFacade.find(ptp.getId());
        
        if ((null == cpeNode) || (null == ptpNode) ) {
            throw new DetachedEntityNotFoundException("createPvcConnection: Required Parameter null : "
                    + "cpe Node = null:" + (cpeNode == null)
                    + " ptp Node = null:" + (ptpNode == null));

        }
        // As in createCpeConnection, 0 bandwidth and null oversubscription fall back to the
        // defaults. Both new interfaces get the resolved bandwidth.
        if(bandwidth==0)
        {
            bandwidth = ElementDesignerBean.DEFAULT_LINK_BANDWIDTH;
        }
        
        if(oversubscription==null)
        {
            oversubscription = ElementDesignerBean.DEFAULT_LINK_OVERSUBSCRIPTION;
        }
        Long ifNumbercpe = nodeFacade.getNextInterfaceNumber(cpeNode);
        // Interface numbers are taken from each node separately before either interface is
        // created.
        Long ifNumberptp= nodeFacade.getNextInterfaceNumber(ptpNode);  
        //AAL connection on the DSLAM
        NetworkInterface cpeInterface = networkInterfaceFacade.create().with(null, null, cpeNode, ifNumbercpe);
        NetworkInterface ptpInterface = networkInterfaceFacade.create().with(null, null, ptpNode, ifNumberptp);
        
        if((null == cpeInterface)||(null == ptpInterface))
        {
             throw new DetachedEntityNotFoundException("createPvcConnection: Required Parameter null : "
                    + "cpe Interface = null:" + (cpeInterface == null)
                    + " ptp Interface = null:" + (ptpInterface == null));

        }
        
        ptpInterface.setBandwidth(bandwidth);
        cpeInterface.setBandwidth(bandwidth);

        Link baseLink = null;
        String linkTag = linkTagFactoryApi.makeTag("aal");
        try
        {
             // Any failure here, not just a LinkingException, is rethrown as
             // DetachedEntityNotFoundException. The attempted tag is included in the message.
             baseLink = linkabilityBean.connect(bandwidth, oversubscription, linkTag, cpeInterface, ptpInterface, true);  
        }
        
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new DetachedEntityNotFoundException("createPvcConnection: Couldn't create AAL Connection. --"+ linkTag+"-- " +ex.toString());
        }
        //now create the sublink/linkpath for the PVC connection aka the Service
        NetworkInterface ptpSub = null;
        ptpSub = ptpInterface;
        // The base link's path is persisted before the service link is connected.
        LinkPath pvcPath = linkPathFacade.create().with(baseLink);
        linkPathFacade.persistLinkPath(baseLink, pvcPath);
        
        Link val = null;
        
        try {
           
            String serviceTag = linkTagFactoryApi.makeTag("pvc");
           
            // The service link runs from the PTP interface to the CPE interface, the reverse of
            // the base link, with oversubscription fixed at 1.0.
            val = linkabilityBean.connect(bandwidth, 1.0, serviceTag, ptpSub, cpeInterface, true);
           
        } catch (LinkingException ex) {
            log.fatal("createPvcConnection: Unable to create link: " + ex.getMessage());
            // A linking failure returns null. The transaction is marked for rollback, so the base
            // link and its path created above are not kept.
            sessionContext.setRollbackOnly();
            val = null;
        }
        return (DetachedLink) val;
    }
    /**
     * Provision both an intra-pop VLAN and associated service connection.
     *
     * @param ptpInterface
     * @param ptpAddress
     * @param detachedSite
     * @param realm
     * @param externalId
     * @param capabilitiesList
     * @param vlanBandwidth
     * @param serviceBandwidth
     * @param serviceProtocol
     * @param serviceName
     * @return The created service Link, or null if the link could not be created
     * @throws NotFoundException if the VLAN cannot be created
     */
    @Override
    public DetachedLink createVlanConnection(DetachedNetworkInterface ptpInterface,
            DetachedAddress ptpAddress, DetachedSite detachedSite, String realm, 
            String externalId, List<String> capabilitiesList, long vlanBandwidth,
            long serviceBandwidth, String serviceProtocol, String serviceName) throws NotFoundException,
            VlanException {

        // use max cost
        double maxCost = 10.0;

        // The plugin is checked first, so nothing is looked up or created when no VLAN
        // implementation is available.
        VlanProvisioning vlanProvisioningApi = getVlanProvisioning();
        if (vlanProvisioningApi == null) {
            throw new NotFoundException(
                    "createVlanConnection: No VLAN plugin found");
        }

        // First verify the PTP is in inventory
        String ethernet = "Ethernet";

        // The PTP is resolved before the capabilities and the site are checked.
        NetworkInterface ptp = networkInterfaceFacade.find(ptpInterface.getId());
        if (null == ptp) {
            throw new DetachedEntityNotFoundException("createVlanConnection: "
                    + "Unable to locate ptpInterface by ID: " + ptpInterface.getId());
        }
        Set<Capability> capabilities = getCapabilitiesFromNames(capabilitiesList);
        if (capabilities == null) {
            throw new NotFoundException("createVlanConnection: Capabilities parameter NULL");
        }
        // At least one capability is required here, unlike in the PTP search, where an empty list
        // means all interfaces.
        if (capabilities.isEmpty()) {
            throw new NotFoundException("createVlanConnection: Capabilities parameter is empty");
        }
        if (null == detachedSite) {
            throw new DetachedEntityNotFoundException("createVlanConnection:  DetachedSite parameter is null");                    
        }
        Site site = siteFacade.find(detachedSite.getId());
        if (site == null) {
            throw new DetachedEntityNotFoundException("createVlanConnection: unknown site name: "
                        + detachedSite.getName() + " ID: " + detachedSite.getId());
        }
       
        // Get the path to suitable PE to get the appropriate infrastructure
        // in place for the VLAN
        LinkPath vlanLinkPath = traceService.getPathToCapability(
                ptp, site, capabilities, ethernet,
                vlanBandwidth, maxCost);
        // With no candidate path, nothing has been created yet when this throws.
        if (vlanLinkPath == null) {
            throw new VlanException(
                    "createVlanConnection: No VLAN connection is "
                    + "possible");
        }
        // get the ending PE
        NetworkInterface pe = getLinkPathEndInterface(vlanLinkPath);
        // VLAN ids are searched in the range 2 to 4095 on this PTP. A result of 0 means none are
        // free.
        int vlanId = vlanProvisioningApi.findNextAvailableVlanNumber(ptp, 2, 4095);
        if (vlanId == 0) {
            throw new VlanException("createVlanConnection: No VLAN ids are available");
        }
        // A null or empty key set is treated as a failed VLAN creation.
        Set<Key> vlanKeys = vlanProvisioningApi.createVlanFromCandidate(vlanLinkPath,
                "VLAN", vlanBandwidth, vlanId);
        if (vlanKeys == null || vlanKeys.isEmpty()) {
            throw new VlanException("createVlanConnection: Vlan created failed while creating vlan from candidate");
        }
        // Only the first key is used for the tag. If several keys are returned, which one comes
        // first depends on the set's iteration order.
        String vlanTag = getVlanTagFromLinkPathKey(vlanKeys.iterator().next());
        // The service path is traced from the PTP to the PE found above, restricted to the new
        // VLAN's tag.
        LinkPath serviceLinkPath = traceService.getPathForTag(ptp, pe, vlanTag,
                serviceBandwidth,
                maxCost);
        NetworkInterface ptpSub = null;
        ptpSub = ptp;
        Set<Address> addresses = new HashSet<Address>();
        addresses.add(addressFacade.find(ptpAddress.getId()));
        // The PTP's addresses are set to a set holding only the given address.
        ptpSub.setPropAddresses(addresses);
        Link val;
        try {
            String linkTag = linkTagFactoryApi.makeTag(serviceProtocol);
            val = linkabilityBean.connect(serviceBandwidth, 1.0, linkTag, ptpSub, pe, true);
            //set data on link.
            val.setName(serviceName);
            val.setNameAutoGenerated(false);
            
        } catch (LinkingException ex) {
            log.fatal("createVlanConnection: Unable to create link: " + ex.getMessage());
            // A linking failure returns null. The transaction is marked for rollback, so the VLAN
            // created above is not kept.
            sessionContext.setRollbackOnly();
            return null;
        }

        // The service path is persisted only once the link exists.
        linkPathFacade.persistLinkPath(val, serviceLinkPath);
        if (realm != null || externalId != null) {
            // The external record is attached to the link, and either realm or external ID alone
            // is enough.
            externalCloudElementFacade.create().with(realm, externalId, val);
        }

        return val;

    }    

    /**
     * Remove a connection from CPE devices.
     *
     * @param key The key of the Connection
     * @throws NotFoundException if the delete cannot be completed
     */
    @Override
    public void deleteCpeConnection(Key key) throws NotFoundException {
        //lookup connection
        //if found and deletion is allowed
        //delete connection
        if (null == key) {
            throw new NotFoundException("deleteCpeConnection: Null key passed");            
        }
        // The key is resolved through the plugin registry, so it may name any keyed entity.
        // Anything that is not a Link is rejected below.
        Keyed entity = pluginRegistry.findEntity(key);
        if (entity == null) {
            throw new NotFoundException("deleteConnection: Unable to find entity from key");
        }
        
        if (entity instanceof Link) {                
            for (VndBusinessLogicProvider bl :
                    pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
                // Every business-logic provider must allow the delete. The first refusal is logged
                // and reported to the caller as a NotFoundException.
                Pair<Boolean, String> result = bl.checkDeleteAllowed(entity);
                if (!result.getA()) {
                    log.error("deleteCpeConnection: unable to delete "
                            + entity + ": " + result.getB());
                    throw new NotFoundException("deleteCpeConnection: unable to delete "
                            + entity + ": " + result.getB());
                }
            }
                           
            vinny.whack(entity);
            
        } else {
            throw new NotFoundException("deleteConnection: Entity is not a link");
        }
    }

    /**
     * Remove an intra-Pop VLAN and its associated connections. It is assumed the key is
     * to a Link Tree object of the connection, which may be a multiple Link Tree.
     *
     * @param key the key of the connection to remove
     * @throws NotFoundException if the key is null or does not refer to a link
     */
    @Override
    public void deleteVlanConnection(Key key) throws NotFoundException {
        if (key == null) {
            throw new NotFoundException("deleteVlanConnection: key is null");
        }
        Keyed entity = pluginRegistry.findEntity(key);
        if (entity == null) {
            throw new NotFoundException("deleteVlanConnection: Unable to find entity from key");
        }
        if (!(entity instanceof Link)) {
            throw new NotFoundException("deleteVlanConnection: Entity is not a link");
        }
        Link serviceLink = (Link) entity;
        // check if deletion is OK
        for (VndBusinessLogicProvider bl :
                pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
            Pair<Boolean, String> result = bl.checkDeleteAllowed(serviceLink);
            if (!result.getA()) {
                log.error("deleteVlanConnection: unable to delete "
                        + serviceLink + ": " + result.getB());
                return;
            }
        }
        // The underlying links are gathered before the service link is removed, because they are
        // reached through its paths. The set ensures a link shared by several sublinks is removed
        // only once.
        Set<Link> links = new HashSet<Link>();
        // iterate through the trees
        for (LinkPath path : serviceLink.getPaths()) {
            for (Sublink sublink : path.getSublinks()) {
                // The link of each sublink's A tie is the one collected.
                links.add(sublink.getATie().getLink());
            }
        }
        // wack the service
        vinny.whack(serviceLink);
        // Now wack everything else that was created with it
        for (Link unwanted : links) {
            // Each distinct underlying link is removed after the service link.
            vinny.whack(unwanted);
        }
    }
    
       
    @Override
    public void deleteCpeDevice(Key key) throws NotFoundException {
        Keyed entity = pluginRegistry.findEntity(key);
        if (entity == null) {
            throw new NotFoundException("deleteCpeDevice: Unable to find entity from key");
        }
        if (!(entity instanceof Node)) {
            throw new NotFoundException("deleteCpeDevice: Entity is not a node");
        }
        vinny.whack(entity);
    }

}
