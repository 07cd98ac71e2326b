/*
 * Holds, as a mutable bean, one card with the description and type of the slot it occupies and of
 * a second slot. BriefDeviceConnectorSummary keeps a list of these for a connector that sits on a
 * card.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.model.DetachedSlotType;

/**
 * Brief summary of a card and the slot (and, for a double-width card, the second slot) it sits
 * in.
 */
public class BriefCardSummary implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled with
     * compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private DetachedCard card;

    private DetachedSlotDescription slot;

    private DetachedSlotType slotType;

    /**
     * Left null unless its setter is called. Nothing ties slot2 to slot2Type, so callers set them
     * together.
     */
    private DetachedSlotDescription slot2;

    private DetachedSlotType slot2Type;

    public DetachedCard getCard() {
        return card;
    }

    public void setCard(DetachedCard card) {
        this.card = card;
    }

    public DetachedSlotDescription getSlot() {
        return slot;
    }

    public void setSlot(DetachedSlotDescription slot) {
        this.slot = slot;
    }

    public DetachedSlotType getSlotType() {
        return slotType;
    }

    public void setSlotType(DetachedSlotType slotType) {
        this.slotType = slotType;
    }

    public DetachedSlotDescription getSlot2() {
        return slot2;
    }

    public void setSlot2(DetachedSlotDescription slot2) {
        this.slot2 = slot2;
    }

    public DetachedSlotType getSlot2Type() {
        return slot2Type;
    }

    public void setSlot2Type(DetachedSlotType slot2Type) {
        this.slot2Type = slot2Type;
    }
}
