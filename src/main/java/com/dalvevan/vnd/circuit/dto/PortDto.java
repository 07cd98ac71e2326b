package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;

import java.io.Serializable;

/**
 * A port of a device model reduced to its id, label and number, with its path from the chassis
 * down (slot path plus port number, for example "/3/12").
 */
public class PortDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String label;
    private int number;
    private String portPath;

    public PortDto() {
    }

    public PortDto(DetachedPortDescription port) {
        this.id = port.getId();
        this.label = port.getLabel();
        this.number = port.getNumber();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPortPath() {
        return portPath;
    }

    public void setPortPath(String portPath) {
        this.portPath = portPath;
    }

    @Override
    public String toString() {
        return "PortDto[id=" + id + ", label=" + label + ", number=" + number
                + ", portPath=" + portPath + "]";
    }
}
