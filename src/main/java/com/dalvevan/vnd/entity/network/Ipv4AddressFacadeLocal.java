/*
 * Local EJB view of the IPv4 facade, adding typed find, edit and numeric range queries to the
 * generic entity and address-source contracts.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface Ipv4AddressFacadeLocal extends EntityFacade, AddressSource {

    Ipv4Address edit(Ipv4Address ipv4Address);

    Ipv4Address find(Object id);

    List<Ipv4Address> findAll();

    List<Ipv4Address> findInRange(long start, long end);

}
