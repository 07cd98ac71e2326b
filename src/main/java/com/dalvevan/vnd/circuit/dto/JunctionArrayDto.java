/*
 * Serializable id-and-name holder for a junction array, built either from raw values or by copying
 * them out of a DetachedJunctionArray.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;

import java.io.Serializable;

/**
 * A junction array (patch panel, adapter, wallplate) reduced to its id and name.
 */
public class JunctionArrayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public JunctionArrayDto() {
    }

    /**
     * Lets callers build the DTO when they already hold the id and name without a
     * DetachedJunctionArray.
     */
    public JunctionArrayDto(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Snapshot of the source's id and name; a null argument throws NullPointerException at getId.
     */
    public JunctionArrayDto(DetachedJunctionArray junctionArray) {
        this.id = junctionArray.getId();
        this.name = junctionArray.getName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "JunctionArrayDto[id=" + id + ", name=" + name + "]";
    }
}
