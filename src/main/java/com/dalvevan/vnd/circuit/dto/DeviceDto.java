/*
 * Copies the id and name out of a DetachedDevice into a Serializable holder, so the UI receives
 * only those two values.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;

import java.io.Serializable;

/**
 * A device (chassis or other equipment) reduced to its id and name.
 */
public class DeviceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public DeviceDto() {
    }

    /**
     * Reads the source once, so later changes to the DetachedDevice are not reflected; a null
     * argument throws NullPointerException at getId.
     */
    public DeviceDto(DetachedDevice device) {
        this.id = device.getId();
        this.name = device.getName();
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
        return "DeviceDto[id=" + id + ", name=" + name + "]";
    }
}
