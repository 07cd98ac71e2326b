/*
 * Local contract for card access. List methods take maxItems, where zero or less means no cap;
 * findByNcmElementKey returns null when nothing matches, and findOnDeviceByName treats a null or
 * empty name as no name filter.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CardFacadeLocal extends EntityFacade {
    Card create();
    Card edit(Card item);
    Card find(Object id);

    List<Card> findAll();

    List<Card> findByName(String name, int maxItems, boolean ignoreCase);

    List<Card> findOnDevice(Device device, int maxItems);

    List<Card> findOnDeviceByName(Device device, String name, int maxItems);

    Card findByNcmElementKey(String ncmElementKey);
}
