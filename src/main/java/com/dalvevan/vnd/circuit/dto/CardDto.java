/*
 * Carries a card's id and name, copied from a DetachedCard, with a slot path that the caller works
 * out and passes in. The empty constructor and the setters let each field be filled on its own.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;

import java.io.Serializable;

/**
 * A card reduced to its id and name, with its slot path from the chassis down (for example
 * "/4/2").
 */
public class CardDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String slotPath;

    public CardDto() {
    }

    /**
     * The card supplies only id and name; slotPath is stored as given, so whoever builds "/4/2"
     * must already know the card's chain of slots.
     */
    public CardDto(DetachedCard card, String slotPath) {
        this.id = card.getId();
        this.name = card.getName();
        this.slotPath = slotPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlotPath() {
        return slotPath;
    }

    public void setSlotPath(String slotPath) {
        this.slotPath = slotPath;
    }

    @Override
    public String toString() {
        return "CardDto[id=" + id + ", name=" + name + ", slotPath=" + slotPath + "]";
    }
}
