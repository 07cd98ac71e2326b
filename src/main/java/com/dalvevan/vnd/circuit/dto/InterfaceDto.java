/*
 * Copies the id and name of a DetachedNetworkInterface into a Serializable holder, leaving every
 * other interface detail behind.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;

import java.io.Serializable;

/**
 * A network interface reduced to its id and name.
 */
public class InterfaceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public InterfaceDto() {
    }

    /**
     * Snapshot taken at construction, so later changes to the source interface are not seen; a
     * null argument throws NullPointerException.
     */
    public InterfaceDto(DetachedNetworkInterface networkInterface) {
        this.id = networkInterface.getId();
        this.name = networkInterface.getName();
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
        return "InterfaceDto[id=" + id + ", name=" + name + "]";
    }
}
