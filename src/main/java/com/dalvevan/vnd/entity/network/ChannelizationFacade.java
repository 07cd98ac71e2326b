/*
 * Stateless session bean that persists Channelization records, each linking a Channel to a Sublink
 * with a sequence and channel number. The parameterised create resolves both ids through the other
 * facades before building the entity, so a record is never persisted with a missing side, and the
 * no-argument create always throws. Lookups and merges go straight to the EntityManager, and
 * deletion hands the found entity to the VinnyLocal bean.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * @see Channelization
 * @see ChannelizationFacadeLocal
 * 
 * Session Bean implementation class ChannelizationFacade
 */
@Stateless(name = "ChannelizationFacade")
public class ChannelizationFacade implements ChannelizationFacadeLocal {

	private static final Logger log = Logger.getLogger(ChannelizationFacade.class);

	@PersistenceContext
	private EntityManager em;

	@EJB
	private ChannelFacadeLocal channelFacadeLocal;

	@EJB
	private SublinkFacadeLocal sublinkFacadeLocal;

	@EJB
	private VinnyLocal vinny;

	@Override
	public Channelization create(int sequence, int chNumber, Long channelId, Long sublinkId) throws IllegalArgumentException {
		// The channel is checked first, so an invalid channel id is reported even when the sublink
		// id is also bad.
		Channel channel = channelFacadeLocal.find(channelId);
		if (channel == null) {
			throw new IllegalArgumentException("Invalid channel specified for channelization");
		}

		Sublink sublink = sublinkFacadeLocal.find(sublinkId);
		if (sublink == null) {
			throw new IllegalArgumentException("Invalid sublink specified for channelization");
		}
		
		// Both references are the instances just returned by the other facades.
		Channelization channelization = new Channelization().with(sequence, chNumber, channel, sublink);
		em.persist(channelization);
		return channelization;
	}

	@Override
	public Channelization edit(Channelization channelization) {
		return em.merge(channelization);
	}

	@Override
	public Channelization find(Object id) {
		return em.find(Channelization.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Channelization> findAll() {
		Query qry = em.createNamedQuery("Channelization.getAll");
		return qry.getResultList();
	}

	/**
	 * Removes the channelization with the given id, if it exists
	 * 
	 * @param id
	 */
	public void deleteChannelization(long id) {
		Channelization channelization = find(id);
		// An unknown id is ignored without error.
		if (channelization != null) {
			log.debug("Deleting channelization : " + channelization);
			vinny.whack(channelization);
		}
	}

	@Override
	public Object create() {
		throw new UnsupportedOperationException("Cannot create channelization without required parameters.");
	}
}
