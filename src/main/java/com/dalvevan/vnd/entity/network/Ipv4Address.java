package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedIpv4Address;

/**
 * An IPv4 address with an optional prefix length, stored as the 32-bit address value (0 ..
 * 2^32-1) and the mask length (0 when no prefix was given).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Ipv4Address.getAll", query = "SELECT a FROM Ipv4Address a ORDER BY a.address, a.maskLength"),
    @NamedQuery(name = "Ipv4Address.findByValue",
            query = "SELECT a FROM Ipv4Address a WHERE a.address = :addr AND a.maskLength = :masklen"),
    @NamedQuery(name = "Ipv4Address.findInRange",
            query = "SELECT a FROM Ipv4Address a WHERE a.address BETWEEN :a1 AND :a2 ORDER BY a.address, a.maskLength")
})
public class Ipv4Address extends Address implements DetachedIpv4Address {

    private static final long serialVersionUID = 1L;

    private long address;

    private int maskLength;

    public long getAddress() {
        return address;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    public int getMaskLength() {
        return maskLength;
    }

    public void setMaskLength(int maskLength) {
        this.maskLength = maskLength;
    }

    /**
     * Dotted-quad form, with "/n" appended when a mask length is set: "10.1.2.3/24", "192.168.0.1".
     */
    @Override
    public String getDisplayString() {
        String text = ((address >> 24) & 255) + "." + ((address >> 16) & 255) + "."
                + ((address >> 8) & 255) + "." + (address & 255);
        return maskLength > 0 ? text + "/" + maskLength : text;
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
