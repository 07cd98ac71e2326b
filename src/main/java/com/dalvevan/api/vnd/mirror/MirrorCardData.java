package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;

/**
 * A card as discovery found it in a chassis or a parent card.
 */
public class MirrorCardData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ncmElementKey;
    private String name;
    private String vendor;
    private String model;
    private Integer slotNum;
    private Long nrmCardId;
    private List<MirrorCardData> subCards;

    /**
     * The natural key of the card element in the discovery (NCM) database.
     */
    public String getNcmElementKey() {
        return ncmElementKey;
    }

    public void setNcmElementKey(String ncmElementKey) {
        this.ncmElementKey = ncmElementKey;
    }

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

    /**
     * The number of the slot the card is in.
     */
    public Integer getSlotNum() {
        return slotNum;
    }

    public void setSlotNum(Integer slotNum) {
        this.slotNum = slotNum;
    }

    /**
     * The id of the card correlated with it, or null.
     */
    public Long getNrmCardId() {
        return nrmCardId;
    }

    public void setNrmCardId(Long nrmCardId) {
        this.nrmCardId = nrmCardId;
    }

    /**
     * The daughter cards, or null.
     */
    public List<MirrorCardData> getSubCards() {
        return subCards;
    }

    public void setSubCards(List<MirrorCardData> subCards) {
        this.subCards = subCards;
    }

    @Override
    public String toString() {
        return "MirrorCardData[" + name + " " + model + " slot " + slotNum + "]";
    }
}
