/*
 * Copies the id and name of a DetachedElevation into a Serializable holder that carries nothing
 * else about the elevation.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.facility.DetachedElevation;

import java.io.Serializable;

/**
 * An elevation of a plan reduced to its id and name.
 */
public class ElevationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public ElevationDto() {
    }

    /**
     * Snapshot taken at construction; later changes to the source do not reach this object, and a
     * null argument throws NullPointerException.
     */
    public ElevationDto(DetachedElevation elevation) {
        this.id = elevation.getId();
        this.name = elevation.getName();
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
        return "ElevationDto[id=" + id + ", name=" + name + "]";
    }
}
