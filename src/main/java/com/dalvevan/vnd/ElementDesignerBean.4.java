package com.dalvevan.vnd;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.VndBusinessLogicProvider;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.exception.ExceptionHelper;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.GraphicElementFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Image;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.graphic.TextFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {

    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);

    // For single threading network modifications
    private static Object vinnyMutex = new Object();
    
    @EJB private PluginRegistryLocal pluginRegistry;
    @EJB CloudFacadeLocal cloudFacade;
    @EJB CloudMemberFacadeLocal cloudMemberFacade;
    @EJB LinkFacadeLocal linkFacade;
    @EJB LayoutFacadeLocal layoutFacade;
    @EJB GraphicElementFacadeLocal graphicElementFacade;
    @EJB CloudElementFacadeLocal cloudElementFacade;
    @EJB TextFacadeLocal textFacade;
    @EJB TraceServiceLocal traceService;
    @EJB LinkPathFacadeLocal linkPathFacade;
    @EJB private TieFacadeLocal tieFacade;
    @EJB private VinnyLocal vinny;
    @EJB private DisplayPropertyManagerLocal displayPropertyManager;



    // For connecting and disconnecting links
    @EJB LinkabilityLocal linkabilityBean;
    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;

    /**
     * These defaults apply only when no resource value is injected.
     */
    @Resource(name = "maxTraceSolutions")
    private int maxTraceSolutions=4;

    @Resource(name = "maxTraceCost")
    private double maxTraceCost = 10.0;

    /**
     * Only a Cloud or Layout parent is accepted; any other parent logs and changes nothing. Arcs
     * and images are skipped, Text is deleted outright whatever the parent, and a graphic element
     * acts on its cloud member.
     */
    @Override
    public void removeElement(Key parentKey, Key key) {
        // Removes the cloud member behind the given key from the parent cloud.
        // If the parentKey is a Layout, the layout's cloud is used. Text is deleted.

        Cloud parentCloud = null;

        Keyed ent = pluginRegistry.findEntity(parentKey);
        if (ent instanceof Cloud) {

            parentCloud = (Cloud)ent;

        } else if (ent instanceof Layout) {

            parentCloud = ((Layout)ent).getCloud();

        } else {

            log.debug("removeElement: parent must be layout or cloud.");
            return;

        }

        log.debug("removeElement: key = " + key);

        ent = pluginRegistry.findEntity(key);
        if (ent == null) {

            log.warn("removeElement: Key " + key.getAsString() + "not found");

        } else if (ent instanceof Arc) {

            log.debug("removeElement: Skipping removal of arc from cloud");

        } else if (ent instanceof Image) {

            log.debug("removeElement: Skipping removal of image from cloud");

        } else if (ent instanceof Text) {

            log.debug("removeElement: Deleting text " + ent.toString());
            vinny.whack(ent);

        } else if (ent instanceof CloudMember) {
            CloudMember cm = (CloudMember)ent;
            // Only explicit members are removed. A member that merely appears in the layout is
            // left alone.
            if (parentCloud.getCloudMembers().contains(cm)) {

                log.debug("removeElement: removing " + cm.toString());
                // Both sides of the association are updated so that member and cloud agree in
                // memory.
                cm.removeFromClouds(parentCloud);
                parentCloud.removeFromCloudMembers(cm);

                // Now that cloud membership has changed, change primary cloud,
                // if primary was removed.
                if (cm.getPrimaryCloud() == null ||
                        cm.getPrimaryCloud() == parentCloud) {

                    // The primary is cleared first so the picker starts from scratch. This only
                    // happens when the primary was unset or was the cloud just left; any other
                    // primary is kept.
                    cm.withPrimary(null);
                    cloudMemberFacade.pickPrimaryCloud(cm);

                }

            } else {

                log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

            }

        } else if (ent instanceof GraphicElement) {
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce instanceof CloudMember) {
                CloudMember cm = (CloudMember)ce;
                if (parentCloud.getCloudMembers().contains(cm)) {

                    log.debug("removeElement: removing " + cm.toString());
                    cm.removeFromClouds(parentCloud);
                    parentCloud.removeFromCloudMembers(cm);

                    // Now that cloud membership has changed, change primary cloud,
                    // if primary was removed.
                    if (cm.getPrimaryCloud() == null ||
                            cm.getPrimaryCloud() == parentCloud) {

                        cm.withPrimary(null);
                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                }

            }
        }
    }

    /**
     * Same rules as removeElement, applied per key with the parent resolved once. A key that is
     * not found is logged and the loop moves on.
     */
    @Override
    public void removeElements(Key parentKey, Collection<Key> keys) {
        // Removes the cloud members behind the given keys from the parent cloud.
        // If the parentKey is a Layout, the layout's cloud is used. Text is deleted.

        Cloud parentCloud = null;

        Keyed ent = pluginRegistry.findEntity(parentKey);
        if (ent instanceof Cloud) {

            parentCloud = (Cloud)ent;

        } else if (ent instanceof Layout) {

            parentCloud = ((Layout)ent).getCloud();

        } else {

            log.debug("removeElement: parent must be layout or cloud.");
            return;

        }

        for (Key key: keys) {

            log.debug("removeElement: key = " + key);

            ent = pluginRegistry.findEntity(key);
            if (ent == null) {

                log.warn("removeElement: Key " + key.getAsString() + "not found");

            } else if (ent instanceof Arc) {

                log.debug("removeElement: Skipping removal of arc from cloud");

            } else if (ent instanceof Image) {

                log.debug("removeElement: Skipping removal of image from cloud");

            } else if (ent instanceof Text) {

                log.debug("removeElement: Deleting text " + ent.toString());
                vinny.whack(ent);

            } else if (ent instanceof CloudMember) {
                CloudMember cm = (CloudMember) ent;
                if (parentCloud.getCloudMembers().contains(cm)) {

                    log.debug("removeElement: removing " + cm.toString());
                    cm.removeFromClouds(parentCloud);
                    parentCloud.removeFromCloudMembers(cm);

                    // Now that cloud membership has changed, change primary cloud,
                    // if primary was removed.
                    if (cm.getPrimaryCloud() == null ||
                            cm.getPrimaryCloud() == parentCloud) {

                        cm.withPrimary(null);
                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                }

            } else if (ent instanceof GraphicElement) {
                CloudElement ce = ((GraphicElement) ent).getCloudElement();
                if (ce instanceof CloudMember) {
                    CloudMember cm = (CloudMember) ce;
                    if (parentCloud.getCloudMembers().contains(cm)) {

                        log.debug("removeElement: removing " + cm.toString());
                        cm.removeFromClouds(parentCloud);
                        parentCloud.removeFromCloudMembers(cm);

                        // Now that cloud membership has changed, change primary cloud,
                        // if primary was removed.
                        if (cm.getPrimaryCloud() == null ||
                                cm.getPrimaryCloud() == parentCloud) {

                            cm.withPrimary(null);
                            cloudMemberFacade.pickPrimaryCloud(cm);

                        }

                    } else {

                        log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                    }

                }
            }
        }
    }

    @Override
    public Pair<Boolean,String> deleteElement(Key key) {
        // The mutex is static, so deletes are serialized across every instance of this bean in the
        // JVM, not just within one instance.
        synchronized(vinnyMutex) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) {

                return new Pair<Boolean, String>(false, "Unable to find element: " + key);

            } else {

                // Deleting a shape deletes the modelled element behind it, while a Text is deleted
                // itself. A graphic with no cloud element is reported as not found.
                if (ent instanceof GraphicElement && !(ent instanceof Text)) {
                    ent = ((GraphicElement) ent).getCloudElement();
                    if (ent == null) {
                        return new Pair<Boolean, String>(false, "Unable to find element: " + key);
                    }
                }

                log.debug("deleteElement: Deleting " + ent.toString());

                // Perform plugin validation (clouds are not checked)
                if (!(ent instanceof Cloud)) {
                    // Each provider may veto the delete. The first refusal stops the loop and its
                    // pair is returned unchanged, so nothing is removed.
                    for (VndBusinessLogicProvider p : pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
                        Pair<Boolean, String> result = p.checkDeleteAllowed(ent);
                        if (!result.getA()) {
                            log.error("deleteElement: unable to delete " + ent + ": " + result.getB());
                            return result;
                        }
                    }
                }

                if (ent instanceof Cloud) {

                    // Need to perform primary cloud update to deleting cloud's primary members after
                    // cloud is deleted.
                    List<CloudMember> members = new ArrayList<CloudMember>(((Cloud) ent).getPrimaryCloudMembers());

                    try {

                        vinny.whack(ent);

                    } catch (RuntimeException e) {

                        // Failures are reported through the returned pair with the root cause's
                        // message and are never rethrown to the caller.
                        Throwable rootCause = ExceptionHelper.getRootCause(e);
                        return new Pair<Boolean, String>(false, "Unable to delete element: " + rootCause.getMessage());

                    }

                    // Choose primary clouds for deleting cloud's member
                    for (CloudMember cm : members) {

                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    // Otherwise, just delete.

                    try {

                        vinny.whack(ent);

                    } catch (RuntimeException e) {

                        Throwable rootCause = ExceptionHelper.getRootCause(e);
                        return new Pair<Boolean, String>(false, "Unable to delete element: " + rootCause.getMessage());

                    }
                }

            }
        }

        return new Pair<Boolean,String>(true, "Success");
    }

    /**
     * Throws IllegalArgumentException when the layout is missing. relatedKey may name a graphic
     * element or a cloud element, or be null for a free-standing note.
     */
    @Override
    public Key addAnnotation (Key viewKey, Key relatedKey, String content, double x, double y) {

        Layout layout = layoutFacade.find(viewKey.getId());
        if (layout == null) {

            String msg = "addAnnotation: Unable to find layout " + viewKey.toString();
            log.fatal(msg);
            throw new IllegalArgumentException(msg);

        }

        log.debug("addAnnotation: adding annotation " + content + " relatedKey = " + relatedKey);

        // Relate to graphic parent.
        GraphicElement anchor = null;
        CloudElement cloudElement = null;
        double annotationX = 0.0;
        double annotationY = 0.0;

        if (relatedKey != null) {

            anchor = graphicElementFacade.find(relatedKey.getId());
            if (anchor == null) {

                CloudElement ce = cloudElementFacade.find(relatedKey.getId());
                if (ce != null) {
                    // A cloud element key is mapped to its first non-Text graphic in this layout.
                    // If there are several, the choice depends on set order.
                    for (GraphicElement ge : ce.getGraphicElements()) {

                        if (layout.equals(ge.getLayout()) &&
                                !(ge instanceof Text)) {

                            anchor = ge;
                            break;

                        }

                    }

                }

            }

            if (anchor!= null) {

                // Climb through Text anchors so a note placed on another note ends up related to
                // the first non-Text element in the chain, or to the topmost Text.
                while (anchor instanceof Text && anchor.getAnchor() != null) {

                    anchor = anchor.getAnchor();

                }

                if (anchor instanceof Arc) {

                    // Position is on the arc
                    Arc arc = (Arc) anchor;
                    Set<GraphicElement> ges = arc.getGraphicElements();
                    GraphicElement aGraphicElement = null;
                    GraphicElement zGraphicElement = null;
                    // The arc must have exactly two graphic elements; otherwise both ends stay
                    // null and reading their positions below fails. Which one counts as tail and
                    // which as head follows the set's iteration order.
                    if (ges.size() == 2) {
                        Iterator<GraphicElement> iterator = ges.iterator();
                        aGraphicElement = iterator.next();
                        zGraphicElement = iterator.next();

                    }

                    double tailX = aGraphicElement.getAbsoluteX();
                    // Each arc end is taken at the element's absolute x and at half its height, so
                    // the line runs between the vertical centres of the two ends.
                    double tailY = aGraphicElement.getAbsoluteY() + aGraphicElement.getH() / 2.0;
                    double headX = zGraphicElement.getAbsoluteX();
                    double headY = zGraphicElement.getAbsoluteY() + zGraphicElement.getH() / 2.0;
                    double x1 = headX - tailX;
                    double y1 = headY - tailY;
                    double x2 = x - tailX;
                    double y2 = y - tailY;
                    double arcLenSquared = x1*x1 + y1*y1;

                    // u is the position along the arc, v the signed offset from its line,
                    // both relative to the arc length
                    double u = (x1*x2+y1*y2)/arcLenSquared;
                    double v = (x1*y2-x2*y1)/arcLenSquared;

                    log.debug(String.format("arc (%f, %f) -> (%f, %f)", tailX, tailY, headX, headY));
                    log.debug(String.format("cursor *%f, %f)", x, y));
                    log.debug(String.format("Avec (%f, %f), Bvec (%f, %f)", x1, y1, x2, y2));
                    log.debug(String.format("arcLen = %f", arcLenSquared));
                    log.debug(String.format("anchor u,v = (%f, %f)", u, v));

                    annotationX = u;
                    annotationY = v;

                } else {
                    // For non-arc anchors the position is stored as an offset from the anchor's
                    // absolute origin. With no anchor, x and y are ignored and the text gets 0,0.
                    annotationX = x - anchor.getAbsoluteX();
                    annotationY = y - anchor.getAbsoluteY();

                }

                cloudElement = anchor.getCloudElement();
                if (cloudElement == null) {
                    log.warn("addAnnotation: cloud element not found for anchor " + anchor.toString());
                }

            } else {

                log.warn("addAnnotation: anchor not found for id = " + relatedKey.getId());

            }

        }

        Text t = textFacade.create().with(content, layout, cloudElement, anchor);

        // Width and height are measured on the macro-expanded HTML text rather than the raw
        // content, so the box fits what is shown.
        String dispText = displayPropertyManager.getMacroDisplayText(cloudElement, content, DisplayPropertyManagerLocal.DisplayFormat.HTML);

        // Add coordinates
        t.setX(annotationX);
        t.setY(annotationY);
        t.setW(Text.calcStringWidth(dispText));
        t.setH(Text.calcStringHeight(dispText));
        t.useDefaultAlignments();

        return t.getKey();
    }

    /**
     * Returns a cloud key to drill into, or null when the element is a rule-based member or is
     * neither a cloud nor a node.
     */
    @Override
    public Key getDrillTargetCloud(Key key, Key parentCloudKey) {

        Keyed ent = pluginRegistry.findEntity(key);
        Cloud parentCloud = null;
        if (parentCloudKey != null) {
            parentCloud = cloudFacade.find(parentCloudKey.getId());
        }

        if (ent instanceof GraphicElement) {
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce instanceof Cloud) {
                // If it's a cloud, just go there
                return ce.getKey();
            } else if (ce instanceof Node) {
                // If it's a rule-based member, this doesn't go anywhere;
                // otherwise go to one of the node's clouds
                Node node = (Node)ce;
                // This call passes parentCloud even when it is null. The Node branch below skips
                // the rule check in that case.
                if (cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains(node)) {
                    return null;
                } else {
                    Set<Cloud> clouds = node.getClouds();
                    // Returns an arbitrary one of the node's clouds. A node in no cloud makes
                    // next() throw NoSuchElementException.
                    return clouds.iterator().next().getKey();
                }
            }

        } else if (ent instanceof Cloud) {
            return key;
        } else if (ent instanceof Node) {
            // If a node, then if it's a rule-based member, then this doesn't go anywhere.
            // otherwise go to one of the clouds the node is a member of
            Node node = (Node)ent;
            if (parentCloud != null && cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains(node)) {
                return null;
            }
            Set<Cloud> clouds = node.getClouds();
            return clouds.iterator().next().getKey();
        }

        return null;
    }

    @Override
    public List<LinkPath> getCandidatePaths(Key startKey, Key endKey, String protocol, long bandwidth) {

        log.debug("getCandidatePaths from " + startKey + " to " + endKey);
        // Find Cloud elements from keys
        Keyed ent = pluginRegistry.findEntity(startKey);
        // A missing start or end yields an empty list rather than an exception, as does any
        // failure inside the trace service.
        if (ent == null) {
            log.warn("getCandidatePaths: null start element");
            return new ArrayList<LinkPath>();
        }

        Layout layout = null;
        CloudElement start = null;
        if (ent instanceof CloudElement) {

            start = (CloudElement) ent;

        } else if (ent instanceof GraphicElement) {

            start = ((GraphicElement) ent).getCloudElement();
            layout = ((GraphicElement) ent).getLayout();
        }

        ent = pluginRegistry.findEntity(endKey);
        if (ent == null) {
            log.warn("getCandidatePaths: null end element");
            return new ArrayList<LinkPath>();
        }

        CloudElement end = null;
        if (ent instanceof CloudElement) {

            end = (CloudElement)ent;

        } else if (ent instanceof GraphicElement) {

            end = ((GraphicElement)ent).getCloudElement();

        }

        // Get traceable lists
        try {

            // The number of solutions and the cost are capped by the injected limits.
            List<LinkPath> paths = traceService.getCandidatePathsForProtocol(start, end, false, protocol, bandwidth, null, maxTraceSolutions, maxTraceCost);
            return paths;

        } catch (Exception e) {

            log.warn("traceService.getCandidatePaths: " + e.getMessage());

        }
        return new ArrayList<LinkPath>();
    }

    @Override
    public NamedKey getLinkFromLinkPath (Key linkPathKey) {
        LinkPath path = (LinkPath)findEntity(linkPathKey);
        return new NamedKey(path.getLink().getKey(), path.getLink().getName());
    }

    @Override
    public Key createPathFromCandidate(LinkPath path, String protocol, long bandwidth,
                                       NetworkInterface aInterface, NetworkInterface zInterface)
            throws LinkingException{

        log.debug("createPathFromCandidate");

        return createLinkPathFromCandidate(path, protocol, bandwidth, aInterface, zInterface).getKey();

    }

    /**
     * Connects a new link between the end interfaces and persists the candidate path against it.
     */
    @Override
    public LinkPath createLinkPathFromCandidate(LinkPath path, String protocol, long bandwidth,
                                               NetworkInterface aInterface, NetworkInterface zInterface)
            throws LinkingException {

        log.debug("createPathFromCandidate");

        int numSublinks = path.getSublinks().size();
        // An empty candidate returns null and creates no link.
        if (numSublinks < 1) {
            return null;
        }

        // A missing end interface defaults to the A tie of the first sublink or the Z tie of the
        // last. The tie is re-read through the facade before its interface is used.
        if (aInterface == null) {
            Sublink firstSublink = path.getSublinks().get(0);
            Tie t = firstSublink.getATie();
            t = tieFacade.find(t.getId());
            aInterface = t.getNetworkInterface();
        }

        if (zInterface == null) {
            Sublink lastSublink = path.getSublinks().get(numSublinks -1);
            Tie t = lastSublink.getZTie();
            t = tieFacade.find(t.getId());
            zInterface = t.getNetworkInterface();
        }

        Link newLink;

        // This can throw a LinkingException.
        try {

            // The new link is always created with an oversubscription of 1.0.
            double oversubscription = 1.0;
            String linkTag = linkTagFactoryApi.makeTag(protocol);

            newLink = linkabilityBean.connect( bandwidth,
                                                        oversubscription,
                                                        linkTag,
                                                        aInterface,
                                                        zInterface, false);
            newLink.setName("FIXME");
            newLink.setNameAutoGenerated(true);

        } catch (LinkingException e) {

            log.fatal("createPathFromCandidate: Unable to connect: " + e.getMessage());
            // The exception is logged and rethrown, so no path is persisted for a failed connect.
            throw e;

        }

        // The facade's result is returned, which is not necessarily the object that was passed in.
        path = linkPathFacade.persistLinkPath(newLink, path);

        return path;
    }

    /**
     * Builds a LinkPath that is not persisted, with sublink positions 0..n-1 in trace order.
     */
    @Override
    public LinkPath createLinkPathCandidateFromTracePath(TraceApi.TracePath tracePath) {

        LinkPath lp = new LinkPath();
        List<Sublink> sublinks = new ArrayList<Sublink>();

        int position=0;
        for (TraceApi.DirectedLink dl : tracePath.getDirectedLinks()) {

            Sublink localSublink = new Sublink();
            localSublink.setLinkPath(lp);
            localSublink.setPathPosition(position);

            Link l = linkFacade.find(dl.getLink().getId());

            if (dl.getTraceDirection() == TraceApi.TraceDirectionEnum.A_TO_Z) {

                localSublink.setATie(l.getFirstTie());
                localSublink.setZTie(l.getLastTie());

            } else {

                // For any direction other than A_TO_Z the ties are swapped. For example, a link
                // with first tie T1 and last tie T2 traced backwards gives A=T2 and Z=T1, so A is
                // always the end the trace enters.
                localSublink.setZTie(l.getFirstTie());
                localSublink.setATie(l.getLastTie());

            }

            sublinks.add(localSublink);
            ++position;
        }

        lp.setSublinks(sublinks);

        return lp;
    }

    @Override
    public Set<Key> getGraphicKeysForCloudElements(Collection<Key> keys, Key layoutKey) {
        // Without a layout, the cloud keys themselves are returned: nulls are dropped and
        // duplicates collapse in the set.
        if (layoutKey == null || layoutKey.isEmpty()) {
            Set<Key> answer = new HashSet<Key>(keys.size());
            for (Key key : keys) {
                // Drop nulls.
                if (key != null) {
                    answer.add(key);
                }
            }
            return answer;
        }

        return graphicElementFacade.getGraphicKeysForCloudElements(keys, layoutKey.getId());
    }
    
    @Override
    public Key getGraphicKeyForCloudElement(Key key, Key layoutKey) {

        // Without a layout the key is returned unchanged. Otherwise the result is null when no
        // graphic exists, and an arbitrary one when there are several.
        if ( (layoutKey == null) || layoutKey.isEmpty() ) {
            return key;
        }

        Set<Key> ceSet = new HashSet<Key>();

        ceSet.add(key);
        Set<Key> geSet = graphicElementFacade.getGraphicKeysForCloudElements(ceSet, layoutKey.getId());

        if (geSet.isEmpty()) {
            return null;
        }

        return geSet.iterator().next();
    }

    @Override
    public Set<Key> getCloudKeysForGraphicElements(Collection<Key> keys) {
        // Duplicate results collapse in the set, so the result can be smaller than the input.
        Set<Key> set = new HashSet<Key>(keys.size());

        for (Key key : keys) {
            set.add(getCloudKeyForGraphicElement(key));
        }


        return set;
    }

}
