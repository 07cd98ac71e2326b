/*
 * Serializable set of optional location parts for one end, created empty and filled through
 * setters one part at a time. Logical parts (interface, node, site) and physical parts sit side by
 * side with no rule linking them, so a binding can hold any subset. shallowClone gives a new
 * binding whose part references are shared with the original, so replacing a part on the copy
 * leaves the original alone, while a change inside a shared part shows in both.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * Where a circuit end or path segment end sits: the logical side (interface, node, site) and the
 * physical side (device, card, port, junction array and connector, plan, rack, frame, elevation).
 * Unknown parts stay null.
 */
public class LocationBindingDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Named networkInterface because interface is a reserved word in Java.
     */
    private InterfaceDto networkInterface;
    private NodeDto node;
    private SiteDto site;
    private DeviceDto device;
    private CardDto card;
    private PortDto port;
    private JunctionArrayDto junctionArray;
    private ConnectorDto connector;
    private PlanDto plan;
    private RackDto rack;
    private FrameDto frame;
    private ElevationDto elevation;

    /**
     * Only constructor, so every part starts null.
     */
    public LocationBindingDto() {
    }

    public InterfaceDto getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(InterfaceDto networkInterface) {
        this.networkInterface = networkInterface;
    }

    public NodeDto getNode() {
        return node;
    }

    public void setNode(NodeDto node) {
        this.node = node;
    }

    public SiteDto getSite() {
        return site;
    }

    public void setSite(SiteDto site) {
        this.site = site;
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

    /**
     * A new binding holding the same parts (the parts themselves are shared).
     */
    public LocationBindingDto shallowClone() {
        // Assigns fields directly instead of calling setters, so a setter overridden in a subclass
        // is bypassed, and a subclass instance comes back as a plain LocationBindingDto.
        LocationBindingDto clone = new LocationBindingDto();
        clone.networkInterface = networkInterface;
        clone.node = node;
        clone.site = site;
        clone.device = device;
        clone.card = card;
        clone.port = port;
        clone.junctionArray = junctionArray;
        clone.connector = connector;
        clone.plan = plan;
        clone.rack = rack;
        clone.frame = frame;
        clone.elevation = elevation;
        // E.g. after clone.setPort(other), original.getPort() still returns the old port, while
        // clone.getDevice() == original.getDevice() remains true.
        return clone;
    }

    @Override
    public String toString() {
        // Prints every part, so an empty binding shows null for each.
        return "LocationBindingDto[networkInterface=" + networkInterface + ", node=" + node
                + ", site=" + site + ", device=" + device + ", card=" + card + ", port=" + port
                + ", junctionArray=" + junctionArray + ", connector=" + connector + ", plan=" + plan
                + ", rack=" + rack + ", frame=" + frame + ", elevation=" + elevation + "]";
    }
}
