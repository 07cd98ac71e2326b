package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.cloud.SearchableFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * @see Channel
 * @see ChannelFacade
 */
@Local
public interface ChannelFacadeLocal extends EntityFacade, SearchableFacade {

	/**
	 * Creates a Channel
	 * 
	 * @return
	 */
	public Channel create();

	/**
	 * Updates a Channel
	 * 
	 * @param line
	 * @return
	 */
	public Channel edit(Channel line);

	/**
	 * Returns a channel object that matches the given ID
	 * 
	 * @param id
	 * @return
	 */
	public Channel find(Object id);

	/**
	 * Returns a list of all channel in the repository
	 * 
	 * @return
	 */
	public List<Channel> findAll();

	public List<Channel> findPaginated(String q, String sortField, boolean asc, int page, int perPage);
	
	@Override
	public List<Channel> findByName(String name, int maxItems, boolean ignoreCase);

	/**
	 * Creates a Channel with validation on unique name
	 * 
	 * @return
	 */
	public Channel createWithUniqueName(String name, long bandwidth) throws IllegalArgumentException;

	void renameChannel(Channel channelToRename, String newName);
	
	public void deleteChannel(long id);

	/**
	 * Count Channel matching the specified filter.
	 * 
	 * @param q
	 * @return
	 */
	public long countFiltered(String q);

	/**
	 * Find the Channels with the specified bandwidth limit
	 * 
	 * @param bandwidthLimit
	 * @return
	 */
	public List<Channel> findByBandwidthLimit(long bandwidthLimit);

}
