package com.dalvevan.api.mixin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The definition of one attribute of a mixin: its name and value type, its default value, an
 * optional pick list or service list URL template for its values, and the flags allowNull (null
 * is a valid value), noCopy (not copied with the entity) and index (indexed for search).
 */
public class AttrDef implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The value types of mixin attributes: DATETIME values are Dates, INT Longs, FLOAT Doubles,
     * BOOL Booleans and STRING Strings.
     */
    public enum Type {
        DATETIME,
        INT,
        FLOAT,
        BOOL,
        STRING
    }

    private String name;
    private Type type;
    private Object defaultValue;
    private boolean allowNull;
    private boolean noCopy;
    private boolean index;
    private List<Object> pickList;
    private String svcList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getAllowNull() {
        return allowNull;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean getNoCopy() {
        return noCopy;
    }

    public void setNoCopy(boolean noCopy) {
        this.noCopy = noCopy;
    }

    public boolean getIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    /**
     * The values offered for the attribute, or null when it has no pick list.
     */
    public List<Object> getPickList() {
        return pickList;
    }

    /**
     * Keeps a copy of the given values; null removes the pick list.
     */
    public void setPickList(List<?> pickList) {
        this.pickList = pickList == null ? null : new ArrayList<Object>(pickList);
    }

    /**
     * The URL template of a service that lists the attribute's values, or null. DisplayPropertyManager
     * fills in the entity's macros before reading the list.
     */
    public String getSvcList() {
        return svcList;
    }

    public void setSvcList(String svcList) {
        this.svcList = svcList;
    }

    @Override
    public String toString() {
        return "AttrDef[" + name + ":" + type + "]";
    }
}
