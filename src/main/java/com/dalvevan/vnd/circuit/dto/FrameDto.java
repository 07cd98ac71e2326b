/*
 * Copies the id and name of a DetachedFrame into a Serializable holder, so only those two values
 * reach the UI.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;

import java.io.Serializable;

/**
 * A frame reduced to its id and name.
 */
public class FrameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public FrameDto() {
    }

    /**
     * One-time snapshot of the source; a null argument throws NullPointerException at getId.
     */
    public FrameDto(DetachedFrame frame) {
        this.id = frame.getId();
        this.name = frame.getName();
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
        return "FrameDto[id=" + id + ", name=" + name + "]";
    }
}
