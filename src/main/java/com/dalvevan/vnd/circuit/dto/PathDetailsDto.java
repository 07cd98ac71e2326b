/*
 * Serializable path record holding a Long id, a purpose string, the owning circuit's Long id and
 * an ordered list of PathSegmentDto. The list is stored and returned by reference, so segment
 * order is whatever the caller built, and any change to the list after setSegments is visible
 * through getSegments.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A path of a circuit with its segments in order.
 */
public class PathDetailsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String purpose;
    /**
     * Typed as Long like CircuitDto.getId, not String like CircuitDto.getCircuitId.
     */
    private Long circuitId;
    private List<PathSegmentDto> segments;

    public PathDetailsDto() {
    }

    public PathDetailsDto(Long id, String purpose, Long circuitId, List<PathSegmentDto> segments) {
        this.id = id;
        this.purpose = purpose;
        this.circuitId = circuitId;
        this.segments = segments;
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

    public List<PathSegmentDto> getSegments() {
        return segments;
    }

    public void setSegments(List<PathSegmentDto> segments) {
        this.segments = segments;
    }

    @Override
    public String toString() {
        // Includes the full segment list, each segment printed through its own toString.
        return "PathDetailsDto[id=" + id + ", purpose=" + purpose + ", circuitId=" + circuitId
                + ", segments=" + segments + "]";
    }
}
