package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedCableAttachment;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.ReverseCascadeMethod;

/**
 * The attachment of one end of a cable (typically a fiber bundle) to a piece of equipment, such as
 * a rack or frame, without a mating on a connector. The cable end is 0 for the A end.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "CableAttachment.getAll", query = "SELECT o FROM CableAttachment o")
})
public class CableAttachment implements DetachedCableAttachment, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeProcessCableOnDoomedAttachment")
    @ManyToOne
    private Cable cable;

    @Cascade
    @ManyToOne
    private Equipment equipment;

    private int cableEnd;

    /**
     * Attaches end cableEnd of the cable to the equipment, and registers the attachment with both.
     */
    public CableAttachment with(Cable cable, Equipment equipment, int cableEnd) {
        this.cable = cable;
        this.equipment = equipment;
        this.cableEnd = cableEnd;
        if (cable != null) {
            cable.addToAttachments(this);
        }
        if (equipment != null) {
            equipment.addToCableAttachments(this);
        }
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("cable_attachment", id == null ? 0 : id);
    }

    public Cable getCable() {
        return cable;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public int getCableEnd() {
        return cableEnd;
    }

    /**
     * The first attachment of the same cable at another end, or null when that end is not
     * attached.
     */
    public CableAttachment getOppositeAttachment() {
        if (cable == null) {
            return null;
        }
        for (CableAttachment ca : cable.getAttachments()) {
            if (!ca.equals(this) && ca.getCableEnd() != cableEnd) {
                return ca;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "CableAttachment[" + id + ", " + cable + " end " + cableEnd + " - " + equipment + "]";
    }
}
