/*
 * Adds a junction array to a connection point. One with() places the point on a sublink through
 * the shared place() logic; the other names the array and the connector used on it.
 */
package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedJunctionArrayConnectionPoint;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * A connection point on a junction connector of a junction array (e.g. a patch panel).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "JunctionArrayConnectionPoint.getAll", query = "SELECT c FROM JunctionArrayConnectionPoint c")
})
public class JunctionArrayConnectionPoint extends ConnectionPoint implements DetachedJunctionArrayConnectionPoint {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private JunctionArray junctionArray;

    public JunctionArray getJunctionArray() {
        return junctionArray;
    }

    public void setJunctionArray(JunctionArray junctionArray) {
        this.junctionArray = junctionArray;
    }

    /**
     * Places the point on the sublink at the given order.
     */
    public JunctionArrayConnectionPoint with(Sublink sublink, int orderInSublink) {
        // Passing null for the sublink clears the point's sublink instead of registering the point
        // anywhere; the order is set either way.
        place(sublink, orderInSublink);
        return this;
    }

    public JunctionArrayConnectionPoint with(JunctionArray junctionArray, Connector connector) {
        this.junctionArray = junctionArray;
        // Any Connector subtype is accepted, whereas the device-port variant takes a
        // PortConnector.
        setConnector(connector);
        return this;
    }
}
