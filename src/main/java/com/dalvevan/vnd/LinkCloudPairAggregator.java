package com.dalvevan.vnd;

import com.dalvevan.api.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to identify and aggregate links that have one end
 * in and one end outside the cloud.
 * Aggregate links are only created among elements that are members of the cloud.
 * Links outside the cloud are walked to find the clusters of non-members reachable from the cloud's edge;
 * cloud members linked into the same external cluster get aggregated links among each other.
 * Result: Set<AggregatedLinkPair>
 *
 */
public class  LinkCloudPairAggregator<CloudMemberT, NonCloudMemberT> {

	/**
	 * Both sets are kept as given, not copied, and are read only when aggregate() runs.
	 */
	private Set<Pair<CloudMemberT,NonCloudMemberT>> linksPartiallyInCloud;
	private Set<Pair<NonCloudMemberT,NonCloudMemberT>> linksOutsideCloud;

	public LinkCloudPairAggregator(Set<Pair<CloudMemberT,NonCloudMemberT>> linksPartiallyInCloud, Set<Pair<NonCloudMemberT,NonCloudMemberT>> linksOutsideCloud) {
		this.linksPartiallyInCloud = linksPartiallyInCloud;
		this.linksOutsideCloud = linksOutsideCloud;
	}


	//Returns aggregated links
	public Set<AggregatedLinkPair<CloudMemberT,CloudMemberT>> aggregate() {

		// Outside links are grouped first, so that each partial link can be filed under the group
		// its outer end belongs to.
		return processPartialLinks(coalesce(linksOutsideCloud), linksPartiallyInCloud);                                                       


	}

	private Set<AggregatedLinkPair<CloudMemberT,CloudMemberT>> processPartialLinks(Map<NonCloudMemberT, Set<NonCloudMemberT>> disjointSetsByNode, Set<Pair<CloudMemberT,NonCloudMemberT>> linksPartiallyInCloud) {
		
		Set<AggregatedLinkPair<CloudMemberT,CloudMemberT>> aggregatedLinks = new HashSet<AggregatedLinkPair<CloudMemberT,CloudMemberT>>();

		//used to look up linksPartiallyInCloud by the disjoint set they attach
		Map<Set<NonCloudMemberT>, List<Pair<CloudMemberT,NonCloudMemberT>>> disjointSetToPartialLinksList = 
			new HashMap<Set<NonCloudMemberT>, List<Pair<CloudMemberT,NonCloudMemberT>>>(disjointSetsByNode.size());

		
		//for each link:
		for (Pair<CloudMemberT,NonCloudMemberT> partiallyInCloudLink : linksPartiallyInCloud) {

			NonCloudMemberT nonCloudMemberNode = partiallyInCloudLink.getB();

			// An outer end that appears in no outside link forms a group of its own, so cloud
			// members sharing that end are still filed under one group.
			if (!disjointSetsByNode.containsKey(nonCloudMemberNode)) {
				
				Set<NonCloudMemberT> ownGroup = new HashSet<NonCloudMemberT>();
				ownGroup.add(nonCloudMemberNode);
				disjointSetsByNode.put(nonCloudMemberNode, ownGroup);
				List<Pair<CloudMemberT,NonCloudMemberT>> ownLinks = new ArrayList<Pair<CloudMemberT,NonCloudMemberT>>();
				ownLinks.add(partiallyInCloudLink);
				disjointSetToPartialLinksList.put(ownGroup, ownLinks);
				
			} else {    //outer end already has a group
				
				// Sets serve as map keys. After coalesce, every node in a group maps to the same
				// set, and disjoint groups never compare equal, so there is one key per group. The
				// sets are not changed after coalesce, which keeps their hash codes stable.
				Set<NonCloudMemberT> attachToSet = disjointSetsByNode.get(nonCloudMemberNode);
				
				if (!disjointSetToPartialLinksList.containsKey(attachToSet)) {
					disjointSetToPartialLinksList.put(attachToSet, new ArrayList<Pair<CloudMemberT,NonCloudMemberT>>());
				}
				
				if (!hasMember(disjointSetToPartialLinksList.get(attachToSet), partiallyInCloudLink.getA())) {
					disjointSetToPartialLinksList.get(attachToSet).add(partiallyInCloudLink);
				}
			}
		}
		
		for(List<Pair<CloudMemberT,NonCloudMemberT>> partialLinksToConnect : disjointSetToPartialLinksList.values()) {
			
			if (partialLinksToConnect.size() == 0) {
				continue;
			} else if (partialLinksToConnect.size() == 1) {
				CloudMemberT a = partialLinksToConnect.get(0).getA();
				aggregatedLinks.add(new AggregatedLinkPair<CloudMemberT,CloudMemberT>(a, null));
			} else { // partialLinksToConnect.size() > 1
				
				// Every pair i < j becomes a vapour link, so 4 cloud members linked into one group
				// give 6. There is one entry per cloud member, so no member is paired with itself.
				for(int i = 0; i < partialLinksToConnect.size(); i++) {
					
					for(int j = i+1; j < partialLinksToConnect.size(); j++) {
						
						CloudMemberT a = partialLinksToConnect.get(i).getA();
						CloudMemberT b = partialLinksToConnect.get(j).getA();
	
						AggregatedLinkPair<CloudMemberT,CloudMemberT> vapourLink = 
							new AggregatedLinkPair<CloudMemberT,CloudMemberT>(a, b, true);
						
						aggregatedLinks.add(vapourLink);
					}
				} 
			} // else for complete disjoint lists
		}
		
		return aggregatedLinks;
	}


