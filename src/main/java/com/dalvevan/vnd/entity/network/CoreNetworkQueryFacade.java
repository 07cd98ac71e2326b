/*
 * Answers the query framework's find-all and relationship requests for channels, sites, nodes,
 * interfaces, links, capabilities, addresses and routing entries, each method tagged with the
 * detached type it serves. Relationship methods take a detached object, reload it as a persistent
 * entity through editEntity, cast it to the matching entity class, follow one association and hand
 * the result to makeSet. Trace and switch-domain relationships pass the reloaded start point to
 * the trace service, after turning a site name and capability names into entities. The constructor
 * fills supportedTypes and fieldAliases, which the three Apply Criteria overrides at the end read
 * to list and resolve filterable fields.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedBandwidth;
import com.dalvevan.api.vnd.dto.network.DetachedCapability;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedChannelBreakdown;
import com.dalvevan.api.vnd.dto.network.DetachedIpv4Address;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedBgpNeighbor;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedOspfNetwork;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRipNetwork;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRoutingConfiguration;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedStaticRoute;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.QueryRelationship;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.routingconfiguration.BgpNeighborFacadeLocal;
import com.dalvevan.vnd.entity.routingconfiguration.OspfNetworkFacadeLocal;
import com.dalvevan.vnd.entity.routingconfiguration.RipNetworkFacadeLocal;
import com.dalvevan.vnd.entity.routingconfiguration.RoutingConfiguration;
import com.dalvevan.vnd.entity.routingconfiguration.RoutingConfigurationFacadeLocal;
import com.dalvevan.vnd.entity.routingconfiguration.StaticRouteFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class CoreNetworkQueryFacade extends AbstractQueryFacade implements
		CoreNetworkQueryFacadeLocal {

	/**
	 * Shared by every instance; used for the warning when a trace names an unknown site and the
	 * error when a criteria field is not in the alias table.
	 */
	private final static Logger log = Logger
			.getLogger(CoreNetworkQueryFacade.class);
	
	/**
	 * Most of the injected facades below only serve the findAll of one type; the ones that do more
	 * carry their own comment.
	 */
	@EJB
	private ChannelFacadeLocal channelFacade;

	/**
	 * Besides allSites, resolves the siteName argument of the four site-filtered trace
	 * relationships to a Site.
	 */
	@EJB
	private SiteFacadeLocal siteFacade;

	@EJB
	private NodeFacadeLocal nodeFacade;
	
	@EJB
	private NetworkInterfaceFacadeLocal networkInterfaceFacade;

	@EJB
	private LinkFacadeLocal linkFacade;

	/**
	 * Besides allCapabilities, turns each name in a trace's capabilityNames into Capability
	 * entities.
	 */
	@EJB
	private CapabilityFacadeLocal capabilityFacade;

	@EJB
	private ProtocolFacadeLocal protocolFacade;

	@EJB
	private BandwidthFacadeLocal bandwidthFacade;

	/**
	 * Backs allIpv4Addresses only; address relationships reload through editEntity instead.
	 */
	@EJB
	private Ipv4AddressFacadeLocal ipv4addressFacade;

	/**
	 * Maps a detached class to the facade that can reload it; editEntity depends on it for every
	 * relationship method except switchDomainEndNodes.
	 */
	@EJB
	private PluginRegistryLocal pluginRegistry;
	
	/**
	 * Does the graph work for all switch-domain and trace relationships; this class only prepares
	 * the start point and filters.
	 */
	@EJB
	private TraceServiceLocal traceService;
	
	@EJB
	private BgpNeighborFacadeLocal bgpNeighborFacade;

	@EJB
	private OspfNetworkFacadeLocal ospfNetworkFacade;
	
	@EJB
	private RipNetworkFacadeLocal ripNetworkFacade;
	
	@EJB
	private StaticRouteFacadeLocal staticRouteFacade;
	
	/**
	 * Backs allRoutingConfigurations, which returns every routing entry, while the four facades
	 * above each return one kind.
	 */
	@EJB
	private RoutingConfigurationFacadeLocal routingConfigurationFacade;
	
	
	// Provides information for Apply Criteria functionality
	private final Set supportedTypes = new HashSet();
	/**
	 * Detached type to a map from criteria field name to the property name handed to the
	 * superclass; every pair built here maps a name to itself, so the table in effect lists which
	 * fields each type allows.
	 */
	private final Map<Class<? extends DetachedEntity>, Map<String, String>> fieldAliases = new HashMap<Class<? extends DetachedEntity>, Map<String, String>>();

	
	/**
	 * Registers thirteen detached types, each added to supportedTypes and given its own alias map
	 * in the same step, so a type listed as supported always has an entry in fieldAliases.
	 */
	public CoreNetworkQueryFacade() {
		Map<String, String> aliases;

		supportedTypes.add(DetachedChannel.class);
		aliases = populateAliasesForChannel(new HashMap<String, String>());
		fieldAliases.put(DetachedChannel.class, aliases);

		supportedTypes.add(DetachedNode.class);
		// Nodes start from the cloud-element map, which holds only "name", and add four more,
		// giving five fields: name, nodeType, ifConnectionBehavior, ncmDeviceKey and outOfService.
		aliases = populateAliasesForCloudElement(new HashMap<String, String>());
		aliases.put("nodeType", "nodeType");
		aliases.put("ifConnectionBehavior", "ifConnectionBehavior");
		aliases.put("ncmDeviceKey", "ncmDeviceKey");
		aliases.put("outOfService", "outOfService");
		fieldAliases.put(DetachedNode.class, aliases);
	
		supportedTypes.add(DetachedSite.class);
		// Sites get only the shared "name" field.
		aliases = populateAliasesForCloudElement(new HashMap<String, String>());
		fieldAliases.put(DetachedSite.class, aliases);
	
		supportedTypes.add(DetachedNetworkInterface.class);
		// Interfaces also start from "name" and add four, so "outOfService" is allowed on both
		// nodes and interfaces.
		aliases = populateAliasesForCloudElement(new HashMap<String, String>());
		aliases.put("bandwidth", "bandwidth");
		aliases.put("ifNumber", "ifNumber");
		aliases.put("vlanEnabled", "vlanEnabled");
		aliases.put("outOfService", "outOfService");
		fieldAliases.put(DetachedNetworkInterface.class, aliases);

		supportedTypes.add(DetachedCapability.class);
		aliases = populateAliasesForCapability(new HashMap<String, String>());
		fieldAliases.put(DetachedCapability.class, aliases);
		
		supportedTypes.add(DetachedProtocol.class);
		aliases = populateAliasesForProtocol(new HashMap<String, String>());
		fieldAliases.put(DetachedProtocol.class, aliases);
	
		supportedTypes.add(DetachedBandwidth.class);
		aliases = populateAliasesForBandwidth(new HashMap<String, String>());
		fieldAliases.put(DetachedBandwidth.class, aliases);

		supportedTypes.add(DetachedIpv4Address.class);
		aliases = populateAliasesForIpv4Address(new HashMap<String, String>());
		fieldAliases.put(DetachedIpv4Address.class, aliases);

		supportedTypes.add(DetachedLink.class);
		aliases = populateAliasesForLink(new HashMap<String, String>());
		fieldAliases.put(DetachedLink.class, aliases);

		supportedTypes.add(DetachedBgpNeighbor.class);
		aliases = populateAliasesForBgpNeighbor(new HashMap<String, String>());
		fieldAliases.put(DetachedBgpNeighbor.class, aliases);

		supportedTypes.add(DetachedOspfNetwork.class);
		aliases = populateAliasesForOspfNetwork(new HashMap<String, String>());
		fieldAliases.put(DetachedOspfNetwork.class, aliases);

		supportedTypes.add(DetachedRipNetwork.class);
		aliases = populateAliasesForRipNetwork(new HashMap<String, String>());
		fieldAliases.put(DetachedRipNetwork.class, aliases);

		supportedTypes.add(DetachedStaticRoute.class);
		aliases = populateAliasesForStaticRoute(new HashMap<String, String>());
		fieldAliases.put(DetachedStaticRoute.class, aliases);

	}


	/**
	 * Find-all entry point for channels; the query framework picks it by the parentClass in the
	 * annotation.
	 */
	@QueryFindAll( parentClass = DetachedChannel.class )
	public Collection<Channel> allChannels() {
		return makeSet(channelFacade.findAll());
	}

	@QueryRelationship( name = "breakdowns", parentClass = DetachedChannel.class )
	public Collection<ChannelBreakdown> breakdownsForChannel(Object channel) {
		// The argument arrives as a detached object; editEntity reloads it, and the cast to
		// Channel holds only if the facade registered for its class returns a Channel.
		channel = editEntity((DetachedEntity) channel);
		return makeSet(((Channel) channel).getBreakdowns());
	}

	@QueryRelationship( name = "parents", parentClass = DetachedChannel.class )
	public Collection<ChannelBreakdown> mparentsForChannel(Object channel) {
		channel = editEntity((DetachedEntity) channel);
		return makeSet(((Channel) channel).getParents());
	}
	/**
	 * The cast target here is DetachedChannelBreakdown, so only breakdown objects reach
	 * editEntity; anything else fails with a ClassCastException before any lookup.
	 */
	@QueryRelationship( name = "parentChannel", parentClass = DetachedChannelBreakdown.class )
	public Collection<Channel> parentChannelForBreakdown(Object breakdown) {
		breakdown = editEntity((DetachedChannelBreakdown) breakdown);
		return makeSet(((ChannelBreakdown) breakdown).getParentChannel());
	}

	@QueryRelationship( name = "subChannel", parentClass = DetachedChannelBreakdown.class )
	public Collection<Channel> subChannelForBreakdown(Object breakdown) {
		breakdown = editEntity((DetachedChannelBreakdown) breakdown);
		return makeSet(((ChannelBreakdown) breakdown).getSubChannel());
	}

	@QueryFindAll( parentClass = DetachedSite.class )
	public Collection<Site> allSites() {
		return makeSet(siteFacade.findAll());
	}

	/**
	 * Reloads the site and returns its nodes collection.
	 */
	@QueryRelationship( name = "nodes", parentClass = DetachedSite.class )
	public Collection<Node> nodesOfSite(Object site) {
		site = editEntity((DetachedEntity) site);
		return makeSet(((Site) site).getNodes());
	}

	@QueryFindAll( parentClass = DetachedNode.class )
	public Collection<Node> allNodes() {
		return makeSet(nodeFacade.findAll());
	}
	
    /**
     * Returns the node's life-cycle state as a single-element result rather than a scalar,
     * matching the collection return used by every relationship.
     */
    @QueryRelationship( name = "lifeCycleState", parentClass = DetachedNode.class )
    public Collection<DetachedEntity> getLifeCycleStateOfNode(Object detachedNode) {
    	detachedNode = editEntity((DetachedEntity) detachedNode);
        return makeSet(((Node)detachedNode).getLifeCycleState());
    }

	@QueryRelationship(name="site", parentClass = DetachedNode.class)
	public Collection<Site> getSiteOfNode(Object detachedNode) {
		detachedNode = editEntity((DetachedEntity) detachedNode);
		return makeSet(((Node) detachedNode).getSite());
	}

	@QueryRelationship(name="networkInterfaces", parentClass = DetachedNode.class)
	public Collection<NetworkInterface> getNetworkInterfacesOfNode(Object detachedNode) {
		detachedNode = editEntity((DetachedEntity) detachedNode);
		return makeSet(((Node) detachedNode).getInterfaces());
	}
	
	@QueryRelationship(name="primaryAddress", parentClass = DetachedNode.class)
	public Collection<Address> getPrimaryAddressOfNode(Object detachedNode) {
		detachedNode = editEntity((DetachedEntity) detachedNode);
		return makeSet(((Node) detachedNode).getAddress());
	}

	/**
	 * Walks every interface of the node and every tie on each interface; the HashSet keeps a link
	 * once even when it is reached from two interfaces of the same node.
	 */
	@QueryRelationship(name="nodeLinks", parentClass = DetachedNode.class)
	public Collection<DetachedLink> getLinksOfNode(Object detachedNode) {
		detachedNode = editEntity((DetachedEntity) detachedNode);
		Set<DetachedLink> links = new HashSet<DetachedLink>();
		for (NetworkInterface ni : ((Node) detachedNode).getInterfaces()) {
			for (Tie t : ni.getTies()) {
				links.add(t.getLink());
			}
		}
		return makeSet(links);
	}

	/**
	 * Gathers the device of each node-device tie into a set, so a device tied to the node more
	 * than once appears once.
	 */
	@QueryRelationship(name="devices", parentClass = DetachedNode.class)
	public Collection<DetachedDevice> getDeviceOfNode(Object detachedNode) {
		detachedNode = editEntity((DetachedEntity) detachedNode);
		Set<DetachedDevice> devices = new HashSet<DetachedDevice>();
		for (NodeDeviceTie t : ((Node) detachedNode).getNodeDeviceTies()) {
			devices.add(t.getDevice());
		}
		return makeSet(devices);
	}


	/**
	 * Asks the trace service for the switch-domain interfaces starting from this node, then keeps
	 * each interface's owning node; nodes shared by several interfaces collapse in the set.
	 */
	@QueryRelationship(name="switchDomainNodes", parentClass = DetachedNode.class)
	public Collection<DetachedNode> getSwitchDomainNodesFromNode(Object detachedNode) {
		Node startNode = (Node) this.editEntity((DetachedEntity) detachedNode);
		Set nodes = new HashSet<DetachedNode>();
		for (NetworkInterface ni : traceService.getSwitchDomainInterfacesForSwitch(startNode)) {
			nodes.add(ni.getNode());
		}
		return makeSet(nodes);
	}

	/**
	 * Same trace as switchDomainNodes, but returns the interfaces themselves, copied into a set.
	 */
	@QueryRelationship(name="switchDomainInterfaces", parentClass = DetachedNode.class)
	public Collection<DetachedNetworkInterface> getSwitchDomainInterfacesFromNode(Object detachedNode) {
		Node startNode = (Node) this.editEntity(((DetachedEntity) detachedNode));
		Set interfaces = new HashSet<DetachedNetworkInterface>();
		for (NetworkInterface ni : traceService.getSwitchDomainInterfacesForSwitch(startNode)) {
			interfaces.add(ni);
		}
		return makeSet(interfaces);
	}

	/**
	 * Trace from a node with optional filters; all filter arguments except capabilityNames are
	 * passed to the trace service unchanged, including nulls.
	 */
	@QueryRelationship(name="traceNodes", parentClass = DetachedNode.class)
	public Collection<DetachedNode> getTraceNodesFromNode(Object detachedNode,
			String linkType,
			Long bandwidth,
			String siteName,
			Integer numPaths,
			List<String> capabilityNames) {
		Node startNode = (Node) this.editEntity(((DetachedEntity) detachedNode));
		Site site = null;
		// A null or empty siteName means no site filter and leaves site null; any other value must
		// match a site.
		if (siteName != null && ! siteName.isEmpty()) {
			List<Site> sites = siteFacade.findByName(siteName, 1, true);
			if (sites.isEmpty()) {
				log.warn("getTraceNodesFromNode: no site named '" + siteName + "'");
				// An unknown site name ends the query with an empty result and a warning rather
				// than tracing with no site filter.
				return makeSet();
			} else {
				site = sites.get(0);
			}
		}
		Set<Capability> capabilities = new HashSet<Capability>();
		// capabilityNames must not be null, or the loop throws; an empty list gives an empty
		// capability set, and names with no match add nothing without any warning.
		for (String capabilityName : capabilityNames) {
			capabilities.addAll(capabilityFacade.findByName(capabilityName, 1, true));
		}
		// The collected site and capabilities are applied by the trace service; for example,
		// siteName "" and capabilityNames [] trace with site null and no capabilities.
		Set nodes = traceService.getConnectedNodesWithCapability(startNode, site, capabilities, linkType, bandwidth, numPaths);

		return makeSet(nodes);
	}
	/**
	 * Same steps as traceNodes from a node, but the trace service returns connected interfaces
	 * instead of nodes.
	 */
	@QueryRelationship(name="traceInterfaces", parentClass = DetachedNode.class)
	public Collection<DetachedNetworkInterface> getTraceInterfacesFromNode(Object detachedNode,
			String linkType,
			Long bandwidth, 
			String siteName,
			Integer numPaths, 
			List<String> capabilityNames) {
		Site site = null;
		Node startNode = (Node) this.editEntity(((DetachedEntity) detachedNode));
		if (siteName != null && ! siteName.isEmpty()) {
			List<Site> sites = siteFacade.findByName(siteName, 1, true);
			if (sites.isEmpty()) {
				log.warn("getTraceInterfacesFromNode: no site named '" + siteName + "'");
				return makeSet();
			} else {
				site = sites.get(0);
			}
		}
		Set<Capability> capabilities = new HashSet<Capability>();
		for (String capabilityName : capabilityNames) {
			capabilities.addAll(capabilityFacade.findByName(capabilityName, 1, true));
		}
		Set interfaces = traceService.getConnectedInterfacesWithCapability(startNode,  site, capabilities, linkType, bandwidth, numPaths);
		return makeSet(interfaces);
	}


	@QueryFindAll( parentClass = DetachedNetworkInterface.class )
	public Collection<Node> allNetworkInterfaces() {
		return makeSet(networkInterfaceFacade.findAll());
	}

    @QueryRelationship( name = "lifeCycleState", parentClass = DetachedNetworkInterface.class )
    public Collection<DetachedEntity> getLifeCycleStateOfNetworkInterface(Object detachedNetworkInterface) {
    	detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
        return makeSet(((NetworkInterface) detachedNetworkInterface).getLifeCycleState());
    }

	/**
	 * Returns the single node that owns the interface.
	 */
	@QueryRelationship(name="parentNode", parentClass = DetachedNetworkInterface.class)
	public Collection<Node> getNodeOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		return makeSet(((NetworkInterface) detachedNetworkInterface).getNode());
	}

	/**
	 * Parent and sub-interfaces let a query walk the interface hierarchy in either direction.
	 */
	@QueryRelationship(name="parentInterface", parentClass = DetachedNetworkInterface.class)
	public Collection<NetworkInterface> getNetworkInterfaceOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		return makeSet(((NetworkInterface) detachedNetworkInterface).getParentInterface());
	}

	@QueryRelationship(name="subInterfaces", parentClass = DetachedNetworkInterface.class)
	public Collection<NetworkInterface> getNetworkInterfacesOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		return makeSet(((NetworkInterface) detachedNetworkInterface).getSubInterfaces());
	}

	/**
	 * Collects the link of each tie on this interface; a link tied twice appears once.
	 */
	@QueryRelationship(name="links", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedLink> getLinksOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		Set<DetachedLink> links = new HashSet<DetachedLink>();
		for (Tie t : ((NetworkInterface) detachedNetworkInterface).getTies()) {
			links.add(t.getLink());
		}
		return makeSet(links);
	}

	@QueryRelationship(name="addresses", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedAddress> getAddressesOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		return makeSet(((NetworkInterface) detachedNetworkInterface).getAddresses());
	}
	/**
	 * Unlike "addresses", returns only the interface's primary address.
	 */
	@QueryRelationship(name="primaryAddress", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedAddress> getAddressOfNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedEntity) detachedNetworkInterface);
		return makeSet(((NetworkInterface)detachedNetworkInterface).getPrimaryAddress());
	}

	/**
	 * Builds a DevicePort for each interface-device tie from the tie's device and port description
	 * instead of reloading stored ports.
	 */
	@QueryRelationship(name="devicePorts", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedDevicePort> getPortsForNetworkInterface(Object detachedNetworkInterface) {
		detachedNetworkInterface = editEntity((DetachedNetworkInterface) detachedNetworkInterface);
		Set<DetachedDevicePort> ports = new HashSet<DetachedDevicePort>();
		for (IfDeviceTie t : ((NetworkInterface) detachedNetworkInterface).getIfDeviceTies()) {
			DevicePort dp = new DevicePort(t.getDevice(), t.getPortDescription());
			// The results of these two calls are not kept; they run only for whatever effect they
			// have on dp before it is added.
			dp.getLifeCycleState();
			dp.isOutOfService();
			ports.add(dp);
		}
		return makeSet(ports);
	}

	/**
	 * The switch-domain trace from an interface takes a set of start interfaces, so the one
	 * reloaded interface is wrapped in a set of size one.
	 */
	@QueryRelationship(name="switchDomainNodes", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNode> getSwitchDomainNodesFromInterface(Object detachedNetworkInterface) {
		NetworkInterface startInterface = (NetworkInterface) this.editEntity(((DetachedEntity) detachedNetworkInterface));
		Set nodes = new HashSet<DetachedNode>();
		Set<NetworkInterface> startingInterfaces = new HashSet<NetworkInterface>();
		startingInterfaces.add(startInterface);
		for (NetworkInterface ni : traceService.getSwitchDomainInterfaces(startingInterfaces)) {
			nodes.add(ni.getNode());
		}
		return makeSet(nodes);
	}

	/**
	 * Returns the traced switch-domain interfaces, not their nodes.
	 */
	@QueryRelationship(name="switchDomainInterfaces", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNetworkInterface> getSwitchDomainInterfacesFromInterface(Object detachedNetworkInterface) {
		NetworkInterface startInterface = (NetworkInterface) this.editEntity(((DetachedEntity) detachedNetworkInterface));
		Set interfaces = new HashSet<DetachedNetworkInterface>();
		Set<NetworkInterface> startingInterfaces = new HashSet<NetworkInterface>();
		startingInterfaces.add(startInterface);
		for (NetworkInterface ni : traceService.getSwitchDomainInterfaces(startingInterfaces)) {
			interfaces.add(ni);
		}
		return makeSet(interfaces);
	}
	
	/**
	 * Unlike the other relationships, loads the start interface straight from
	 * networkInterfaceFacade by id instead of through the plugin registry.
	 */
	@QueryRelationship(name = "switchDomainEndNodes", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNode> getSwitchDomainEndNodes(Object detachedInterface, Integer numberPaths) {
		NetworkInterface startInterface = networkInterfaceFacade.find(((DetachedEntity) detachedInterface).getId());
		Set<NetworkInterface> startingInterfaces = new HashSet<NetworkInterface>();
		startingInterfaces.add(startInterface);
		// numberPaths goes to the trace service unchanged, null included.
		Set nodes = traceService.traceToSwitchDomainEndNodes(startingInterfaces, numberPaths);
		return makeSet(nodes);
	}


	/**
	 * Mirrors traceNodes from a node, starting from an interface; same site and capability
	 * handling.
	 */
	@QueryRelationship(name="traceNodes", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNode> getTraceNodesFromInterface(Object detachedNetworkInterface,
			String linkType,
			Long bandwidth,
			String siteName,
			Integer numPaths,
			List<String> capabilityNames){
		NetworkInterface startInterface = (NetworkInterface) this.editEntity(((DetachedEntity) detachedNetworkInterface));
		Site site = null;
		if (siteName != null && ! siteName.isEmpty()) {
			List<Site> sites = siteFacade.findByName(siteName, 1, true);
			if (sites.isEmpty()) {
				log.warn("getTraceNodesFromInterface: no site named '" + siteName + "'");
				return makeSet();
			} else {
				site = sites.get(0);
			}
		}
		Set<Capability> capabilities = new HashSet<Capability>();
		for (String capabilityName : capabilityNames) {
			capabilities.addAll(capabilityFacade.findByName(capabilityName, 1, true));
		}
		Set nodes = traceService.getConnectedNodesWithCapability(startInterface, site, capabilities, linkType, bandwidth, numPaths);
		return makeSet(nodes);
	}

	/**
	 * A lighter trace with no site or capability filter; nodeType, linkType and bandwidth go to
	 * the trace service unchanged.
	 */
	@QueryRelationship(name="traceNodesByType", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNode> getTraceNodesByTypeFromInterface(Object detachedNetworkInterface,
			String linkType,
			Long bandwidth,
			String nodeType){
		NetworkInterface startInterface = (NetworkInterface) this.editEntity(((DetachedEntity) detachedNetworkInterface));
		Set nodes = traceService.getConnectedNodesMatchingType(startInterface, nodeType, linkType, bandwidth);
		return makeSet(nodes);
	}
	/**
	 * Interface-to-interface trace, with the same site lookup, empty-result rule and capability
	 * collection as the other trace methods.
	 */
	@QueryRelationship(name="traceInterfaces", parentClass = DetachedNetworkInterface.class)
	public Collection<DetachedNetworkInterface> getTraceInterfacesFromInterface(Object detachedNetworkInterface,
			String linkType,
			Long bandwidth,
			String siteName,
			Integer numPaths,
			List<String> capabilityNames) {
		NetworkInterface startInterface = (NetworkInterface) this.editEntity(((DetachedEntity) detachedNetworkInterface));
		Site site = null;
		if (siteName != null && ! siteName.isEmpty()) {
			List<Site> sites = siteFacade.findByName(siteName, 1, true);
			if (sites.isEmpty()) {
				log.warn("getTraceInterfacesFromInterface: no site named '" + siteName + "'");
				return makeSet();
			} else {
				site = sites.get(0);
			}
		}
		Set<Capability> capabilities = new HashSet<Capability>();
		for (String capabilityName : capabilityNames) {
			capabilities.addAll(capabilityFacade.findByName(capabilityName, 1, true));
		}
		Set<NetworkInterface> interfaces = traceService.getConnectedInterfacesWithCapability(startInterface,  site, capabilities, linkType, bandwidth, numPaths);
		return makeSet(interfaces);
	}


	@QueryFindAll( parentClass = DetachedLink.class )
	public Collection<Link> allLinks() {
		return makeSet(linkFacade.findAll());
	}

    @QueryRelationship( name = "lifeCycleState", parentClass = DetachedLink.class )
    public Collection<DetachedEntity> getLifeCycleStateOfLink(Object detachedLink) {
    	detachedLink = editEntity((DetachedEntity) detachedLink);
        return makeSet(((Link)detachedLink).getLifeCycleState());
    }

	/**
	 * Returns the nodes attached to the link, passed through makeSet twice.
	 */
	@QueryRelationship(name="linkNodes", parentClass = DetachedLink.class)
	public Collection<Node> getNodesOfLink(Object detachedLink) {
		detachedLink = editEntity((DetachedEntity) detachedLink);
		Collection<Node> nodes = makeSet(((Link) detachedLink).getNodes());
		return makeSet(nodes);
	}

	@QueryRelationship(name="networkInterfaces", parentClass = DetachedLink.class)
	public Collection<NetworkInterface> getNetworkInterfacesOfLink(Object detachedLink) {
		detachedLink = editEntity((DetachedEntity) detachedLink);
		Collection<NetworkInterface> nis = makeSet(((Link) detachedLink).getInterfaces());
		return makeSet(nis);
	}

	@QueryFindAll( parentClass = DetachedProtocol.class )
	public Collection<Protocol> allProtocols() {
		return makeSet(protocolFacade.findAll());
	}
	
	@QueryFindAll( parentClass = DetachedBandwidth.class )
	public Collection<Bandwidth> allBandwidths() {
		return makeSet(bandwidthFacade.findAll());
	}
	
	@QueryFindAll( parentClass = DetachedCapability.class )
	public Collection<Capability> allCapabilities() {
		return makeSet(capabilityFacade.findAll());
	}
	
	/**
	 * Lists the cloud elements that carry this capability.
	 */
	@QueryRelationship(name="capabilityCloudElements", parentClass = DetachedCapability.class)
	public Collection<CloudElement> getCloudElementsOfCapability(Object detachedCapability) {
		detachedCapability = editEntity((DetachedEntity) detachedCapability);
		return makeSet(((Capability) detachedCapability).getCloudElements());
	}
	
	@QueryFindAll( parentClass = DetachedIpv4Address.class )
	public Collection<Address> allIpv4Addresses() {
		return makeSet(ipv4addressFacade.findAll());
	}
	
	/**
	 * Registered under DetachedAddress, the shared address type, not the IPv4-specific one.
	 */
	@QueryRelationship(name="addressCloudElements", parentClass = DetachedAddress.class)
	public Collection<CloudElement> getCloudElementsOfAddress(Object detachedAddress) {
		detachedAddress = editEntity((DetachedEntity) detachedAddress);
		return makeSet(((Address) detachedAddress).getCloudElements());
	}

	/**
	 * The four routing find-alls below each use their own facade; allRoutingConfigurations
	 * combines all kinds.
	 */
	@QueryFindAll(parentClass = DetachedBgpNeighbor.class)
	public Collection<RoutingConfiguration> allBgpNeighbors() {
		return makeSet(bgpNeighborFacade.findAll());
	}

	@QueryFindAll(parentClass = DetachedOspfNetwork.class)
	public Collection<RoutingConfiguration> allOspfNetworks() {
		return makeSet(ospfNetworkFacade.findAll());
	}

	@QueryFindAll(parentClass = DetachedRipNetwork.class)
	public Collection<RoutingConfiguration> allRipNetworks() {
		return makeSet(ripNetworkFacade.findAll());
	}

	@QueryFindAll(parentClass = DetachedStaticRoute.class)
	public Collection<RoutingConfiguration> allStaticRoutes() {
		return makeSet(staticRouteFacade.findAll());
	}

	@QueryFindAll(parentClass = DetachedRoutingConfiguration.class)
	public Collection<RoutingConfiguration> allRoutingConfigurations() {
		return makeSet(routingConfigurationFacade.findAll());
	}
	
	
	
	
	// Upkeep of Apply Criteria aliases
	private Map populateAliasesForChannel(Map<String, String> aliases) {
		// Returns a new map holding "name" and "bandwidth" rather than filling the map it was
		// given.
		aliases = new HashMap<String, String>();
		aliases.put("name", "name");
		aliases.put("bandwidth", "bandwidth");
		return aliases;
	}
	private Map populateAliasesForCloudElement(Map<String, String> aliases) {
		// Also returns a new map, holding only "name"; the constructor then adds node- or
		// interface-specific fields to it.
		aliases = new HashMap<String, String>();
		aliases.put("name", "name");
		return aliases;
	}
	/**
	 * From here on each helper adds its fields to the map it was given and returns that same map.
	 */
	private Map populateAliasesForCapability(Map<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map populateAliasesForProtocol(Map<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map populateAliasesForBandwidth(Map<String, String> aliases) {
		aliases.put("bandwidth", "bandwidth");
		return aliases;
	}
	/**
	 * IPv4 addresses are filterable by address and mask length only.
	 */
	private Map populateAliasesForIpv4Address(Map<String, String> aliases) {
		aliases.put("address", "address");
		aliases.put("maskLength", "maskLength");
		return aliases;
	}
	/**
	 * Links allow eight fields, covering both directions of bandwidth, symmetry, oversubscription,
	 * utilization and service state.
	 */
	private Map populateAliasesForLink(Map<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("protocol", "protocol");
		aliases.put("aToZBandwidth", "aToZBandwidth");
		aliases.put("zToABandwidth", "zToABandwidth");
		aliases.put("symmetricBandwidth", "symmetricBandwidth");
		aliases.put("oversubscription", "oversubscription");
		aliases.put("bandwidthUtilization", "bandwidthUtilization");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	/**
	 * Every routing kind allows adminDistance; the other fields differ per kind.
	 */
	private Map populateAliasesForBgpNeighbor(Map<String, String> aliases) {
		aliases.put("adminDistance", "adminDistance");
		aliases.put("peerAddress", "peerAddress");
		aliases.put("peerAs", "peerAs");
		return aliases;
	}
	private Map populateAliasesForOspfNetwork(Map<String, String> aliases) {
		aliases.put("adminDistance", "adminDistance");
		aliases.put("prefix", "prefix");
		aliases.put("area", "area");
		aliases.put("process", "process");
		return aliases;
	}
	private Map populateAliasesForRipNetwork(Map<String, String> aliases) {
		aliases.put("adminDistance", "adminDistance");
		aliases.put("prefix", "prefix");
		return aliases;
	}
	private Map populateAliasesForStaticRoute(Map<String, String> aliases) {
		aliases.put("adminDistance", "adminDistance");
		aliases.put("prefix", "prefix");
		aliases.put("nextHop", "nextHop");
		return aliases;
	}
	
	
	/**
	 * Returns the alias map of the first registered type that is the given class or one of its
	 * supertypes, so a subclass of a registered detached type reuses that type's fields.
	 */
	private Map<String, String> getFieldAliasesFor(Class<? extends DetachedEntity> entityType) {
		for (Map.Entry<Class<? extends DetachedEntity>, Map<String, String>> entry : fieldAliases.entrySet()) {
			if (entry.getKey().isAssignableFrom(entityType)) {
				return entry.getValue();
			}
		}
		// No registered supertype gives an empty map, so the type has no supported fields and
		// every property lookup fails.
		return new HashMap<String, String>(0);
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.AbstractQueryFacade#getTypesSupportedForApplyCriteria()
	 */
	@Override
	public Set<Class> getTypesSupportedForApplyCriteria() {
		// Returns the set built in the constructor itself, not a copy.
		return supportedTypes;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.AbstractQueryFacade#getFieldsSupportedForApplyCriteria(java.lang.Class)
	 */
	@Override
	public Set<String> getFieldsSupportedForApplyCriteria(
			Class<? extends DetachedEntity> entityType) {
		// Returns the key view of the stored alias map, so for DetachedBandwidth the result is
		// just "bandwidth".
		return getFieldAliasesFor(entityType).keySet();
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.AbstractQueryFacade#getPropertyForApplyCriteria(com.dalvevan.api.dto.DetachedEntity, java.lang.String)
	 */
	@Override
	public Object getPropertyForApplyCriteria(DetachedEntity entity,
			String name) {
		// Resolves the requested field through the alias table; for a node, "nodeType" resolves to
		// "nodeType", while "foo" gives null and takes the error branch.
		String alias = getFieldAliasesFor(entity.getClass()).get(name);
		if (alias == null) {
			log.error("getPropertyForApplyCriteria: entity type " + entity.getClass().getSimpleName() + " does not support field " + name);
			// An unsupported field yields null and an error log instead of an exception.
			return null;
		}					
		// Only names found in the alias table reach the superclass, and always as their mapped
		// property name.
		return super.getPropertyForApplyCriteria(entity, alias);
	}

	// Reloads the entity through the facade registered for its type
	private DetachedEntity editEntity(DetachedEntity entity) {
		// The facade is chosen by the runtime class of the detached object, and its find result by
		// id is what the relationship methods cast to their entity classes.
		EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
		return (DetachedEntity) facade.find(entity.getId());
	}
}
