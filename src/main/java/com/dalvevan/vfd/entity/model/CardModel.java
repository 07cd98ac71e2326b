package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedCardModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a card: the bus type of the slots it fits and whether it takes two slots.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CardModel.getAll", query = "SELECT m FROM CardModel m"),
    @NamedQuery(name = "CardModel.findByName", query = "SELECT m FROM CardModel m WHERE m.name = :name"),
    @NamedQuery(name = "CardModel.findByNameIgnoreCase", query = "SELECT m FROM CardModel m WHERE lower(m.name) = lower(:name)")
})
public class CardModel extends DeviceModel implements DetachedCardModel {

    private static final long serialVersionUID = 1L;

    private String busType;

    private boolean twoSlotsRequired;

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public boolean isTwoSlotsRequired() {
        return twoSlotsRequired;
    }

    public void setTwoSlotsRequired(boolean twoSlotsRequired) {
        this.twoSlotsRequired = twoSlotsRequired;
    }

    public CardModel with(String name, double width, double height) {
        setName(name);
        setWidth(width);
        setHeight(height);
        return this;
    }

    public CardModel with(String type, String busType) {
        setType(type);
        this.busType = busType;
        return this;
    }

    /**
     * Copies the editable values (name, size, bus type and whether two slots are needed) of a
     * detached copy.
     */
    public CardModel with(DetachedCardModel model) {
        copyNameAndSize(model);
        this.busType = model.getBusType();
        this.twoSlotsRequired = model.isTwoSlotsRequired();
        return this;
    }

    /**
     * The card subtypes: the type split at commas, each trimmed ("Ethernet, Serial" gives
     * "Ethernet" and "Serial"). Empty when the model has no type.
     */
    public String[] getTypeNames() {
        String type = getType();
        if (type == null || type.trim().isEmpty()) {
            return new String[0];
        }
        String[] names = type.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }
}
