/*
 * Serializable description of an intermediate point on a path segment, tagged by a type string and
 * filled with the equipment and placement DTOs that apply. Only the type can be set through a
 * constructor; every other field stays null until its setter runs, so a reader checks
 * connectionPointType and then reads the fields that type uses. It carries the physical parts of
 * LocationBindingDto but none of the logical ones (interface, node, site).
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * An interim connection point of a path segment: a device port ("portConnection") or a junction
 * array connector ("junctionArrayConnection"), with where it sits.
 */
public class ConnectionPointDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Free text; the class does not restrict it to the two values in the class comment, and
     * nothing clears fields that do not fit the chosen type.
     */
    private String connectionPointType;
    /**
     * Setters accept any combination, so a port point can still hold a junction array or connector
     * if a caller sets one.
     */
    private DeviceDto device;
    private CardDto card;
    private PortDto port;
    private JunctionArrayDto junctionArray;
    private ConnectorDto connector;
    /**
     * Placement fields, used by both kinds of point.
     */
    private PlanDto plan;
    private RackDto rack;
    private FrameDto frame;
    private ElevationDto elevation;

    public ConnectionPointDto() {
    }

    public ConnectionPointDto(String connectionPointType) {
        this.connectionPointType = connectionPointType;
    }

    public String getConnectionPointType() {
        return connectionPointType;
    }

    public void setConnectionPointType(String connectionPointType) {
        this.connectionPointType = connectionPointType;
    }

    public DeviceDto getDevice() {
        return device;
    }

    public void setDevice(DeviceDto device) {
        this.device = device;
    }

    public CardDto getCard() {
        return card;
    }

    public void setCard(CardDto card) {
        this.card = card;
    }

    public PortDto getPort() {
        return port;
    }

    public void setPort(PortDto port) {
        this.port = port;
    }

    public JunctionArrayDto getJunctionArray() {
        return junctionArray;
    }

    public void setJunctionArray(JunctionArrayDto junctionArray) {
        this.junctionArray = junctionArray;
    }

    public ConnectorDto getConnector() {
        return connector;
    }

    public void setConnector(ConnectorDto connector) {
        this.connector = connector;
    }

    public PlanDto getPlan() {
        return plan;
    }

    public void setPlan(PlanDto plan) {
        this.plan = plan;
    }

    public RackDto getRack() {
        return rack;
    }

    public void setRack(RackDto rack) {
        this.rack = rack;
    }

    public FrameDto getFrame() {
        return frame;
    }

    public void setFrame(FrameDto frame) {
        this.frame = frame;
    }

    public ElevationDto getElevation() {
        return elevation;
    }

    public void setElevation(ElevationDto elevation) {
        this.elevation = elevation;
    }

    @Override
    public String toString() {
        // Nested DTOs print through their own toString, and unset parts print as null.
        return "ConnectionPointDto[connectionPointType=" + connectionPointType
                + ", device=" + device + ", card=" + card + ", port=" + port
                + ", junctionArray=" + junctionArray + ", connector=" + connector + ", plan=" + plan
                + ", rack=" + rack + ", frame=" + frame + ", elevation=" + elevation + "]";
    }
}
