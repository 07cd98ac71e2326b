/*
 * Serializable carrier of one path's id, purpose and the id of its circuit. It has no logic beyond
 * access and printing, and can be filled field by field through the no-argument constructor and
 * setters or all at once through the three-argument constructor.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * A path of a link: its id, purpose and the id of the link it belongs to.
 */
public class PathDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String purpose;
    private Long circuitId;

    public PathDto() {
    }

    public PathDto(Long id, String purpose, Long circuitId) {
        this.id = id;
        this.purpose = purpose;
        this.circuitId = circuitId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public Long getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(Long circuitId) {
        this.circuitId = circuitId;
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return "PathDto[id=" + id + ", purpose=" + purpose + ", circuitId=" + circuitId + "]";
    }
}
