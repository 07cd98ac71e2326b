/*
 * Base entity for the references that outside systems hold to local entities, stored in one table
 * for all subclasses. Each subclass adds the referenced entity and sets referrer and global id
 * through init. Sorting compares the referrer first and the global id second, with null before any
 * value.
 */
package com.dalvevan.vnd.shared;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;

/**
 * A reference to an entity held by an outside system (the referrer) under that system's global
 * id. Ordered by referrer, then global id.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "SharedObjectReference.getAll", query = "SELECT o FROM SharedObjectReference o")
})
public abstract class SharedObjectReference implements DetachedSharedObjectReference, Keyed,
        Comparable<SharedObjectReference> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String referrer;

    private String globalId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved reference has no id yet and gets key number 0.
        return new Key("shared_object_reference", id == null ? 0 : id);
    }

    protected void init(String referrer, String globalId) {
        this.referrer = referrer;
        this.globalId = globalId;
    }

    /**
     * Copies the referrer and global id from a detached reference; the referenced entity is kept.
     */
    public SharedObjectReference with(DetachedSharedObjectReference detached) {
        init(detached.getReferrer(), detached.getGlobalId());
        return this;
    }

    @Override
    public String getReferrer() {
        return referrer;
    }

    @Override
    public String getGlobalId() {
        return globalId;
    }

    @Override
    public int compareTo(SharedObjectReference other) {
        // Strings compare lexically, so with equal referrers global id "10" sorts before "2".
        int c = compare(referrer, other.referrer);
        return c != 0 ? c : compare(globalId, other.globalId);
    }

    // Null sorts before any string and equals another null.
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
