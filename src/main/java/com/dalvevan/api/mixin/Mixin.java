package com.dalvevan.api.mixin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A mixin definition: a named group of attributes that can be attached to entities. Two mixins
 * are equal when they have the same name.
 */
public class Mixin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Map<String, AttrDef> attrDefs = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The attribute definitions by attribute name.
     */
    public Map<String, AttrDef> getAttrDefs() {
        return attrDefs;
    }

    public void setAttrDefs(Map<String, AttrDef> attrDefs) {
        this.attrDefs = attrDefs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mixin)) {
            return false;
        }
        String other = ((Mixin) obj).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "Mixin[" + name + ", " + attrDefs.keySet() + "]";
    }
}
