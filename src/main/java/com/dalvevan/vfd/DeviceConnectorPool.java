package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Devices are scanned in list order, and ports and assignments in their sets' iteration order.
 * Every call rescans from the first device.
 */
public class DeviceConnectorPool implements ConnectorPool {
    static final Logger log=Logger.getLogger(DeviceConnectorPool.class);
    List<Device> devices;
    int numDevices;
    int dIndex;
    int cIndex;
    /**
     * Holds each assignment already handed out and the device it was last handed out for. The same
     * assignment may still be handed out once for each device that shares its model.
     */
    Map<PortConnectorAsg,Device> usedPorts = new HashMap<PortConnectorAsg,Device>(); 
    // Assignments already handed out, per device.
    private Map<Device,Set<PortConnectorAsg>> usedAsgs = new HashMap<Device,Set<PortConnectorAsg>>();
    
    public DeviceConnectorPool(List<Device> devices) {
        super();
        // The list is kept, not copied, so later changes the caller makes to it are seen by
        // nextConnector.
        this.devices = devices;
        numDevices = devices.size();
        log.debug("Creating DCP: numDevices("+Integer.toString(numDevices)+")");
    }

    // Returns the first connector not yet mated and not handed out before, or null if none is left.
    public BoundConnector nextConnector() {
        for (Device d : devices) {
            // A model that is not a DeviceModel throws ClassCastException. Devices without a model
            // are skipped.
            DeviceModel dm = (DeviceModel) d.getModel();
            if (dm != null) {
                Set<PortConnectorAsg> used = usedAsgs.get(d);
                if (used == null) {
                    used = new HashSet<PortConnectorAsg>();
                    usedAsgs.put(d, used);
                }
                Set<PortDescription> ports = dm.getPorts();
                for (PortDescription pd : ports) {
                    Set<PortConnectorAsg> pcas = pd.getPortConnectorAsgs();
                    for (PortConnectorAsg pca : pcas) {
                        PortConnector pc = pca.getPortConnector();
                        Mating m = d.getMatingOnConnector(pc);
                        if (m == null && !used.contains(pca)) {
                            used.add(pca);
                            usedPorts.put(pca, d);
                            return new BoundConnector(d,pc);
                        }                        
                    }
                }
            }
        }
        return null;
    }

    public Set<Device> getDevices() {
        // Returns a new set, so changing it leaves the pool alone. Repeated devices appear once.
        return new HashSet<Device>(devices);
    }   
}
