/*
 * Stateless session bean that persists and queries Channel entities through the container-injected
 * EntityManager, and keeps channel names unique regardless of case. Creation and renaming both
 * call findByName with ignoreCase set before changing anything, and throw IllegalArgumentException
 * when a match exists. Listing and counting share one JPQL builder, so the same filter given to
 * findPaginated and countFiltered selects the same rows, letting callers work out page counts.
 * Deletion looks the entity up by id and passes it to the injected VinnyLocal bean.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.circuit.FieldMappingUtil;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * @see Channel
 * @see ChannelFacadeLocal
 * 
 * Session Bean implementation class ChannelFacade
 */
@Stateless(name = "ChannelFacade")
public class ChannelFacade implements ChannelFacadeLocal {

	private static final Logger log = Logger.getLogger(ChannelFacade.class);

	/**
	 * Container-injected persistence context used by every lookup, query and write in this bean.
	 */
	@PersistenceContext
	private EntityManager em;

	/**
	 * Receives channels in deleteChannel; this bean does not remove them through em itself.
	 */
	@EJB
	private VinnyLocal vinny;

	@Override
	public Channel create() {
		// The no-argument create from the facade interface always fails, so every new channel has
		// to pass the uniqueness check in createWithUniqueName.
		throw new UnsupportedOperationException("Channel cannot be created without validating name, use createWithUniqueName instead.");
	}

	/**
	 * Persists without any name check; it is only reached from createWithUniqueName after that
	 * check has passed.
	 */
	private Channel internalCreate(String name, long bandwidth) {
		Channel channel = new Channel().with(name, bandwidth);
		em.persist(channel);
		return channel;

	}
	
	@Override
	public Channel createWithUniqueName(String name, long bandwidth) throws IllegalArgumentException {
		// One result is enough to know the name is taken, and the case-insensitive lookup means an
		// existing "Core" blocks creating "core".
		List<Channel> existingRates = findByName(name, 1, true);
		if (existingRates.size() == 0) {
			return internalCreate(name, bandwidth);
		} else {
			throw new IllegalArgumentException("Cannot create a channel named " + name + ": name must be unique");
		}
	}

	@Override
	public Channel edit(Channel channel) {
		return em.merge(channel);
	}

	@Override
	public Channel find(Object id) {
		return em.find(Channel.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Channel> findAll() {
		Query qry = em.createNamedQuery("Channel.getAll");
		return qry.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Channel> findPaginated(String q, String sortField, boolean asc, int page, int perPage) {
		// Calculate offset 
		int offset = (page-1)*perPage;// offset adjust for page
		// Example: page 3 with 20 per page gives offset 40, while page 0 gives -20, which is
		// clamped here to the first row.
		if (offset < 0) {
			offset = 0;
		}		
		
		Query qry = createFilteredChannelsQuery(q, sortField, asc, false);
				
		// Only page the results if the # of items per page is positive
		if (perPage > 0) {
			qry.setFirstResult(offset);
			qry.setMaxResults((int)perPage);
		}
		
		return qry.getResultList();
	}
	
	
	@Override
	public long countFiltered(String q) {
		Query qry = createFilteredChannelsQuery(q, null, false, true);
		// A JPQL count(*) comes back as a Long, hence the cast; no sort field is passed because
		// ordering does not matter for a count.
		return (Long) qry.getSingleResult();
	}
	
	private Query createFilteredChannelsQuery(String q, String sortField, boolean asc, boolean countOnly) {
		// The JPQL text is built by concatenation: q is appended verbatim as the where clause, so
		// it must already be valid JPQL that refers to the alias c.
		String query = "SELECT " + (countOnly ? "count(*)" : "c")+ " FROM Channel c ";
		if (q != null && !"".equals(q)) {
			query += " where " + q;
		}
		if (sortField != null && !"".equals(sortField)) {
			// Sort names are translated through FieldMappingUtil; an unmapped name is logged and
			// the query runs unsorted rather than failing.
			String hibernateSortField = FieldMappingUtil.getHibernateField(sortField);
			if (hibernateSortField != null) {
				query += " order by " + hibernateSortField + " " + (asc ? "ASC" : "DESC");
			} else {
				log.error("No mapped hibernate field for: " + sortField + ". No Sorting would be performed.");
			}
		}
		log.debug("query");				
		return em.createQuery(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Channel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Channel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Channel.findByName");
		}
		// maxItems caps the rows fetched; the uniqueness checks in this bean pass 1.
		q.setMaxResults(maxItems);
		q.setParameter("name", name);
		List<Channel> list = q.getResultList();
		log.debug("findByName: found " + list.size() + " results for name " + name);
		return list;
	}
	
	/**
	 * Find the Channels with the specified bandwidth limit
	 * 
	 * @param bandwidthLimit
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Channel> findByBandwidthLimit(long bandwidthLimit) {
		Query q;
		q = em.createNamedQuery("Channel.findByBandwidthLimit");

		q.setParameter("bandwidthLimit", bandwidthLimit);
		List<Channel> list = q.getResultList();
		return list;
	}

	@Override
	public void renameChannel(Channel channel, String newName) {
		// Renaming a channel to its current name, or to a case variant of it, also throws, because
		// the lookup finds the channel itself.
		List<Channel> existingRates = findByName(newName, 1, true);
		if (existingRates.size() == 0) {
			// Only the given object is changed; the new name reaches the database when that object
			// is managed in the current persistence context or is later passed to edit.
			channel.setName(newName);
		} else {
			throw new IllegalArgumentException("Cannot rename a channel to " + newName + ": name must be unique");
		}
	}

	@Override
	public void deleteChannel(long id) {
		// An unknown id is ignored without raising an error.
		Channel channel = find(id);
		if (channel != null) {
			vinny.whack(channel);
	
		}
	}
	


}