	private boolean hasMember(List<Pair<CloudMemberT,NonCloudMemberT>> links, CloudMemberT member) {
		for (Pair<CloudMemberT,NonCloudMemberT> link : links) {
			CloudMemberT listed = link.getA();
			if (listed == null ? member == null : listed.equals(member)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps each node to its connected group, and all nodes in a group share one Set instance.
	 * Example: links (p,q), (q,r), (s,t) map p, q and r to {p,q,r}, and s and t to {s,t}.
	 */
	protected Map<NonCloudMemberT, Set<NonCloudMemberT>> coalesce(Set<Pair<NonCloudMemberT,NonCloudMemberT>> linksOutsideCloud) {
		
		Map<NonCloudMemberT, Set<NonCloudMemberT>> nodeGroupsByNode = new HashMap<NonCloudMemberT, Set<NonCloudMemberT>>();

		//First, for each node mentioned in the linksOutsideCloud, mark itself as a member
		//of a set that contains itself. 
		
		for (Pair<NonCloudMemberT,NonCloudMemberT> link : linksOutsideCloud) {
			NonCloudMemberT nodeA = link.getA();
			NonCloudMemberT nodeB = link.getB();
			// Gives each end a singleton group, so the merge pass finds both groups without null
			// checks.
			if (nodeGroupsByNode.get(nodeA) == null) {
				Set<NonCloudMemberT> nodeGroup = new HashSet<NonCloudMemberT>();
				nodeGroup.add(nodeA);
				nodeGroupsByNode.put(nodeA, nodeGroup);
			} 
			if (nodeGroupsByNode.get(nodeB) == null) {
				Set<NonCloudMemberT> nodeGroup = new HashSet<NonCloudMemberT>();
				nodeGroup.add(nodeB);
				nodeGroupsByNode.put(nodeB, nodeGroup);
			} 
		}
		
		//Now go back through and in each group collate into one set the group associated
		//with the A end of the link and the group associated with the B end of the link
		for (Pair<NonCloudMemberT,NonCloudMemberT> link : linksOutsideCloud) {
			NonCloudMemberT nodeA = link.getA();
			NonCloudMemberT nodeB = link.getB();
			Set<NonCloudMemberT> nodeAGroup = nodeGroupsByNode.get(nodeA);
			Set<NonCloudMemberT> nodeBGroup = nodeGroupsByNode.get(nodeB);
			// Keeps the rule that every node in a set maps to that set. When both ends already
			// share a group, this merge changes nothing.
			nodeAGroup.addAll(nodeBGroup);
			//every member of the merged group now maps to the combined set
			for (NonCloudMemberT member : nodeBGroup) {
				nodeGroupsByNode.put(member, nodeAGroup);
			}
		}
		
		return nodeGroupsByNode;
	}

	
}
