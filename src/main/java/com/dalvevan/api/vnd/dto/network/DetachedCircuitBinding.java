package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;

/**
 * Where a circuit or circuit path ends, as a caller of the connectivity API gives it: any of plan,
 * card, device, port, site, node and interface; parts that are not given are null.
 */
public interface DetachedCircuitBinding extends Serializable {

    DetachedPlan getPlan();

    DetachedCard getCard();

    DetachedDevice getDevice();

    DetachedDevicePort getPort();

    DetachedSite getSite();

    DetachedNode getNode();

    DetachedNetworkInterface getNetworkInterface();
}
