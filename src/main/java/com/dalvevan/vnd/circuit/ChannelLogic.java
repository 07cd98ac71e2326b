package com.dalvevan.vnd.circuit;

import com.google.inject.Inject;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.circuit.dto.BaseChannelDto;
import com.dalvevan.vnd.circuit.dto.ChannelBreakdownDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;
import com.dalvevan.vnd.circuit.dto.ProtocolDto;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.ChannelBreakdown;
import com.dalvevan.vnd.entity.network.ChannelBreakdownFacadeLocal;
import com.dalvevan.vnd.entity.network.ChannelFacadeLocal;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.CircuitFacadeLocal;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.util.DtoUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean holding the channel rules: channel names are unique, bandwidth is positive,
 * channels used by circuits cannot be changed or deleted, and the parent-to-subchannel breakdowns
 * must stay acyclic and must fit in the parent's bandwidth.
 */
@Stateless
public class ChannelLogic implements ChannelLogicLocal {
  private static final Logger log = Logger.getLogger(ChannelLogic.class);

  @Inject
  @EJB
  private ChannelFacadeLocal channelFacade;

  @Inject
  @EJB
  private ChannelBreakdownFacadeLocal channelBreakdownFacade;

  @EJB
  private CircuitFacadeLocal circuitFacadeLocal;

  @EJB
  private ProtocolFacadeLocal protocolFacade;

  @EJB
  private VinnyLocal vinny;
  

  /**
   * Get potential channel breakdowns for a given breakdown
   * We will exclude:
   * 1) channels currently part of the parent breakdown
   * 2) the parent channel
   * based on the bandwidth of the parentChannel or the specified bandwidth
   * :param parentChannel: A channel entity for which to breakdown
   * :param bandwidth: The bandwidth for searching for potential breakdowns. This can differ from
   *                the parent channel's bandwidth. If bandwidth is non-zero, it will take
   *                precedence over the parent channel's bandwidth.
   * :returns: List of channels that can potentially breakdown the bandwidth of the parent
   */
  @Override
  public List<ChannelDto> getPotentialBreakdowns(Channel parentChannel, long bandwidth){
    // A non-zero bandwidth argument overrides the parent's. For example, a parent of 100 with
    // argument 0 searches with 100, and with argument 40 it searches with 40. With a null parent
    // and 0 the limit stays 0.
    long bandwidthLimit = 0;
    if ( parentChannel != null ) { 
        bandwidthLimit = parentChannel.getBandwidth();
    }
    if (bandwidth != 0 ) {
        bandwidthLimit = bandwidth;
    }
    
    List<Channel> list = channelFacade.findByBandwidthLimit(bandwidthLimit);
    // Removal uses Channel equality, and List.remove drops only the first matching element.
    if (parentChannel != null) {
        // remove the parent channel from the list
        list.remove(parentChannel);

        // remove the children of the parent for which we already broken this channel down

        for(ChannelBreakdown breakdown : channelBreakdownFacade.findByParentChannel(parentChannel) ){
            list.remove(breakdown.getSubChannel());
        }
   }
    
   List<ChannelDto> subChannelDtos = new ArrayList<>();
   for(Channel subChannel : list){
       ChannelDto channelDto = DtoUtil.createChannelDto(subChannel);
       subChannelDtos.add(channelDto);

   }
    return subChannelDtos;
  }

  /**
  * Recursively collects all parent channels of a passed in child channel
  * :param childChannel: Channel to retrieve all parent channels for
  * :returns: A set of parent channels 
  */
  private Set<BaseChannelDto> getParentChannels(Channel childChannel) {
      // Walks upward through every breakdown that names this channel as its subchannel. The set
      // merges parents reached by more than one path. This relies on the breakdown graph being
      // acyclic, which the cycle check in updateChannel maintains.
      Set<BaseChannelDto> channelDtoSet = new HashSet<>();
      for (ChannelBreakdown breakdown : channelBreakdownFacade.findBySubChannel(childChannel) ){
          Channel parent = breakdown.getParentChannel();
          channelDtoSet.add(new BaseChannelDto(parent));
          channelDtoSet.addAll(getParentChannels(parent));
      }
      return channelDtoSet;
  }

