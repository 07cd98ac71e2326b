/*
 * Finds paths and connectivity over a network graph of nodes, interfaces and ties. Start and goal
 * TraceState sets come from a node's or interface's ties: all ties, or only those with a given tag
 * or protocol. These states are paired with an external and an internal connection finder, chosen
 * by bandwidth, protocol list, circuit or autobus options. Searches run either through an ISearch
 * (performTraces) or a CostFirstStrategy over a TraceConnectivityProblem. The resulting SearchNode
 * chain is wrapped by SearchNodeAsPath and turned into a LinkPath of Sublinks or a list of
 * DirectedPathElements. Separate depth-first walks over TraceConnectedPartsProblem collect
 * dead-end nodes or switch-domain interfaces, and the two capability and node-type searches
 * overwrite the shared search counters.
 */
package com.dalvevan.traceserver.vnd;

import com.google.inject.Inject;
import com.dalvevan.api.vnd.DirectedPathElement;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.reference.network.Direction;
import com.dalvevan.api.vnd.reference.network.State;
import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IConnectedPartsProblem;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.ISearch;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;
import com.dalvevan.search.strategies.BidirectionalStrategy;
import com.dalvevan.search.strategies.CostFirstStrategy;
import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.traceserver.adapters.SearchNodeAsPath;
import com.dalvevan.vnd.circuit.CircuitLogicLocal;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.goalmatchers.CapabilityMatcher;
import com.dalvevan.vnd.goalmatchers.GoalTraceStateMatcher;
import com.dalvevan.vnd.goalmatchers.NodeTypeMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Provides tracing and pathfinding for VND applications
 */
@Stateless
public class TraceService implements TraceServiceLocal {
	private static final Logger log = Logger.getLogger(TraceService.class);


    /**
     * Supplies tie lookups by interface plus tag or protocol, which seed the start and goal states
     * of most searches.
     */
    @Inject
    @EJB private TieFacadeLocal tieFacade;

    /**
     * Handed to the circuit decorator built in buildCircuitConnectionFinders; it is not called
     * directly in this class.
     */
    @Inject
    @EJB private CircuitLogicLocal circuitLogicService;

    /**
     * Used only to build the AllowedProtocolsTagComparator for protocol-list searches.
     */
    @Inject
    @EJB private LinkTagFactoryApiLocal linkTagFactoryApi;

    // storage used in last search
    private int lastStorageUsed = 0;
    /**
     * Both counters are rewritten after every strategy search in getPathToCapability and
     * getPathToNodeType that returns without a CutoffException. After a cutoff they keep the
     * values of the previous search.
     */
    private int lastNodesVisited = 0;

    /**
     * Extract connectivity information
     * @param initialStates - the states which define which part(s) of the problem to search connectivity from
     * @return a set of nodes
     */
    @Override
    public Set<Node> performTraceToEndNodes(Set<TraceState> initialStates, IConnectionFinder<TraceState, TraceTransition> ecf,
    		IConnectionFinder<TraceState, TraceTransition> icf, int maxNodesToFind) {
    	// The sizing argument is only a capacity hint. The same result set gathers end nodes
    	// across every initial state, so the limit applies to the combined total.
    	Set<Node> nodes = new HashSet<Node>(maxNodesToFind);
    	// Iterate on the starting states, every permutation is interesting
    	for(TraceState initialState : initialStates) {
    		// Each start state gets its own problem and its own tabu sets, so states and
    		// pass-through nodes seen from one start do not block the walk from another.
    		IConnectedPartsProblem problem = new TraceConnectedPartsProblem(initialState, ecf, icf);
        	
        	// tabuStates stops the recursion from cycling. tabuNodes collects the start node and
        	// every node that had at least one successor; those are treated as pass-through and
        	// never reported.
        	Set<IState> tabuStates = new HashSet<IState>();
        	Set<Node> tabuNodes = new HashSet<Node>();

        	// starting node
        	tabuNodes.add(initialState.getNode());

        	// The walk begins at the problem's own initial state, not at the TraceState passed in.
        	recursiveSearchToNode(new SearchNode(problem.getInitialState()), problem, tabuStates, maxNodesToFind, tabuNodes, nodes);

        	// A node can be recorded as an end through one tie and later found to be pass-through
        	// through another tie; this removal drops it again.
        	nodes.removeAll(tabuNodes);
        	// Stops visiting further start states once enough end nodes are collected. The order
        	// of a HashSet decides which starts are skipped.
        	if (nodes.size() >= maxNodesToFind) break;
    	}

    	return nodes;
    }
    
