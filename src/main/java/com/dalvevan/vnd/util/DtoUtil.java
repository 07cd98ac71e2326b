/*
 * Static converters between network entities and the flat DTOs that carry them out of the service
 * layer. Entity links are reduced to ids and names, so a DTO holds no entity references. Circuit
 * conversion nests a channel DTO, which in turn nests one breakdown DTO per breakdown, and
 * classifications become id and name pairs. The reverse converters rebuild only new, detached
 * entities from a DTO's scalar fields.
 */
package com.dalvevan.vnd.util;

import com.dalvevan.security.entity.Classification;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vnd.circuit.dto.CarriedCircuitDto;
import com.dalvevan.vnd.circuit.dto.ChannelBreakdownDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;
import com.dalvevan.vnd.circuit.dto.CircuitDto;
import com.dalvevan.vnd.circuit.dto.ClassificationDto;
import com.dalvevan.vnd.circuit.dto.ConnectorDto;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.ChannelBreakdown;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Link;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DtoUtil {

    //
    // ChannelBreakdownDto
    //
    public static ChannelBreakdownDto createChannelBreakdownDto(ChannelBreakdown breakdown) {
        // The breakdown must have both a parent channel and a sub-channel, or these calls throw
        // NullPointerException; both are flattened to their ids, plus the sub-channel's name.
        long id = breakdown.getId();
        long parent = breakdown.getParentChannel().getId();
        long subchannel = breakdown.getSubChannel().getId();
        String subchannelName = breakdown.getSubChannel().getName();
        int numberOfSubchannels = breakdown.getNumberSubChannels();

        return new ChannelBreakdownDto(id, parent, subchannel, subchannelName, numberOfSubchannels);
    }

    public static ChannelBreakdown createChannelBreakdownFromDto(ChannelBreakdownDto breakdownDto) {
        // Only the id is copied back, so the returned breakdown is a key-only instance with no
        // parent, sub-channel or count set.
        ChannelBreakdown breakdown = new ChannelBreakdown();
        breakdown.setId( breakdownDto.getId() );

        return breakdown;
    }

        //
    // ChannelDto
    //
    public static ChannelDto createChannelDto(Channel channel) {
        // A null channel yields an empty ChannelDto from the no-arg constructor rather than null,
        // so the circuit converters always get a non-null channel DTO.
        if(channel != null) {
            long id = channel.getId();
            String name = channel.getName();
            long bandwidth = channel.getBandwidth();

            List<ChannelBreakdownDto> breakdownDtos = new ArrayList<ChannelBreakdownDto>();
            // getBreakdowns must not return null here, or the loop throws NullPointerException.
            for(ChannelBreakdown channelBreakdown : channel.getBreakdowns()) {
                breakdownDtos.add(createChannelBreakdownDto(channelBreakdown));
            }

            return new ChannelDto(id, name, bandwidth, breakdownDtos);
        }
        else {
            return new ChannelDto();
        }
    }

    /**
     * Builds a new, unpersisted Channel from the DTO's id, name and bandwidth.
     */
    public static Channel createChannelFromDto(ChannelDto dto) {
        Channel channel = new Channel();
        channel.setId( dto.getId() );
        channel.setName( dto.getName() );
        channel.setBandwidth( dto.getBandwidth() );
        
        Set<ChannelBreakdown> channelBreakdowns = new HashSet<ChannelBreakdown>();
        if(dto.getBreakdowns() != null) {
            for(ChannelBreakdownDto breakdownDto : dto.getBreakdowns()) {
               channelBreakdowns.add( createChannelBreakdownFromDto(breakdownDto) );
            }
        }
        
        return channel;
    }

    public static ConnectorDto createConnectorDto( JunctionConnector jc ) {
        Long id = jc.getId();
        String label = jc.getLabel();
        int row = jc.getJunction().getRow();
        int column = jc.getJunction().getColumn();
        // The face is stored in lower case, so a face that prints as FRONT becomes front.
        String face = jc.getFace().toString().toLowerCase();

        return new ConnectorDto( id, row, column, label, face);
    }
    
    /**
     * Accepts any Link; only a Circuit fills circuitId, type, channel and channel count, while any
     * other link keeps null, null, null and 0 for them.
     */
    public static CircuitDto createCircuitDto(Link c) {
    	final long id = c.getId();
    	final String circuitName = c.getName();

    	String circuitId = null;
    	String circuitType = null;
    	ChannelDto channel = null;
    	int numberOfChannels = 0;


    	if (c instanceof Circuit){
    		Circuit circuit = (Circuit) c;
    		circuitId = circuit.getCircuitId();
    		// A missing circuit type is sent as an empty string rather than null.
    		circuitType = circuit.getCircuitType() == null ? "" : circuit.getCircuitType().getName();
    		channel = createChannelDto(circuit.getChannel());
    		numberOfChannels = circuit.getNumberOfChannels();

    	} 

    	// A null classification set gives an empty set in the DTO; each classification is reduced
    	// to its id and name.
    	Set<ClassificationDto> classifications = new HashSet<ClassificationDto>();
    	Set<Classification> classificationsForCircuit = c.getClassifications();
    	if(classificationsForCircuit != null) {
    		for(Classification classification : classificationsForCircuit) {
    			classifications.add(new ClassificationDto(classification.getId(), classification.getName()));
    		}
    	}
    	return new CircuitDto(id, circuitId,  circuitName, circuitType, channel, numberOfChannels, classifications);
    }
    
    /**
     * Same mapping as the Circuit branch of createCircuitDto, but since the argument is always a
     * Circuit every field is filled, and the channel DTO is never null.
     */
    public static CarriedCircuitDto createCarriedCircuitDto(Circuit c) {
    	final long id = c.getId();
    	final String circuitId = c.getCircuitId();
    	final String circuitName = c.getName();
    	final String circuitType = c.getCircuitType() == null ? "" : c.getCircuitType().getName();
    	final ChannelDto channel = createChannelDto(c.getChannel());
    	final int numberOfChannels = c.getNumberOfChannels();

    	Set<ClassificationDto> classifications = new HashSet<ClassificationDto>();
    	Set<Classification> classificationsForCircuit = c.getClassifications();
    	if(classificationsForCircuit != null) {
    		for(Classification classification : classificationsForCircuit) {
    			classifications.add(new ClassificationDto(classification.getId(), classification.getName()));
    		}
    	}

    	return new CarriedCircuitDto(id, circuitId, circuitName, circuitType, channel, numberOfChannels, classifications);
    }
}
