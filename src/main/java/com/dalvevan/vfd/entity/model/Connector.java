/*
 * Base entity for every kind of model connector, kept in a single table so the named queries here
 * return rows of all subclasses alike. It supplies the id-based key and ordering and a protected
 * copy helper that subclasses call when editing from a detached copy.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedConnector;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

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

/**
 * A connector of a model (cable end, junction face or port): its connector type, gender and
 * label.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Connector.getAll", query = "SELECT c FROM Connector c"),
    @NamedQuery(name = "Connector.findByLabel", query = "SELECT c FROM Connector c WHERE c.label = :label"),
    @NamedQuery(name = "Connector.findByLabelIgnoreCase", query = "SELECT c FROM Connector c WHERE lower(c.label) = lower(:label)")
})
public abstract class Connector implements DetachedConnector, Keyed, Comparable<Connector> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    // Many connectors can point at one type row; copyGenderAndLabel never changes it.
    @ManyToOne
    private ConnectorType connectorType;

    // Stored as the enum constant's name, so renaming a Gender constant leaves stored values that
    // no longer match it.
    @Enumerated(EnumType.STRING)
    private Gender gender;

    private String label;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Unsaved connectors all get the key with 0, so keys tell only saved connectors apart.
        return new Key("connector", id == null ? 0 : id);
    }

    public ConnectorType getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(ConnectorType connectorType) {
        this.connectorType = connectorType;
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The name of the connector type, or null when the connector has no type.
     */
    public String getConnectorTypeName() {
        return connectorType == null ? null : connectorType.getName();
    }

    /**
     * Copies the gender and the label of a detached copy.
     */
    protected void copyGenderAndLabel(DetachedConnector connector) {
        // Overwrites both fields, with null too when the copy has none.
        this.gender = connector.getGender();
        this.label = connector.getLabel();
    }

    /**
     * Orders connectors by id; unsaved connectors (no id) come first.
     */
    @Override
    public int compareTo(Connector o) {
        // A null id counts as 0, so two unsaved connectors compare equal, and ids 5 and 3 give a
        // positive result.
        long a = id == null ? 0 : id;
        long b = o.id == null ? 0 : o.id;
        return Long.compare(a, b);
    }
}
