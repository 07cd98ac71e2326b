package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedCableJunctionArrayMating;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * An end of a cable mated with a junction connector of a junction array (or with an antenna).
 * Either side may be the cable.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CableJunctionArrayMating.getAll", query = "SELECT o FROM CableJunctionArrayMating o")
})
public class CableJunctionArrayMating extends Mating implements DetachedCableJunctionArrayMating {

    private static final long serialVersionUID = 1L;

    private int cableEnd;

    private int strand;

    /**
     * Mates end cableEnd (strand 0) of the cable side with the other side.
     */
    public CableJunctionArrayMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            int cableEnd) {
        return with(a, z, aConnector, zConnector, cableEnd, 0);
    }

    /**
     * Mates strand strand at end cableEnd of the cable side with the other side.
     */
    public CableJunctionArrayMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            int cableEnd, int strand) {
        this.cableEnd = cableEnd;
        this.strand = strand;
        setEnds(a, z, aConnector, zConnector);
        return this;
    }

    /**
     * Copies the sides and cable end of a detached copy of this mating.
     */
    public CableJunctionArrayMating with(DetachedCableJunctionArrayMating mating) {
        copyEnds(mating);
        cableEnd = mating.getCableEnd();
        return this;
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
