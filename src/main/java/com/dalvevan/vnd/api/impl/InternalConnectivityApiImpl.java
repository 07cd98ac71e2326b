/*
 * Manages named connectivity groups (Bus entities) on a node and the ties that join network
 * interfaces to them. Callers name a tie either by a TaggedInterface (interface plus link, or
 * interface plus tag when unlinked) or by a DetachedTie id, and findTie or the tie facade resolves
 * it to a managed Tie. Membership always changes through moveTieToBus, which detaches a tie from
 * its old group before attaching it to the new one. Group names are kept unique per node by
 * getUniqueGroupName whenever a name is derived from a tag or supplied for a create or rename. A
 * group emptied by disconnect is deleted.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiRemote;
import com.dalvevan.api.vnd.cloudelement.TaggedInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedTie;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.BusFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Implementation of the local and remote Internal Connectivity API
 */
@Stateless(name = "InternalConnectivityApiRemote", mappedName = "com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiRemote")
@Interceptors ({UnsecuredApiInterceptor.class})
public class InternalConnectivityApiImpl implements InternalConnectivityApiLocal, InternalConnectivityApiRemote {
	
	@EJB
	NodeFacadeLocal nodeFacade;
	@EJB
	LinkFacadeLocal linkFacade;
	@EJB
	NetworkInterfaceFacadeLocal networkInterfaceFacade;
	@EJB
	private VinnyLocal vinny;
	@EJB
	private BusFacadeLocal busFacade;
	@EJB
	private TieFacadeLocal tieFacade;
//--------------------------------------------------
	// HELPER FUNCTIONS
	private Tie findTie(TaggedInterface tif) {
		// A linked interface is matched on interface and link. An unlinked one is matched on
		// interface and tag, and if several unlinked ties match, an arbitrary one from the set is
		// returned. Returns null when nothing matches.
		NetworkInterface nif = networkInterfaceFacade.find(tif.getNetworkInterface().getId());
		if (tif.getLink() != null) {
			Link link = linkFacade.find(tif.getLink().getId());
            return tieFacade.findByNetworkInterfaceAndLink(nif, link);
		} else {
			Set<Tie> set = tieFacade.findUnlinkedByNetworkInterfaceAndTag(nif, tif.getTag());
			if (set != null && !set.isEmpty())
				 return set.iterator().next();
		}
		return null;
		
	}
	
	/**
	 * Returns a name for the connectivity group that is unique for this node, attempting
	 * to build on the given
	 * @param node
	 * @param name the proposed / base name of the group
	 * @return a derivation of the given name that is unique on this node
	 */
	private String getUniqueGroupName(Node node, String name) {
		// Collects every group name already on the node. The loop then appends a counter starting
		// at 2: with names {"eth", "eth (2)"} and base "eth", it tries "eth (2)" and then returns
		// "eth (3)". The base name is returned unchanged when it is free.
		Set<String> names = new HashSet<String>();
		for (Bus bus : node.getBusses()) {
			names.add(bus.getName());
		}
		String groupName = name;
		int i = 1;
		while(names.contains(groupName)) {
			groupName = name + " (" + ++i + ")";
		}
		return groupName;
	}
	
	/**
	 * Removes the tie from its current group (if any) and adds it to the group
	 * @param tie the tie to move
	 * @param group the group to move the tie to
	 */
	private void moveTieToBus(Tie tie, Bus group) {
		// The old group must drop the tie before the tie is pointed at the new group. A null group
		// leaves the tie ungrouped.
		Bus bus = tie.getBus();
		if (bus != null)
			bus.removeFromTies(tie);
		tie.with(group);
	}
	
//--------------------------------------------------
	// CONNECT
	
	@Override
	public String connect(TaggedInterface... taggedInterfaces) {
		// The first interface decides the owning node and the base group name, its tag. Each
		// interface is then moved into the new group. An unlinked interface with no matching tie
		// gets one created for its tag.
		if (taggedInterfaces.length == 0) return null;

		NetworkInterface nif = networkInterfaceFacade.find(taggedInterfaces[0].getNetworkInterface().getId());
		String groupName = getUniqueGroupName(nif.getNode(), taggedInterfaces[0].getTag());
		Bus group = busFacade.create().with(nif.getNode(), groupName);
		for (TaggedInterface tif : taggedInterfaces) {
			nif = networkInterfaceFacade.find(tif.getNetworkInterface().getId());
			if (tif.getLink() != null) {
				Link link = linkFacade.find(tif.getLink().getId());
				Tie tie = tieFacade.findByNetworkInterfaceAndLink(nif, link);
			
				moveTieToBus(tie, group);
			} else {
				Tie tie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(nif, tif.getTag());
				
				moveTieToBus(tie, group);
			}
		}
		return groupName;
	}
	
