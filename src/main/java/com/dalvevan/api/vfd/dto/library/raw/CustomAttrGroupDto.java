package com.dalvevan.api.vfd.dto.library.raw;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom attribute values of one group (one mixin) of a library spec, by attribute name.
 */
public class CustomAttrGroupDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomAttrGroupDto() {
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * The value of the named attribute, or null when the group has none.
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public int numAttributes() {
        return attributes.size();
    }
}
