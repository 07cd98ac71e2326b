package com.dalvevan.vfd.entity.placement;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.placement.DetachedDevicePlacement;
import com.dalvevan.vfd.entity.model.SlotDescription;

/**
 * The placement of a card in a device: the slot it sits in, and the second slot it also takes
 * when it is a double-width card.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "DevicePlacement.getAll", query = "SELECT o FROM DevicePlacement o"),
    @NamedQuery(name = "DevicePlacement.findByDeviceAndSlot",
            query = "SELECT o FROM DevicePlacement o WHERE o.container = :device"
                    + " AND (o.firstSlot = :slot OR o.secondSlot = :slot)")
})
public class DevicePlacement extends VfdItemPlacement implements DetachedDevicePlacement {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private SlotDescription firstSlot;

    @ManyToOne
    private SlotDescription secondSlot;

    /**
     * Puts the card in one slot.
     */
    public DevicePlacement with(SlotDescription slot) {
        return with(slot, null);
    }

    /**
     * Puts the card in the first slot and, for a double-width card, also in the second (or null).
     */
    public DevicePlacement with(SlotDescription firstSlot, SlotDescription secondSlot) {
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
        return this;
    }

    @Override
    public SlotDescription getFirstSlot() {
        return firstSlot;
    }

    public void setFirstSlot(SlotDescription firstSlot) {
        this.firstSlot = firstSlot;
    }

    @Override
    public SlotDescription getSecondSlot() {
        return secondSlot;
    }

    public void setSecondSlot(SlotDescription secondSlot) {
        this.secondSlot = secondSlot;
    }
}