  /**
   * Retrieves a list of parent channels for a given child channel
   * :param childChannel: Channel to retrieve all parent channels for
   *
   * :returns: A sorted list of parents of the child channel
   */
  @Override
  public List<BaseChannelDto> getAllowedParentChannels(Channel childChannel){
      Set<BaseChannelDto> channelDtoSet = getParentChannels(childChannel);
      List<BaseChannelDto> channelDtos = new ArrayList<>(channelDtoSet.size());
      channelDtos.addAll(channelDtoSet);
      // Ordering comes from BaseChannelDto's natural order. A channel with no parents gives an
      // empty list.
      Collections.sort(channelDtos);
      return channelDtos;
  }
  
  
  @Override
  public List<ProtocolDto> getProtocols(Channel channel) {
    List<ProtocolDto> protocolDtos = new ArrayList<>();
    //Protocols are implied
    // a channel is named after the protocol which implements it
    log.debug("Get protocols that can carry channel "+channel.getName());
    // The protocol is matched by the channel's name, so the channel must be non-null. If no
    // protocol has that name, the result is an empty list.
    Protocol p = protocolFacade.findByName(channel.getName());
    if (p!= null){
        for(Protocol c : p.getCarriedBy()){
            log.debug("  protocol " + c.getName());
            ProtocolDto protocolDto = new ProtocolDto(c.getId(), c.getName());
            protocolDtos.add(protocolDto);
        }
    }
    Collections.sort(protocolDtos);
    return protocolDtos;
  }

  @Override
  public List<BaseChannelDto> getChannelsPaginated(int page, int perPage, String order, boolean asc, String q, String content) {
    
    List<BaseChannelDto> channelDtos = new ArrayList<>();

    List<Channel> channels = channelFacade.findPaginated(q, order, asc, page, perPage);
    for (Channel channel : channels) {
      // Only the literal "display" selects the lighter BaseChannelDto. Any other value, including
      // null, returns full ChannelDtos.
      if ("display".equals(content)) {
        channelDtos.add(new BaseChannelDto(channel));
      } else {
        channelDtos.add(DtoUtil.createChannelDto(channel));
      }
    }
    return channelDtos;
  }



  @Override
  public ChannelDto getChannelById(Long channelId) {
    Channel channel = channelFacade.find(channelId);
    ChannelDto channelDto = null;
    // Returns null, not an exception, when the id is unknown.
    if (channel != null){
        channelDto = DtoUtil.createChannelDto(channel);
    }
    return channelDto;
  }
  
  

  @Override
  public ChannelDto createChannel(ChannelDto channel) {
     String name = channel.getName();
    if((channel.getName() == null) || "".equals(channel.getName())) {
        throw new IllegalArgumentException("Cannot create channel without name");
    }
    if ((channel.getBandwidth() <= 0)) {
        throw new IllegalArgumentException("Cannot create channel with bandwidth <= 0");
        
    }
    // Duplicate names are rejected before anything is written.
    List<Channel> channelsWithName = channelFacade.findByName(name, 1, true);
    if ( channelsWithName != null && channelsWithName.size() > 0) {
       throw new IllegalArgumentException(
                 "Cannot create channel with name "+ name + 
                 ": channel already exists with this name");
    }    

    // The channel must exist before its breakdowns, because addChannelBreakdown resolves the
    // parent by id. If a RuntimeException is thrown below in a container-managed transaction, this
    // creation is rolled back too.
    Channel createdChannel = channelFacade.createWithUniqueName(channel.getName(), channel.getBandwidth());


    // No cycle check is needed here: a new channel has no parents yet, so no existing subchannel
    // can lead back to it.
    List<ChannelBreakdownDto> inputBreakdownDtos = channel.getBreakdowns();
    List<ChannelBreakdownDto> createdBreakdownDtos = new ArrayList<>();
    if (inputBreakdownDtos != null) {
        for (ChannelBreakdownDto inputBreakdownDto : inputBreakdownDtos) {
            ChannelBreakdown createdChannelBreakdown =
            addChannelBreakdown(createdChannel.getId(),
                                inputBreakdownDto.getNumberOfSubchannels(),
                                inputBreakdownDto.getSubchannel());
            createdBreakdownDtos.add(DtoUtil.createChannelBreakdownDto(createdChannelBreakdown));
        }
    }
    ChannelDto createdChannelDto = new ChannelDto(createdChannel.getId(), 
                                                  createdChannel.getName(),
                                                  createdChannel.getBandwidth(),
                                                  createdBreakdownDtos);
    return createdChannelDto;
  }