	@Override
	public String connect(DetachedTie... ties) {
		// Same as the TaggedInterface form, but the first tie's node and tag give the group owner
		// and name.
		if (ties.length == 0) return null;
		
		Tie tie = tieFacade.find(ties[0].getId());
		String groupName = getUniqueGroupName(tie.getNode(), tie.getTag());
		Bus group = busFacade.create().with(tie.getNode(), groupName);
		for (DetachedTie dt : ties) {
			tie = tieFacade.find(dt.getId());
			moveTieToBus(tie, group);
		}
		return groupName;
	}
	
//--------------------------------------------------
	// DISCONNECT
	

	
	@Override
	public void disconnect(TaggedInterface... taggedInterfaces) {
		for (TaggedInterface tif : taggedInterfaces) {
			Tie tie = findTie(tif);
			
			if (tie != null) {
				// An unlinked tie is deleted outright. A linked tie is only removed from its
				// group, and a linked tie without a group is left alone.
				if (tie.getLink() == null) {
					vinny.whack(tie);
				} else if (tie.getBus() != null) {
					// The id is saved before the move and the group is fetched again afterward, so
					// the emptiness check sees the group without this tie. Deleting the last
					// member's group keeps empty groups from lingering.
					long groupId = tie.getBus().getId();
					moveTieToBus(tie, null);
					Bus group = busFacade.find(groupId);
					if (group.getTies().isEmpty())
						unGroup(group);
				}
			}
		}
	}
	
//--------------------------------------------------
	// CONNECT TO GROUP

	private void connectToGroup(TaggedInterface subject, Bus group) {
		//Find the interface, removing the tie from the old group if needed
		Tie tie = null;
		NetworkInterface nif = networkInterfaceFacade.find(subject.getNetworkInterface().getId());
		if (subject.getLink() != null) {
			Link link = linkFacade.find(subject.getLink().getId());
			tie = tieFacade.findByNetworkInterfaceAndLink(nif, link);
		} else {
			tie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(nif, subject.getTag());
		}
				
	
		// Moves only when the tie is not already in this group. Calling equals on the group copes
		// with a tie whose bus is null.
		if (!group.equals(tie.getBus())) {
			moveTieToBus(tie, group);
		}
	}
	
	@Override
	public void connectToGroup(TaggedInterface subject, TaggedInterface destination) {
		Tie destTie = findTie(destination);
		// If the destination has no tie or no group yet, both interfaces form a new group named
		// after the subject's tag.
		if (destTie == null || destTie.getBus() == null) {
			connect(subject, destination);
			return;
		}
		// The subject joins the destination's existing group rather than creating a new one.
		connectToGroup(subject, destTie.getBus());
	}
	
	@Override
	public void connectToGroup(DetachedTie detachedTie, String groupName) {
		Tie tie = tieFacade.find(detachedTie.getId());
		Node node = tie.getNode();
		// The given name is used as is, not made unique. An existing group with that name is
		// reused, and a new one is created only when none exists.
		Bus group = busFacade.findByNodeAndName(node, groupName);
		if (group == null) {
			group = busFacade.create().with(node, groupName);
		}
			
		if (!group.equals(tie.getBus())) {
			moveTieToBus(tie, group);
		}
	}
	
	
	@Override
	public void connectToGroup(TaggedInterface subject, String groupName) {
		NetworkInterface nif = networkInterfaceFacade.find(subject.getNetworkInterface().getId());
		Node node = nif.getNode();
		Bus group = busFacade.findByNodeAndName(node, groupName);
		if (group == null) {
			group = busFacade.create().with(node, groupName);
		}
		
		connectToGroup(subject, group);
	}
	

//--------------------------------------------------
	// GET TAGGED INTERFACES FROM TIES AND GROUPS
	
