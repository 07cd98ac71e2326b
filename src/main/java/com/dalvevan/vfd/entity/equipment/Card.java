package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.vfd.entity.facility.IClearance;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.CardModel;

/**
 * A card: a device placed in a slot of a chassis (or another device). It can be correlated with an
 * element of the network configuration manager (NCM) by its NCM element key.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Card.getAll", query = "SELECT o FROM Card o"),
    @NamedQuery(name = "Card.findByName", query = "SELECT o FROM Card o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Card.findByNameIgnoreCase",
            query = "SELECT o FROM Card o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Card.findOnDevice",
            query = "SELECT DISTINCT o FROM Card o JOIN o.containers p "
                    + "WHERE p.container = :device"),
    @NamedQuery(name = "Card.findOnDeviceByNameIC",
            query = "SELECT DISTINCT o FROM Card o JOIN o.containers p "
                    + "WHERE p.container = :device "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Card.findByNcmElementKey",
            query = "SELECT o FROM Card o WHERE o.ncmElementKey = :ncmElementKey")
})
public class Card extends Device implements DetachedCard, IVolumetric, IClearance {

    private static final long serialVersionUID = 1L;

    private String ncmElementKey;

    /**
     * Gives the card its model and automatic name.
     */
    public Card with(CardModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this card: names, status and clearances.
     */
    public Card with(DetachedCard card) {
        copyEquipmentState(card);
        setTopClearance(card.getTopClearance());
        setBottomClearance(card.getBottomClearance());
        setLeftClearance(card.getLeftClearance());
        setRightClearance(card.getRightClearance());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "card";
    }

    public String getNcmElementKey() {
        return ncmElementKey;
    }

    public void setNcmElementKey(String ncmElementKey) {
        this.ncmElementKey = ncmElementKey;
    }
}
