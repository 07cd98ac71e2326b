/*
 * Declares the local business view of the trace service as method signatures only. They cover
 * building tagged start states, finding one or several candidate link paths, collecting
 * switch-domain interfaces and end nodes, and reshaping raw search results. The types chain
 * together: pointToPointTrace and pointToPointTraceMultipleSolutions yield PathElement lists,
 * which are the inputs that buildLinkPath, buildLinkPaths, buildDirectedPath and
 * buildDirectedPaths accept. A caller can therefore run an ISearch through the former and convert
 * its answer with the latter.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.api.vnd.DirectedPathElement;
import com.dalvevan.search.CutoffException;
import com.dalvevan.search.ISearch;
import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Site;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * As an EJB local interface, these methods are called by clients in the same application through
 * the container, with arguments passed by reference rather than serialized.
 */
@Local
public interface TraceServiceLocal
{

    /**
     * IllegalArgumentException is unchecked, so this throws clause only documents the failure and
     * does not force callers to catch it.
     */
    Set<TraceState> buildStatesWithTag( CloudElement start, String tag )
            throws IllegalArgumentException;

    List<LinkPath> getCandidatePathsForTag( CloudElement start, CloudElement destination, String tag,
            long bandwidth, int limit, double maxCost );

    LinkPath getPathForTag( CloudElement start, CloudElement destination, String tag, long bandwidth, double maxCost );

    List<LinkPath> getCandidatePathsForProtocol( CloudElement start, CloudElement destination, boolean reverseTrace, String protocol, long bandwidth, Set<Link> poisonPath, int limit, double maxCost );

    List<LinkPath> getCandidatePathsForProtocols( CloudElement start, CloudElement destination, boolean reverseTrace, List<String> protocols, long bandwidth, Set<Link> poisonPath, int limit, double maxCost );

    List<LinkPath> getCandidateCircuitPathsForTypeAndChannels( CloudElement start, CloudElement destination, boolean reverseTrace, Channel channel, int numChannels, List<String> includeBus, List<String> excludeBus, Set<Link> poisonPath, int limit, double maxCost );

    Set<NetworkInterface> getSwitchDomainInterfacesForSwitch( Node selectedSwitch );

    Set<NetworkInterface> getSwitchDomainInterfaces( Set<NetworkInterface> startInterfaces );

    LinkPath getPathToCapability( NetworkInterface startNif, Site destinationSite, Set<Capability> capabilities, String constraint, long bandwidth, double maxCost );

    LinkPath getPathToNodeType( NetworkInterface startNif, String nodeType, String constraint, long bandwidth, double maxCost );

    Set<Node> getConnectedNodesWithCapability( Node node, Site site, Set<Capability> capabilities, String constraint, long bandwidth, int maxDepthCount );

    Set<Node> getConnectedNodesWithCapability( NetworkInterface outputIf, Site site, Set<Capability> capabilities, String constraint, long bandwidth, int maxDepthCount );

    Set<Node> getConnectedNodesMatchingType( NetworkInterface outputIf, String nodeType, String constraint, long bandwidth );

    Set<NetworkInterface> getConnectedInterfacesWithCapability( Node node, Site site, Set<Capability> capabilities, String constraint, long bandwidth, int maxDepthCount );

    Set<NetworkInterface> getConnectedInterfacesWithCapability( NetworkInterface outputIf, Site site, Set<Capability> capabilities, String constraint, long bandwidth, int maxDepthCount );

    /**
     * Takes the same pair of connection finders that TraceSearch hands to
     * TraceConnectivityProblem, with TraceState as the state type and TraceTransition as the
     * expansion result.
     */
    Set<Node> performTraceToEndNodes( Set<TraceState> startStates,
            IConnectionFinder<TraceState, TraceTransition> externalConnectionFinder,
            IConnectionFinder<TraceState, TraceTransition> internalConnectionFinder,
            int limit );

    Set<Node> traceToSwitchDomainEndNodes( Set<NetworkInterface> selectedInterfaces, int limit );

    /**
     * Accepts any ISearch, such as TraceSearch, and declares CutoffException, matching
     * ISearch.search; the multiple-solution variant below declares no checked exception.
     */
    List<PathElement> pointToPointTrace( ISearch search )
            throws CutoffException;

    /**
     * Returns one PathElement list per solution, the input shape of buildLinkPaths and
     * buildDirectedPaths.
     */
    List<List<PathElement>> pointToPointTraceMultipleSolutions( ISearch trace, int limit );

    /** 
     * Creates a path (List of PathElements) into a LinkPath (List of Links including the source and the destination Site).
     */
    LinkPath buildLinkPath( List<PathElement> iteratorPath );

    /**
     * Creates a list of paths from another list of paths.
     */
    List<LinkPath> buildLinkPaths( List<List<PathElement>> iteratorPaths );

    /**
     * Creates an ordered List of Link and Reversed from the input which is an ordered list of PathElements
     */
    List<DirectedPathElement> buildDirectedPath( List<PathElement> iteratorPath );

    /**
     * Like buildDirectedPath, but for a list of paths
     */
    List<List<DirectedPathElement>> buildDirectedPaths( List<List<PathElement>> iteratorPaths );
}
