/*
 * Stores a named access-control label as a JPA entity with a generated id, kept in one table
 * together with any subclasses. Named queries fetch all labels or look one up by name, either
 * exactly or ignoring case. The with methods set the name fluently, and compareTo orders labels by
 * name ignoring case, with null names first.
 */
package com.dalvevan.security.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.vnd.Key;

/**
 * A named access-control label that can be attached to security objects. Ordered by name.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Classification.getAll", query = "SELECT o FROM Classification o"),
    @NamedQuery(name = "Classification.findByName", query = "SELECT o FROM Classification o WHERE o.name = :name"),
    @NamedQuery(name = "Classification.findByNameIgnoreCase",
            query = "SELECT o FROM Classification o WHERE lower(o.name) = lower(:name)")
})
public class Classification implements DetachedClassification, Comparable<Classification> {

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
        // An unsaved classification has no generated id yet, so its key carries id 0; every
        // unsaved one therefore shares id 0 in its key.
        return new Key("classification", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Classification with(String name) {
        this.name = name;
        return this;
    }

    /**
     * Copies the editable value (the name) from a detached classification.
     */
    public Classification with(DetachedClassification detached) {
        return with(detached.getName());
    }

    /**
     * Case-insensitive order of the names; a null name sorts first.
     */
    @Override
    public int compareTo(Classification other) {
        if (name == null) {
            return other.name == null ? 0 : -1;
        }
        if (other.name == null) {
            return 1;
        }
        int c = name.compareToIgnoreCase(other.name);
        // Names that are equal ignoring case are then ordered case-sensitively, so the result is 0
        // only for identical names. For "abc" against "ABC", compareToIgnoreCase gives 0, and
        // compareTo then gives a positive value because 'a' (97) sorts after 'A' (65).
        return c != 0 ? c : name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
