package com.dalvevan.api.mixin;

import com.dalvevan.api.dto.DetachedEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The values of one mixin for one entity, as a map from attribute name to value. It holds every
 * attribute the mixin defines: an attribute with no stored value holds the definition's default
 * and counts as a default until a value is put for it. Only the non-default values are persistent.
 * As a DetachedEntity its id is that of the entity the values belong to (null when they were not
 * read for an entity). Each instance is equal only to itself, so the values of several entities
 * or mixins can share a set, and values can change while in one.
 */
public class MixinData extends HashMap<String, Object> implements DetachedEntity {

    private static final long serialVersionUID = 1L;

    private final Mixin mixin;
    private final Set<String> defaults = new HashSet<>();
    private Long id;

    /**
     * Takes the values in data for the attributes the mixin defines; other keys in data are
     * ignored and missing attributes get their defaults.
     */
    public MixinData(Mixin mixin, Map<String, Object> data) {
        this.mixin = mixin;
        for (Map.Entry<String, AttrDef> e : mixin.getAttrDefs().entrySet()) {
            String name = e.getKey();
            if (data != null && data.containsKey(name)) {
                super.put(name, data.get(name));
            } else {
                super.put(name, e.getValue() == null ? null : e.getValue().getDefaultValue());
                defaults.add(name);
            }
        }
    }

    /**
     * The id of the entity these values belong to, or null.
     */
    @Override
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public Mixin getMixin() {
        return mixin;
    }

    /**
     * The name of the mixin.
     */
    public String getName() {
        return mixin.getName();
    }

    /**
     * The definition of the named attribute, or null when the mixin has no such attribute.
     */
    public AttrDef getAttrDef(String name) {
        return mixin.getAttrDefs().get(name);
    }

    /**
     * True when the attribute holds its default value because no value was stored or put for it.
     */
    public boolean isDefault(String name) {
        return defaults.contains(name);
    }

    /**
     * The values that were stored or put, without the defaults, as a new map.
     */
    public Map<String, Object> getPersistentData() {
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, Object> e : entrySet()) {
            if (!defaults.contains(e.getKey())) {
                data.put(e.getKey(), e.getValue());
            }
        }
        return data;
    }

    /**
     * Sets a value; the attribute no longer counts as a default, even when value is null.
     */
    @Override
    public Object put(String key, Object value) {
        defaults.remove(key);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        for (Map.Entry<? extends String, ? extends Object> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public Object remove(Object key) {
        defaults.remove(key);
        return super.remove(key);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "MixinData[" + getName() + "]" + super.toString();
    }
}