    /**
     * Depth-first walk that marks the state as visited before expanding it. A node with successors
     * is marked pass-through; a node without any successors is added to the result as an end node.
     */
    private void recursiveSearchToNode(SearchNode searchNode, IConnectedPartsProblem problem, Set<IState> tabuStates, int maxNodesToFind, Set<Node> tabuNodes, Set<Node> nodes) {
    	tabuStates.add(searchNode.getState());

    	Set<SearchNode> successors = problem.successor(searchNode);
    	// The node is taken from the tie of this state, so different ties on one node map to the
    	// same Node.
    	Node node = ((TraceState)searchNode.getState()).getTie().getNode();
    	// Successors are counted before they are checked against tabuStates. A node whose
    	// successors have all been visited already still counts as pass-through, not as an end.
    	if (successors.size()>0) {
    		tabuNodes.add(node);

    	   	for (SearchNode n : successors) {
    	   		if (!tabuStates.contains(n.getState())) {
                	recursiveSearchToNode(n, problem, tabuStates, maxNodesToFind, tabuNodes, nodes);
                	// Pruning after each child keeps the size check counting only true end nodes.
                	// For example, if a child added node X and X was later marked pass-through
                	// elsewhere, X is not counted here.
                	nodes.removeAll(tabuNodes);
                	// The early return unwinds through every caller, and each caller repeats the
                	// same check.
                	if (nodes.size()>=maxNodesToFind)
                		return;
                }
            }
    	} else {
    		// this node has no successors
    		nodes.add(node);
    	}
    }
    /**
     * Use an ISearch to find up to maxTraceSolutions distinct solutions.
     * @param search - The search .
     * @param maxTraceSolutions - maximum number of solutions to find
     * @return a List of the solutions found
     */
    private List<SearchNode> performTraces(ISearch search, int maxTraceSolutions) {
    	List<SearchNode> paths = new ArrayList<SearchNode>(maxTraceSolutions);
    	// Every solution found so far is passed back into search, so the search can avoid
    	// returning one it already gave. A negative limit makes these constructors throw
    	// IllegalArgumentException.
    	Set<SearchNode> previousSolutions = new HashSet<SearchNode>(maxTraceSolutions);
      	int i = 0;
    	// The loop ends at the limit, on a null result, or on a CutoffException. A cutoff is
    	// swallowed, so the solutions found before it are still returned. A limit of 0 yields an
    	// empty list without searching.
    	while (i<maxTraceSolutions)
    	{
    		try {
    			SearchNode solution = search.search(previousSolutions);
    			if (solution != null)
    			{
    				paths.add(solution);
    				previousSolutions.add(solution);
       				i++;
    			}
    			else
    				break;
    		} catch (CutoffException e) {
    			break;
    		}
    	}

    	return paths;
    }

    /**
     * Use an ISearch to find a point to point trace between two states.
     * Only return a single solution. 
     * @param search ISearch to represent the search.
     * @return a List representing the trace, or null if none was found
     * @throws CutoffException 
     */
    @Override
	public List<PathElement> pointToPointTrace(ISearch search) throws CutoffException {
    	// Asks for exactly one solution. A CutoffException from the search is caught inside
    	// performTraces and shows up here only as an empty list.
    	List<SearchNode> paths = performTraces(search, 1);

    	if (paths.size()==0) return null;

    	// Wraps the solution's SearchNode chain so it can be read as an ordered List of
    	// PathElements.
    	return new SearchNodeAsPath(paths.get(0));
    }

    /**
     * Use an ISearch to find point to point traces between two states.
     * @param search ISearch to represent the search.
     * @param maxTraceSolutions maximum number of traces to return
     * @return a List of the traces found
     */
    @Override
	public List<List<PathElement>> pointToPointTraceMultipleSolutions(ISearch search, int maxTraceSolutions) {
    	List<List<PathElement>> paths = new ArrayList<List<PathElement>>(maxTraceSolutions);

    	log.debug("pointToPointMultipleSolutions: using search = "+search.toString());
    	log.debug("pointToPointMultipleSolutions: maxSolutions = "+maxTraceSolutions);

    	// May return fewer solutions than requested, including none, and the list keeps the order
    	// in which they were found.
    	List<SearchNode> solutions = performTraces(search, maxTraceSolutions);

    	log.debug("pointToPointMultipleSolutions: number solutions = "+solutions.size());

   		for (SearchNode solution : solutions) {
   			// Each solution is wrapped separately, in the same order as found.
   			paths.add(new SearchNodeAsPath(solution));
   		}

    	return paths;
    }

    /**
     * Returns a pair with the external finder at index 0 and the internal finder at index 1; every
     * caller reads finders[0] and finders[1] in that order. Autobus swaps in the autobus internal
     * finder before any decoration.
     */
    private IConnectionFinder[] buildConnectionFindersWithBandwidth(long bandwidthRequired, boolean autobus) {
    	IConnectionFinder ecf;
    	IConnectionFinder icf;
    	
    	icf = new InternalConnectionFinder();
    	if (autobus)
    		icf = new InternalConnectionFinderAutoBus();

    	// A positive bandwidth wraps both finders in bandwidth decorators. Zero or negative uses
    	// the plain decorators, so bandwidth=0 gives ExternalConnectionFinderDecorator and
    	// InternalConnectionFinderDecorator.
    	if (bandwidthRequired>0) {
    		ecf = new ExternalConnectionFinderBandwidthDecorator(new ExternalConnectionFinder(), bandwidthRequired);
    		icf = new InternalConnectionFinderBandwidthDecorator(icf, bandwidthRequired);
    	} else {
    		ecf = new ExternalConnectionFinderDecorator(new ExternalConnectionFinder());
    		icf = new InternalConnectionFinderDecorator(icf);
    	}
    	return new IConnectionFinder[]{ecf, icf};
    }

