/*
 * Answers navigation queries over the network model for report templates: which nodes, subclouds
 * and links belong to a cloud, which interfaces end a link, and which node owns an interface.
 * Every lookup first resolves a Key through the plugin registry into an entity and checks its
 * type. The cloud queries also accept a Layout key and use that layout's cloud. A key of the wrong
 * kind gives an empty list from the cloud queries and null from the single-key queries.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class NavDAOBean implements NavDAOLocal {
	private static final Logger log = Logger.getLogger(NavDAOBean.class);

	@EJB private PluginRegistryLocal pluginRegistry;
	@EJB private NodeFacadeLocal nodeFacade;
	
	/**
	 * Return the Node Keys in a Cloud
	 */
	public List<NamedKey> getNodesInCloud(Key cloudkey) {
		List<NamedKey> list = new ArrayList<NamedKey>();
		
		Keyed ent = pluginRegistry.findEntity(cloudkey);
		// A Layout key is replaced by its cloud, so asking about a layout lists the same members
		// as asking about its cloud.
		if (ent instanceof Layout)
			ent = ((Layout)ent).getCloud();
		// This also covers a null result from findEntity, since instanceof is false for null; the
		// caller gets an empty list, not null.
		if (!(ent instanceof Cloud)) {
			log.warn("getNodesInCloud failed: "+cloudkey+" is not a Cloud or Layout");
			return list;
		}
		Cloud c = (Cloud)ent;
		for (CloudElement ce: c.getCloudMembers()) {
			if (ce instanceof Node)
				list.add(new NamedKey(ce.getKey(), ce.getName()));
		}
		log.debug("getNodesInCloud: "+list.size()+" Nodes");
		return list;
	}

	/**
	 * Return the Cloud Keys in a Cloud
	 */
	public List<NamedKey> getSubcloudsInCloud(Key cloudkey) {
		List<NamedKey> list = new ArrayList<NamedKey>();
		
		Keyed ent = pluginRegistry.findEntity(cloudkey);
		if (ent instanceof Layout)
			ent = ((Layout)ent).getCloud();
		if (!(ent instanceof Cloud)) {
			log.warn("getSubcloudsInCloud failed: "+cloudkey+" is not a Cloud or Layout");
			return list;
		}
		Cloud c = (Cloud)ent;
		for (CloudElement ce: c.getCloudMembers()) {
			if (ce instanceof Cloud)
				list.add(new NamedKey(ce.getKey(), ce.getName()));
		}
		log.debug("getSubcloudsInCloud: "+list.size()+" Subclouds");
		return list;
	}

	/**
	 * Links are gathered by walking each Node member's interfaces and their links. A link between
	 * two member nodes is reached twice and kept once through contains, which compares by
	 * NamedKey's equals; the contains scan makes this quadratic in the number of links.
	 */
	public List<NamedKey> getLinksInCloud(Key cloudkey) {
		List<NamedKey> list = new ArrayList<NamedKey>();
		
		Keyed ent = pluginRegistry.findEntity(cloudkey);
		if (ent instanceof Layout)
			ent = ((Layout)ent).getCloud();
		if (!(ent instanceof Cloud)) {
			log.warn("getLinksInCloud failed: "+cloudkey+" is not a Cloud or Layout");
			return list;
		}
		Cloud c = (Cloud)ent;
		for (CloudElement ce: c.getCloudMembers()) {
			if (ce instanceof Node) {
				Node n = nodeFacade.find(ce.getKey().getId());
				for (NetworkInterface ni: n.getInterfaces()) {
					for (Link lnk: ni.getLinks()) {
						NamedKey linkKey = new NamedKey(lnk.getKey(), lnk.getName());
						if (!list.contains(linkKey))
							list.add(linkKey);
					}
				}
			}
		}
		log.debug("getLinksInCloud: "+list.size()+" Links");
		return list;
	}

	/**
	 * Returns the key of the link's first interface, its A end, or null when the key does not
	 * resolve to a Link.
	 */
	public Key getAInterfaceForLink(Key linkKey) {
		Keyed ent = pluginRegistry.findEntity(linkKey);
		if (!(ent instanceof Link))
			return null;
		Link link = (Link)ent;
		return link.getFirstInterface().getKey();
	}

	/**
	 * Same as the A end, but using the link's last interface.
	 */
	public Key getZInterfaceForLink(Key linkKey) {
		Keyed ent = pluginRegistry.findEntity(linkKey);
		if (!(ent instanceof Link))
			return null;
		Link link = (Link)ent;
		return link.getLastInterface().getKey();
	}

	/**
	 * Null unless the key resolves to a NetworkInterface.
	 */
	public Key getNodeForInterface(Key ifaceKey) {
		Keyed ent = pluginRegistry.findEntity(ifaceKey);
		if (!(ent instanceof NetworkInterface))
			return null;
		NetworkInterface iface = (NetworkInterface)ent;
		return iface.getNode().getKey();
	}

}
