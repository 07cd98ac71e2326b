package com.dalvevan.api.vfd.library;

import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;

import java.util.HashMap;
import java.util.Map;

/**
 * A filter item naming one library spec by its library reference (guid). It is stored as
 * {"type": "guid", "guid": reference, "name": spec name, "version": version}; a key read back
 * holds only those, and VfdCommands expands it to the full spec description.
 */
public class GuidFilterItem extends FilterItem {

    private static final long serialVersionUID = 1L;

    static final String TYPE = "guid";

    private SpecDescriptionKey key;

    public GuidFilterItem(SpecDescriptionKey key) {
        this.key = key;
    }

    public SpecDescriptionKey getKey() {
        return key;
    }

    public void setKey(SpecDescriptionKey key) {
        this.key = key;
    }

    /**
     * The item stored in map, or null when it has no "guid".
     */
    static GuidFilterItem fromMap(Map<String, Object> map) {
        Object guid = map.get("guid");
        if (guid == null || guid.toString().isEmpty()) {
            return null;
        }
        Object name = map.get("name");
        Object version = map.get("version");
        SpecDescriptionKey key = new SpecDescriptionKey(null, name == null ? null : name.toString(), guid.toString(),
                version == null ? null : version.toString(), null, null, null, false);
        return new GuidFilterItem(key);
    }

    @Override
    public Map<String, Object> toJsonable() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", TYPE);
        map.put("guid", key.getLibraryReference());
        map.put("name", key.getName());
        map.put("version", key.getVersion());
        return map;
    }

    @Override
    public String toString() {
        return "GuidFilterItem[" + key.getLibraryReference() + "]";
    }
}
