package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.equipment.Cable;

/**
 * Ties a link to a cable that carries it, with the protocol used on the cable (may be null) and
 * the cable's position (sequence) along the link.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LinkCableTie.getAll", query = "SELECT t FROM LinkCableTie t")
})
public class LinkCableTie implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Link link;

    @Cascade
    @ManyToOne
    private Cable cable;

    private String protocol;

    private int sequence;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("link_cable_tie", id == null ? 0 : id);
    }

    public Link getLink() {
        return link;
    }

    public Cable getCable() {
        return cable;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Ties the link to the cable at the given position and adds the tie to the link's and the
     * cable's ties.
     */
    public LinkCableTie with(Link link, Cable cable, String protocol, int sequence) {
        this.link = link;
        this.cable = cable;
        this.protocol = protocol;
        this.sequence = sequence;
        if (link != null) {
            link.getLinkCableTies().add(this);
        }
        if (cable != null) {
            cable.getLinkCableTies().add(this);
        }
        return this;
    }
}
