package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A connector type (for example LC or RJ45), shared by name among connectors.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "ConnectorType.getAll", query = "SELECT t FROM ConnectorType t"),
    @NamedQuery(name = "ConnectorType.findByName", query = "SELECT t FROM ConnectorType t WHERE t.name = :name"),
    @NamedQuery(name = "ConnectorType.findByNameIgnoreCase", query = "SELECT t FROM ConnectorType t WHERE lower(t.name) = lower(:name)")
})
public class ConnectorType implements DetachedConnectorType, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("connector_type", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the editable value (the name) of a detached copy.
     */
    public ConnectorType with(DetachedConnectorType type) {
        this.name = type.getName();
        return this;
    }

    /**
     * Whether this is the wildcard type "ANY" (in any case), which mates with every type.
     */
    public boolean isAny() {
        return "ANY".equalsIgnoreCase(name);
    }
}
