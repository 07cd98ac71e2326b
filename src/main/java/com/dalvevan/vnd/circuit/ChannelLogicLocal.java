/*
 * Local EJB contract for channel work: paginated listing, lookup by id, and create, update and
 * delete of channel DTOs, plus queries on a channel entity for breakdown candidates, carrying
 * protocols and ancestors.
 */
package com.dalvevan.vnd.circuit;

import com.dalvevan.vnd.circuit.dto.BaseChannelDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;
import com.dalvevan.vnd.circuit.dto.ProtocolDto;
import com.dalvevan.vnd.entity.network.Channel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ChannelLogicLocal {
   List<BaseChannelDto> getChannelsPaginated(int page, int perPage, String order, boolean asc, String q, String content);
   ChannelDto getChannelById(Long channelId);
   ChannelDto createChannel(ChannelDto channel );
   ChannelDto updateChannel(ChannelDto channel);
   void deleteChannel(long channelId);
   /**
    * A non-zero bandwidth overrides the parent channel's own bandwidth.
    */
   List<ChannelDto> getPotentialBreakdowns(Channel parentChannel, long bandwidth);
   List<ProtocolDto> getProtocols(Channel channel);
   List<BaseChannelDto> getAllowedParentChannels(Channel childChannel);
}
