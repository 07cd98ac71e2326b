/*
 * Persists the connector that sits at one end of a cable model; which cable and which end it
 * belongs to is kept in CableConnectorAsg, and the two with methods fill it in for creating or for
 * editing.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedCableConnector;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A connector at an end of a cable model.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CableConnector.getAll", query = "SELECT c FROM CableConnector c"),
    @NamedQuery(name = "CableConnector.findByLabel", query = "SELECT c FROM CableConnector c WHERE c.label = :label"),
    @NamedQuery(name = "CableConnector.findByLabelIgnoreCase",
            query = "SELECT c FROM CableConnector c WHERE lower(c.label) = lower(:label)"),
    @NamedQuery(name = "CableConnector.findByLabelAndGender",
            query = "SELECT c FROM CableConnector c WHERE c.label = :label AND c.gender = :gender"),
    @NamedQuery(name = "CableConnector.findByLabelAndGenderIgnoreCase",
            query = "SELECT c FROM CableConnector c WHERE lower(c.label) = lower(:label) AND c.gender = :gender")
})
public class CableConnector extends Connector implements DetachedCableConnector {

    private static final long serialVersionUID = 1L;

    public CableConnector with(ConnectorType connectorType, Gender gender, String label) {
        setConnectorType(connectorType);
        setGender(gender);
        setLabel(label);
        return this;
    }

    /**
     * Copies the editable values (gender and label) of a detached copy.
     */
    public CableConnector with(DetachedCableConnector connector) {
        // The connector type is left as it is; only gender and label come from the copy.
        copyGenderAndLabel(connector);
        return this;
    }
}
