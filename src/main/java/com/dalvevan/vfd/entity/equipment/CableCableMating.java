package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedCableCableMating;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * A splice: an end of one cable (A) mated with an end of another (Z), strand to strand.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CableCableMating.getAll", query = "SELECT o FROM CableCableMating o")
})
public class CableCableMating extends Mating implements DetachedCableCableMating {

    private static final long serialVersionUID = 1L;

    private int aCableEnd;

    private int zCableEnd;

    private int aStrand;

    private int zStrand;

    /**
     * Splices end aCableEnd of cable a with end zCableEnd of cable z, on strand 0 of each.
     */
    public CableCableMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            int aCableEnd, int zCableEnd) {
        return with(a, z, aConnector, zConnector, aCableEnd, zCableEnd, 0, 0);
    }

    /**
     * Splices strand aStrand at end aCableEnd of cable a with strand zStrand at end zCableEnd of
     * cable z.
     */
    public CableCableMating with(Equipment a, Equipment z, Connector aConnector, Connector zConnector,
            int aCableEnd, int zCableEnd, int aStrand, int zStrand) {
        this.aCableEnd = aCableEnd;
        this.zCableEnd = zCableEnd;
        this.aStrand = aStrand;
        this.zStrand = zStrand;
        setEnds(a, z, aConnector, zConnector);
        return this;
    }

    /**
     * Copies the sides and cable ends of a detached copy of this mating.
     */
    public CableCableMating with(DetachedCableCableMating mating) {
        copyEnds(mating);
        aCableEnd = mating.getACableEnd();
        zCableEnd = mating.getZCableEnd();
        return this;
    }

    public int getACableEnd() {
        return aCableEnd;
    }

    public int getZCableEnd() {
        return zCableEnd;
    }

    @Override
    int getCableEndOf(Cable cable) {
        if (cable.equals(getAEquipment())) {
            return aCableEnd;
        }
        return cable.equals(getZEquipment()) ? zCableEnd : -1;
    }

    @Override
    int getStrandOf(Cable cable) {
        if (cable.equals(getAEquipment())) {
            return aStrand;
        }
        return cable.equals(getZEquipment()) ? zStrand : -1;
    }
}
