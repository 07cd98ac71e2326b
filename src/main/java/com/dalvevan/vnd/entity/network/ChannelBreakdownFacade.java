/*
 * Stateless EJB that persists and queries ChannelBreakdown entities, each tying a parent channel
 * to a count of sub channels and the sub channel itself. New breakdowns come from the create
 * overloads that take both channels, given either as entities or as ids resolved through the
 * EntityManager; the no-argument create always throws. Lookups go through named queries by parent
 * or by sub channel, and deletion is handed to the VinnyLocal bean.
 */
package com.dalvevan.vnd.entity.network;

import com.google.inject.Inject;
import com.dalvevan.vnd.VinnyLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * JPA-based facade for ChannelBreakdown entities. Supports just selections
 * and limited modification support.
 */
@Stateless
public class ChannelBreakdownFacade implements ChannelBreakdownFacadeLocal {
    
    private static final Logger log = Logger.getLogger(ChannelBreakdownFacade.class);

    @PersistenceContext
    private EntityManager em;
    
    @Inject @EJB
    private ChannelFacadeLocal channelFacade;
    
    @EJB
    private VinnyLocal vinny;
    
    @Override
    public ChannelBreakdown create() {
        // Note: you should never call this.  Breakdowns must be created with a parent
        // channel, a plurality and the child channel.  Use create(Channel, int, Channel) instead.
        throw new UnsupportedOperationException( "ChannelBreakdown cannot be created without parent and sub channels, use create with parameters instead." );
    }

    @Override
    public ChannelBreakdown create( final Channel parentChannel,  int numberSubChannels, final Channel subChannel ) {
        // The channels are taken as given and passed to with() before persisting; no lookup or
        // null check is done here.
        final ChannelBreakdown channelBreakdown = new ChannelBreakdown().with(parentChannel, numberSubChannels, subChannel);
        
        em.persist(channelBreakdown);
        return channelBreakdown;
    }
    
    @Override
    public ChannelBreakdown create( long parentChannelId,  int numberSubChannels, long subChannelId ) {
       
    	// The parent id must resolve to a stored Channel; otherwise an IllegalArgumentException is
    	// thrown before anything is persisted.
    	Channel parentChannel = em.find(Channel.class, parentChannelId);
    	if (parentChannel == null) {
    	    throw new IllegalArgumentException("No channel with id " + parentChannelId);
    	}
    	System.out.println("In facade method create: " + parentChannel.getName());
    	System.out.println("In facade method create colluction: " + parentChannel.getBreakdowns());
    	Channel subChannel = em.find(Channel.class, subChannelId);
    	
    	final ChannelBreakdown channelBreakdown = new ChannelBreakdown().with(parentChannel, numberSubChannels, subChannel);
             
        em.persist(channelBreakdown);
        return channelBreakdown;
    }

    @Override
    public ChannelBreakdown edit(ChannelBreakdown channelBreakdown) {
        return em.merge(channelBreakdown);
    }

    @Override
    public ChannelBreakdown find(Object id) {
        return em.find(ChannelBreakdown.class, id);
    }

    @Override
    public List<ChannelBreakdown> findAll() {
        final Query qry = em.createNamedQuery("ChannelBreakdown.getAll");
        return qry.getResultList();
    }

    @Override
    public List<ChannelBreakdown> findByParentChannel(final Channel parentChannel) {
        final Query qry = em.createNamedQuery("ChannelBreakdown.getByParentChannel");
        // Results come straight from the named query, with no sorting applied here;
        // findBySubChannel below works the same way.
        qry.setParameter("parentChannel", parentChannel);
        return qry.getResultList();
    }

    @Override
    public List<ChannelBreakdown> findBySubChannel(final Channel subChannel) {
        final Query qry = em.createNamedQuery("ChannelBreakdown.getBySubChannel");
        qry.setParameter("subChannel", subChannel);
        return qry.getResultList();
    }
    
    @Override
    public void deleteBreakdown( long id ) {
        // The long id is boxed to Long for the lookup. An unknown id is ignored without any error,
        // and an existing breakdown is handed to vinny.whack.
        ChannelBreakdown breakdown = find(id);
        if (breakdown!=null) {
            log.debug("Deleting breakdown : " + breakdown);
            vinny.whack(breakdown);
        } 
    }
    
    
}
