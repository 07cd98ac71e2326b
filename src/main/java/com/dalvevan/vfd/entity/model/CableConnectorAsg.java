/*
 * Links one cable connector to one cable model at a numbered end and keeps the model's in-memory
 * set of assignments in step when built through with. This row owns the relation, since CableModel
 * maps its set by this class's cableModel field.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedCableConnectorAsg;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Assigns a cable connector to a cable model at an index (0 is the A end, 1 the Z end).
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "CableConnectorAsg.getAll", query = "SELECT a FROM CableConnectorAsg a")
})
public class CableConnectorAsg implements DetachedCableConnectorAsg, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private CableModel cableModel;

    @ManyToOne
    private CableConnector cableConnector;

    // Stored in a column named asgIndex, while JPQL queries still use the field name index.
    @Column(name = "asgIndex")
    private int index;

    /**
     * Sets the model, the connector and its index, and adds this assignment to the model.
     */
    public CableConnectorAsg with(CableModel cableModel, CableConnector cableConnector, int index) {
        this.cableModel = cableModel;
        this.cableConnector = cableConnector;
        this.index = index;
        // A null model is allowed and then nothing is added; calling with again does not remove
        // this assignment from a model set earlier.
        if (cableModel != null) {
            cableModel.getCableConnectorAsgs().add(this);
        }
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Before the row is saved the id is null, so every unsaved assignment gets the key with 0.
        return new Key("cable_connector_asg", id == null ? 0 : id);
    }

    public CableModel getCableModel() {
        return cableModel;
    }

    public CableConnector getCableConnector() {
        return cableConnector;
    }

    public int getIndex() {
        return index;
    }
}
