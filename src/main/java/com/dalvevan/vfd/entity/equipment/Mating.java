package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedMating;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.ReverseCascadeMethod;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * The connection of a connector of one piece of equipment (the A side) with a connector of
 * another (the Z side). Matings that involve a cable record which end of the cable (0 = A end)
 * and which strand of it (0 for a plain cable) is mated.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Mating.getAll", query = "SELECT o FROM Mating o")
})
public abstract class Mating implements DetachedMating, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeProcessEquipmentOnDoomedMating")
    @ManyToOne
    private Equipment aEquipment;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeProcessEquipmentOnDoomedMating")
    @ManyToOne
    private Equipment zEquipment;

    @ManyToOne
    private Connector aConnector;

    @ManyToOne
    private Connector zConnector;

    /**
     * Sets both sides and registers the mating with the equipment on each side.
     */
    protected void setEnds(Equipment aEquipment, Equipment zEquipment, Connector aConnector, Connector zConnector) {
        this.aEquipment = aEquipment;
        this.zEquipment = zEquipment;
        this.aConnector = aConnector;
        this.zConnector = zConnector;
        if (aEquipment != null) {
            aEquipment.addToAMatings(this);
        }
        if (zEquipment != null) {
            zEquipment.addToZMatings(this);
        }
    }

    /**
     * Re-points the sides of this mating to those of a detached copy of it, keeping the
     * registrations of the equipment on each side in step.
     */
    protected void copyEnds(DetachedMating mating) {
        Equipment a = (Equipment) mating.getAEquipment();
        if (!sameEntity(aEquipment, a)) {
            if (aEquipment != null) {
                aEquipment.removeFromAMatings(this);
            }
            aEquipment = a;
            if (a != null) {
                a.addToAMatings(this);
            }
        }
        Equipment z = (Equipment) mating.getZEquipment();
        if (!sameEntity(zEquipment, z)) {
            if (zEquipment != null) {
                zEquipment.removeFromZMatings(this);
            }
            zEquipment = z;
            if (z != null) {
                z.addToZMatings(this);
            }
        }
        if (!sameEntity(aConnector, mating.getAConnector())) {
            aConnector = (Connector) mating.getAConnector();
        }
        if (!sameEntity(zConnector, mating.getZConnector())) {
            zConnector = (Connector) mating.getZConnector();
        }
    }

    /**
     * True when both are null or both have the same id.
     */
    private static boolean sameEntity(DetachedEntity a, DetachedEntity b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a == b || (a.getId() != null && a.getId().equals(b.getId()));
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("mating", id == null ? 0 : id);
    }

    public Equipment getAEquipment() {
        return aEquipment;
    }

    public Equipment getZEquipment() {
        return zEquipment;
    }

    public Connector getAConnector() {
        return aConnector;
    }

    public void setAConnector(Connector aConnector) {
        this.aConnector = aConnector;
    }

    public Connector getZConnector() {
        return zConnector;
    }

    public void setZConnector(Connector zConnector) {
        this.zConnector = zConnector;
    }

    /**
     * The equipment on the other side from the given one.
     */
    public Equipment getOtherEquipment(Equipment equipment) {
        return (aEquipment != null && aEquipment.equals(equipment)) ? zEquipment : aEquipment;
    }

    /**
     * The cable of this mating: the A side when it is a cable, else the Z side when it is one,
     * else null.
     */
    public Cable getFirstCable() {
        if (aEquipment instanceof Cable) {
            return (Cable) aEquipment;
        }
        if (zEquipment instanceof Cable) {
            return (Cable) zEquipment;
        }
        return null;
    }

    /**
     * The mating at the other end of this mating's (first) cable on the same strand, or null
     * when there is none or this mating has no cable.
     *
     * @param warnIfMissing log a warning when the other end is not mated
     */
    public Mating getOppositeMating(boolean warnIfMissing) {
        Cable cable = getFirstCable();
        return cable == null ? null : cable.getOppositeMating(this, warnIfMissing);
    }

    /**
     * The bound connector mated with the given one: the Z side when the given one is the A side,
     * else the A side.
     */
    public BoundConnector getMatingConnector(BoundConnector boundConnector) {
        if (aEquipment != null && aEquipment.equals(boundConnector.getEquipment())
                && aConnector != null && aConnector.equals(boundConnector.getConnector())) {
            return new BoundConnector(zEquipment, zConnector);
        }
        return new BoundConnector(aEquipment, aConnector);
    }

    /**
     * The end (0 = A end) of the given cable that this mating uses, or -1 when the cable is not
     * part of the mating.
     */
    abstract int getCableEndOf(Cable cable);

    /**
     * The strand of the given cable that this mating uses, or -1 when the cable is not part of
     * the mating.
     */
    abstract int getStrandOf(Cable cable);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + aEquipment + " " + aConnector + " - " + zEquipment
                + " " + zConnector + "]";
    }
}
