package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;

/**
 * Where a circuit or circuit path ends, as a caller of the connectivity API gives it: any of plan,
 * card, device, port, site, node and interface; parts that are not given are null. A bag the
 * caller fills in (the server holds the class, so a remote caller can send it).
 */
public class DetachedCircuitBinding implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedPlan plan;
    private DetachedCard card;
    private DetachedDevice device;
    private DetachedDevicePort port;
    private DetachedSite site;
    private DetachedNode node;
    private DetachedNetworkInterface networkInterface;

    public DetachedPlan getPlan() {
        return plan;
    }

    public void setPlan(DetachedPlan plan) {
        this.plan = plan;
    }

    public DetachedCard getCard() {
        return card;
    }

    public void setCard(DetachedCard card) {
        this.card = card;
    }

    public DetachedDevice getDevice() {
        return device;
    }

    public void setDevice(DetachedDevice device) {
        this.device = device;
    }

    public DetachedDevicePort getPort() {
        return port;
    }

    public void setPort(DetachedDevicePort port) {
        this.port = port;
    }

    public DetachedSite getSite() {
        return site;
    }

    public void setSite(DetachedSite site) {
        this.site = site;
    }

    public DetachedNode getNode() {
        return node;
    }

    public void setNode(DetachedNode node) {
        this.node = node;
    }

    public DetachedNetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(DetachedNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }
}
