/*
 * Compares a stored layout against the current contents of its cloud and records what to add, keep
 * and drop. The constructor does all the work: it gathers the cloud's rule-based members and the
 * links touching them, and resolves each point-to-point link end to an in-cloud member, an
 * off-cloud node or an off-cloud primary cloud. It then splits each link into member pairs that
 * need an arc, and matches the layout's icons and arcs against those expectations, sorting them
 * into kept maps, extra sets and missing sets. The getters expose these results, and two add
 * methods let callers record icons and arcs they create afterwards.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Within this class only the two layout maps change after construction, through
 * addCloudMemberToLayout and addLinkToLayout; every other result is fixed when the constructor
 * returns.
 */
class LayoutMapper {
    private static final Logger log = Logger.getLogger(LayoutMapper.class);

    private Layout layout = null;
    private Set<CloudMember> cloudMembersInCloud = null; // cloud members
    // which are directly in cloud
    private Set<Link> linksInCloud = new HashSet<Link>(); // links which are in
    // cloud
    private Set<CloudMember> cloudMembersOffCloud = new HashSet<CloudMember>(); // cloud
    // members or their primary clouds at link endpoints that are not directly in cloud
    private Map<Link, Set<CloudMember>> linkEndpoints = new HashMap<Link, Set<CloudMember>>(); // map
    // of
    // links
    // to their
    // endpoints
    private Map<CloudMember, Icon> cloudMembersInLayoutMap = new HashMap<CloudMember, Icon>();
    /**
     * Each link maps to the arcs of this layout kept for it; filled by the constructor's arc pass
     * and by addLinkToLayout.
     */
    private Map<Link, Set<Arc>> linksInLayoutMap = new HashMap<Link, Set<Arc>>();
    /**
     * In-cloud members that had no icon in the layout at construction.
     */
    private Set<CloudMember> missingCloudMembers = new HashSet<CloudMember>();
    /**
     * Off-cloud endpoints, either nodes or primary clouds, that had no icon in the layout.
     */
    private Set<CloudMember> missingOffCloudMembers = new HashSet<CloudMember>();
    private Set<Icon> extraIcons = new HashSet<Icon>();
    /**
     * Arcs with fewer than two end elements, or whose link is not pending between their ends.
     */
    private Set<Arc> extraArcs = new HashSet<Arc>();
    private ElementDesignerLocal elementDesignerBean;
    private CloudMemberFacadeLocal cloudMemberFacade;

    // key is pair of cloud elements, value is links needed between them
    private Map<CloudElemPairKey, Set<Link>> missingArcs = 
        new HashMap<CloudElemPairKey, Set<Link>>();
    /**
     * A key stays here even when an existing arc covers its pair, so it need not also appear in
     * missingArcs.
     */
    private Set<CloudElemPairKey> vaporArcs = new HashSet<CloudElemPairKey>();