    /**
     * Builds the circuit variant of the pair. Channel type, channel count and allowed circuit and
     * channel types are all enforced by the external decorator, and neither finder gets a
     * bandwidth decorator.
     */
    private IConnectionFinder[] buildCircuitConnectionFinders(
            Channel pathChannelType, int numChannels, List<String> possibleCircuitTypes,
            List<String> possibleChannelTypes, boolean autoBus) {
        // the internal connect filter always matches
        TagComparator alwaysReturnTrueTC = new TagComparator() {
            @Override
            public int compare(String o1, String o2) {
              return 0;
            }
        };
    	
    	IConnectionFinder internalConnFinder;
        if (autoBus) {
            internalConnFinder = new InternalConnectionFinderAutoBus(alwaysReturnTrueTC);
        }
        else {
            internalConnFinder = new InternalConnectionFinder(alwaysReturnTrueTC);
        }
    	
        // External finder at index 0 and internal at index 1, matching the order the callers
        // expect.
        return new IConnectionFinder[] {
                new ExternalCircuitConnectionFinderDecorator(pathChannelType, numChannels, possibleCircuitTypes, possibleChannelTypes, new ExternalConnectionFinder(), circuitLogicService),
                internalConnFinder
        };
    }

    /**
     * Unlike buildConnectionFindersWithBandwidth, both finders are wrapped in bandwidth decorators
     * whatever the bandwidth value. The internal finder filters ties through the allowed-protocols
     * comparator.
     */
    private IConnectionFinder[] buildConnectionFindersWithBandwidthAndProtocols(long bandwidthRequired, List<String> allowedProtocols, boolean autoBus) {
    	TagComparator allowedProtocolsTagComparator = new AllowedProtocolsTagComparator(linkTagFactoryApi, allowedProtocols); 

    	IConnectionFinder internalConnFinder;
        if (autoBus) {
            internalConnFinder = new InternalConnectionFinderBandwidthDecorator(new InternalConnectionFinderAutoBus(allowedProtocolsTagComparator), bandwidthRequired);
        }
        else {
            internalConnFinder = new InternalConnectionFinderBandwidthDecorator(new InternalConnectionFinder(allowedProtocolsTagComparator), bandwidthRequired);
        }

    	return new IConnectionFinder[]{
    			new ExternalConnectionFinderBandwidthDecorator(new ExternalConnectionFinder(), bandwidthRequired),
    			internalConnFinder };
    }

    /**
     * Creates a set of TraceState objects covering all the network interfaces of a node, or a single interface, for a tag.
     * @param cloudElement - the node or network interface to start our search from.
     * @param tag - the tag the ties must have
     * @return Set of TraceState objects
     */
    @Override
	public Set<TraceState> buildStatesWithTag(CloudElement cloudElement, String tag) throws IllegalArgumentException {
    	// The result is empty when no interface has a tie with this tag. Any CloudElement other
    	// than a Node or NetworkInterface is rejected.
    	Set<TraceState> states = new HashSet<TraceState>();
    	if (cloudElement instanceof Node) {
    		Node node = (Node)cloudElement;
    		// A Node contributes the tagged ties of all its interfaces; a NetworkInterface
    		// contributes only its own.
    		for (NetworkInterface ni : node.getInterfaces()) {
    			for (Tie tie : tieFacade.findByNetworkInterfaceAndTag(ni, tag)) {
    				states.add(new TraceState(tie));
    			}
    		}
    	} else if (cloudElement instanceof NetworkInterface) {
    		NetworkInterface ni = (NetworkInterface)cloudElement;
    		for (Tie tie : tieFacade.findByNetworkInterfaceAndTag(ni, tag)) {
    			states.add(new TraceState(tie));
    		}
    	} else {
    		throw new IllegalArgumentException("Arguments to buildStatesWithTag must be Nodes or NetworkInterfaces");
    	}

    	return states;
    }
    /**
     * Creates a set of TraceState objects covering all the network interfaces of a node representing a single protocol name.
     * @param cloudElement - the node or network interface to start our search from.
     * @param protocol - the protocol name
     * @return Set of TraceState objects
     */
	private Set<TraceState> buildStatesWithProtocol(CloudElement cloudElement, String protocol) throws IllegalArgumentException {
    	// Same as buildStatesWithTag, except ties are selected through the protocol lookup of the
    	// tie facade.
    	Set<TraceState> states = new HashSet<TraceState>();
    	if (cloudElement instanceof Node) {
    		Node node = (Node)cloudElement;
    		for (NetworkInterface ni : node.getInterfaces()) {
    			for (Tie tie : tieFacade.findByNetworkInterfaceAndProtocol(ni, protocol)) {
    				states.add(new TraceState(tie));
    			}
    		}
    	} else if (cloudElement instanceof NetworkInterface) {
    		NetworkInterface ni = (NetworkInterface)cloudElement;
    		for (Tie tie : tieFacade.findByNetworkInterfaceAndProtocol(ni, protocol)) {
    			states.add(new TraceState(tie));
    		}
    	} else {
    		throw new IllegalArgumentException("Arguments to buildStatesWithProtocol must be Nodes or NetworkInterfaces");
    	}

    	return states;
    }


    /**
     * Creates a set of TraceState objects covering all the network interfaces of a node representing a list of protocol names.
     * @param cloudElement - the node or network interface to start our search from.
     * @param protocols - the protocol names
     * @return Set of TraceState objects
     */
	private Set<TraceState> buildStatesWithProtocols(CloudElement cloudElement, List<String> protocols) throws IllegalArgumentException {
    	Set<TraceState> states = new HashSet<TraceState>();
    	// The result is the union over all protocols, so an empty protocol list gives an empty
    	// set. Each protocol repeats the same element-type check and may throw.
    	for (String protocol : protocols) {
    		states.addAll(buildStatesWithProtocol(cloudElement, protocol));
    	}
    	return states;
    }

