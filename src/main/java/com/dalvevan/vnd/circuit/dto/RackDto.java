/*
 * Serializable id-and-name copy of a detached rack, built from the rack or filled field by field
 * through the setters.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.equipment.DetachedRack;

import java.io.Serializable;

/**
 * A rack reduced to its id and name.
 */
public class RackDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public RackDto() {
    }

    /**
     * Copies both values at construction. A null rack throws NullPointerException, and later
     * changes to the rack are not reflected here.
     */
    public RackDto(DetachedRack rack) {
        this.id = rack.getId();
        this.name = rack.getName();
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
        return "RackDto[id=" + id + ", name=" + name + "]";
    }
}
