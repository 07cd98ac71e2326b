package com.dalvevan.vnd.entity.network;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
import com.dalvevan.api.vnd.dto.network.DetachedLinkPath;
import com.dalvevan.api.vnd.reference.network.State;

/**
 * One way a link is realised: an ordered chain of sublinks, each running over a lower link (or not
 * yet placed on one), from the link's A end to its Z end. A link can have several paths, told apart
 * by their purpose (e.g. "" for the default path, "protect").
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LinkPath.getAll", query = "SELECT p FROM LinkPath p"),
    @NamedQuery(name = "LinkPath.getByCircuitIdAndPurpose",
            query = "SELECT p FROM LinkPath p WHERE p.link.id = :linkId AND p.purpose = :purpose")
})
public class LinkPath implements DetachedLinkPath, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeOnLinkPath", behavior = CascadeBehaviorEnum.NULLIFY)
    @ManyToOne
    private Link link;

    private String purpose;

    @Enumerated(EnumType.STRING)
    private State state;

    @OneToMany(mappedBy = "linkPath")
    @OrderBy("pathPosition")
    private List<Sublink> sublinks = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Key getKey() {
        return new Key("link_path", id == null ? 0 : id);
    }

    /**
     * The link's name, followed by " - purpose" when the purpose is not empty.
     */
    public String getName() {
        String linkName = link == null ? null : link.getName();
        if (purpose == null || purpose.isEmpty()) {
            return linkName;
        }
        return linkName == null ? purpose : linkName + " - " + purpose;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * The sublinks in path order (by pathPosition).
     */
    public List<Sublink> getSublinks() {
        return sublinks;
    }

    public void setSublinks(List<Sublink> sublinks) {
        this.sublinks = sublinks;
    }

    /**
     * Makes this a path of the link and adds it to the link's paths.
     */
    public LinkPath with(Link link) {
        this.link = link;
        if (link != null) {
            link.addToPaths(this);
        }
        return this;
    }

    /**
     * Copies purpose and state of another path (link and sublinks are not copied).
     */
    public LinkPath with(LinkPath source) {
        this.purpose = source.getPurpose();
        this.state = source.getState();
        return this;
    }

    /**
     * Recalculates the state: Complete when the sublinks form an unbroken chain of nodes from one
     * end of the link to the other, otherwise Modified. A path without a link keeps its state.
     */
    public void fixState() {
        if (link == null) {
            return;
        }
        state = isChainComplete() ? State.Complete : State.Modified;
    }

    private boolean isChainComplete() {
        if (sublinks == null || sublinks.isEmpty()) {
            return false;
        }
        Node previous = null;
        for (Sublink sublink : sublinks) {
            if (sublink.getANode() == null || sublink.getZNode() == null) {
                return false;
            }
            if (previous != null && !previous.equals(sublink.getANode())) {
                return false;
            }
            previous = sublink.getZNode();
        }
        Node start = sublinks.get(0).getANode();
        Node end = previous;
        Node first = link.getFirstNode();
        Node last = link.getLastNode();
        return (start.equals(first) && end.equals(last)) || (start.equals(last) && end.equals(first));
    }
}