  @Override
  public ChannelDto updateChannel(ChannelDto newChannel) {
    // The old breakdowns are deleted and the breakdowns of
    // newChannel are created anew.
    Channel oldChannel;
    if((newChannel.getName() == null) || "".equals(newChannel.getName())) {
        throw new IllegalArgumentException("Cannot create channel without name");
    }
    if ((newChannel.getBandwidth() <= 0)) {
        throw new IllegalArgumentException("Cannot create channel with bandwidth <= 0");
        
    }
    oldChannel = channelFacade.find(newChannel.getId());
    if (oldChannel == null ) {
        String msg = "The specified channel was not found";
        log.error(msg);
        throw new RuntimeException(msg);
    }

    // A channel carried by any circuit is frozen, whatever is being changed.
    List<Circuit> circuitsUsingChannel = circuitFacadeLocal.findByChannel(oldChannel);
    if (circuitsUsingChannel != null && circuitsUsingChannel.size() > 0) {
        // cannot update a channel in use by circuits
        throw new RuntimeException("Cannot update a channel that is in use by circuits");
    }

    Set<ChannelBreakdown> oldListAsParentChannel = oldChannel.getBreakdowns();
    List<ChannelBreakdownDto> newListAsParentChannel = newChannel.getBreakdowns();
    List<ChannelBreakdown> listAsSubChannel = channelBreakdownFacade.findBySubChannel(oldChannel);

    // error validations related to bandwidth
    if (oldChannel.getBandwidth() != newChannel.getBandwidth()) {
        // The bandwidth cannot change while the channel keeps breakdowns, meaning both the old and
        // the new lists are non-empty. The old breakdown set must be non-null.
        if ((oldListAsParentChannel.size() != 0) && newListAsParentChannel != null && (newListAsParentChannel.size() != 0)) {
            String msg = "Cannot change the bandwidth of a channel that is the parent of other channels";
            log.error(msg);
            throw new RuntimeException(msg);
        }
        // we cannot update the bandwidth if this channel is used as subchannel in any other channels
        if (listAsSubChannel.size() > 0) {
            String msg = "Cannot change the bandwidth of a channel that is the subchannel of another channel";
            log.error(msg);
            throw new RuntimeException(msg);
        }
    }

    String newName = newChannel.getName();
    // Uniqueness is checked only on rename, so keeping the same name does not clash with the
    // channel itself.
    if (!oldChannel.getName().equals(newName)) {
        List<Channel> channelsWithNewName = channelFacade.findByName(newName, 1, true);
        if (channelsWithNewName != null && channelsWithNewName.size() > 0) {
           throw new IllegalArgumentException(
             "Cannot rename a channel to " + newName + ": name must be unique");
       }
    }

    // if there as a list of breakdowns specified,
    // check whether the sub-channels can form a cycle with the parent
    List<Channel> subChannels = new ArrayList<>();
    if (newChannel.getBreakdowns()!= null ) {
     for (ChannelBreakdownDto dto: newChannel.getBreakdowns()) {
            Channel subChannelInBreakdown = channelFacade.find(dto.getSubchannel());
            subChannels.add(subChannelInBreakdown);
      }
      // All validation, including this cycle check, runs before the old breakdowns are deleted. A
      // rejected update therefore leaves the stored breakdowns unchanged.
      boolean canCauseCycle = canCauseCycle(oldChannel, subChannels);
      if (canCauseCycle) {
             throw new IllegalArgumentException(
                    "Cannot update the channel with the specified inputs. " +
                    "The specified breakdowns can cause a cycle.");
      }
    }

    // now we will destroy any old breakdown lists
    Set<ChannelBreakdown> oldBreakdowns = oldChannel.getBreakdowns();
	log.debug("Old Breakdowns: " + oldBreakdowns);
    // iterate over a copy of the old breakdowns
    Set<ChannelBreakdown> oldBreakdownsCopy = new HashSet<>();
    // Iterating a copy keeps the loop valid if deleting a breakdown also removes it from the
    // channel's own set.
    oldBreakdownsCopy.addAll(oldBreakdowns);
    for (ChannelBreakdown channelBreakdown : oldBreakdownsCopy) {
		log.debug("Deleting breakdown: " + channelBreakdown);
        vinny.whack(channelBreakdown);
    }

    // The channel is edited only after its old breakdowns are gone. The replacement breakdowns are
    // then created from the DTO list.
    Channel updatedChannel = channelFacade.edit(DtoUtil.createChannelFromDto(newChannel));

    List<ChannelBreakdownDto> inputBreakdownDtos = newChannel.getBreakdowns();
    List<ChannelBreakdownDto> createdBreakdownDtos = new ArrayList<>();
    if (inputBreakdownDtos != null) {
	  log.debug("New Breakdowns: " + inputBreakdownDtos);
      for (ChannelBreakdownDto inputBreakdownDto : inputBreakdownDtos) {
          ChannelBreakdown createdChannelBreakdown =
          addChannelBreakdown(oldChannel.getId(),
                              inputBreakdownDto.getNumberOfSubchannels(),
                              inputBreakdownDto.getSubchannel());
		  log.debug("Created breakdown: " + createdChannelBreakdown);
          createdBreakdownDtos.add(DtoUtil.createChannelBreakdownDto(createdChannelBreakdown));
      }
    }

    return new ChannelDto(updatedChannel.getId(),
                          updatedChannel.getName(),
                          updatedChannel.getBandwidth(),
                          createdBreakdownDtos);
  }



