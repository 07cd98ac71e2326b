package com.dalvevan.vnd.entity.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.graphic.LayoutMapperVisitor;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;

/**
 * A logical link between network interfaces. Each end is a {@link Tie} (interface, tag, bandwidth),
 * ordered by its position in the link: the first tie is the A end, the last the Z end. A link may
 * be realised by paths ({@link LinkPath}) whose sublinks run over lower links, and may itself carry
 * the sublinks of higher links.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Link.getAll", query = "SELECT l FROM Link l")
})
public class Link extends CloudElement implements DetachedLink {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "link")
    @OrderBy("orderInLink")
    private List<Tie> ties = new ArrayList<>();

    @OneToMany(mappedBy = "link")
    private Set<LinkPath> paths = new HashSet<>();

    @OneToMany(mappedBy = "link")
    private Set<LinkCableTie> linkCableTies = new HashSet<>();

    /**
     * The ties in link order (by orderInLink).
     */
    public List<Tie> getTies() {
        return ties;
    }

    /**
     * Removes the tie from this link; the tie no longer points to the link.
     */
    public void removeFromTies(Tie tie) {
        ties.remove(tie);
        if (tie.getLink() == this) {
            tie.setLink(null);
        }
    }

    /**
     * The A end: the tie with the lowest order in the link, or null for a link without ties.
     */
    public Tie getFirstTie() {
        Tie first = null;
        for (Tie tie : ties) {
            if (first == null || tie.getOrderInLink() < first.getOrderInLink()) {
                first = tie;
            }
        }
        return first;
    }

    /**
     * The Z end: the tie with the highest order in the link, or null for a link without ties.
     */
    public Tie getLastTie() {
        Tie last = null;
        for (Tie tie : ties) {
            if (last == null || tie.getOrderInLink() >= last.getOrderInLink()) {
                last = tie;
            }
        }
        return last;
    }

    public NetworkInterface getFirstInterface() {
        Tie tie = getFirstTie();
        return tie == null ? null : tie.getNetworkInterface();
    }

    public NetworkInterface getLastInterface() {
        Tie tie = getLastTie();
        return tie == null ? null : tie.getNetworkInterface();
    }

    public Node getFirstNode() {
        NetworkInterface nif = getFirstInterface();
        return nif == null ? null : nif.getNode();
    }

    public Node getLastNode() {
        NetworkInterface nif = getLastInterface();
        return nif == null ? null : nif.getNode();
    }

    /**
     * The interfaces of the ties, in link order, each once.
     */
    public List<NetworkInterface> getInterfaces() {
        Set<NetworkInterface> interfaces = new LinkedHashSet<>();
        for (Tie tie : ties) {
            if (tie.getNetworkInterface() != null) {
                interfaces.add(tie.getNetworkInterface());
            }
        }
        return new ArrayList<>(interfaces);
    }

    /**
     * The nodes of the ties' interfaces, in link order, each once.
     */
    public List<Node> getNodes() {
        Set<Node> nodes = new LinkedHashSet<>();
        for (NetworkInterface nif : getInterfaces()) {
            if (nif.getNode() != null) {
                nodes.add(nif.getNode());
            }
        }
        return new ArrayList<>(nodes);
    }

    /**
     * True when the link has exactly two ends.
     */
    public boolean isPoint2Point() {
        return ties.size() == 2;
    }

    /**
     * True when one of the link's ends is on an interface of the node.
     */
    public boolean touchesNode(Node node) {
        for (Tie tie : ties) {
            if (node != null && node.equals(tie.getNode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tag of the A end, or null for a link without ties.
     */
    public String getTag() {
        Tie tie = getFirstTie();
        return tie == null ? null : tie.getTag();
    }

    /**
     * The protocol of the A end, or null for a link without ties.
     */
    public String getProtocol() {
        Tie tie = getFirstTie();
        return tie == null ? null : tie.getProtocol();
    }

    public boolean isVlan() {
        return "VLAN".equals(getProtocol());
    }

    /**
     * True for Ethernet links and for VLANs, which run over Ethernet.
     */
    public boolean supportsEthernet() {
        return "Ethernet".equalsIgnoreCase(getProtocol()) || isVlan();
    }

    /**
     * Bandwidth in bits per second sent from the A end towards the Z end (0 without ties).
     */
    public long getAToZBandwidth() {
        Tie tie = getFirstTie();
        return tie == null ? 0 : tie.getOutboundBandwidth();
    }

    /**
     * Bandwidth in bits per second sent from the Z end towards the A end (0 without ties).
     */
    public long getZToABandwidth() {
        Tie tie = getLastTie();
        return tie == null ? 0 : tie.getOutboundBandwidth();
    }

    public boolean isSymmetricBandwidth() {
        return getAToZBandwidth() == getZToABandwidth();
    }

    /**
     * The oversubscription factor of the A end (1.0 = none; 1.5 allows 150% of the bandwidth to
     * be committed). A link without ties gives 1.0.
     */
    public double getOversubscription() {
        Tie tie = getFirstTie();
        return tie == null ? 1.0 : tie.getOversubscription();
    }

    /**
     * The bandwidth committed to the links carried over this one: the sum of the A to Z bandwidth
     * of every link that has a sublink on this link, each counted once.
     */
    public long getBandwidthUtilization() {
        Set<Link> carried = new HashSet<>();
        for (Sublink sublink : getCarriedSublinks()) {
            if (sublink.getCarriedLink() != null) {
                carried.add(sublink.getCarriedLink());
            }
        }
        long utilization = 0;
        for (Link link : carried) {
            utilization += link.getAToZBandwidth();
        }
        return utilization;
    }

    public Set<LinkPath> getPaths() {
        return paths;
    }

    public void addToPaths(LinkPath path) {
        paths.add(path);
    }

    /**
     * The sublinks (of other links' paths) that run over this link, i.e. that start or end on one
     * of its ties.
     */
    public Set<Sublink> getCarriedSublinks() {
        Set<Sublink> sublinks = new HashSet<>();
        for (Tie tie : ties) {
            sublinks.addAll(tie.getAllSublinks());
        }
        return sublinks;
    }

    /**
     * The links that carry the sublinks of this link's paths, each once.
     */
    public List<Link> getSubLinks() {
        Set<Link> subLinks = new LinkedHashSet<>();
        for (LinkPath path : paths) {
            for (Sublink sublink : path.getSublinks()) {
                if (sublink.getCarryingLink() != null) {
                    subLinks.add(sublink.getCarryingLink());
                }
            }
        }
        return new ArrayList<>(subLinks);
    }

    /**
     * True when the given link carries this one, directly or through intermediate links.
     */
    public boolean isCarriedBy(Link link) {
        return isCarriedBy(link, new HashSet<Link>());
    }

    private boolean isCarriedBy(Link link, Set<Link> visited) {
        if (!visited.add(this)) {
            return false;
        }
        for (Link subLink : getSubLinks()) {
            if (subLink.equals(link) || subLink.isCarriedBy(link, visited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lowest links this link runs over: the link itself when it has no carried paths,
     * otherwise the bottom links of every link carrying its sublinks.
     */
    public Set<Link> getBottomLinks() {
        Set<Link> bottom = new HashSet<>();
        collectBottomLinks(bottom, new HashSet<Link>());
        return bottom;
    }

    private void collectBottomLinks(Set<Link> bottom, Set<Link> visited) {
        if (!visited.add(this)) {
            return;
        }
        List<Link> subLinks = getSubLinks();
        if (subLinks.isEmpty()) {
            bottom.add(this);
        } else {
            for (Link subLink : subLinks) {
                subLink.collectBottomLinks(bottom, visited);
            }
        }
    }

    /**
     * The (A node, Z node) pair of every bottom link.
     */
    public Set<Pair<Node, Node>> getBottomNodePairs() {
        Set<Pair<Node, Node>> pairs = new HashSet<>();
        for (Link link : getBottomLinks()) {
            pairs.add(new Pair<Node, Node>(link.getFirstNode(), link.getLastNode()));
        }
        return pairs;
    }

    public Set<LinkCableTie> getLinkCableTies() {
        return linkCableTies;
    }

    /**
     * The cables tied to this link, in tie sequence order.
     */
    public List<Cable> getTiedCables() {
        List<LinkCableTie> sorted = new ArrayList<>(linkCableTies);
        sorted.sort((a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
        List<Cable> cables = new ArrayList<>();
        for (LinkCableTie lct : sorted) {
            cables.add(lct.getCable());
        }
        return cables;
    }

    /**
     * A name built from the ends: "nodeA:ifNumberA - nodeZ:ifNumberZ", or "Link-id" when an end
     * is missing.
     */
    public String generateLinkName() {
        NetworkInterface a = getFirstInterface();
        NetworkInterface z = getLastInterface();
        if (a == null || z == null || a.getNode() == null || z.getNode() == null) {
            return "Link-" + getId();
        }
        return a.getNode().getName() + ":" + a.getIfNumber() + " - " + z.getNode().getName() + ":" + z.getIfNumber();
    }

    /**
     * Copies the name, life-cycle state and service status of another link (the ties are not
     * copied).
     */
    public Link with(Link source) {
        setName(source.getName());
        setNameAutoGenerated(source.isNameAutoGenerated());
        setLifeCycleState(source.getLifeCycleState());
        setOutOfService(source.isOutOfService());
        return this;
    }

    /**
     * Copies the caller's values from a detached link: its name, when given.
     */
    public Link with(DetachedLink link) {
        if (link.getName() != null) {
            setName(link.getName());
            setNameAutoGenerated(false);
        }
        return this;
    }

    @Override
    public void accept(LayoutMapperVisitor visitor) {
        visitor.preVisit(this);
        visitor.postVisit(this);
    }

    /**
     * A link lives in the interfaces at its ends.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainers() {
        return new HashSet<LifeCycleObject>(getInterfaces());
    }
}
