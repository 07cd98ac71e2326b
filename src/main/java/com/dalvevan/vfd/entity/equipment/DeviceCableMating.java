package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedDeviceCableMating;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * A port connector of a device mated with an end of a cable; the port is recorded with it. Either
 * side may be the cable.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "DeviceCableMating.getAll", query = "SELECT o FROM DeviceCableMating o")
})
public class DeviceCableMating extends Mating implements DetachedDeviceCableMating {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private PortDescription portDescription;

    private int cableEnd;

    private int strand;

    /**
     * Mates end cableEnd (strand 0) of the cable side with the port of the device side.
     */
    public DeviceCableMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            PortDescription portDescription, int cableEnd) {
        return with(a, z, aConnector, zConnector, portDescription, cableEnd, 0);
    }

    /**
     * Mates strand strand at end cableEnd of the cable side with the port of the device side.
     */
    public DeviceCableMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            PortDescription portDescription, int cableEnd, int strand) {
        this.portDescription = portDescription;
        this.cableEnd = cableEnd;
        this.strand = strand;
        setEnds(a, z, aConnector, zConnector);
        return this;
    }

    /**
     * Copies the sides, port and cable end of a detached copy of this mating.
     */
    public DeviceCableMating with(DetachedDeviceCableMating mating) {
        copyEnds(mating);
        portDescription = (PortDescription) mating.getPortDescription();
        cableEnd = mating.getCableEnd();
        return this;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    public int getCableEnd() {
        return cableEnd;
    }

    @Override
    int getCableEndOf(Cable cable) {
        return cable.equals(getAEquipment()) || cable.equals(getZEquipment()) ? cableEnd : -1;
    }

    @Override
    int getStrandOf(Cable cable) {
        return cable.equals(getAEquipment()) || cable.equals(getZEquipment()) ? strand : -1;
    }
}
