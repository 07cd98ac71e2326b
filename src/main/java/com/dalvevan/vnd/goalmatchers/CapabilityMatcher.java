package com.dalvevan.vnd.goalmatchers;

import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.traceserver.vnd.TraceAction;
import com.dalvevan.traceserver.vnd.TraceState;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Site;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This goal matcher looks for a Node with a set of particular vnd:Capabilities.
 */
public class CapabilityMatcher implements IGoalMatcher{

	private static final Logger log = Logger.getLogger(CapabilityMatcher.class);
	
	private final Set<Capability> capabilities;

	private final Site site;
	
	/**
	 * Copies the capability set, so later changes to the caller's set do not affect matching. A
	 * null site turns off the site check; an empty set matches any node at a link end.
	 */
	public CapabilityMatcher(Site site, Set<Capability> capabilities){
		this.site = site;
		this.capabilities = new HashSet<Capability>(capabilities);
	}
	
	@Override
	public boolean isGoal(SearchNode node) {
		// Start states carry no action, so they can never be goals.
		if(node.getAction() == null){
			return false;
		}
		// we expect a TraceAction
		if(node.getAction() instanceof TraceAction){
			TraceAction ta = (TraceAction) node.getAction();
			Link link = ta.getLink();
			if(link != null){
				TraceState ts = (TraceState)node.getState();
				NetworkInterface ni = ts.getNetworkInterface();
				// is this interface at one end of the link?
				if(link.getFirstInterface().equals(ni) || link.getLastInterface().equals(ni)){
					// has the site to be checked?
					if(site != null){
						// is node in the correct site ?
						Site nodeSite = ni.getNode().getSite();
						if(!site.equals(nodeSite)){
							log.debug(String.format("isGoal: %s is in wrong site: %s vs %s", ni.getNode().getName(), nodeSite, site));
							return false;
						}
					}
					// does node have all our desired capabilities?
					Set<Capability> nodeCaps = ni.getNode().getCapabilities();

					// Every wanted capability must be present; extra capabilities on the node do
					// not matter.
					boolean isGoal = nodeCaps.containsAll(capabilities);
					if(log.isDebugEnabled()){
						log.debug(String.format("isGoal: %s %s all capabilities", ni.getNode().getName(), isGoal ? "has" : "does not have"));
					}
					return isGoal;
				}
			}
		}else{
			// Any other action type is logged and treated as not a goal rather than thrown.
			log.fatal("Unexpected type of IAction: "+node.getAction().getClass().getName());
		}
		return false;
	}

}
