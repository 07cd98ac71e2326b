/*
 * Persists a connector on one face of a junction, adding the junction link and the face to the
 * values kept by Connector. The first with sets type, gender, label, junction and face at once.
 * The second runs copyGenderAndLabel with a detached copy, then sets the face and leaves the
 * junction untouched.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionConnector;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A connector on one face (front or back) of a junction of a junction array model.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "JunctionConnector.getAll", query = "SELECT c FROM JunctionConnector c"),
    @NamedQuery(name = "JunctionConnector.findByLabel", query = "SELECT c FROM JunctionConnector c WHERE c.label = :label"),
    @NamedQuery(name = "JunctionConnector.findByLabelIgnoreCase",
            query = "SELECT c FROM JunctionConnector c WHERE lower(c.label) = lower(:label)"),
    @NamedQuery(name = "JunctionConnector.findByLabelAndGender",
            query = "SELECT c FROM JunctionConnector c WHERE c.label = :label AND c.gender = :gender"),
    @NamedQuery(name = "JunctionConnector.findByLabelAndGenderIgnoreCase",
            query = "SELECT c FROM JunctionConnector c WHERE lower(c.label) = lower(:label) AND c.gender = :gender")
})
public class JunctionConnector extends Connector implements DetachedJunctionConnector {

    private static final long serialVersionUID = 1L;

    // This is the owning side of the link that Junction.junctionConnectors maps by, so this field
    // decides the stored junction. with does not add this connector to the junction's set; call
    // Junction.addToJunctionConnectors for that.
    @ManyToOne
    private Junction junction;

    // The face is stored by enum constant name, so renaming a Face constant breaks existing rows,
    // while reordering the constants does not.
    @Enumerated(EnumType.STRING)
    private Face face;

    public JunctionConnector with(Junction junction, ConnectorType connectorType, Gender gender, String label, Face face) {
        this.junction = junction;
        setConnectorType(connectorType);
        setGender(gender);
        setLabel(label);
        this.face = face;
        return this;
    }

    public Junction getJunction() {
        return junction;
    }

    @Override
    public Face getFace() {
        return face;
    }

    /**
     * Copies the editable values (gender, label and face) of a detached copy.
     */
    public JunctionConnector with(DetachedJunctionConnector connector) {
        copyGenderAndLabel(connector);
        this.face = connector.getFace();
        return this;
    }
}
