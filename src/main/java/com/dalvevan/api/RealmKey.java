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
