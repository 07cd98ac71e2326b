package com.dalvevan.vnd.entity.network;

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
import com.dalvevan.api.vnd.dto.network.DetachedConnectionPoint;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * A physical point a sublink passes through between its ends (a connector of a device port or of
 * a junction array), numbered by its order within the sublink.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "ConnectionPoint.getAll", query = "SELECT c FROM ConnectionPoint c")
})
public abstract class ConnectionPoint implements DetachedConnectionPoint, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Sublink sublink;

    private int orderInSublink;

    @ManyToOne
    private Connector connector;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("connection_point", id == null ? 0 : id);
    }

    public Sublink getSublink() {
        return sublink;
    }

    public void setSublink(Sublink sublink) {
        this.sublink = sublink;
    }

    public int getOrderInSublink() {
        return orderInSublink;
    }

    public void setOrderInSublink(int orderInSublink) {
        this.orderInSublink = orderInSublink;
    }

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    /**
     * Places the point on the sublink at the given order and adds it to the sublink's points.
     */
    protected void place(Sublink sublink, int orderInSublink) {
        this.orderInSublink = orderInSublink;
        if (sublink != null) {
            sublink.addToInterimConnectionPoints(this);
        } else {
            this.sublink = null;
        }
    }
}
