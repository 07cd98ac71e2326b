package com.dalvevan.vnd;

import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.document.entity.Document;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean. Every method resolves its keys through the plugin registry or facades, and no
 * state is kept between calls.
 */
@Stateless
public class ElementDesignerBean 
		implements ElementDesignerLocal
{
	private static final Logger log = 
    	Logger.getLogger(ElementDesignerBean.class);

	@EJB
	private PluginRegistryLocal pluginRegistry;
	@EJB
	CloudFacadeLocal cloudFacade;
	@EJB
	CloudMemberFacadeLocal cloudMemberFacade;
	@EJB
	CapabilityFacadeLocal capabilityFacade;
	@EJB
	private TieFacadeLocal tieFacade;
	@EJB
	private MapModelFacadeLocal mapModelFacade;
    
	/**
	 * given a link, find all the CloudMember pairs that are at the endpoints
	 * of the bottom-most paths in the link.
	 * @param link The link to find cloud member pairs on.
	 * @param nodes The nodes in the layout
	 * @param clouds The clouds in the layout
	 * @return a set of pairs found
	 */
	private Set<Pair<CloudMember,CloudMember>> 
		findCloudMemberPairsOnAllLinkPaths(Link link, final Set<Node> nodes,
			final Set<Cloud> clouds)
	{
		if (log.isDebugEnabled())
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+	"called for link " + link
				+	" with nodes " + stringize(nodes)
				+	" and with clouds " + stringize(clouds));
		
		// this will hold the final result
		Set<Pair<CloudMember,CloudMember>> allPathMemberPairs = 
				new HashSet<Pair<CloudMember,CloudMember>>();
		
		// these hold links that aren't fully in the cloud, they are used
		// to find additional pairs with the LinkCloudPairAggregator
		Set<Pair<Node,Node>> linksOutsideCloud =
				new HashSet<Pair<Node,Node>>();
		Set<Pair<CloudMember,Node>> linksPartiallyInCloud =
				new HashSet<Pair<CloudMember,Node>>();
		
		// get all the pairs of Nodes at the bottom-most paths of the Link
		Set<Pair<Node,Node>> allPathNodePairs = link.getBottomNodePairs();
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "getBottomNodePairs for link " + link
				+ " returned " + stringize(allPathNodePairs));
		}
		
		// resolve each Node pair to its CloudMember pair
		HashMap<Node,CloudMember> foundCloudMemberCache = 
				new HashMap<Node,CloudMember>();
		for (Pair<Node,Node> nodePair : allPathNodePairs)
		{
			// use shorter handles
			Node nodeA = nodePair.getA();
			Node nodeB = nodePair.getB();
			
			// A node that resolves to null is not cached, so it is looked up again each time it
			// appears in a pair.
			if (foundCloudMemberCache.get(nodeA) == null)
				foundCloudMemberCache.put(nodeA, 
						getCloudMemberForNode(nodeA, clouds, nodes));
			if (foundCloudMemberCache.get(nodeB) == null)
				foundCloudMemberCache.put(nodeB, 
						getCloudMemberForNode(nodeB, clouds, nodes));
			
			CloudMember cloudMemberA = 
				foundCloudMemberCache.get(nodeA);
			CloudMember cloudMemberB = 
				foundCloudMemberCache.get(nodeB);
			
			if (log.isDebugEnabled())
			{
				log.debug("findCloudMemberPairsOnAllLinkPaths - "
					+ "cloudMember for " + nodeA
					+ " was returned as " + cloudMemberA);
				log.debug("findCloudMemberPairsOnAllLinkPaths - "
					+ "cloudMember for " + nodeB
					+ " was returned as " + cloudMemberB);
			}
			
			// A pair whose two ends resolve to the same member adds nothing, because the path
			// stays inside one visible element.
			if (cloudMemberA == null && cloudMemberB == null)
			{
				// failed to find cloudMember for either node
				linksOutsideCloud.add(nodePair);
			}
			else if (cloudMemberA == null)
			{
				// The visible member always goes first and the outside node second, so the
				// aggregator can chain partial pairs through the outside pairs.
				Pair<CloudMember,Node> partialLink = 
					new Pair<CloudMember,Node>(cloudMemberB,nodeA);
				linksPartiallyInCloud.add(partialLink);
			}
			else if (cloudMemberB == null)
			{
				Pair<CloudMember,Node> partialLink = 
					new Pair<CloudMember,Node>(cloudMemberA,nodeB);
				linksPartiallyInCloud.add(partialLink);
			}
			else if (!cloudMemberA.equals(cloudMemberB))
			{
				// we have a real cross-cloudMember path!
				allPathMemberPairs.add(new AggregatedLinkPair<CloudMember,CloudMember>(
					cloudMemberA,cloudMemberB));
			}
			
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksOutsideCloud = " + stringize(linksOutsideCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksPartiallyInCloud = " + stringize(linksPartiallyInCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksFullyInCloud = " + stringize(allPathMemberPairs));
		}
		
		// for nodepairs outside of clouds, find their connections to 
		// partially-outside-cloud nodepairs.
		Set<AggregatedLinkPair<CloudMember,CloudMember>> 
			aggregatedPairsFromLinksOutsideCloud =
			new LinkCloudPairAggregator<>(
				linksPartiallyInCloud,linksOutsideCloud).aggregate();
			
		// Chained pairs join the direct cross-member pairs, and the set drops duplicates that are
		// equal.
		allPathMemberPairs.addAll(aggregatedPairsFromLinksOutsideCloud);
		
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "aggregatedPairsFromLinksOutsideCloud = " 
				+ stringize(aggregatedPairsFromLinksOutsideCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "final_return_set = " 
				+ stringize(allPathMemberPairs));
		}
	
		return allPathMemberPairs;
	}

	/**
	 * this helper method returns a single CloudMember for a given node in a
	 * given set of clouds and nodes.
	 * @param node The node to find CloudMember for
	 * @param clouds Clouds found in the layout to be used  
	 * @param nodes Nodes found in the layout to be used
	 * @return the CloudMember for given node or null if not found
	 */
	private CloudMember getCloudMemberForNode(Node node, Set<Cloud> clouds, 
		Set<Node> nodes)
	{
		CloudMember cm = null;
		// When either set is null, the node stands for itself and no cloud lookup is made.
		if (nodes != null && clouds != null)
		{
			// Resolution order is the node itself if drawn in the layout, then its primary cloud
			// if that cloud is drawn, then the first rule-based cloud containing it that is drawn.
			// The result is null when none of these is on the layout.
			if (nodes.contains(node))
			{
				cm = node;
			}
			else
			{
				Cloud pc = cloudMemberFacade.pickPrimaryCloud(node);
				if ((pc != null) && clouds.contains(pc))
				{
					cm = pc;
				}
				else
				{	
					if (cm == null)
					{
						// then check rulebased clouds
						for (Cloud c : 
								cloudFacade.getRuleBasedCloudsContainingMember(
									node))
						{
							// The first matching rule-based cloud wins, so the result depends on
							// the order the facade returns them.
							if (clouds.contains(c))
							{
								cm = c;
								break;
							}
						}
					}
				}	
			}	
		}
		else
			cm = node;
		
		return cm;
	}

	/**
	 * given a link and a view, return a set of pairs of keys.
	 * This method works only for Layout views.
	 * 
	 * @param linkKey
	 * @param viewKey
	 * @return a set of pairs of NamedKeys
	 */
	@Override
	public Set<Pair<NamedKey,NamedKey>> findCloudMemberPairsOnLinkPaths
		(Key linkKey, Key viewKey)
	{
		// A graphic key is mapped to its cloud element, so both icon keys and link keys are
		// accepted.
		Keyed ent = pluginRegistry.findEntity(linkKey);
		if (ent instanceof GraphicElement)
			ent = ((GraphicElement)ent).getCloudElement();
		// Null, not an empty set, tells callers the keys did not name a link and a layout.
		if (!(ent instanceof Link))
			return null;
		Link link = (Link)ent;
		
		ent = pluginRegistry.findEntity(viewKey);
		// A Cloud view means its first layout. A cloud with no layouts makes next() throw
		// NoSuchElementException.
		if (ent instanceof Cloud)
			ent = ((Cloud)ent).getLayouts().iterator().next();
		if (!(ent instanceof Layout))
			return null;
		Layout layout = (Layout)ent;

		// get any clouds and nodes in the layout, gathered separately
		Set<Node> nodes = new HashSet<Node>();
		Set<Cloud> clouds = new HashSet<Cloud>();
		// Elements that are neither a Cloud nor a Node play no part in resolving members.
		for (GraphicElement ge : layout.getGraphicElements())
		{
			CloudElement ce = ge.getCloudElement();
			if (ce instanceof Cloud)
				clouds.add((Cloud)ce);
			else if (ce instanceof Node)
				nodes.add((Node)ce);
		}

		// find from the graph logic the set of pairs, then expand these by 
		// looking for chained nodepairs in between
		Set<Pair<CloudMember,CloudMember>> allPathPairs =
				findCloudMemberPairsOnAllLinkPaths(link,nodes,clouds);		
		
		Set<Pair<NamedKey,NamedKey>> allKeyPathPairs = 
				getNamedKeyPairs(allPathPairs);
		
		// all done.
		return allKeyPathPairs;
	}

	/**
	 * given a link and a view, return a list of selection keys for
	 * Tiegroups that the link would connect in the view.
	 * This method works only for Layout views.
	 * 
	 * @param linkKey The link to be considered
	 * @param viewKey The view we should find keys for
	 * @return A list of selection keys to select in the view
	 */
	@Override
	public List<String> getLinkSelectionKeysInView
		(Key linkKey, Key viewKey)
	{
		Set<Pair<NamedKey,NamedKey>> pathPairKeys =
			findCloudMemberPairsOnLinkPaths(linkKey,viewKey);
		if (pathPairKeys == null)
		{
			return null;
		}
		
		List<String> list = new ArrayList<String>(pathPairKeys.size());
		
		for (Pair<NamedKey,NamedKey> pathPairKey : pathPairKeys)
		{
			// Paths with an unresolved end cannot be drawn as an arc and are skipped.
			if (pathPairKey.getA() == null || pathPairKey.getB() == null)
			{
				// paths with unknown cloudmembers can't be highlighted
				continue;
			}
			
			long a = pathPairKey.getA().getId();
			long z = pathPairKey.getB().getId();
			
			// The lower id always goes first so the key does not depend on link direction; ids 42
			// and 7 give "arcs-7-42".
			if (a <= z)
				list.add("arcs-"+a+"-"+z);
			else
				list.add("arcs-"+z+"-"+a);
		}
		
		return list;
	}

	/**
	 * given a pair of ties and a view, return a selection key for
	 * Tiegroups that the pair of Ties falls under in the view.
	 * This method works only for Layout views.
	 * 
	 * @param aTieId The end "A" Tie to be considered
	 * @param zTieId The end "Z" Tie to be considered
	 * @param viewKey The view we should find keys for
	 * @return A string selection key
	 */
	@Override
	public String getArcSelectionKeyForTiesInView
		(long aTieId, long zTieId, Key viewKey)
	{
		Keyed ent = pluginRegistry.findEntity(viewKey);
		if (ent instanceof Cloud)
			ent = ((Cloud)ent).getLayouts().iterator().next();
		if (!(ent instanceof Layout))
		{
			log.warn(
				"getArcSelectionKeyForTiesInView: viewKey "
				+viewKey+" is not a layout, it is "+
				(ent == null ? "null" : ent.getClass().getSimpleName()));
			return null;
		}
		Layout layout = (Layout)ent;

		// get any clouds and nodes in the layout, gathered separately
		Set<Node> nodes = new HashSet<Node>();
		Set<Cloud> clouds = new HashSet<Cloud>();
		for (GraphicElement ge : layout.getGraphicElements())
		{
			CloudElement ce = ge.getCloudElement();
			if (ce instanceof Cloud)
				clouds.add((Cloud)ce);
			else if (ce instanceof Node)
				nodes.add((Node)ce);
		}

		// find a representative cloudmember for each tie
		long a, z;
		Tie t;
		Node node;
		CloudMember cm;
		t = tieFacade.find(aTieId);
		node = t.getNode();
		cm = getCloudMemberForNode(node, clouds, nodes);
		if (cm == null)
		{
			log.warn("getArcSelectionKeyForTiesInView: could not find "
				+"cloudMember for tie "+aTieId);
			return null;
		}
		a = cm.getId();
		
		t = tieFacade.find(zTieId);
		node = t.getNode();
		cm = getCloudMemberForNode(node, clouds, nodes);
		if (cm == null)
		{
			log.warn("getArcSelectionKeyForTiesInView: could not find "
				+"cloudMember for tie "+zTieId);
			return null;
		}
		z = cm.getId();
		
		// get the arc key
		String arc = null;
		// Same ordering as the link keys; a = 42 and z = 7 give "arcs-7-42".
		if (a < z)
			arc = "arcs-"+a+"-"+z;
		else
			arc = "arcs-"+z+"-"+a;
		
		// all done.
		return arc;
	}

	@Override
	public Set<String> getSelectionKeysInView(Collection<Key> keys, Key viewKey)
	{
		Keyed ent = pluginRegistry.findEntity(viewKey);

		// The key is swapped for the layout's key so the per-link lookups below see a Layout view.
		if (ent instanceof Cloud)
		{
			// firstlayout in cloud is default.
			ent = ((Cloud) ent).getLayouts().iterator().next();
			viewKey = ent.getKey();
		}

		Set<String> selkeys = new HashSet<String>();
		// Any exception ends the loop, and the keys gathered so far are still returned.
		try
		{
			for (Key key : keys)
			{
				ent = pluginRegistry.findEntity(key);
				// Links take this branch and never reach the CloudElement case below.
				if (ent instanceof Link)
				{
					// for links, we must find the new
					// arc selection keys to highlight
					List<String> arcs = 
							getLinkSelectionKeysInView(key, viewKey);
					if (arcs != null)
					{
						selkeys.addAll(arcs);
					}
				}
				else if (ent instanceof CloudElement)
				{
					// convert cloud element key into icon key
					key = getGraphicKeyForCloudElement(key, viewKey);
					selkeys.add(key.toString());
				}
				else
				{
					// simply add key to the list.
					selkeys.add(key.toString());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return selkeys;
	}

	/**
	 * Get a list of names of Capabilities on this CloudElement.
	 * @param key
	 * @return A sorted list of names of Capabilities on this CloudElement,
	 * or null if the entity is not found or is not a CloudElement.
	 */
	@Override
	public List<String> getElementCapabilities(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			return null;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}
		if (ent instanceof CloudElement)
		{
			Set<Capability> caps =
					((CloudElement) ent).getCapabilities();
			List<String> names =
					new ArrayList<String>(caps.size());
			for (Capability c : caps)
			{
				names.add(c.getName());
			}
			// Sorted here so the caller always gets names in a stable alphanumeric order.
			Collections.sort(names, new AlphaNumericComparator(false));
			return names;
		}

		return null;
	}

	@Override
	public void addElementCapabilities(Key key, Collection<String> names)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			// An unknown key is ignored without error.
			return;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}

		if (!(ent instanceof CloudElement))
		{
			return;
		}
		CloudElement ce = (CloudElement)ent;
		for (String name : names)
		{
			// Both sides of the capability association are updated so they stay consistent.
			Capability cap = capabilityFacade.findOrCreate(name);
			ce.addToCapabilities(cap);
			cap.addToCloudElements(ce);
		}
	}

	@Override
	public void removeElementCapabilities(Key key, Collection<String> names)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			return;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}

		if (!(ent instanceof CloudElement))
		{
			return;
		}
		CloudElement ce = (CloudElement)ent;
		for (String name : names)
		{
			Capability cap = capabilityFacade.findOrCreate(name);
			// The reverse side is cleared as well, mirroring the add.
			ce.removeFromCapabilities(cap);
			cap.removeFromCloudElements(ce);
		}
	}

	@Override
	public Key[] pickBestInterfacesForLink(Key start, Key end, String protocol,
		long bw)
	{
		// Interfaces are only picked for protocols reported as multipoint; for any other protocol
		// this returns null.
		if (!getProtocolMultiPoint(protocol))
		{
			return null;
		}

		Keyed startEnt = findEntity(start);
		Keyed endEnt = findEntity(end);

		if (!(startEnt instanceof Node && endEnt instanceof Node))
		{
			return null;
		}

		Capability serverCap =
					capabilityFacade.findOrCreate("MultiPoint-server");
		Capability clientCap =
					capabilityFacade.findOrCreate("MultiPoint-client");


		Key leftServer = null;
		Key leftClient = null;
		for (NetworkInterface nif : ((Node)startEnt).getInterfaces())
		{
			// Because of the else-if, an interface with the server capability that fails the
			// server test is never considered as a client.
			if (leftServer == null &&
						nif.getCapabilities().contains(serverCap))
			{
				/*
				 * apply logic for picking left-hand
				 * server
				 * - has no pre-exising ties of a
				 * DIFFERENT protocol
				 * - must have the available bandwidth
				 */
				boolean ok = true;
				long availBw = nif.getBandwidth();
				for (Tie t : nif.getTies())
				{
					// Tunnel ties use no bandwidth and never count as a protocol conflict.
					if (t.isTunnel())
					{
						continue;
					}
					if (!t.getProtocol().equals(protocol))
					{
						ok = false;
						break;
					}
					// With bandwidth 1000 and non-tunnel ties of 300 and 200 outbound, 500
					// remains, so bw 500 fits and 501 does not.
					availBw -= t.getOutboundBandwidth();
				}
				if (ok && (bw <= availBw))
				{
					leftServer = nif.getKey();
					// Stopping at the first server means later interfaces are not checked for a
					// client.
					break;
				}
			}
			else if (leftClient == null && nif.getCapabilities().contains(
						clientCap))
			{
				// for left-hand client, pick an interface
				// with no pre-existing ties
				if (nif.getTies().isEmpty())
				{
					// The leftClient == null guard keeps the first tie-free client, not the last.
					leftClient = nif.getKey();
				}
			}
		}

		Key rightServer = null;
		Key rightClient = null;

		for (NetworkInterface nif : ((Node)endEnt).getInterfaces())
		{
			if (rightServer == null &&
						nif.getCapabilities().contains(serverCap))
			{
				/*
				 * apply logic for picking right-hand
				 * server
				 * - has no pre-exising ties of a
				 * DIFFERENT protocol
				 * - must have the available bandwidth
				 */
				boolean ok = true;
				long availBw = nif.getBandwidth();
				for (Tie t : nif.getTies())
				{
					if (t.isTunnel())
					{
						continue;
					}
					if (!t.getProtocol().equals(protocol))
					{
						ok = false;
						break;
					}
					availBw -= t.getOutboundBandwidth();
				}
				if (ok && (bw <= availBw))
				{
					rightServer = nif.getKey();
					break;
				}
			}
			else if (rightClient == null && nif.getCapabilities().contains(
						clientCap))
			{
				// for right-hand client, pick an interface
				// with no pre-existing ties
				if (nif.getTies().isEmpty())
				{
					rightClient = nif.getKey();
				}
			}
		}

		// A link is only placed when at least one side offers a server.
		if (leftServer == null && rightServer == null)
		{
			// do nothing if we can't find
			// a server for this link
			return null;
		}

		// At most one end is turned into a server. If both sides have one, the left server is used
		// with the right client. An end with no match keeps the key it was given.
		if (leftServer != null)
		{
			start = leftServer;
		}
		else if (leftClient != null)
		{
			start = leftClient;
		}

		if (rightServer != null && leftServer == null)
		{
			end = rightServer;
		}
		else if (rightClient != null)
		{
			end = rightClient;
		}

		return new Key[] { start, end };
	}

	@Override
	public Map<NamedKey,List<NamedKey>> getUsedInterfacesWithCapabilityInCloud
		(Key viewKey, Capability capability)
	{
		Map<NamedKey,List<NamedKey>> results =
				new HashMap<NamedKey,List<NamedKey>>();
		Layout layout = null;
		Keyed ent = findEntity(viewKey);
		if (ent instanceof Layout)
		{
			layout = (Layout) ent;
		}
		else if (ent instanceof Cloud)
		{
			layout = (Layout) ((Cloud)ent).getLayouts().iterator().next();
		}
		for (GraphicElement element : layout.getGraphicElements())
		{
			// Only icons are considered. An interface counts only if it has the capability and at
			// least one tie.
			if (element instanceof Icon)
			{
				CloudElement cloudElement = element.getCloudElement();
				if (cloudElement != null
						&& cloudElement instanceof Node)
				{
					Node node = (Node)cloudElement;
					List<NamedKey> interfaces = new ArrayList<NamedKey>();
					for (NetworkInterface nif : node.getInterfaces())
					{
						if (nif.getCapabilities().contains(capability)
							&& !nif.getTies().isEmpty())
						{
							interfaces.add(new NamedKey(nif.getKey(),
										nif.getName()));
						}
					}
					// Nodes with no such interface are left out of the map rather than mapped to
					// an empty list.
					if (!interfaces.isEmpty())
					{
						results.put(new NamedKey(node.getKey(), node.getName()),
									interfaces);
					}
				}
			}
		}
		return results;
	}

	@Override
	public long getMultiPointServerAvailableBandwidth(Key nifKey)
	{
		NetworkInterface nif = (NetworkInterface)findEntity(nifKey);
		long avail = nif.getBandwidth();
		// The result goes negative when ties oversubscribe the interface; bandwidth 100 with ties
		// of 80 and 40 gives -20.
		for (Tie t : nif.getTies())
		{
			if (t.isTunnel())
			{
				continue;
			}
			avail -= t.getOutboundBandwidth();
		}

		return avail;
	}

	@Override
	public void setMultiPointServerForLink(Key linkKey, Key serverKey,
			long serverBw)
	{
		Link link = (Link)findEntity(linkKey);
		Keyed ent = findEntity(serverKey);
		Capability serverCap =
					capabilityFacade.findOrCreate("MultiPoint-server");
		Capability clientCap =
					capabilityFacade.findOrCreate("MultiPoint-client");

		// The server can be given as an interface, a node, or a cloud. Matching interfaces on the
		// link become servers, and the rest become clients.
		if (ent instanceof NetworkInterface)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				if (nif.equals(ent))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					// A bandwidth of zero or less keeps the interface's current bandwidth.
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
		else if (ent instanceof Node)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				if (nif.getNode().equals(ent))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
		else if (ent instanceof Cloud)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				Node node = nif.getNode();
				Cloud cloud = node.getPrimaryCloud();
				// Interfaces are matched by the primary cloud of their node, not by rule-based
				// membership.
				if (ent.equals(cloud))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
	}

	@Override
	public List<Document> getInstanceDocuments(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		// Facility items are checked before cloud elements.
		if (ent instanceof VfdItem)
		{
			VfdItem item = (VfdItem)ent;
			// Returned as a new list, so callers can change it without touching the entity's
			// collection.
			return new ArrayList<Document>(item.getDocuments());
		}
		else if (ent instanceof CloudElement)
		{
			CloudElement element = (CloudElement)ent;
			return new ArrayList<Document>(element.getDocuments());
		}

		log.error("getInstanceDocuments: invalid entity = "
					+ (ent == null ? "null" : ent.getClass().getSimpleName()));
		return null;
	}

	@Override
	public List<Document> getModelDocuments(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent instanceof Equipment)
		{
			Equipment equip = (Equipment)ent;
			return new ArrayList<Document>(equip.getModelDocuments());
		}

		log.error("getModelDocuments: invalid entity = "
					+ (ent == null ? "null" : ent.getClass().getSimpleName()));
		return null;
	}

	@Override
	public List<MapModel> getAllMapModels()
	{
		return mapModelFacade.findAll();
	}
}
