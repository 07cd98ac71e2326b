/*
 * Pairs a key type with a numeric id and converts between that pair, its text form and RealmKey.
 * Equality, hashing and ordering all use the type and then the id, and String.valueOf lets a null
 * type take part without a NullPointerException.
 */
package com.dalvevan.api.vnd;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;

/**
 * Identifies an entity across the module: the key type of its facade (e.g. "vfd_item",
 * "cloud_element", "graphic_element") and its id. The string form is "type:id".
 */
public class Key implements Serializable, Comparable<Key> {

    private static final long serialVersionUID = 1L;

    /**
     * Not final because setType can change it; since hashCode depends on it, a key should not be
     * retyped while it is held in a hash set or map.
     */
    private String type;
    private final long id;

    public Key(String type, long id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * Changes the key type in place (e.g. to strip a "callout-" prefix).
     */
    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public boolean isEmpty() {
        // Empty when the type is null or "" or the id is 0.
        return getType() == null || getType().isEmpty() || getId() == 0;
    }

    public String getAsString() {
        return getType() + ":" + getId();
    }

    public RealmKey toRealmKey() {
        return new RealmKey(getType(), Long.toString(getId()));
    }

    public static Key fromRealmKey(RealmKey realmKey) {
        if (realmKey == null) {
            return null;
        }
        return new Key(realmKey.getRealm(), Long.parseLong(realmKey.getKey()));
    }

    public static Key fromString(String s) {
        if (s == null) {
            return null;
        }
        int colon = s.lastIndexOf(':');
        // lastIndexOf lets the type contain colons, so "a:b:42" gives type "a:b" and id 42. A
        // string without a colon, or with a non-numeric id, throws.
        return new Key(s.substring(0, colon), Long.parseLong(s.substring(colon + 1)));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Key)) {
            return false;
        }
        Key k = (Key) o;
        return getId() == k.getId() && String.valueOf(getType()).equals(String.valueOf(k.getType()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(getType()).hashCode() * 31 + Long.hashCode(getId());
    }

    @Override
    public int compareTo(Key o) {
        int c = String.valueOf(getType()).compareTo(String.valueOf(o.getType()));
        // The type decides first, so "a:10" sorts before "b:2"; ids compare as numbers, so "a:2"
        // sorts before "a:10".
        return c != 0 ? c : Long.compare(getId(), o.getId());
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
