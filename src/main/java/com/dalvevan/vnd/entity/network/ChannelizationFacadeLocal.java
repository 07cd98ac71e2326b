package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * @see Channelization
 * @see ChannelizationFacade
 */
@Local
public interface ChannelizationFacadeLocal extends EntityFacade {

	/**
	 * Creates a Channelization
	 * 
	 * @param sequence
	 * @param chNumber
	 * @param channelId 
	 * @param sublinkId 
	 * 
	 * @return
	 */
	public Channelization create(int sequence, int chNumber, Long channelId, Long sublinkId) throws IllegalArgumentException;

	public List<Channelization> findAll();

	public Channelization find(Object id);

	public Channelization edit(Channelization channelization);

}
