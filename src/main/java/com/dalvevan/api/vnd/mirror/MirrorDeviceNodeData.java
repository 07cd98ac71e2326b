package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;

/**
 * A discovered device seen as a network node: its keys, name, primary address and interfaces.
 */
public class MirrorDeviceNodeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ncmDeviceKey;
    private String elementType;
    private String name;
    private String address;
    private List<MirrorInterfaceData> interfaces;

    /**
     * The natural key of the device in the discovery (NCM) database.
     */
    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The primary address, in CIDR notation when its prefix is known.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The top-level interfaces.
     */
    public List<MirrorInterfaceData> getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(List<MirrorInterfaceData> interfaces) {
        this.interfaces = interfaces;
    }

    @Override
    public String toString() {
        return "MirrorDeviceNodeData[" + name + " " + ncmDeviceKey + "]";
    }
}