    public LayoutMapper(Layout layout, ElementDesignerLocal elementDesignerBean, 
                        CloudFacadeLocal cloudFacade, CloudMemberFacadeLocal cloudMemberFacade) {
        this.layout = layout;
        this.elementDesignerBean = elementDesignerBean;
        this.cloudMemberFacade = cloudMemberFacade;
        Cloud cloud = layout.getCloud();
        // The returned set defines what counts as in cloud for every later check in this class.
        cloudMembersInCloud = cloudFacade.getRuleBasedCloudMembers(cloud, null);
        if (log.isDebugEnabled()) {
            log
                    .debug("Mapping layout for " + layout + ", "
                            + cloudMembersInCloud.size() + " members");
        }

        // Subclouds are collected so that links between their primary nodes also count as links of
        // this cloud.
        Set<Cloud> subclouds = new HashSet<Cloud>();
        for (CloudMember cm : cloudMembersInCloud) {
            if (cm instanceof Cloud)
                subclouds.add((Cloud) cm);
        }

        linksInCloud = cloudFacade.getLinksToNodesInCloud(cloud, cloudMembersInCloud);
        if (log.isDebugEnabled()) {
            log.debug("Discovered " + linksInCloud.size() + " links: "
                    + linksInCloud);
        }
        Set<Link> intercloudLinks =  cloudFacade.getLinksBetweenPrimaryNodesInClouds(subclouds);
        if (log.isDebugEnabled()) {
            log.debug("And " + intercloudLinks.size() + " intercloud links: "
                    + intercloudLinks);
        }
        linksInCloud.addAll(intercloudLinks);

        // Must run before the arc search, because it fills cloudMembersOffCloud, which becomes
        // part of the member set passed to the path decomposition; only point-to-point links have
        // their ends resolved.
        for (Link link : linksInCloud) { // add nodes related with links connected to cloud
            if (link.isPoint2Point()) {
                findLinkEndpoint(link.getFirstNode());
                findLinkEndpoint(link.getLastNode());
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Cloud contains " + cloudMembersInCloud.size()
                    + " members: " + cloudMembersInCloud);
        }

        // Search for missing links
        // build map of all expected arcs
        Map<CloudElemPairKey, Set<Link>> neededArcs = 
            new HashMap<CloudElemPairKey, Set<Link>>();

        try {
            // Copied so that adding the off-cloud members leaves cloudMembersInCloud unchanged.
            Set<CloudMember> members = new HashSet<CloudMember>(cloudMembersInCloud);
            members.addAll(cloudMembersOffCloud);
            for (Link link : linksInCloud) {
                if (!link.isPoint2Point()) {
                    continue;
                }
                Set<Pair<CloudMember, CloudMember>> pathPairs = elementDesignerBean
                        .findCloudMemberPairsOnLinkPaths(link, members);
                if (log.isDebugEnabled()) {
                    log.debug("Decompose " + link + " into " + pathPairs);
                }
                for (Pair<CloudMember, CloudMember> pathPair : pathPairs) {
                    CloudElement a = pathPair.getA();
                    CloudElement z = pathPair.getB();
                    if (a == null || z == null) {
                    	continue;
                    }
                	// Ordering by id makes the pairs (7, 3) and (3, 7) both give the key (3, 7),
                	// so both directions share one link set.
                	if (a.getId() > z.getId()) {
                		CloudElement temp = a;
                		a = z;
                		z = temp;
                	}
                    // The key is recorded as vapour before the link set is updated, so it is kept
                    // even when this link is then skipped.
                    boolean vapor = false;
                    if (pathPair instanceof AggregatedLinkPair &&
                        ((AggregatedLinkPair)pathPair).isVapourLink()) {
                        vapor = true;
                    }
                    CloudElemPairKey k = new CloudElemPairKey(a, z);
                    if (vapor) {
                        vaporArcs.add(k);
                    }
                    Set<Link> links = neededArcs.get(k);
                    if (links == null) {
                        links = new HashSet<Link>();
                        neededArcs.put(k, links);
                    }
                    // Keeps only the outermost carrying links per pair. Example: the pair holds L1
                    // and L1.isCarriedBy(L2); adding L2 removes L1 and adds L2, while a link
                    // carried by L2 would be skipped. Iterating over an array copy lets
                    // links.remove run inside the loop.
                    boolean skip = false;
                    for (Link l : links.toArray(new Link[0])) {
                        if (link.isCarriedBy(l)) {
                            skip = true;
                        }
                        if (l.isCarriedBy(link)) {
                            links.remove(l);
                        }
                    }
                    if (!skip) {
                        links.add(link);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in the decomposition is rethrown unchecked, so construction fails
            // instead of yielding a partial mapping.
            throw new RuntimeException(ex);
        }

        // First pass: an icon whose cloud element is an in-cloud or off-cloud member is kept and
        // mapped to it. Other non-arc elements bound to a cloud element count as extra, but only
        // icons are collected into extraIcons.
        for (GraphicElement element : layout
                .getGraphicElements()) { // now
            // search
            // each
            // GraphicElement
            if (element instanceof Arc)
                continue;
            CloudElement cloudElement = element.getCloudElement();
            if (cloudElement == null)
                continue;
            boolean isExtra = true;
            if (element instanceof Icon) {
                if (cloudMembersInCloud.contains(cloudElement) || cloudMembersOffCloud.contains(cloudElement))
                    isExtra = false;
            }
            if (isExtra) {
                if (log.isDebugEnabled()) {
                    log.debug("should drop GraphicElement " + element);
                }
                if (element instanceof Icon) {
                    extraIcons.add((Icon) element);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("should keep GraphicElement " + element);
                }
                if (cloudElement instanceof CloudMember
                        && element instanceof Icon) {
                    // sanity check
                    cloudMembersInLayoutMap
                            .put(((CloudMember) cloudElement), (Icon) element);
                }
            }
        }

        // Second pass: the first two graphic elements of an arc are its ends, and the arc is kept
        // only if its link is still pending in neededArcs for the pair of their cloud elements.
        for (GraphicElement element : layout
                .getGraphicElements()) { // now
            // search
            // each
            // GraphicElement
            if (!(element instanceof Arc))
                continue;
            Arc arc = (Arc) element;
            // Every arc's cloud element must be a Link for this cast to succeed.
            Link link = (Link)arc.getCloudElement();

            Iterator<GraphicElement> iter = arc.getGraphicElements().iterator();
            if (!iter.hasNext()) {
                extraArcs.add((Arc) element);
                continue;
            }
            GraphicElement a = iter.next();
            if (!iter.hasNext()) {
                extraArcs.add((Arc) element);
                continue;
            }
            GraphicElement z = iter.next();
            CloudElemPairKey k = 
                new CloudElemPairKey(a.getCloudElement(), z.getCloudElement());
            Set<Link> links = neededArcs.get(k);
            if (links != null && links.contains(link)) {
                if (log.isDebugEnabled()) {
                    log.debug("should keep arc " + arc + " betweeen " + k);
                }
                Set<Arc> arcs = linksInLayoutMap.get((Link)arc.getCloudElement());
                if (arcs == null) {
                    arcs = new HashSet<Arc>();
                    linksInLayoutMap.put((Link)arc.getCloudElement(), arcs);
                }
                arcs.add(arc);
                // Removing the matched link makes later arcs for it fail the check. Example: two
                // arcs for link L between A and Z give one kept arc and one in extraArcs.
                links.remove(link);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("should drop arc " + arc + " betweeen " + k);
                }
                extraArcs.add((Arc) element);
            }
        }
        // Links still pending after the arc pass have no arc in the layout; the same set objects
        // are stored, not copies.
        for (Map.Entry<CloudElemPairKey, Set<Link>> me : neededArcs.entrySet()) {
            if (!me.getValue().isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.debug("should add arc betweeen " + me.getKey() + 
                              " for " + me.getValue());
                }
                missingArcs.put(me.getKey(), me.getValue());
            }
        }

        // Search for missing nodes/subclouds

        for (CloudMember cloudMember : cloudMembersInCloud) { // now
            // compute
            // what's
            // missing
            if (!cloudMembersInLayoutMap.containsKey(cloudMember)) { // icon
                // not found
                if (log.isDebugEnabled()) {
                    log.debug("should add Icon for " + cloudMember);
                }
                // Only the icon map built in the first pass is consulted here, so later
                // addCloudMemberToLayout calls do not change this set.
                missingCloudMembers.add(cloudMember);
            }
        }
        // Search for missing off-layout nodes
        for (CloudMember cloudMember : cloudMembersOffCloud) { // now
            // compute
            // what's
            // missing
            if (!cloudMembersInLayoutMap.containsKey(cloudMember)) { // icon
                // not found
                if (log.isDebugEnabled()) {
                    log.debug("should add off-page Icon for " + cloudMember);
                }
                missingOffCloudMembers.add(cloudMember);
            }
        }
    }

    /**
     * Resolves one link end to the member standing for it: the node when it is in cloud, otherwise
     * its primary cloud, or the node itself when no primary cloud is found. Only members outside
     * the cloud go into cloudMembersOffCloud; a primary cloud already in cloud is returned without
     * being recorded.
     */
    private CloudMember findLinkEndpoint(Node node) {
        if (cloudMembersInCloud.contains(node)) {
            if (log.isDebugEnabled()) {
                log.debug("**** Node " + node + " is already in cloud");
            }
            return node;
        }
        Cloud primary = cloudMemberFacade.pickPrimaryCloud(node);
        if (primary == null) { // return node if cloud couldn't be determined
            if (log.isDebugEnabled()) {
                log.debug("**** Use off-page node for " + node);
            }
            cloudMembersOffCloud.add(node);
            return node;
        }
        if (!cloudMembersInCloud.contains(primary)) {
            if (log.isDebugEnabled()) {
                log.debug("**** Use off-page cloud for " + primary + " containing " + node);
            }
            cloudMembersOffCloud.add(primary);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("**** Use cloud " + primary + " for node " + node);
            }
        }
        return primary;
    }

