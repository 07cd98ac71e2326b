/*
 * Stateless session bean that provisions a network inventory: it lists sites and node templates,
 * finds site interfaces by capability, creates devices and links (including VLAN-backed service
 * links), and deletes them. Operations that take a RealmKey first require it to be a vnd key,
 * resolve it through the plugin registry and check the entity's type. Created elements get the
 * general template (and for devices, any named template) with each template property's default
 * value copied in, plus an optional external key record. Linking failures mark the transaction
 * rollback-only and return null; the other failures throw Exception.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.VndBusinessLogicProvider;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.exception.LinkingException;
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

@Stateless(name = "ProvisioningService", mappedName = "com.dalvevan.vnd.vndsu.ProvisioningServiceRemote")
public class ProvisioningServiceBean implements ProvisioningServiceLocal, ProvisioningServiceRemote {

	private static final Logger log = Logger.getLogger(ProvisioningServiceBean.class);

	/**
	 * Used only to mark the current transaction rollback-only when linking fails.
	 */
	@Resource
	private SessionContext sessionContext;

	@EJB
	private PluginRegistryLocal pluginRegistry;
	@EJB
	private SiteFacadeLocal siteFacade;
	@EJB
	private TemplateFacadeLocal templateFacade;
	@EJB
	private CapabilityFacadeLocal capabilityFacade;
	@EJB
	private NetworkInterfaceFacadeLocal networkInterfaceFacade;
	@EJB
	private VinnyLocal vinny;
	@EJB
	private NodeFacadeLocal nodeFacade;
	@EJB
	private ExternalCloudElementFacadeLocal externalCloudElementFacade;
	@EJB
	private LinkPathFacadeLocal linkPathFacade;
	@EJB
	private PropertyFacadeLocal propertyFacade;
	@EJB
	private TraceServiceLocal traceService;
	@EJB
	private AddressFacadeLocal addressFacade;


	@EJB
	private LinkabilityLocal linkabilityBean;
	@EJB
	LinkTagFactoryApiLocal  linkTagFactoryApi;



	/**
	 * Takes the first site from a name lookup; returns null when nothing matches, which callers
	 * turn into an "unknown site" exception.
	 */
	private Site getSiteByName(String siteName) {

		List<Site> siteList = siteFacade.findByName(siteName, 1, true);
		if (siteList.isEmpty()) {
			return null;
		}

		Site site = siteList.get(0);

		return site;
	}


	/**
	 * Each name must resolve to at least one capability, and the first match is kept; one unknown
	 * name throws and discards the rest. An empty name list yields an empty set.
	 */
	private Set<Capability> getCapabilitiesFromNames(List<String> capabilityNames)
		throws Exception {

		Set<Capability> capabilities = new HashSet<Capability>(capabilityNames.size());
		for (String capabilityName : capabilityNames) {
			List<Capability> capabilityList = capabilityFacade.findByName(capabilityName, 1, true);
			if (capabilityList.isEmpty()) {
				throw new Exception("getCapabilitiesFromNames: unknown capability name: " + capabilityName);
			}
			capabilities.add(capabilityList.get(0));
		}

		return capabilities;
	}



	/**
	 * The TreeSet orders names with StringComparatorIgnoreCase, so the list comes back sorted by
	 * it, and names it reports equal appear only once.
	 */
	public List<String> getSites() {
		SortedSet<String> sortedSet = new TreeSet<String>(new StringComparatorIgnoreCase());
		for (Site site : siteFacade.findAll()) {
			sortedSet.add(site.getName());
		}
		return new ArrayList<String>(sortedSet);
	}



	/**
	 * Template names in the order findAll returns them, unsorted.
	 */
	public List<String> getNodeTypes() {
		List<String> nodeTypes = new ArrayList<String>();
		for (Template template : templateFacade.findAll()) {
			nodeTypes.add(template.getName());
		}
		return nodeTypes;
	}


	/**
	 * With no capability names, returns every interface in the site; otherwise returns the
	 * interfaces having all named capabilities. For example, with A and B, the set starts as the
	 * site's interfaces with A, then keeps only those also found with B.
	 */
	public List<RealmKey> getPtpsWithServiceCapabilitiesInSite(
					String siteName, 
					List<String> capabilityNames) throws Exception {

		List<RealmKey> interfaces = new ArrayList<RealmKey>();

		Site site = getSiteByName(siteName);
		if (site == null) {
			throw new Exception("getPtpsWithServiceCapabilitiesInSite: unknown site name: " + siteName);
		}

		Set<Capability> capabilities = getCapabilitiesFromNames(capabilityNames);

		// Stays null until the first capability seeds it; the empty-capability branch fills it
		// directly, so it is never null at the loop below.
		Set<NetworkInterface> goodSet = null;
		if (capabilities.isEmpty()) {
			goodSet = getInterfacesInSite(site);
		}
		else {
			for (Capability capability : capabilities) {
				if (goodSet == null) {
					goodSet = getInterfacesWithCapabilityInSite(site, capability);
				}
				else {
					// retainAll mutates the set, which is safe because each helper returns a fresh
					// HashSet.
					goodSet.retainAll(getInterfacesWithCapabilityInSite(site, capability));
				}
			}
		}

		for (NetworkInterface ni : goodSet) {
			interfaces.add(ni.getKey().toRealmKey());
		}

		return interfaces;
	}


	/**
	 * Copied into a new HashSet so the caller can narrow it with retainAll without touching the
	 * facade's list.
	 */
	private Set<NetworkInterface> getInterfacesInSite(Site site) {
		return new HashSet<NetworkInterface>(networkInterfaceFacade.findBySite(site));
	}

	private Set<NetworkInterface> getInterfacesWithCapabilityInSite(Site site, Capability capability) {
		return new HashSet<NetworkInterface>(networkInterfaceFacade.findBySiteAndCapability(site, capability));
	}


	/**
	 * Builds a node in the named site with the general template plus nodeType's template, the
	 * named capabilities and an optional external key, and returns the node's key.
	 */
	public RealmKey createDevice(
					String siteName, 
					String name, 
					String nodeType, 
					RealmKey externalKey,
					List<String> capabilityNames) throws Exception {


		Site site = getSiteByName(siteName);
		if (site == null) {
			throw new Exception("createDevice: unknown site name: " + siteName);
		}

		Set<Capability> capabilities = getCapabilitiesFromNames(capabilityNames);


		// The general template is always applied first; nodeType is only looked up when it
		// differs, so the general template is never added twice.
		List<Template> templatesForMe = new ArrayList<Template>();
		templatesForMe.add(templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL));

		if (!nodeType.equals(PropertyConstants.CATEGORY_GENERAL)) {
			Template template = templateFacade.findByName(nodeType);
			if (template == null) {
				throw new Exception("createDevice: unknown template name: " + nodeType);
			}
			templatesForMe.add(template);
		}


		// The site and capabilities are already checked above, so an unknown name throws before
		// any node exists.
		Node node = nodeFacade.create().with(name).with(site);
		for (Template template : templatesForMe) {
			node.addToTemplates(template);
			template.addToCloudElements(node);
			// Each template property becomes a property on the node holding that property's
			// default value.
			for (TemplateProperty templateProperty : template.getTemplateProperties()) {
				propertyFacade.create().with(templateProperty.getDefaultValue(), templateProperty, node);
			}
			// If any applied template is grouped by default, the node is set to CONNECTED;
			// otherwise its behaviour is left as created.
			if (template.isDefaultIFConnectionGrouped()) {
				node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
			}
		}
		for (Capability capability : capabilities) {
			node.addToCapabilities(capability);
		}
			
		// Records the caller's realm and id against the node.
		if (externalKey != null) {
			externalCloudElementFacade.create().with(externalKey.getRealm(), externalKey.getId(), node);
		}

		return node.getKey().toRealmKey();
	}




	/**
	 * Resolves cpe to a Node and ptp to a NetworkInterface, adds a new interface on the node,
	 * links it to ptp and tags the link with the general template's defaults.
	 */
	public RealmKey createConnection(
					RealmKey cpe, 
					RealmKey ptp, 
					RealmKey externalKey, 
					long bandwidth,
					Double oversubscription,
					String protocol) throws Exception {

		Node cpeNode = null;
		if (!cpe.isVndKey()) {
			throw new Exception("createConnection: cpe key is not a vnd key");
		}

		Key key = Key.fromRealmKey(cpe);

		Keyed entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("createConnection: Unable to find entity from cpe key");
		}
		else if (!(entity instanceof Node)) {
			throw new Exception("createConnection: Entity is not a node");
		}
		else {
			cpeNode = (Node)entity;
		}




		NetworkInterface ptpInterface = null;
		if (!ptp.isVndKey()) {
			throw new Exception("createConnection: ptp key is not a vnd key");
		}

		key = Key.fromRealmKey(ptp);

		entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("createConnection: Unable to find entity from ptp key");
		}
		else if (!(entity instanceof NetworkInterface)) {
			throw new Exception("createConnection: Entity is not a network interface");
		}
		else {
			ptpInterface = (NetworkInterface)entity;
		}



		// Zero bandwidth and null oversubscription fall back to the designer defaults.
		if (bandwidth == 0) {
			bandwidth = ElementDesignerBean.DEFAULT_LINK_BANDWIDTH;
		}
		if (oversubscription == null) {
			oversubscription = ElementDesignerBean.DEFAULT_LINK_OVERSUBSCRIPTION;
		}



		// The new node interface gets the number nodeFacade supplies and the link's bandwidth.
		Long ifNumber = nodeFacade.getNextInterfaceNumber(cpeNode);
		NetworkInterface cpeInterface = networkInterfaceFacade.create().with(null, null, cpeNode, ifNumber);
		cpeInterface.setBandwidth(bandwidth);

		Link link;
		try {
			String linkTag = linkTagFactoryApi.makeTag(protocol);
			link = linkabilityBean.connect(bandwidth, oversubscription.doubleValue(), linkTag, cpeInterface, ptpInterface, true);
		} catch (LinkingException e) {
			// A linking failure is logged and returned as null, and the transaction rolls back.
			log.fatal("createCpeConnection: Unable to connect: " + e.getMessage());
			sessionContext.setRollbackOnly();
			return null;
		}

		// Same template wiring as createDevice, applied to the new link.
		Template template = templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL);
		link.addToTemplates(template);
		template.addToCloudElements(link);
		for (TemplateProperty templateProperty : template.getTemplateProperties()) {
			propertyFacade.create().with(templateProperty.getDefaultValue(), templateProperty, link);
		}


			
		if (externalKey != null) {
			externalCloudElementFacade.create().with(externalKey.getRealm(), externalKey.getId(), link);
		}


		return link.getKey().toRealmKey();
	}




	/**
	 * Traces an ethernet path from ptp to an interface in the site having every named capability,
	 * creates a VLAN along it, then traces a path over the VLAN's tag and connects ptp to the
	 * far-end interface with a named service link. Returns the service link's key, or null if
	 * linking fails.
	 */
	public RealmKey createVlanConnection(
					RealmKey ptpKey, 
					String ptpAddress, 
					String siteName,
					List<String> list,
					long vlanBandwidth,
					long serviceBandwidth, 
					String serviceProtocol, 
					String serviceName,
					RealmKey externalKey) throws Exception {

		Key serviceLinkKey = null;

		// Upper cost bound passed to both path traces.
		double maxCost = 10.0;
		VlanProvisioning vlanProvisioningApi = getVlanProvisioning();
		if (vlanProvisioningApi == null) {
			throw new Exception("createVlanConnection: No VLAN plugin found");
		}

		// Protocol name the first trace uses to find the VLAN path.
		String ethernet = "Ethernet";
		if (ethernet == null) {
			throw new Exception("createVlanConnection: No protocol found for ethernet");
		}

		if (!ptpKey.isVndKey()) {
			throw new Exception("createVlanConnection: ptp key is not a vnd key " + ptpKey.getRealm());
		}

		Key key = Key.fromRealmKey(ptpKey);

		Keyed entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("createVlanConnection: Unable to find entity from ptp key id " + ptpKey.getId());
		}
		else if (!(entity instanceof NetworkInterface)) {
			throw new Exception("createVlanConnection: Entity is not a network interface");
		}

		NetworkInterface ptp = (NetworkInterface)entity;



		Set<Capability> capabilities = getCapabilitiesFromNames(list);

		if (capabilities == null) {
			throw new Exception("createVlanConnection: Invalid capabilities");
		}

		// An empty capability list is rejected here, unlike getPtpsWithServiceCapabilitiesInSite,
		// where it means every interface.
		if (capabilities.isEmpty()) {
			throw new Exception("createVlanConnection: There are no capabilities to search for");
		}

		Site site = getSiteByName(siteName);

		if (site == null) {
			throw new Exception("createVlanConnection: unknown site name: " + siteName);
		}

		// A null path means no route within the bandwidth and cost limits.
		LinkPath vlanLinkPath = traceService.getPathToCapability(
							ptp, site, capabilities,
							ethernet, vlanBandwidth, 
							maxCost);
		if (vlanLinkPath == null) {
			throw new Exception("createVlanConnection: No VLAN connection is possible");
		}



		// pe is the interface at the far end of the VLAN path; it becomes the service link's other
		// end.
		NetworkInterface pe = getLinkPathEndInterface(vlanLinkPath);


		//create vlan segment
		int vlanId = vlanProvisioningApi.findNextAvailableVlanNumber(ptp, 2, 4095);
		// The plugin searches ids 2 to 4095 on ptp; a result of zero means none is free.
		if (vlanId == 0) {
			throw new Exception("createVlanConnection: No VLAN ids are available");
		}

		// Creates the VLAN along the traced path and returns keys; null or empty aborts.
		Set<Key> vlanKeys = vlanProvisioningApi.createVlanFromCandidate(vlanLinkPath,"VLAN",vlanBandwidth, vlanId);
		if (vlanKeys==null || vlanKeys.isEmpty()) {
			throw new Exception("createVlanConnection: Could not create VLAN");
		}
		// Only the first key the set iterator yields is used to read the VLAN tag.
		String vlanTag = getVlanTagFromLinkPathKey(vlanKeys.iterator().next());


		// Second trace, from ptp to pe, constrained to the VLAN tag and the service bandwidth.
		LinkPath serviceLinkPath = traceService.getPathForTag(
								ptp, 
								pe, 
								vlanTag, 
								serviceBandwidth, maxCost);

		NetworkInterface ptpSub = null;

		ptpSub = ptp;

		Set<Address> addresses = new HashSet<Address>();
		// ptp's addresses are set to a one-element set holding the found or created address.
		addresses.add(addressFacade.findOrCreateAddress(ptpAddress));
		ptpSub.setPropAddresses(addresses);

		Link serviceLink;
		try {
			String linkTag = linkTagFactoryApi.makeTag(serviceProtocol);
			serviceLink = linkabilityBean.connect(serviceBandwidth, 1, linkTag, ptpSub, pe, true);
			serviceLink.setName(serviceName);
			serviceLink.setNameAutoGenerated(false);
		} catch (LinkingException e) {
			log.fatal("createCpeConnection: Unable to connect: " + e.getMessage());
			sessionContext.setRollbackOnly();
			return null;
		}

		// Stores the traced path under the service link; deleteVlanConnection later walks these
		// paths to find the VLAN links to delete.
		linkPathFacade.persistLinkPath(serviceLink, serviceLinkPath);
		serviceLinkKey = serviceLink.getKey();

		return serviceLinkKey.toRealmKey();
	}



	/**
	 * Finds the plugin whose name contains "vnd.plugin.vlan"; any exception, including no match,
	 * is logged and becomes null, which createVlanConnection reports as no VLAN plugin.
	 */
	private VlanProvisioning getVlanProvisioning() {
		try {
			PluginLocal plugin = pluginRegistry.getPluginByNameContains("vnd.plugin.vlan");
			return plugin.getImplementationFor(VlanProvisioning.class);
		} catch (Exception e) {
			log.error("getVlanProvisioning: unable to find vlanProvisioning");
			return null;
		}
	}



	/**
	 * Takes the Z tie of the last sublink; an empty sublink list would throw
	 * IndexOutOfBoundsException.
	 */
	private NetworkInterface getLinkPathEndInterface(LinkPath linkPath) {
		List<Sublink> sublinks = linkPath.getSublinks();
		Sublink lastSublink = sublinks.get(sublinks.size() - 1);
		return lastSublink.getZTie().getNetworkInterface();

	}


	private String getVlanTagFromLinkPathKey(Key linkPathKey) {
		
		// The key's id selects the link path, whose link's tag is the VLAN tag.
		String tag = linkPathFacade.find(linkPathKey.getId()).getLink().getTag();
		
		log.debug("getVlanTagFromLinkPathKey: got tag " + tag);
		
		return tag;
	}


	/**
	 * Deletes a node by key after the vnd-key and type checks; no business-logic providers are
	 * consulted here.
	 */
	public void deleteDevice(RealmKey device) throws Exception {

		if (!device.isVndKey()) {
			throw new Exception("deleteDevice: key is not a vnd key");
		}

		Key key = Key.fromRealmKey(device);

		Keyed entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("deleteDevice: Unable to find entity from key");
		}
		else if (!(entity instanceof Node)) {
			throw new Exception("deleteDevice: Entity is not a node");
		}

		vinny.whack(entity);
	}



	/**
	 * Deletes a link unless a business-logic provider refuses.
	 */
	public void deleteConnection(RealmKey connection) throws Exception {

		if (!connection.isVndKey()) {
			throw new Exception("deleteConnection: key is not a vnd key");
		}

		Key key = Key.fromRealmKey(connection);

		Keyed entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("deleteConnection: Unable to find entity from key");
		}
		else if (!(entity instanceof Link)) {
			throw new Exception("deleteConnection: Entity is not a link");
		}


		// The first provider that refuses stops the deletion; the reason is logged and the method
		// returns normally, so the caller gets no exception.
		for (VndBusinessLogicProvider provider : pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
			Pair<Boolean, String> result = provider.checkDeleteAllowed(entity);
			if (!result.getA()) {
				log.error("deleteConnection: unable to delete " + entity + ": " + result.getB());
				return;
			}
		}

		vinny.whack(entity);
	}


	/**
	 * Deletes a service link and every link reached through the A ties of its paths' sublinks,
	 * after the same provider checks as deleteConnection.
	 */
	public void deleteVlanConnection(RealmKey serviceLinkKey) throws Exception {

		if (!serviceLinkKey.isVndKey()) {
			throw new Exception("deleteVlanConnection: key is not a vnd key");
		}

		Key key = Key.fromRealmKey(serviceLinkKey);

		Keyed entity = pluginRegistry.findEntity(key);

		if (entity == null) {
			throw new Exception("deleteVlanConnection: Unable to find entity from key");
		}
		else if (!(entity instanceof Link)) {
			throw new Exception("deleteVlanConnection: Entity is not a link");
		}

		Link serviceLink = (Link)entity;

		for (VndBusinessLogicProvider provider : pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
			Pair<Boolean, String> result = provider.checkDeleteAllowed(serviceLink);
			if (!result.getA()) {
				log.error("deleteVlanConnection: unable to delete " + serviceLink + ": " + result.getB());
				return;
			}
		}


		// Gathered before the service link is deleted, while its paths can still be read; the set
		// keeps each link once even if several sublinks share it.
		Set<Link> links = new HashSet<Link>();

		for (LinkPath path : serviceLink.getPaths()) {
			for (Sublink sublink : path.getSublinks()) {
				links.add(sublink.getATie().getLink());
			}
		}


		vinny.whack(serviceLink);

		// Each underlying link is removed after the service link.
		for (Link link : links) {
			vinny.whack(link);
		}

	}
}
