package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedDeviceJunctionArrayMating;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * A port connector of a device mated directly with a junction connector of a junction array,
 * without a cable; the port is recorded with it.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "DeviceJunctionArrayMating.getAll",
            query = "SELECT o FROM DeviceJunctionArrayMating o")
})
public class DeviceJunctionArrayMating extends Mating implements DetachedDeviceJunctionArrayMating {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private PortDescription portDescription;

    /**
     * Mates the two sides; the port belongs to the device side.
     */
    public DeviceJunctionArrayMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            PortDescription portDescription) {
        this.portDescription = portDescription;
        setEnds(a, z, aConnector, zConnector);
        return this;
    }

    /**
     * Copies the sides and port of a detached copy of this mating.
     */
    public DeviceJunctionArrayMating with(DetachedDeviceJunctionArrayMating mating) {
        copyEnds(mating);
        portDescription = (PortDescription) mating.getPortDescription();
        return this;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    /**
     * No cable takes part in this mating.
     */
    @Override
    int getCableEndOf(Cable cable) {
        return -1;
    }

    @Override
    int getStrandOf(Cable cable) {
        return -1;
    }
}
