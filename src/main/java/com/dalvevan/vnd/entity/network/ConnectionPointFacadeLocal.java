package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ConnectionPointFacadeLocal extends KeyedFacade {

	/**
	 * Creates a ConnectionPoint
	 * 
	 * @return
	 */
	public ConnectionPoint create();
	
	/**
	 * Updates a ConnectionPoint
	 * 
	 * @param item
	 * @return
	 */
	public ConnectionPoint edit(ConnectionPoint item);

	/**
	 * Returns a ConnectionPoint object that matches the given ID
	 * 
	 * @param id
	 * @return
	 */
	public ConnectionPoint find(Object id);

	/**
	 * Returns a list of all ConnectionPoint in the repository
	 * 
	 * @return
	 */
	public List<ConnectionPoint> findAll();

}
