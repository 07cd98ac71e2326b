package com.dalvevan.api.vnd;

/**
 * A {@link Key} that carries the display name of the entity it identifies.
 */
public class NamedKey extends Key implements Named {

    private static final long serialVersionUID = 1L;

    private final String name;

    public NamedKey(Key key, String name) {
        super(key.getType(), key.getId());
        this.name = name;
    }

    public NamedKey(String type, long id, String name) {
        super(type, id);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
