/*
 * Serializable description of one segment between an A and a Z location binding. Every constructor
 * sets the two bindings and the type string. The four-argument forms add either carrier data or a
 * list of connection points, so at most one of those two is set at construction; the other stays
 * null until its setter is used.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One segment of a circuit path between an A and a Z binding. Its type is "circuit" or "link"
 * (with carrier information) or "port-assignment" (with interim connection points).
 */
public class PathSegmentDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocationBindingDto aBinding;
    private LocationBindingDto zBinding;
    /**
     * Free-form type text; no constructor or setter checks it against the documented values.
     */
    private String segmentType;
    private CarrierInfoDto carrier;
    private List<ConnectionPointDto> connectionPoints;

    public PathSegmentDto() {
    }

    public PathSegmentDto(LocationBindingDto aBinding, LocationBindingDto zBinding, String segmentType) {
        this.aBinding = aBinding;
        this.zBinding = zBinding;
        this.segmentType = segmentType;
    }

    public PathSegmentDto(LocationBindingDto aBinding, LocationBindingDto zBinding, String segmentType,
            CarrierInfoDto carrier) {
        // Delegates so that the bindings and type are set only by the three-argument constructor.
        this(aBinding, zBinding, segmentType);
        this.carrier = carrier;
    }

    public PathSegmentDto(LocationBindingDto aBinding, LocationBindingDto zBinding, String segmentType,
            List<ConnectionPointDto> connectionPoints) {
        this(aBinding, zBinding, segmentType);
        // The list reference is stored as given, so later changes to the caller's list show
        // through this object.
        this.connectionPoints = connectionPoints;
    }

    public LocationBindingDto getABinding() {
        return aBinding;
    }

    public void setABinding(LocationBindingDto aBinding) {
        this.aBinding = aBinding;
    }

    public LocationBindingDto getZBinding() {
        return zBinding;
    }

    public void setZBinding(LocationBindingDto zBinding) {
        this.zBinding = zBinding;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public CarrierInfoDto getCarrier() {
        return carrier;
    }

    public void setCarrier(CarrierInfoDto carrier) {
        this.carrier = carrier;
    }

    public List<ConnectionPointDto> getConnectionPoints() {
        return connectionPoints;
    }

    public void setConnectionPoints(List<ConnectionPointDto> connectionPoints) {
        this.connectionPoints = connectionPoints;
    }

    @Override
    public String toString() {
        // Nested bindings, carrier and points print through their own toString, and unset ones
        // print as null.
        return "PathSegmentDto[segmentType=" + segmentType + ", aBinding=" + aBinding
                + ", zBinding=" + zBinding + ", carrier=" + carrier
                + ", connectionPoints=" + connectionPoints + "]";
    }
}