    /**
     * Creates a set of TraceState objects covering all the network interfaces of a node
     * @param cloudElement - the node or network interface to start our search from.
     * @return Set of TraceState objects
     */
	private Set<TraceState> buildStates(CloudElement cloudElement) throws IllegalArgumentException {
    	// Uses every tie, with no tag or protocol filter; circuit searches leave filtering to
    	// their connection finders.
    	Set<TraceState> states = new HashSet<TraceState>();
    	if (cloudElement instanceof Node) {
    		Node node = (Node)cloudElement;
    		for (NetworkInterface ni : node.getInterfaces()) {
    			for (Tie tie : ni.getTies()) {
    				states.add(new TraceState(tie));
    			}
    		}
    	} else if (cloudElement instanceof NetworkInterface) {
    		NetworkInterface ni = (NetworkInterface)cloudElement;
   			for (Tie tie : ni.getTies()) {
   				states.add(new TraceState(tie));
   			}
    	} else {
    		throw new IllegalArgumentException("Arguments to buildStates must be Nodes or NetworkInterfaces");
    	}

    	return states;
    }

    /**
     * Builds a VND LinkPath and sublinks from a pathelement list
     * @param path - The path list
     * @return VND LinkPath object
     */
    @Override
	public LinkPath buildLinkPath(List<PathElement> path) {
    	// The LinkPath is created fresh with state Complete, an empty purpose and no owning Link,
    	// and it owns the sublinks built below.
    	LinkPath linkPath = new LinkPath();
    	linkPath.setState(State.Complete);
    	linkPath.setPurpose("");
    	linkPath.setLink(null);

    	List<Sublink> sublinks = new ArrayList<Sublink>();

    	int position = 0;
    	Tie previousTie = null;

    	log.debug("buildLinkPath - building path");
    	
    	// Each element whose action is present and not internal becomes a Sublink. Its A tie is
    	// the previous element's tie and its Z tie is this element's tie. For example, in [s0 (no
    	// action), s1 (internal), s2 (external), s3 (internal), s4 (external)], the sublinks are
    	// s1→s2 at position 0 and s3→s4 at position 1.
    	for (PathElement pathElement : path) {
    		log.debug("buildLinkPath - pathelement "+pathElement);
    		
    		TraceAction action = (TraceAction)pathElement.getAction();
    		TraceState state = (TraceState)pathElement.getState();
    		// A null action marks the path's first element, which starts no sublink; if that
    		// element already is the goal, no sublinks are produced.
    		if (action != null && !action.isInternal()) {
    			Sublink sublink = new Sublink();
    			sublink.setLinkPath(linkPath);
    			sublink.setATie(previousTie);
    			sublink.setZTie(state.getTie());

    			// Positions count only the sublinks created, so they run 0, 1, 2, … with no gaps
    			// for internal steps.
    			sublink.setPathPosition(position++);
    			
    			sublinks.add(sublink);
    		}

    		// previousTie moves forward on every element, external ones included. Two consecutive
    		// external steps therefore chain, with the second A tie equal to the first Z tie.
    		previousTie = ((TraceState)pathElement.getState()).getTie();
    	}

    	log.debug("buildLinkPath - finished building path");
    	
    	linkPath.setSublinks(sublinks);

    	return linkPath;
    }
    
    
    /**
     * Builds a set of path element lists as VND LinkPath's
     * @param paths - The path lists
     * @return Set of VND LinkPath objects
     */
    @Override
	public List<LinkPath> buildLinkPaths(List<List<PathElement>> paths) {
       	// Converts each path independently and keeps the input order.
       	List<LinkPath> list = new ArrayList<LinkPath>();
       	for (List<PathElement> path : paths) {
       		list.add(buildLinkPath(path));
       	}
    	
    	return list;
    }

    @Override
	public List<DirectedPathElement> buildDirectedPath(List<PathElement> path) {

    	LinkPath linkPath = new LinkPath();
    	linkPath.setState(State.Complete);
    	linkPath.setPurpose("");
    	linkPath.setLink(null);

    	// Each external step yields one element carrying its Link, its direction, a position
    	// counted only over external steps, and the ties at both ends.
    	List<DirectedPathElement> directedPath = new ArrayList<DirectedPathElement>();

    	int position = 0;
    	// Unlike buildLinkPath, the start tie only advances on null or internal steps. After two
    	// consecutive external steps, both elements share the same Tie1.
    	Tie linkStartTie = null;
    	for (PathElement pathElement : path) {    		
    		TraceAction action = (TraceAction)pathElement.getAction();
    		TraceState state = (TraceState)pathElement.getState();
    		if (action != null && !action.isInternal()) {
    			DirectedPathElement sublink = new DirectedPathElement();
    			sublink.setLink(action.getLink());
    			// The direction comes solely from the action's reversed flag; for example, a
    			// reversed action gives Direction.Reversed.
    			sublink.setDirection(action.isReversed() ? Direction.Reversed : Direction.Forward);
    			sublink.setPathPosition(position++);
    			sublink.setTie1(linkStartTie);
    			sublink.setTie2(state.getTie());
    	    			
    			directedPath.add(sublink);
    		}
    		else {
    		    linkStartTie = state.getTie();
            }
    	}

    	
    	return directedPath;
    }
    