  @Override
  public void deleteChannel(long channelId) {
    Channel channel = channelFacade.find(channelId);
    if (channel == null ){
        throw new IllegalArgumentException("Invalid channel id specified");
    }

    /* cannot delete a channel that is used by a circuit */
    List<Circuit> circuitsUsingChannel = circuitFacadeLocal.findByChannel(channel);
    if (circuitsUsingChannel != null && circuitsUsingChannel.size() > 0) {
        /* cannot delete a channel in use by circuits */
        throw new RuntimeException("Cannot delete a channel that is in use by circuits");
    }

    /* cannot delete a channel that is used by another channel.
     * The channel breakdown table shows a way
     * to reverse engineer a parent channel for a containing channel.
     */
    List<ChannelBreakdown> listAsSubChannel = channelBreakdownFacade.findBySubChannel(channel);
    // Being a subchannel blocks deletion, but being a parent does not block it here.
    if (listAsSubChannel != null && listAsSubChannel.size() > 0) {
        String msg = "Cannot delete a channel that is the subchannel of another channel.";
        log.error(msg);
        throw new RuntimeException(msg);
    }

    channelFacade.deleteChannel(channelId);
  }

  /*************
    Private methods
  ********************/
  private ChannelBreakdown addChannelBreakdown(long parentChannelId, int numberSubChannels, long subChannelId) {
    // Both ids must resolve. A missing channel aborts with a RuntimeException before any breakdown
    // is created.
    Channel parentChannel = channelFacade.find(parentChannelId);
    if (parentChannel == null) {
        String msg = "The specified parent channel does not exist.";
        log.error(msg);
        throw new RuntimeException(msg);
    }
    Channel subChannel = channelFacade.find(subChannelId);
    if (subChannel == null) {
        String msg = "The specified sub channel does not exist.";
        log.error(msg);
        throw new RuntimeException(msg);
    }
    return addChannelBreakdown(parentChannel, numberSubChannels, subChannel);
  }

