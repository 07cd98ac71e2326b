package com.dalvevan.api.vfd.library;

import java.io.Serializable;
import java.util.Map;

/**
 * One item of a library filter. Items are stored as JSON objects whose "type" names the kind of
 * item; fromJsonable and toJsonable convert between the two forms.
 */
public abstract class FilterItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The item stored in the given JSON object, or null when its type is unknown or its content
     * is incomplete.
     */
    public static FilterItem fromJsonable(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Object type = map.get("type");
        if (GuidFilterItem.TYPE.equals(type)) {
            return GuidFilterItem.fromMap(map);
        }
        return null;
    }

    /**
     * The JSON object that stores this item, with its "type".
     */
    public abstract Map<String, Object> toJsonable();

    @Override
    public FilterItem clone() throws CloneNotSupportedException {
        return (FilterItem) super.clone();
    }
}