    @Override
	public List<List<DirectedPathElement>> buildDirectedPaths(List<List<PathElement>> paths) {
       	// Converts each path independently and keeps the input order.
       	List<List<DirectedPathElement>> list = new ArrayList<List<DirectedPathElement>>();
       	for (List<PathElement> path : paths) {
       		list.add(buildDirectedPath(path));
       	}
    	
    	return list;
    }

    @Override
	public List<LinkPath> getCandidatePathsForTag(CloudElement start, CloudElement end, String tag, long bandwidthRequired, 
    					int maxTraceSolutions, double maxTraceCost) {
    	// Autobus is off here. A bandwidth of 0 or less means no bandwidth decoration.
    	IConnectionFinder[] finders = buildConnectionFindersWithBandwidth(bandwidthRequired, false);
    	
    	// Start and goal states both come from ties carrying the same tag, and no links are
    	// excluded from the search.
    	ISearch search = new TraceSearch(buildStatesWithTag(start, tag), new GoalTraceStateMatcher(new HashSet<IState>(buildStatesWithTag(end, tag))), 
    									finders[0], finders[1], null, maxTraceCost);
    	
    	// May return an empty list when no path exists within maxTraceCost.
    	return buildLinkPaths(pointToPointTraceMultipleSolutions(search, maxTraceSolutions));
    	
    }
    
    @Override
	public LinkPath getPathForTag(CloudElement start, CloudElement end, String tag, long bandwidthRequired, double maxCost) {
    	// A CutoffException is turned into a null result.
    	try {
			// Same finder and state setup as getCandidatePathsForTag, but only a single solution
			// is requested.
			IConnectionFinder[] finders = buildConnectionFindersWithBandwidth(bandwidthRequired, false);
			
			ISearch search = new TraceSearch(buildStatesWithTag(start, tag), new GoalTraceStateMatcher(new HashSet<IState>(buildStatesWithTag(end, tag))), 
											finders[0], finders[1], null, maxCost);
			
			return buildLinkPath(pointToPointTrace(search));
			
		} catch (CutoffException e) {
			return null;
		}

    }

    @Override
	public List<LinkPath> getCandidatePathsForProtocol(CloudElement start, CloudElement end, boolean autobus, 
					String protocol, long bandwidthRequired, Set<Link> pathsToAvoid, int maxTraceSolutions, double maxTraceCost) {
    	// The autobus flag is passed through to the internal finder, and links in pathsToAvoid are
    	// handed to the search.
    	IConnectionFinder[] finders = buildConnectionFindersWithBandwidth(bandwidthRequired, autobus);
    	
    	// Start and goal states are limited to ties matching this single protocol.
    	ISearch search = new TraceSearch(buildStatesWithProtocol(start, protocol), new GoalTraceStateMatcher(new HashSet<IState>(buildStatesWithProtocol(end, protocol))), 
    			finders[0], finders[1], pathsToAvoid, maxTraceCost);
    	
    	return buildLinkPaths(pointToPointTraceMultipleSolutions(search, maxTraceSolutions));
    }
    
    @Override
	public List<LinkPath> getCandidatePathsForProtocols(CloudElement start, CloudElement end, boolean autobus, 
			List<String> allowedProtocols, long bandwidthRequired, Set<Link> pathsToAvoid, int maxTraceSolutions, double maxTraceCost) {

    	// The protocol list does double duty: it selects start and goal ties, and it filters
    	// internal connections through the tag comparator.
    	IConnectionFinder[] finders = buildConnectionFindersWithBandwidthAndProtocols(bandwidthRequired, allowedProtocols, autobus);
    	
    	ISearch search = new TraceSearch(buildStatesWithProtocols(start, allowedProtocols), 
    				new GoalTraceStateMatcher(new HashSet<IState>(buildStatesWithProtocols(end, allowedProtocols))), 
    				finders[0], finders[1], pathsToAvoid, maxTraceCost);
    	
    	return buildLinkPaths(pointToPointTraceMultipleSolutions(search, maxTraceSolutions));
    }
    
    @Override
	public List<LinkPath> getCandidateCircuitPathsForTypeAndChannels(CloudElement start,
            CloudElement end,
            boolean autoBus,
            Channel channelType,
            int numChannels,
            List<String> possibleCircuitTypes,
            List<String> possibleChannelTypes,
            Set<Link> pathsToAvoid,
            int maxTraceSolutions,
            double maxTraceCost) {

        // Start and goal states use every tie of the endpoints; circuit and channel constraints
        // are applied only by the external circuit decorator.
        IConnectionFinder[] finders = buildCircuitConnectionFinders(channelType, numChannels,
                possibleCircuitTypes, possibleChannelTypes, autoBus);

        ISearch search = new TraceSearch(buildStates(start), new GoalTraceStateMatcher(new HashSet<IState>(buildStates(end))),
                    finders[0], finders[1], pathsToAvoid, maxTraceCost);

        return buildLinkPaths(pointToPointTraceMultipleSolutions(search, maxTraceSolutions));
    }