  /**
   * Enforces three rules: the count is positive, count times subchannel bandwidth fits in the
   * parent, and a subchannel appears at most once under the same parent.
   */
  private ChannelBreakdown addChannelBreakdown(Channel parentChannel, int numberSubChannels, Channel subChannel) {
     if ( numberSubChannels <= 0 ){
           String msg = "ChannelBreakdown must have a number of subchannels > 0";
            log.error(msg);
            throw new RuntimeException(msg);
      }

      // The total may equal the parent's bandwidth. For example, a parent of 1000 allows 4
      // subchannels of 250 (1000) but rejects 5 (1250).
      if ( parentChannel.getBandwidth() < (numberSubChannels * subChannel.getBandwidth()) )
      {
           String msg = "Subchannel bandwidth total must not exceed the parent bandwidth";
           log.error(msg);
           throw new RuntimeException(msg);
      }

       // the subchannel must not already be broken down from the parent
       
       List<ChannelBreakdown> breakdownList = channelBreakdownFacade.findByParentChannel(parentChannel);
       // Only the parent's direct breakdowns are checked, not deeper levels.
       for(ChannelBreakdown breakdown : breakdownList){
           if(subChannel.equals(breakdown.getSubChannel())){
                String msg = "Subchannel " + subChannel.getName() +
                              " is already in the hierarchy for " + parentChannel.getName();
                log.error(msg);
                throw new RuntimeException(msg);
            }
        }
        //create the breakdown
        return channelBreakdownFacade.create(parentChannel, numberSubChannels, subChannel);
  }

  /**
   * Breadth-first search over paths that start at the parent followed by one proposed subchannel,
   * extended through the existing breakdowns. For example, if parent A gets sub B and B already
   * breaks down into A, the path [A, B, A] repeats A and the method returns true. An empty list
   * returns false. Every path stops at its first repeat, so the search ends, but the number of
   * paths can grow quickly when channels share descendants.
   */
  private boolean canCauseCycle(Channel parent, List<Channel> subChannels) {
    /*
    Given a a list of subchannels, determine if adding the subchannels to the parent
	causes a cycle to be formed.
	  Channels[] { parent, subChannel1}
      Channels[] { parent, subChannel2}
      ...
      ..
       This should yield list of lists that resemble
      Channels[] { parent, subChannel1, flow1(subChannel1)...}
      Channels[] { parent, subChannel2, flow1(subChannel2)...}
      ...
      continue until there are no more flows.
      If at any point a cycle is detected, stop and return true immediately.
	*/
    log.debug("canCauseCycle: parent: ["+parent+"], subChannels: ["+subChannels+"]");

    Deque<Deque<Channel>> channelLists = new ArrayDeque<>();
    for(Channel subChannel : subChannels){
        Deque<Channel> channelList = new ArrayDeque<>();
	    channelList.add(parent);
        channelList.add(subChannel);
	    channelLists.add(channelList);
    }
    log.debug("channelLists: "+channelLists);
    while (channelLists.size() > 0) {
       log.debug("Channel list size: "+channelLists.size());
       Deque <Channel> list = channelLists.pollFirst();
       log.debug("Processing list: "+list);
       Channel lastChannel = list.getLast();
       Set<ChannelBreakdown> channelBreakdowns = lastChannel.getBreakdowns();
	   if ( channelBreakdowns != null) {
          for (ChannelBreakdown breakdown : channelBreakdowns) {
              Channel subChannel = breakdown.getSubChannel();
              Deque<Channel> newList = new ArrayDeque<>();
              newList.addAll(list);
			  newList.add(subChannel);
              // Duplicate detection relies on Channel's equals and hashCode. A repeat anywhere in
              // the path counts, not only a repeat of the parent.
              Set<Channel> set = new HashSet<>(newList);
              // If the conversion to a set removed any items, then we have a cycle
              if(set.size() < newList.size()){
                  return true;
              }

              channelLists.add(newList);
		   }
       }
	   log.debug("Channel lists at end of iteration: "+channelLists);
    }
    return false;
  }
}