    public Map<CloudElemPairKey, Set<Link>> getMissingArcs() {
        return missingArcs;
    }

    public Set<CloudElemPairKey> getVaporArcs() {
        return vaporArcs;
    }

    public Set<CloudMember> getMissingCloudMembers() {
        return missingCloudMembers;
    }

    public Set<CloudMember> getMissingOffCloudMembers() {
        return missingOffCloudMembers;
    }

    /**
     * Returns the map's live key-set view, which reflects later addCloudMemberToLayout calls.
     */
    public Set<CloudMember> getCloudMembersInLayout() {
        return cloudMembersInLayoutMap.keySet();
    }

    public Icon getIconForCloudMember(CloudMember cm) {
        return cloudMembersInLayoutMap.get(cm);
    }

    public void addCloudMemberToLayout(CloudMember cm, Icon icon) {
        cloudMembersInLayoutMap.put(cm, icon);
    }

    public Set<Link> getLinksInLayout() {
        return linksInLayoutMap.keySet();
    }

    /**
     * For a link without kept arcs a fresh empty set is returned, so adding to it records nothing;
     * addLinkToLayout does that.
     */
    public Set<Arc> getArcsForLink(Link link) {
        if (linksInLayoutMap.containsKey(link))
            return linksInLayoutMap.get(link);
        return new HashSet<Arc>();
    }

    public void addLinkToLayout(Link link, Arc arc) {
        Set<Arc> arcs = linksInLayoutMap.get(link);
        if (arcs == null) {
            arcs = new HashSet<Arc>();
            linksInLayoutMap.put(link, arcs);
        }
        arcs.add(arc);
    }

    public Set<Arc> getExtraArcs() {
        return extraArcs;
    }

    public Set<Icon> getExtraIcons() {
        return extraIcons;
    }

    /**
     * Returns null for a link with no entry in linkEndpoints.
     */
    public Set<CloudMember> getLinkEndpoints(Link link) {
        return linkEndpoints.get(link);
    }

    public boolean isCloudMemberInCloud(CloudMember cm) {
        return cloudMembersInCloud.contains(cm);
    }

    public boolean isCloudMemberOffCloud(CloudMember cm) {
        return cloudMembersOffCloud.contains(cm);
    }

}
