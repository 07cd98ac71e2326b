package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;

import java.io.Serializable;

/**
 * A network interface with the tag ("protocol:param1:param2") of one of its ties and, if the tie
 * is linked, the link. Two tagged interfaces are equal when they name the same interface, tag and
 * link (by id).
 */
public class TaggedInterface implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedNetworkInterface networkInterface;
    private String tag;
    private DetachedLink link;

    public TaggedInterface() {
    }

    public TaggedInterface(DetachedNetworkInterface networkInterface, String tag, DetachedLink link) {
        this.networkInterface = networkInterface;
        this.tag = tag;
        this.link = link;
    }

    public DetachedNetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(DetachedNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The link of the tie, or null for an unlinked tie.
     */
    public DetachedLink getLink() {
        return link;
    }

    public void setLink(DetachedLink link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaggedInterface)) {
            return false;
        }
        TaggedInterface t = (TaggedInterface) o;
        return eq(idOf(networkInterface), idOf(t.networkInterface)) && eq(tag, t.tag)
                && eq(idOf(link), idOf(t.link));
    }

    @Override
    public int hashCode() {
        Object nif = idOf(networkInterface);
        Object l = idOf(link);
        return ((nif == null ? 0 : nif.hashCode()) * 31 + (tag == null ? 0 : tag.hashCode())) * 31
                + (l == null ? 0 : l.hashCode());
    }

    @Override
    public String toString() {
        return "TaggedInterface[" + idOf(networkInterface) + ", " + tag + ", " + idOf(link) + "]";
    }

    private static Object idOf(DetachedEntity e) {
        return e == null ? null : e.getId();
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
