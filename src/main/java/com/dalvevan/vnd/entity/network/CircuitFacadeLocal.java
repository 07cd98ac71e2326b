package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.cloud.SearchableFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * @see Circuit
 * @see CircuitFacade
 */
@Local
public interface CircuitFacadeLocal extends EntityFacade, SearchableFacade {

	/**
	 * Creates a Circuit
	 * 
	 * @return
	 */
	public Circuit create();
	
	/**
	 * Creates a circuit with the specified attributes
	 * 
	 * @param circuitId
	 * @param name
	 * @param circuitType
	 * @param channelId
	 * @param numberOfChannels
	 * @return
	 */
	public Circuit create(String circuitId, String name, String circuitType, Long channelId, int numberOfChannels);

	/**
	 * Updates a Circuit
	 * 
	 * @param circuit
	 * @return
	 */
	public Circuit edit(Circuit circuit);

	/**
	 * Returns a circuit object that matches the given ID
	 * 
	 * @param id
	 * @return
	 */
	public Circuit find(Object id);

	/**
	 * Returns a list of all Circuit in the repository
	 * 
	 * @return
	 */
	public List<Circuit> findAll();

	/**
	 * Returns the circuits with the given ids as partial entities
	 * 
	 * @param ids 
	 * @return 
	 */
	public List<DetachedEntity> findByIds(List<Long> ids);
		
	@Override
	public List<Circuit> findByName(String name, int maxItems, boolean ignoreCase);

	public void deleteCircuit(long id);

	public List<Sublink> findCarriedSublinks(Long circuitId, String sortField, boolean asc, int page, int perPage);

	public List<Circuit> findByChannel(Channel channel);
	
	public List<Circuit> findByCircuitType(CircuitType circuitType);
	
	public List<Circuit> findByCircuitId(String circuitId, int maxItems, boolean ignoreCase);

}
