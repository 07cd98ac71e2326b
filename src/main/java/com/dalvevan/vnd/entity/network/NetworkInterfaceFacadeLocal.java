/*
 * Local EJB contract for NetworkInterface entities: creation, merge and lookup by id, site or site
 * plus capability, and a hook run after the number property is set. It also takes on the
 * EntityFacade and CopyPropertiesForSplit contracts.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.CopyPropertiesForSplit;
import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface NetworkInterfaceFacadeLocal extends EntityFacade,
	CopyPropertiesForSplit {

    NetworkInterface create();
    NetworkInterface edit(NetworkInterface networkInterface);
    NetworkInterface find(Object id);
    List<NetworkInterface> findAll();
    List<NetworkInterface> findBySite(Site site);
    List<NetworkInterface> findBySiteAndCapability(Site site, Capability capability);
	void afterSetNumberProperty(NetworkInterface networkInterface, Object value);
    /**
     * Returns DetachedEntity values rather than managed NetworkInterface instances.
     */
    List<DetachedEntity> findByIds(List<Long> ids);
}
