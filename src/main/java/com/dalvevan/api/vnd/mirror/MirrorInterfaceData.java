/*
 * Holds one network interface as discovery reported it, for serialization. Sub-interfaces are
 * instances of the same class, so an interface heads a tree that can nest to any depth. The
 * setters store the given references and lists as they are.
 */
package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;

/**
 * A network interface as discovery found it: name, index, speed, addresses and sub-interfaces.
 */
public class MirrorInterfaceData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Integer number;
    private Long bandwidth;
    private List<String> addresses;
    /**
     * Each element is itself a MirrorInterfaceData, so code walking all interfaces has to recurse
     * into this list.
     */
    private List<MirrorInterfaceData> subInterfaces;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The interface index.
     */
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * The speed in bits per second.
     */
    public Long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(Long bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * The addresses in CIDR notation.
     */
    public List<String> getAddresses() {
        return addresses;
    }

    /**
     * The caller's list is kept as passed, so later changes to that list show through this getter.
     */
    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    public List<MirrorInterfaceData> getSubInterfaces() {
        return subInterfaces;
    }

    public void setSubInterfaces(List<MirrorInterfaceData> subInterfaces) {
        this.subInterfaces = subInterfaces;
    }

    @Override
    public String toString() {
        // Name "eth0" with number 3 gives "MirrorInterfaceData[eth0 #3]"; an unset number prints
        // as "#null".
        return "MirrorInterfaceData[" + name + " #" + number + "]";
    }
}