    @Override
    public Set<Node> getConnectedNodesWithCapability(Node startNode, Site site, Set<Capability> capabilities, String linkType, long bandwidth, int numPaths) {
    	// The cost limit is fixed at 10 for every capability search from this method.
    	double maxCost = 10;	// maximum trace cost
    	// list a link path and number of links in the path for every interface on the start node
    	Map<Node,Integer> resultMap = new HashMap<Node,Integer>();
    	
    	// One search per interface of the start node, each giving at most one path. Every call
    	// also overwrites the shared search counters.
    	for (NetworkInterface networkInterface : startNode.getInterfaces()) {
	    	LinkPath linkPath = getPathToCapability(networkInterface, site, capabilities, linkType, bandwidth, maxCost);
	    	if (linkPath == null) // no path was found
	    		continue;
	    	List<Sublink> sublinks = linkPath.getSublinks();
	    	int numLinks = sublinks.size();
	    
	    	// The last sublink's Z tie marks where the path ends.
	    	Sublink lastSublink = sublinks.get(numLinks-1);
	
	    	Node node = lastSublink.getZTie().getNetworkInterface().getNode();
	    	
	    	// replace the node in the result map if a shorter or the first path
	    	if (resultMap.containsKey(node) && resultMap.get(node) <= numLinks) {
	    			continue;
	    	} else {
	    			resultMap.put(node, numLinks);
	    	}
    	}
    	
    	// Trims to the numPaths end nodes with the fewest links; 0 means no limit.
    	return getSetFromMap(numPaths, resultMap);
    }

    @Override
    public Set<Node> getConnectedNodesWithCapability(NetworkInterface startInterface, Site site, Set<Capability> capabilities, String linkType, long bandwidth, int numPaths) {
    	// Runs one search from one interface, so the result holds at most one node.
    	double maxCost = 10; // maximum trace cost
    	LinkPath linkPath = getPathToCapability(startInterface, site, capabilities, linkType, bandwidth, maxCost);
    	Set<Node> nodes = new HashSet<Node>();

    	if (linkPath != null) {
    		List<Sublink> sublinks = linkPath.getSublinks();
    		int numLinks = sublinks.size();
    
    		Sublink lastSublink = sublinks.get(numLinks-1);
    		Node node = lastSublink.getZTie().getNetworkInterface().getNode();
    		nodes.add(node);
	    }
    	
    	return nodes;
    }

    @Override
    public Set<NetworkInterface> getConnectedInterfacesWithCapability(Node startNode, Site site, Set<Capability> capabilities, String linkType, long bandwidth, int numPaths) {
    	// Same procedure as the node variant, but keyed by the end interface. Two end interfaces
    	// on the same node therefore stay separate entries.
    	double maxCost = 10;	// maximum trace cost

    	// list a link path and number of links in the path for every interface on the start node
    	Map<NetworkInterface,Integer> resultMap = new HashMap<NetworkInterface,Integer>();
    	
    	for (NetworkInterface networkInterface : startNode.getInterfaces()) {
 
	    	LinkPath linkPath = getPathToCapability(networkInterface, site, capabilities, linkType, bandwidth, maxCost);
	    	if (linkPath == null) // no path was found
	    		continue;
	    	List<Sublink> sublinks = linkPath.getSublinks();
	    	int numLinks = sublinks.size();
	    
	    	Sublink lastSublink = sublinks.get(numLinks-1);
	
	    	NetworkInterface endInterface = lastSublink.getZTie().getNetworkInterface();
	    	
	    	// replace the interface in the result map if a shorter or the first path
	    	if (resultMap.containsKey(endInterface) && resultMap.get(endInterface) <= numLinks) {
	    			continue;
	    	} else {
	    			resultMap.put(endInterface, numLinks);
	    	}
    	}
    	
    	return getSetFromMap(numPaths, resultMap);
    }

    @Override
    public Set<NetworkInterface> getConnectedInterfacesWithCapability(NetworkInterface startInterface, Site site, Set<Capability> capabilities, String linkType, long bandwidth, int numPaths) {
    	double maxCost = 10;	// maximum trace cost

    	// Runs one search, so the result holds at most one interface.
    	LinkPath linkPath = getPathToCapability(startInterface, site, capabilities, linkType, bandwidth, maxCost);
    	Set<NetworkInterface> interfaces = new HashSet<NetworkInterface>();

    	if (linkPath != null) {
    		List<Sublink> sublinks = linkPath.getSublinks();
    		int numLinks = sublinks.size();
    
    		Sublink lastSublink = sublinks.get(numLinks-1);
    		NetworkInterface endInterface = lastSublink.getZTie().getNetworkInterface();
    		interfaces.add(endInterface);
	    }
    	
    	return interfaces;
    }

    @Override    
    public Set<Node> getConnectedNodesMatchingType(NetworkInterface startInterface, String nodeType, String linkType, long bandwidth) {
        // Fixed cost limit for the node-type search.
        double maxCost = 10;
        // The goal is the first node of the matching type found by the cost-first search, and the
        // result holds at most that one node.
        LinkPath linkPath = getPathToNodeType(startInterface, nodeType, linkType, bandwidth, maxCost);
        Set<Node> nodes = new HashSet<Node>();
        
        if (linkPath != null) {
            List<Sublink> sublinks = linkPath.getSublinks();
            int numLinks = sublinks.size();
            
            Sublink lastSublink = sublinks.get(numLinks-1);
            Node node = lastSublink.getZTie().getNetworkInterface().getNode();
            nodes.add(node);
        }
        
        return nodes;
    }
    
