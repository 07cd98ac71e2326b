/*
 * Persists a connector of a port description on one face, adding the face to the values kept by
 * Connector. Ports reach a connector only through PortConnectorAsg rows, which portConnectorAsgs
 * lists, and PortConnectorAsg.with adds to that set. The first with sets type, gender, label and
 * face. The second runs copyGenderAndLabel with a detached copy and then sets the face.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedPortConnector;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * A connector of a port description, on the front or back face of the device.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "PortConnector.getAll", query = "SELECT c FROM PortConnector c"),
    @NamedQuery(name = "PortConnector.findByLabel", query = "SELECT c FROM PortConnector c WHERE c.label = :label"),
    @NamedQuery(name = "PortConnector.findByLabelIgnoreCase",
            query = "SELECT c FROM PortConnector c WHERE lower(c.label) = lower(:label)"),
    @NamedQuery(name = "PortConnector.findByLabelAndGender",
            query = "SELECT c FROM PortConnector c WHERE c.label = :label AND c.gender = :gender"),
    @NamedQuery(name = "PortConnector.findByLabelAndGenderIgnoreCase",
            query = "SELECT c FROM PortConnector c WHERE lower(c.label) = lower(:label) AND c.gender = :gender")
})
public class PortConnector extends Connector implements DetachedPortConnector {

    private static final long serialVersionUID = 1L;

    // The face is stored by enum constant name, so renaming a Face constant breaks stored rows,
    // while reordering the constants does not.
    @Enumerated(EnumType.STRING)
    private Face face;

    // This is the inverse side of PortConnectorAsg.portConnector. Adding to this set alone writes
    // nothing; it only keeps the loaded graph current.
    @OneToMany(mappedBy = "portConnector")
    private Set<PortConnectorAsg> portConnectorAsgs = new HashSet<>();

    public PortConnector with(ConnectorType connectorType, Gender gender, String label, Face face) {
        setConnectorType(connectorType);
        setGender(gender);
        setLabel(label);
        this.face = face;
        return this;
    }

    @Override
    public Face getFace() {
        return face;
    }

    public Set<PortConnectorAsg> getPortConnectorAsgs() {
        return portConnectorAsgs;
    }

    /**
     * Copies the editable values (gender, label and face) of a detached copy.
     */
    public PortConnector with(DetachedPortConnector connector) {
        copyGenderAndLabel(connector);
        this.face = connector.getFace();
        return this;
    }
}
