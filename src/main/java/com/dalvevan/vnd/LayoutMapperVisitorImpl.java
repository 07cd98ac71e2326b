/*
 * Walks a layout's cloud as a visitor to find members, links and icons that the layout lacks or no
 * longer needs. visit(Layout) must run first: it sets the layout and the in-cloud member set that
 * every other method reads, then hands each in-cloud member that is not a subcloud to this visitor
 * through accept. The node and link callbacks collect missing icons, off-cloud endpoints and
 * missing links, and finish then scans the layout's icons for extras.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutMapperVisitor;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class LayoutMapperVisitorImpl implements LayoutMapperVisitor {
    private Layout layout;
    private Cloud cloud;
    private Set<GraphicElement> extraElements = new HashSet<GraphicElement>();
    private Set<CloudMember> cloudMembersInCloud = null;
    private Set<CloudMember> cloudMembersOffCloud = new HashSet<CloudMember>();
    private Set<CloudMember> missingCloudMembersInCloud = new HashSet<CloudMember>();
    private Set<CloudMember> missingCloudMembersOffCloud = new HashSet<CloudMember>();
    private Map<Link, Set<CloudMember>> missingLinks = new HashMap<Link, Set<CloudMember>>();
    private Map<Link, Set<CloudMember>> linksInCloud = new HashMap<Link, Set<CloudMember>>();

    private CloudMemberFacadeLocal cloudMemberFacade;
    private CloudFacadeLocal cloudFacade;

    /**
     * Only the two facades are kept; the layout used by every check is the one later passed to
     * visit.
     */
    public LayoutMapperVisitorImpl(Layout layout, PluginRegistryLocal pluginRegistry, 
            CloudFacadeLocal cloudFacade, CloudMemberFacadeLocal cloudMemberFacade) {
        this.cloudMemberFacade = cloudMemberFacade;
        this.cloudFacade = cloudFacade;
    }

    @Override
    public void visit(Layout layout) {
        this.layout = layout;
        cloud = layout.getCloud();
        cloudMembersInCloud = cloudFacade.getRuleBasedCloudMembers(cloud, null);
        for (CloudMember cm : cloudMembersInCloud) {
            // subclouds are not visited
            if (!(cm instanceof Cloud)) {
                cm.accept(this);
            }
        }
    }

    @Override
    public void preVisit(Node node) {
        // A node counts as present when any of its graphic elements belongs to this layout.
        if (!inLayout(node)) {
            missingCloudMembersInCloud.add(node);
        }
    }

    @Override
    public void postVisit(Node node) {
    }

    @Override
    public void preVisit(NetworkInterface networkInterface) {
    }

    @Override
    public void postVisit(NetworkInterface networkInterface) {
    }

    /**
     * Collects only ends outside the cloud: a node with no primary cloud stands for itself, and a
     * node whose primary cloud is also outside is replaced by that cloud. Ends in cloud, or whose
     * primary cloud is in cloud, add nothing, so the stored endpoint set may be empty.
     */
    @Override
    public void preVisit(Link link) {
        Set<CloudMember> endPoints = new HashSet<CloudMember>();
        for (Node node : link.getNodes()) {
            if (!cloudMembersInCloud.contains(node)) {
                Cloud primary = cloudMemberFacade.pickPrimaryCloud(node);
                if (primary == null) {
                    cloudMembersOffCloud.add(node);
                    endPoints.add(node);
                    if (!inLayout(node)) {
                        missingCloudMembersOffCloud.add(node);
                    }
                } else if (!cloudMembersInCloud.contains(primary)) {
                    cloudMembersOffCloud.add(primary);
                    endPoints.add(primary);
                    if (!inLayout(primary)) {
                        missingCloudMembersOffCloud.add(primary);
                    }
                }
            }
        }
        // A link is missing when none of its graphic elements is among the layout's elements;
        // otherwise it is recorded as present with the same endpoints.
        if (!CollectionUtils.containsAny(layout.getGraphicElements(), link.getGraphicElements())) {
                missingLinks.put(link, endPoints);
        } else {
            linksInCloud.put(link, endPoints);
        }
    }

    /**
     * Scans the element's graphic elements and stops at the first one found in the layout; an
     * element with none is never in the layout.
     */
    private boolean inLayout(CloudElement ce) {
        boolean found = false;
        for (GraphicElement element : ce.getGraphicElements()) {
            if (layout.getGraphicElements().contains(element)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void postVisit(Link link) {
    }

    public Collection<CloudMember> getMissingOffElements() {
        return missingCloudMembersOffCloud;
    }

    public Collection<CloudMember> getMissingInElements() {
        return missingCloudMembersInCloud;
    }

    public Collection<GraphicElement> getExtraElements() {
        return extraElements;
    }

    public Map<Link, Set<CloudMember>> getMissingLinks() {
        return missingLinks;
    }

    public void finish() {
        // Every icon whose member is neither directly in the cloud nor an off-cloud endpoint
        // found during the visit is reported.
        for (GraphicElement element : layout.getGraphicElements()) {
            CloudElement cloudElement = element.getCloudElement();
            // Only icons bound to a cloud member are checked, so arcs and unbound elements are
            // never reported. Membership uses the sets built during the visit, so finish must run
            // after visit(Layout).
            if (cloudElement != null && cloudElement instanceof CloudMember && element instanceof Icon &&
                    !cloudMembersInCloud.contains(element.getCloudElement()) &&
                    !cloudMembersOffCloud.contains(element.getCloudElement())) {
                extraElements.add(element);
            } 
        }
    }

    /**
     * Requires visit(Layout) to have run first, because the in-cloud set is null until then.
     */
    public boolean memberInCloud(CloudMember cloudMember) {
        return cloudMembersInCloud.contains(cloudMember);
    }

    public boolean memberOffCloud(CloudMember cloudMember) {
        return cloudMembersOffCloud.contains(cloudMember);
    }

}
