/*
 * Declares a source that hands out bound connectors one call at a time and exposes its devices.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.Set;

public interface ConnectorPool {
    public BoundConnector nextConnector();
    public Set<Device> getDevices();
}
