package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;

/**
 * A discovered device seen as a stack: its keys, name and the chassis it is made of.
 */
public class MirrorDeviceStackData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ncmDeviceKey;
    private String ncmElementKey;
    private String name;
    private List<MirrorDeviceChassisData> chassis;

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
     * The natural key of the stack element in the discovery (NCM) database.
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

    public List<MirrorDeviceChassisData> getChassis() {
        return chassis;
    }

    public void setChassis(List<MirrorDeviceChassisData> chassis) {
        this.chassis = chassis;
    }

    @Override
    public String toString() {
        return "MirrorDeviceStackData[" + name + " " + ncmDeviceKey + "]";
    }
}
