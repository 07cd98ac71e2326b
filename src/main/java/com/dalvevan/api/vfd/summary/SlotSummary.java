package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.placement.DetachedDevicePlacement;

/**
 * Summary of a slot of a device: the card in it, if any, with the card's placement; a
 * double-width card shows in both its slots, flagged as second slot in the second one.
 */
public class SlotSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedSlotDescription slot;

    private DetachedDevicePlacement placement;

    private CardSummary card;

    private boolean secondSlot;

    public SlotSummary(DetachedSlotDescription slot) {
        this.slot = slot;
    }

    public DetachedSlotDescription getSlot() {
        return slot;
    }

    public DetachedDevicePlacement getPlacement() {
        return placement;
    }

    public void setPlacement(DetachedDevicePlacement placement) {
        this.placement = placement;
    }

    public CardSummary getCard() {
        return card;
    }

    public void setCard(CardSummary card) {
        this.card = card;
    }

    /**
     * Whether a card sits in the slot.
     */
    public boolean getHasCard() {
        return card != null;
    }

    public boolean isSecondSlot() {
        return secondSlot;
    }

    public void setSecondSlot(boolean secondSlot) {
        this.secondSlot = secondSlot;
    }
}
