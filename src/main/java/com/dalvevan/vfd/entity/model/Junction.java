/*
 * Persists one junction, a row and column cell of a junction array model, together with the
 * connectors attached to it. with(model, row, column) sets the owning link to the model but does
 * not add this junction to the model's junctions set, so a caller who needs that set current also
 * calls addToJunctions. Connectors set their own junction link, and this side is kept current with
 * addToJunctionConnectors. getConnectorOnFace searches that set for one face.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * A junction of a junction array model, at a row and column, joining a front and a back
 * connector.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Junction.getAll", query = "SELECT j FROM Junction j")
})
public class Junction implements DetachedJunction, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private JunctionArrayModel junctionArrayModel;

    @Column(name = "junctionRow")
    private int row;

    @Column(name = "junctionCol")
    private int column;

    // This is the inverse side of JunctionConnector.junction, so adding to this set alone writes
    // nothing to the database; it only keeps the loaded object graph current.
    @OneToMany(mappedBy = "junction")
    private Set<JunctionConnector> junctionConnectors = new HashSet<>();

    public Junction with(JunctionArrayModel junctionArrayModel, int row, int column) {
        this.junctionArrayModel = junctionArrayModel;
        this.row = row;
        this.column = column;
        return this;
    }

    /**
     * Copies the editable values (row and column) of a detached copy.
     */
    public Junction with(DetachedJunction junction) {
        // The id, the owning model and the connectors stay as they were, so an edit never moves a
        // junction to another model.
        this.row = junction.getRow();
        this.column = junction.getColumn();
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved junction has a null id and gets key number 0, so all unsaved junctions share
        // one key until they are persisted.
        return new Key("junction", id == null ? 0 : id);
    }

    public JunctionArrayModel getJunctionArrayModel() {
        return junctionArrayModel;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int getColumn() {
        return column;
    }

    public Set<JunctionConnector> getJunctionConnectors() {
        return junctionConnectors;
    }

    public void addToJunctionConnectors(JunctionConnector junctionConnector) {
        junctionConnectors.add(junctionConnector);
    }

    /**
     * The connector of this junction on a face, or null when it has none there.
     */
    public JunctionConnector getConnectorOnFace(Face face) {
        // The scan returns the first connector whose face matches. If two connectors share a face,
        // which one comes first depends on HashSet iteration order.
        for (JunctionConnector connector : junctionConnectors) {
            if (connector.getFace() == face) {
                return connector;
            }
        }
        return null;
    }
}
