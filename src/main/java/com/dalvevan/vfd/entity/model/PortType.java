/*
 * Persists a named port type that port descriptions link to through their many-to-many portTypes
 * set. The named queries look a type up by exact or case-insensitive name. with copies only the
 * name from a detached copy and leaves the id as it is.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedPortType;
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
 * A port type (for example a network interface standard), shared by name among port descriptions.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "PortType.getAll", query = "SELECT t FROM PortType t"),
    @NamedQuery(name = "PortType.findByName", query = "SELECT t FROM PortType t WHERE t.name = :name"),
    @NamedQuery(name = "PortType.findByNameIgnoreCase", query = "SELECT t FROM PortType t WHERE lower(t.name) = lower(:name)")
})
public class PortType implements DetachedPortType, Keyed {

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
        // An unsaved type has a null id and gets key number 0, so all unsaved types share one key
        // until they are persisted.
        return new Key("port_type", id == null ? 0 : id);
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
    public PortType with(DetachedPortType type) {
        this.name = type.getName();
        return this;
    }
}