    /**
     * Orders keys by ascending map value, which here is a path's link count. Every compared key
     * must be present in the map, or intValue fails on a missing value.
     */
    class ResultMapComparator<T> implements Comparator<T> {
    	Map<T,Integer> resultMap;
    	ResultMapComparator(Map<T,Integer> resultMap) {
    		this.resultMap = resultMap;
    	}
    	@Override
		public int compare(T n0, T n1) {
    		// Subtraction is used as the comparison result; with small non-negative link counts it
    		// cannot overflow.
    		return resultMap.get(n0).intValue() - resultMap.get(n1).intValue();
    	}
    }
    
    // return the keys of resultMap, limited to the numPaths keys with the smallest values
    protected <T> Set<T> getSetFromMap(int numPaths, Map<T,Integer> resultMap) {
    	Set<T> set = new HashSet<T>();
     	// A limit of 0 or one above the map size returns every key. A limit equal to the size
     	// still sorts but also returns every key.
     	if (numPaths == 0 || numPaths > resultMap.size()) {	// don't even bother sorting just use all the paths
     		set.addAll(resultMap.keySet());	
     	} else {
     		List<T> list = new ArrayList<T> (resultMap.keySet());	// get the list
     		// Keys with equal counts keep their HashMap iteration order, so which of them survive
     		// the cut is not fixed. For example, {A:3, B:1, C:2} with numPaths 2 sorts to B, C, A
     		// and yields {B, C}.
     		Collections.sort(list, new ResultMapComparator<T>(resultMap));	// sort the paths by number of links
     		// A negative numPaths reaches this call and makes subList throw
     		// IndexOutOfBoundsException.
     		set.addAll(list.subList(0, numPaths)); // extract the top numPaths entries
    	}
    	return set;

    }

    @Override
    public LinkPath getPathToCapability(NetworkInterface ptp, Site site, Set<Capability> capabilities, String protocol, long bandwidthRequired, double maxCost) {
    	// The protocol string is used as a tie tag, so only ties carrying that tag start the
    	// search. If there are none, the problem has no initial states.
    	Set<IState> initialStates = new HashSet<IState>();
    	String tag = protocol;
    	for (Tie tie : tieFacade.findByNetworkInterfaceAndTag(ptp, tag)) {
    		initialStates.add(new TraceState(tie));
    	}
    	
        IConnectionFinder[] finders = buildConnectionFindersWithBandwidth(bandwidthRequired, false);
        // The goal is any state accepted by the capability matcher for this site and capability
        // set. Both trailing arguments are null.
        IProblem problem = new TraceConnectivityProblem(initialStates, new CapabilityMatcher(site, capabilities), finders[0], finders[1], null, null); 
        
        // Fixed to false, so the cost-first strategy with maxCost is the one that runs.
        boolean useBidirectionalStrategy = false;
        
        IStrategy strategy; 
        if (useBidirectionalStrategy)
        		strategy = new BidirectionalStrategy(); 
        else
        		strategy = new CostFirstStrategy(maxCost);
        
        try {
			// A CutoffException skips the counter updates and falls through to the null return.
			SearchNode result = strategy.search(problem);
			lastStorageUsed = strategy.getStorageUsed(); 
			lastNodesVisited = strategy.getNodesVisited(); 
			log.debug( String.format("getPathToCapability: storage used %d, nodes visited %d", lastStorageUsed, lastNodesVisited) );
			if (result != null) {
		    	List<PathElement> path = new SearchNodeAsPath(result);
		    	log.debug("getPathToCapability: path = " + path);
		    	// Converts the found chain into a LinkPath using the same sublink rules as
		    	// buildLinkPath.
		    	return buildLinkPath(path);
			}
		} catch (CutoffException e) {
		}
        
        log.debug("getPathToCapability: no solution found");
        return null; // no solution was found.     
    }

    @Override
    public LinkPath getPathToNodeType(NetworkInterface ptp, String nodeType, String protocol, long bandwidthRequired, double maxCost) {
        // As in getPathToCapability, the protocol is matched as a tie tag to seed the start
        // states.
        Set<IState> initialStates = new HashSet<IState>();
        String tag = protocol;
        for (Tie tie : tieFacade.findByNetworkInterfaceAndTag(ptp, tag)) {
            initialStates.add(new TraceState(tie));
        }
        
        IConnectionFinder[] finders = buildConnectionFindersWithBandwidth(bandwidthRequired, false);
        // The goal is any state accepted by the node-type matcher; all other settings match
        // getPathToCapability.
        IProblem problem = new TraceConnectivityProblem(initialStates, new NodeTypeMatcher(nodeType), finders[0], finders[1], null, null); 
        
        boolean useBidirectionalStrategy = false;
        
        IStrategy strategy; 
        if (useBidirectionalStrategy) {
            strategy = new BidirectionalStrategy(); 
        }
        else {
            strategy = new CostFirstStrategy(maxCost);
        }
        
        // A cutoff is treated the same as finding no path: the counters stay unchanged and null is
        // returned.
        try {
            SearchNode result = strategy.search(problem);
            lastStorageUsed = strategy.getStorageUsed(); 
            lastNodesVisited = strategy.getNodesVisited(); 
            log.debug( String.format("getPathToNodeType: storage used %d, nodes visited %d", lastStorageUsed, lastNodesVisited) );
            if (result != null) {
                List<PathElement> path = new SearchNodeAsPath(result);
                log.debug("getPathToNodeType: path = " + path);
                return buildLinkPath(path);
            }
        } 
        catch (CutoffException e) {}
        
        log.debug("getPathToNodeType: no solution found");
        return null; // no solution was found.     
    }

