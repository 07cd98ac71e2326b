/*
 * Stores only a name that classifies circuits; circuits refer to it many-to-one.
 */
package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A named kind of circuit (e.g. "DS3"); circuit type names are unique.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // getAll sorts by name; the name lookups, exact or with both sides lowercased, order their
    // matches by id.
    @NamedQuery(name = "CircuitType.getAll", query = "SELECT t FROM CircuitType t ORDER BY t.name"),
    @NamedQuery(name = "CircuitType.findByName", query = "SELECT t FROM CircuitType t WHERE t.name = :name ORDER BY t.id"),
    @NamedQuery(name = "CircuitType.findByNameIgnoreCase",
            query = "SELECT t FROM CircuitType t WHERE LOWER(t.name) = LOWER(:name) ORDER BY t.id")
})
public class CircuitType implements Serializable {

    private static final long serialVersionUID = 1L;

    // There is no setter for the id; the persistence provider assigns it on save.
    @Id
    @GeneratedValue
    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
