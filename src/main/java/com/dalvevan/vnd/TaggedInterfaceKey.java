/*
 * Mutable value holder for an interface key, a tag and an optional link key. Equality and hashing
 * cover all three fields and treat nulls explicitly, so it can serve as a map key or set element.
 * Changing a field through a setter while the object sits in a hash collection changes its hash.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;

public class TaggedInterfaceKey {

    private Key interfaceKey;
    private String tag;
    private Key linkKey;

    /**
     * All three fields start null.
     */
    public TaggedInterfaceKey() {
        this.interfaceKey = null;
        this.tag = null;
        this.linkKey = null;
    }

    public TaggedInterfaceKey(Key interfaceKey, String tag, Key linkKey) {
        this.interfaceKey = interfaceKey;
        this.tag = tag;
        this.linkKey = linkKey;
    }

    /**
     * The link key stays null, so this equals a three-argument instance built with a null link
     * key.
     */
    public TaggedInterfaceKey(Key interfaceKey, String tag) {
        this.interfaceKey = interfaceKey;
        this.tag = tag;
        this.linkKey = null;
    }

    public Key getInterfaceKey() {
        return interfaceKey;
    }

    public void setInterfaceKey(Key interfaceKey) {
        this.interfaceKey = interfaceKey;
    }

    public Key getLinkKey() {
        return linkKey;
    }

    public void setLinkKey(Key linkKey) {
        this.linkKey = linkKey;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TaggedInterfaceKey)) {
            return false;
        }

        final TaggedInterfaceKey other = (TaggedInterfaceKey) obj;

        // Null-safe: the fields match when they are the same reference, both null included, or
        // when equals holds.
        if (this.interfaceKey != other.interfaceKey && (this.interfaceKey == null || !this.interfaceKey.equals(other.interfaceKey))) {
            return false;
        }

        if ((this.tag == null) ? (other.tag != null) : !this.tag.equals(other.tag)) {
            return false;
        }

        if (this.linkKey != other.linkKey && (this.linkKey == null || !this.linkKey.equals(other.linkKey))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes with multiplier 67, and a null field adds 0. With all
        // fields null the result is 7*67*67*67 = 2105341.
        int hash = 7;
        hash = 67 * hash + (this.interfaceKey != null ? this.interfaceKey.hashCode() : 0);
        hash = 67 * hash + (this.tag != null ? this.tag.hashCode() : 0);
        hash = 67 * hash + (this.linkKey != null ? this.linkKey.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Joins the fields with "!" after "tik", writing null fields as empty; with a null tag the
        // result is "tik!<interfaceKey>!!<linkKey>".
        return "tik!" + (interfaceKey == null ? "" : interfaceKey.toString()) + "!" + (tag == null ? "" : tag) + "!" +
                (linkKey == null ? "" : linkKey.toString());
    }

}  // class