    @Override
    public Set<Node> traceToSwitchDomainEndNodes(Set<NetworkInterface> startingInterfaces, int numberPaths) {
    	// Both early exits return an empty set; numberPaths serves only as its capacity hint.
    	if (startingInterfaces.isEmpty()) {
    		log.error("traceToSwitchDomainEndNodes: no starting interfaces provided");
    		return new HashSet<Node>(numberPaths);
    	}

    	// use the tag of the first tie of the first link found on any interface
    	String tag = null; 
    	// Set iteration order decides which interface is looked at first. The tag comes from the
    	// first tie of the first link found, and every start state uses that tag.
    	for (NetworkInterface nif : startingInterfaces) {
    		Link link = nif.getLink();
    		if (link != null) {
    	    	Tie tie = link.getFirstTie();
    	    	tag = tie.getTag();
    	    	break;
    		}
    	}

    	if (tag == null) {
    		log.error("traceToSwitchDomainEndNodes: no links on any interface");
    		return new HashSet<Node>(numberPaths);
    	}

    	log.debug(String.format("traceToSwitchDomainEndNodes(%d) with %d interfaces using tag = %s", numberPaths, startingInterfaces.size(), tag));
    	
    	
    	// Collects tagged ties from all starting interfaces; interfaces with no tie carrying this
    	// tag contribute nothing.
    	Set<TraceState> initialStates = new HashSet<TraceState>(startingInterfaces.size());
    	for (NetworkInterface networkInterface : startingInterfaces) {
    		initialStates.addAll(buildStatesWithTag(networkInterface, tag));
    	}
    	
    	// The switch-domain decorator and internal finder bound the walk, so the end nodes
    	// reported are those where it finds no further successor.
    	IConnectionFinder externalConnectionFinder = new ExternalConnectionFinder();
    	IConnectionFinder ecf = new ExternalConnectionFinderSwitchDomainDecorator(externalConnectionFinder);
    	IConnectionFinder icf = new InternalConnectionFinderSwitchDomain();
    	return performTraceToEndNodes(initialStates, ecf, icf, numberPaths);
    }

    @Override
    public Set<NetworkInterface> getSwitchDomainInterfacesForSwitch(Node node) {
    	// Seeds the walk from every interface of the switch; those not VLAN-enabled are skipped in
    	// getSwitchDomainInterfaces.
    	return getSwitchDomainInterfaces(node.getInterfaces());
    }

    @Override
    public Set<NetworkInterface> getSwitchDomainInterfaces(Set<NetworkInterface> startInterfaces) {
    	// Results from every starting tie accumulate in this one set.
    	Set<NetworkInterface> networkInterfaces = new HashSet<NetworkInterface>();
    	
    	// One finder pair is built once and shared by every per-tie problem below.
    	IConnectionFinder externalConnectionFinder = new ExternalConnectionFinder();
    	IConnectionFinder ecf = new ExternalConnectionFinderSwitchDomainDecorator(externalConnectionFinder);
    	IConnectionFinder icf = new InternalConnectionFinderSwitchDomain();
    		
    	for (NetworkInterface ni : startInterfaces) {
    		// Only VLAN-enabled interfaces seed walks. Other interfaces can still appear in the
    		// result as endpoints of links the walk crosses.
    		if (ni.isVlanEnabled()) {
    			for (Tie tie : ni.getTies()) {
    				IState initialState = new TraceState(tie);
    				IConnectedPartsProblem problem = new TraceConnectedPartsProblem(initialState, ecf, icf); 

    				// The tabu set is fresh for each tie, so overlapping regions are walked again;
    				// the result set absorbs the duplicates.
    				Set<IState> tabuStates = new HashSet<IState>();
    				recursiveSearch(new SearchNode(problem.getInitialState()), problem, tabuStates, networkInterfaces);
    			}
    		}
    	}
    	
    	return networkInterfaces;

    }

    /**
     * Depth-first walk that marks the state visited before expanding it, so a cycle back to it is
     * not followed.
     */
    private void recursiveSearch(SearchNode node, IConnectedPartsProblem problem, Set<IState> tabuStates, Set<NetworkInterface> networkInterfaces) {  	
    	tabuStates.add(node.getState());

    	// Produce successor states and recursively call this function
    	for (SearchNode n : problem.successor(node)) {
    		// Interfaces are recorded only for steps into states not yet visited; the action of
    		// each such successor is read as a TraceAction carrying a Link.
    		if (!tabuStates.contains(n.getState())) {
				// collect the interfaces at both ends of the link used
				TraceAction action = (TraceAction)n.getAction();
				Link link = action.getLink();
				// Both ends of the link are added; a start interface is therefore included
				// whenever one of its links is crossed.
				networkInterfaces.add(link.getFirstInterface());
				networkInterfaces.add(link.getLastInterface());
				
    			recursiveSearch(n, problem, tabuStates, networkInterfaces);
    		}
    	}
    }
}
