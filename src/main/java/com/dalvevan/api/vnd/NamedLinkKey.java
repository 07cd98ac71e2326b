package com.dalvevan.api.vnd;

/**
 * A {@link NamedKey} that also carries a link (URL) to the entity's content, e.g. a document.
 */
public class NamedLinkKey extends NamedKey {

    private static final long serialVersionUID = 1L;

    private final String link;

    public NamedLinkKey(Key key, String name, String link) {
        super(key, name);
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
