/*
 * Local EJB view of the ChannelBreakdown facade. It adds creation from parent and sub channels,
 * lookups by either channel, and deletion by id to EntityFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ChannelBreakdownFacadeLocal extends EntityFacade {

    /**
     * The implementation always throws for this form; use one of the three-argument overloads.
     */
    ChannelBreakdown create();

    ChannelBreakdown edit(ChannelBreakdown channelBreakdown);

    ChannelBreakdown find(Object id);

    List<ChannelBreakdown> findAll();

    List<ChannelBreakdown> findByParentChannel(Channel parentChannel);

    List<ChannelBreakdown> findBySubChannel(Channel subChannel);

    ChannelBreakdown create(Channel parentChannel, int numberSubChannels, Channel subChannel);

    void deleteBreakdown(long id);

    ChannelBreakdown create(long parentChannelId, int numberSubChannels, long subChannelId);

}
