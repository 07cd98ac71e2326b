package com.dalvevan.api.vnd;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;

/**
 * Identifies an entity across the module: the key type of its facade (e.g. "vfd_item",
 * "cloud_element", "graphic_element") and its id. The string form is "type:id".
 */
public class Key implements Serializable, Comparable<Key> {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final long id;

    public Key(String type, long id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public boolean isEmpty() {
        return type == null || type.isEmpty() || id == 0;
    }

    public String getAsString() {
        return type + ":" + id;
    }

    public RealmKey toRealmKey() {
        return new RealmKey(type, Long.toString(id));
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
        return new Key(s.substring(0, colon), Long.parseLong(s.substring(colon + 1)));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Key)) {
            return false;
        }
        Key k = (Key) o;
        return id == k.id && (type == null ? k.type == null : type.equals(k.type));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + Long.hashCode(id);
    }

    @Override
    public int compareTo(Key o) {
        int c = String.valueOf(type).compareTo(String.valueOf(o.type));
        return c != 0 ? c : Long.compare(id, o.id);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
