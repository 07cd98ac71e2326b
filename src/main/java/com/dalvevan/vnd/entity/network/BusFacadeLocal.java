/*
 * Local EJB view of the Bus facade; it extends KeyedFacade rather than EntityFacade and adds
 * lookup by node and name.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface BusFacadeLocal extends KeyedFacade {

	Bus create();

	Bus edit(Bus bus);

	Bus find(Object id);

	Bus findByNodeAndName(Node node, String name);
	
	List<Bus> findAll();

}
