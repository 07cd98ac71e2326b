package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;

/**
 * A discovered device seen as a chassis: its keys, name, vendor, model and cards.
 */
public class MirrorDeviceChassisData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ncmDeviceKey;
    private String ncmElementKey;
    private String name;
    private String vendor;
    private String model;
    private Long nrmChassisId;
    private List<MirrorCardData> cards;

    /**
     * The natural key of the device in the discovery (NCM) database.
     */
    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
    }

    /**
     * The natural key of the chassis element in the discovery (NCM) database.
     */
    public String getNcmElementKey() {
        return ncmElementKey;
    }

    public void setNcmElementKey(String ncmElementKey) {
        this.ncmElementKey = ncmElementKey;
    }

    /**
     * The name, or null if unknown.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * The model (spec) name, or null if unknown.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Long getNrmChassisId() {
        return nrmChassisId;
    }

    public void setNrmChassisId(Long nrmChassisId) {
        this.nrmChassisId = nrmChassisId;
    }

    /**
     * The cards in the chassis, or null.
     */
    public List<MirrorCardData> getCards() {
        return cards;
    }

    public void setCards(List<MirrorCardData> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "MirrorDeviceChassisData[" + name + " " + model + " " + ncmElementKey + "]";
    }
}
