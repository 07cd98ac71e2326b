package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of AddressFacade. Null or empty address strings give null or false rather than an
 * exception.
 */
@Local
public interface AddressFacadeLocal extends EntityFacade {

    Address edit(Address address);

    Address find(Object id);

    List<Address> findAll();

    Address findAddress(String addressString);

    Address findOrCreateAddress(String addressString);

    boolean isValidAddress(String addressString);

    /**
     * Given range data obtained from getAddressRangeData, find a list of matching addresses
     */
    List<Address> findAddressesInRange(Object[] rangeData);

    /**
     * This method interprets the string to determine whether it describes a range of addresses.
     * 
     * @param addressString
     * @return an array of opaque objects describing the given range, to be passed to findAddressesInRange as needed.
     */
    Object[] getAddressRangeData(String addressString);

    /**
     * Given range data obtained from getAddressRangeData, find whether the given address is in the range.
     */
    boolean isAddressInRange(Address address, Object[] rangeData);

    /**
     * True when some plugin source accepts the string as a range.
     */
    boolean isValidAddressRange(String addressString);

}