	private Set<TaggedInterface> taggedInterfacesFromBus(Bus group) {
		Set<TaggedInterface> tifs = new HashSet<TaggedInterface>();
		// A null group yields an empty set, not null.
		if (group == null) return tifs;
		
		for (Tie tie : group.getTies()) {
			TaggedInterface tif = new TaggedInterface(tie.getNetworkInterface(), tie.getTag(), tie.getLink());
			tifs.add(tif);
		}			
		return tifs;
	}

//--------------------------------------------------
	// GET ALL GROUP NAMES
	
	@Override
	public Set<String> getAllGroupNames(DetachedNode detNode) {
		Node node = nodeFacade.find(detNode.getId());
		Set<String> names = new HashSet<String>();
		for (Bus group : node.getBusses()) {
			names.add(group.getName());
		}
		return names;
	}
	
//--------------------------------------------------
	// GET CONNECTED TAGGED INTERFACES
	
	@Override
	public Set<TaggedInterface> getConnectedTaggedInterfaces(TaggedInterface taggedInterface) {
		// Returns null when no tie matches, and an empty set when the tie is in no group.
		// Otherwise the result includes the queried interface itself.
		Tie destTie = findTie(taggedInterface);
		if (destTie != null) {
			Bus group = destTie.getBus();
			return taggedInterfacesFromBus(group);
		}
		return null;
	}

	@Override
	public Set<TaggedInterface> getConnectedTaggedInterfaces(DetachedNode detNode, String groupName) {
		Node node = nodeFacade.find(detNode.getId());
		Bus group = busFacade.findByNodeAndName(node, groupName);
		return taggedInterfacesFromBus(group);
	}

//--------------------------------------------------
	// GET GROUP NAME

	@Override
	public String getGroupName(TaggedInterface taggedInterface) {
		Tie tie = findTie(taggedInterface);
		if (tie != null) {
			Bus group = tie.getBus();
			if (group != null) {
				return group.getName();
			}
		}
		return null;
	}

//--------------------------------------------------
	// RENAME GROUP
	
	private String renameGroup(Bus group, String newName) {
		if (group != null) {
			// An empty name or the current name leaves the group untouched. Any other name passes
			// through getUniqueGroupName, so the applied name may carry a " (n)" suffix and is
			// returned to the caller.
			if (newName.isEmpty() || newName.equals(group.getName()))
				return group.getName();

			String groupName = getUniqueGroupName(group.getNode(), newName);
			group.setName(groupName);
			return groupName;
		}
		return null;
	}

	@Override
	public String renameGroup(TaggedInterface taggedInterface, String newName) {
		Tie tie = findTie(taggedInterface);
		if (tie != null) {
			return renameGroup(tie.getBus(), newName);
		}
		return null;
	}

	@Override
	public String renameGroup(DetachedNode detNode, String oldGroupName, String newGroupName) {
		Node node = nodeFacade.find(detNode.getId());
		Bus group = busFacade.findByNodeAndName(node, oldGroupName);
		return renameGroup(group, newGroupName);
	}

//--------------------------------------------------
	// UNGROUP
	
	private void unGroup(Bus group) {
		if (group != null) {
			// moveTieToBus removes each tie from the group's own tie collection, so the loop
			// iterates over an array snapshot rather than the live collection.
			for (Tie tie : group.getTies().toArray(new Tie[0])) {
				moveTieToBus(tie, null);
			}
			// The group entity is deleted only after all its ties are detached.
			vinny.whack(group);
		}
	}
	
	@Override
	public void unGroup(TaggedInterface taggedInterface) {
		// Dissolves the whole group the matching tie belongs to, not just this interface's
		// membership.
		Tie exampleTie = findTie(taggedInterface);
		//	Remove the ties from this bus and dispose of it
		if (exampleTie != null)
			unGroup(exampleTie.getBus());
	}

	@Override
	public void unGroup(DetachedNode detNode, String groupName) {
		Node node = nodeFacade.find(detNode.getId());
		Bus group = busFacade.findByNodeAndName(node, groupName);
		unGroup(group);
	}

	@Override
	public String createGroup(DetachedNode detNode, String groupName) {
		Node node = nodeFacade.find(detNode.getId());
		// The name returned may differ from the one requested when the requested one is already
		// taken.
		Bus group = busFacade.create().with(node, getUniqueGroupName(node, groupName));
		return group.getName();
	}

	@Override
	public boolean groupExists(DetachedNode detNode, String groupName) {
		Node node = nodeFacade.find(detNode.getId());
		Bus group = busFacade.findByNodeAndName(node, groupName);
		return group != null;
	}

}
