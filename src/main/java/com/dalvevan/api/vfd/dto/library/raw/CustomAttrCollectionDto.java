package com.dalvevan.api.vfd.dto.library.raw;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom attributes of one library spec as stored in the custom attribute database: the
 * document id and revision, and the attribute groups by group (mixin) name in stored order.
 */
public class CustomAttrCollectionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String rev;
    private Map<String, CustomAttrGroupDto> groups = new LinkedHashMap<>();

    public CustomAttrCollectionDto() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void addGroup(String name, CustomAttrGroupDto group) {
        groups.put(name, group);
    }

    /**
     * The named group, or null when the spec has none of that name.
     */
    public CustomAttrGroupDto getGroup(String name) {
        return groups.get(name);
    }

    public int numGroups() {
        return groups.size();
    }
}
