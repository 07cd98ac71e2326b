package com.dalvevan.vnd.entity.network;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.ReverseCascadeMethod;
import com.dalvevan.api.vnd.dto.network.DetachedSublink;

/**
 * One step of a link path: from the A tie to the Z tie of the lower link that carries it (the ties
 * of one link, or unlinked ties while the step is not yet placed). It may hold channel
 * assignments (channelizations) and the interim connection points (patch panel or device ports)
 * it passes, in order.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Sublink.getAll", query = "SELECT s FROM Sublink s")
})
public class Sublink implements DetachedSublink, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeOnSublink", behavior = CascadeBehaviorEnum.NULLIFY)
    @ManyToOne
    private LinkPath linkPath;

    private int pathPosition;

    @ReverseCascadeMethod(method = "reverseCascadeOnSublink", behavior = CascadeBehaviorEnum.NULLIFY)
    @ManyToOne
    private Tie aTie;

    @ReverseCascadeMethod(method = "reverseCascadeOnSublink", behavior = CascadeBehaviorEnum.NULLIFY)
    @ManyToOne
    private Tie zTie;

    @OneToMany(mappedBy = "sublink")
    @OrderBy("depth")
    private List<Channelization> channelizations = new ArrayList<>();

    @OneToMany(mappedBy = "sublink")
    @OrderBy("orderInSublink")
    private List<ConnectionPoint> interimConnectionPoints = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("sublink", id == null ? 0 : id);
    }

    public LinkPath getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(LinkPath linkPath) {
        this.linkPath = linkPath;
    }

    /**
     * The 0-based position of the sublink in its path.
     */
    public int getPathPosition() {
        return pathPosition;
    }

    public void setPathPosition(int pathPosition) {
        this.pathPosition = pathPosition;
    }

    public Tie getATie() {
        return aTie;
    }

    public void setATie(Tie aTie) {
        this.aTie = aTie;
    }

    public Tie getZTie() {
        return zTie;
    }

    public void setZTie(Tie zTie) {
        this.zTie = zTie;
    }

    public Node getANode() {
        return aTie == null ? null : aTie.getNode();
    }

    public Node getZNode() {
        return zTie == null ? null : zTie.getNode();
    }

    /**
     * The lower link this sublink runs over: the link of its ties, or null while it is not placed
     * on one.
     */
    public Link getCarryingLink() {
        if (aTie != null && aTie.getLink() != null) {
            return aTie.getLink();
        }
        return zTie == null ? null : zTie.getLink();
    }

    /**
     * The link whose path this sublink is part of.
     */
    public Link getCarriedLink() {
        return linkPath == null ? null : linkPath.getLink();
    }

    public List<Channelization> getChannelizations() {
        return channelizations;
    }

    public void setChannelizations(List<Channelization> channelizations) {
        this.channelizations = channelizations;
    }

    /**
     * The interim connection points in order (by orderInSublink).
     */
    public List<ConnectionPoint> getInterimConnectionPoints() {
        return interimConnectionPoints;
    }

    /**
     * Replaces the interim connection points; points left out are detached, the given ones are
     * renumbered 0..n-1 in list order and attached to this sublink.
     */
    public void setInterimConnectionPoints(List<ConnectionPoint> connectionPoints) {
        if (interimConnectionPoints != null) {
            for (ConnectionPoint cp : interimConnectionPoints) {
                if (connectionPoints == null || !connectionPoints.contains(cp)) {
                    cp.setSublink(null);
                }
            }
        }
        this.interimConnectionPoints = connectionPoints;
        if (connectionPoints != null) {
            int order = 0;
            for (ConnectionPoint cp : connectionPoints) {
                cp.setSublink(this);
                cp.setOrderInSublink(order++);
            }
        }
    }

    /**
     * Attaches the connection point to this sublink, inserting it in the list before the first
     * point with a higher order.
     */
    public void addToInterimConnectionPoints(ConnectionPoint connectionPoint) {
        connectionPoint.setSublink(this);
        int index = 0;
        while (index < interimConnectionPoints.size()
                && interimConnectionPoints.get(index).getOrderInSublink() <= connectionPoint.getOrderInSublink()) {
            index++;
        }
        interimConnectionPoints.add(index, connectionPoint);
    }

    public void removeFromInterimConnectionPoints(ConnectionPoint connectionPoint) {
        if (interimConnectionPoints.remove(connectionPoint)) {
            connectionPoint.setSublink(null);
        }
    }

    /**
     * Sets the ties, the path and the position, and adds the sublink to the ties' and the path's
     * collections.
     */
    public Sublink with(Tie aTie, Tie zTie, LinkPath linkPath, int pathPosition) {
        this.aTie = aTie;
        this.zTie = zTie;
        this.linkPath = linkPath;
        this.pathPosition = pathPosition;
        if (aTie != null) {
            aTie.addToSublinksFromMe(this);
        }
        if (zTie != null) {
            zTie.addToSublinksToMe(this);
        }
        if (linkPath != null) {
            linkPath.getSublinks().add(this);
        }
        return this;
    }
}
