package com.dalvevan.api;

import java.io.Serializable;

/**
 * A key as outside systems give it: a realm (the key space) and a key within it.
 */
public class RealmKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String realm;
    private String key;

    public RealmKey() {
    }

    public RealmKey(String realm, String key) {
        this.realm = realm;
        this.key = key;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The key within the realm (the same as {@link #getKey()}).
     */
    public String getId() {
        return key;
    }

    /**
     * Whether this is the realm key of a VND entity, as {@code Key.toRealmKey()} makes it: the
     * realm is the key type and the key is the numeric id, so that {@code Key.fromRealmKey} can
     * turn it back into a Key.
     */
    public boolean isVndKey() {
        if (realm == null || realm.isEmpty() || key == null) {
            return false;
        }
        try {
            Long.parseLong(key);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RealmKey)) {
            return false;
        }
        RealmKey r = (RealmKey) o;
        return String.valueOf(realm).equals(String.valueOf(r.realm)) && String.valueOf(key).equals(String.valueOf(r.key));
    }

    @Override
    public int hashCode() {
        return String.valueOf(realm).hashCode() * 31 + String.valueOf(key).hashCode();
    }

    @Override
    public String toString() {
        return realm + ":" + key;
    }
}
