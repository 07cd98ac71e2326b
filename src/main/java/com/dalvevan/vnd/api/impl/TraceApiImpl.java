/*
 * Finds candidate paths between cloud elements and returns them as lists of directed links. For
 * each detached start element, it loads the matching entity, requires the goal to be a single end
 * element, and asks the trace service for candidate link paths under the criteria's protocol and
 * bandwidth. Each returned path becomes a TracePath with one DirectedLink per sublink. The results
 * for all start elements are appended to a single list in iteration order.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.TraceApiLocal;
import com.dalvevan.api.vnd.TraceApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "TraceApi", mappedName = "com.dalvevan.api.vnd.TraceApiRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class TraceApiImpl  implements TraceApiLocal, TraceApiRemote {
	
	// Resolves detached ids back into entities, both for the start elements and for the end
	// element.
	@EJB
	CloudElementFacadeLocal cloudElementFacade;
	@EJB
	NodeFacadeLocal nodeFacade;
	@EJB
	TraceServiceLocal traceService;
	
	@Override
	public List<TraceApi.TracePath> trace(Set<DetachedCloudElement> start,
			TraceApi.EndGoal end, TraceApi.TraceCriteria criteria, int maxSolutions, double maxCost) {
		
		List<TraceApi.TracePath> tracePathList = new ArrayList<TraceApi.TracePath>();
		// criteria is read here, before the null check on start and end, so it must be non-null.
		long bandWidth = criteria.getBandwidth();
		String protocol = criteria.getProtocol();
		
		// We consider a single starting point and a single path
		// for now...
		if (null == start || null == end)
		{
			// The cause argument is an explicit null, so the exception carries only the message.
			throw new IllegalArgumentException("Empty starting point or ending point", null);
		}
		
		// With an empty start set, the loop body never runs: an empty list is returned and the
		// type of the end goal is never examined.
		for (DetachedCloudElement dce : start)
		{
		CloudElement localStartElement =
				cloudElementFacade.find(dce.getId());
		
		if (end instanceof TraceApi.SingleEndGoal)
		{
			TraceApi.SingleEndGoal seg = (TraceApi.SingleEndGoal)end;
			// The end element is looked up again for every start element, even though it is the
			// same each time.
			CloudElement localEndElement = cloudElementFacade.find(seg.getCloudElement().getId());
			// The boolean is passed as false and the argument after bandwidth as null;
			// maxSolutions and maxCost go straight to the search.
			List<LinkPath> linkPaths =
					traceService.getCandidatePathsForProtocol(localStartElement, localEndElement, false, protocol, bandWidth, null, maxSolutions, maxCost);
			
			for ( LinkPath lp : linkPaths)
			{
				List<TraceApi.DirectedLink> directedLinks = new ArrayList<TraceApi.DirectedLink>();
				
				List<Sublink> sublinks = lp.getSublinks();
				for (Sublink sublink : sublinks)
				{
					TraceApi.DirectedLink dl = new TraceApi.DirectedLink();
					Link link = sublink.getATie().getLink();
					dl.setLink(link);
					
					// This compares object identity, not equality. For example, if a path crosses
					// link L1 entering at L1's first tie and then crosses L2 entering at L2's
					// other tie, it yields [L1 A_TO_Z, L2 Z_TO_A] with a cost of 2.
					if (sublink.getATie() == link.getFirstTie())
					{
					dl.setTraceDirection(TraceApi.TraceDirectionEnum.A_TO_Z);
					}
					else
					{
					dl.setTraceDirection(TraceApi.TraceDirectionEnum.Z_TO_A);						
					}
					directedLinks.add(dl);
				}
				TraceApi.TracePath nextPath = new TraceApi.TracePath();
				nextPath.setDirectedLinks(directedLinks);
				// The search charges one per link crossed, and each crossing is one sublink.
				nextPath.setCost(sublinks.size());
				tracePathList.add(nextPath);
			}
			
		}
		else
		{
			// This is thrown inside the loop, so it only fires once the start set has at least one
			// element.
			throw new UnsupportedOperationException("Multiple Endgoals not yet supported");
		}
		}
		
		return tracePathList;
	}

}
