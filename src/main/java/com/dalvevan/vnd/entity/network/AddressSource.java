/*
 * Contract that plugin facades implement to serve AddressFacade. The range data returned by
 * getAddressRangeData is opaque and is passed back unchanged to findAddressesInRange and
 * isAddressInRange.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;

public interface AddressSource {

    boolean isValidAddress(String addressString);

    Address findAddress(String addressString);

    Address findOrCreateAddress(String addressString);
    
    boolean isValidAddressRange(String addressString);
    
    Object getAddressRangeData(String addressString);

    List<Address> findAddressesInRange(Object rangeData);

    boolean isAddressInRange(Address address, Object rangeData);

}
