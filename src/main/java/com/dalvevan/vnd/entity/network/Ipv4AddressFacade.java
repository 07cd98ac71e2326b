/*
 * Stores IPv4 addresses as a 32-bit value held in a long plus a mask length, and turns address
 * text into those numbers to look up, create or range-match Ipv4Address entities. Text goes
 * through parseAddress into an AddrData pair, which the lookup methods pass to a named query by
 * value. The range methods use the same pair as a CIDR block, computing its lower and upper
 * bounds. Range data is handed out as an opaque Object by getAddressRangeData and must be passed
 * back unchanged to findAddressesInRange or isAddressInRange.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Facade for Ipv4Address entity.
 */
@Stateless
public class Ipv4AddressFacade implements Ipv4AddressFacadeLocal {

    private final static Logger log = Logger.getLogger(Ipv4AddressFacade.class);

    @PersistenceContext
    private EntityManager em;

    @EJB
    AddressFacadeLocal addressFacade;

    public Ipv4AddressFacade() {
    }

    @Override
    public Ipv4Address create() {

        // Refused outright, so new rows come only from findOrCreateAddress, which sets address and
        // mask and checks for an existing match first.
        throw new UnsupportedOperationException("Ipv4Address cannot be created, use findOrCreate instead.");
    }

    @Override
    public Ipv4Address edit(Ipv4Address ipv4Address) {

        return em.merge(ipv4Address);
    }

    @Override
    public Ipv4Address find(Object id) {

        return em.find(Ipv4Address.class, id);
    }

    /**
     * Gives the first entity whose address and mask length both match, or null when none does.
     */
    public Ipv4Address find(long address, int maskLength) {

        Query q = em.createNamedQuery("Ipv4Address.findByValue");
        q.setParameter("addr", address);
        q.setParameter("masklen", maskLength);
        List<Ipv4Address> res = q.getResultList();

        if (res != null && !res.isEmpty()) {

            return res.get(0);
        }

        return null;
    }

    @Override
    public List<Ipv4Address> findAll() {
        Query qry = em.createNamedQuery("Ipv4Address.getAll");
        return qry.getResultList();
    }

    @Override
    public List<Ipv4Address> findInRange(long start, long end) {

        Query q = em.createNamedQuery("Ipv4Address.findInRange");
        q.setParameter("a1", start);
        q.setParameter("a2", end);
        return q.getResultList();
    }

    /**
     * Accepts one to four dot-separated digit groups with an optional "/digits" suffix, matched
     * against the whole string; octet size is not checked, so "999.1/8" passes.
     */
    private Pattern pattern = Pattern.compile("\\d+(\\.\\d+){0,3}(/\\d+)?");

    @Override
    public boolean isValidAddress(String addressText) {

        return pattern.matcher(addressText).matches();
    }

    /**
     * Parsed address value and mask length, also used as the opaque range data.
     */
    class AddrData {

        long address;
        int maskLength;

        public AddrData(long address, int maskLength) {
            this.address = address;
            this.maskLength = maskLength;
        }
    }

    /**
     * Returns null when any number fails to parse, since NumberFormatException is a
     * RuntimeException caught below.
     */
    private AddrData parseAddress(String addressText) {

        try {

            long addr = 0;
            int maskLength = 0;

            String[] parts = addressText.split("/");

            if (! parts[0].equals("")) { 

                String[] octets = parts[0].split("\\.");

                // With fewer than four parts, the last part fills all remaining low bits: "10.1"
                // gives 10<<24 | 1 = 167772161. Leading parts keep only their low 8 bits, and
                // parts past the fourth are ignored.
                if (octets.length >= 4) {
                    addr |= (Long.parseLong(octets[0]) & 255) << 24;
                    addr |= (Long.parseLong(octets[1]) & 255) << 16;
                    addr |= (Long.parseLong(octets[2]) & 255) << 8;
                    addr |= Long.parseLong(octets[3]) & 255;
                } else if (octets.length == 3) { 
                    addr |= (Long.parseLong(octets[0]) & 255) << 24;
                    addr |= (Long.parseLong(octets[1]) & 255) << 16;
                    addr |= Long.parseLong(octets[2]) & 65535;
                } else if (octets.length == 2) {
                    addr |= (Long.parseLong(octets[0]) & 255) << 24;
                    addr |= Long.parseLong(octets[1]) & 16777215;
                } else if (octets.length == 1) {
                    // A single number is taken whole as the address value.
                    addr |= Long.parseLong(octets[0]);
                }
            }

            if (parts.length > 1 && !parts[1].equals("")) {

                maskLength = Integer.parseInt(parts[1]);
            }

            log.warn("parseAddress(" + addressText + ") -> " + addr + ", " + maskLength);
            return new AddrData(addr, maskLength);

        } catch (RuntimeException ex) {

            log.warn("Invalid IPV4 address: " + addressText);
            return null;
        }
    }

    @Override
    public Address findAddress(String addressText) {

        AddrData data = parseAddress(addressText);
        if (data == null) return null;

        return find(data.address, data.maskLength);
    }

    @Override
    public Address findOrCreateAddress(String addressText) {

        AddrData data = parseAddress(addressText);
        if (data == null) return null;

        // Looking up first reuses an existing row for the same address and mask, so repeated calls
        // return the same entity.
        Ipv4Address obj = find(data.address, data.maskLength);
        if (obj != null) return obj;

        obj = new Ipv4Address();
        obj.setAddress(data.address);
        obj.setMaskLength(data.maskLength);
        em.persist(obj);

        return obj;
    }

    @Override
    public boolean isValidAddressRange(String addressText) {

        return isValidAddress(addressText);
    }

    @Override
    public Object getAddressRangeData(String addressText) {

        // Null for unparsable text, which findAddressesInRange then answers with null.
        return parseAddress(addressText);
    }

    @Override
    public List<Address> findAddressesInRange(Object rangeData) {

        if (!(rangeData instanceof AddrData)) return null;

        AddrData data = (AddrData) rangeData;

        long ones = 0x00000000FFFFFFFFL;
        long hostmask = ones >> data.maskLength;
        long netmask = (ones & ~hostmask);

        long lower = data.address & netmask;
        long upper = lower + hostmask;

        Query q = em.createNamedQuery("Ipv4Address.findInRange");
        q.setParameter("a1", lower);
        q.setParameter("a2", upper);
        return q.getResultList();
    }


    @Override
    public boolean isAddressInRange(Address address, Object rangeData) {

        // Null or any other range object is never in range.
        if (!(rangeData instanceof AddrData)) return false;

        AddrData data = (AddrData) rangeData;

        long ones = 0x00000000FFFFFFFFL;
        long hostmask = ones >> data.maskLength;
        long netmask = (ones & ~hostmask);

        long lower = data.address & netmask;
        long upper = lower + hostmask;

        // The address must be an Ipv4Address, otherwise the cast throws ClassCastException.
        long addr = ((Ipv4Address) address).getAddress();

        return (lower <= addr && addr <= upper);
    }
}
