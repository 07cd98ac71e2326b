package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

/**
 * @see CircuitType
 * @see CircuitTypeFacade
 */
public interface CircuitTypeFacadeLocal extends EntityFacade {

	/**
	 * Creates a CircuitType
	 * 
	 * @return
	 */
	public Circuit create();
	
	/**
	 * Creates a circuit type with the specified name
	 * 
	 * @param name
	 * @return
	 */
	public CircuitType create(String name);

	/**
	 * Updates a CircuitType
	 * 
	 * @param circuit
	 * @return
	 */
	public CircuitType edit(CircuitType circuit);

	/**
	 * Returns a circuit type object that matches the given ID
	 * 
	 * @param id
	 * @return
	 */
	public CircuitType find(Object id);

	/**
	 * Returns a list of all CircuitType in the repository
	 * 
	 * @return
	 */
	public List<CircuitType> findAll();

	public CircuitType findByName(String name);
	
	public CircuitType findByName(String name, boolean ignoreCase);

	public void deleteCircuitType(long id);

	/**
	 * Find circuit types matching the filter string
	 * 
	 * @param filter
	 * @param page
	 * @param perPage
	 * @param sortField
	 * @param ascending
	 * @return
	 */
	public List<CircuitType> findPaginated(String filter, int page, int perPage, String sortField, boolean ascending);
	
	/**
	 * Count Circuit Types that match the specified filter criteria
	 * 
	 * @param filter
	 * @return
	 */
	public long countFiltered(String filter);


}
