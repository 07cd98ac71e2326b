/*
 * Declares the local EJB business contract for circuit work. It covers creating and updating
 * circuits and their paths, and querying circuit types, links, sites, interfaces, ports, cards and
 * connectors. It also traces candidate paths between two location bindings over circuits, links or
 * cables. Callers get it by local injection. Results, ordering and behaviour on empty or null
 * input all come from the implementing bean.
 */
package com.dalvevan.vnd.circuit;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vnd.circuit.dto.ApplicationDto;
import com.dalvevan.vnd.circuit.dto.BaseChannelDto;
import com.dalvevan.vnd.circuit.dto.CardDto;
import com.dalvevan.vnd.circuit.dto.CarriedCircuitDto;
import com.dalvevan.vnd.circuit.dto.ChannelizationDto;
import com.dalvevan.vnd.circuit.dto.CircuitDto;
import com.dalvevan.vnd.circuit.dto.CircuitTypeDto;
import com.dalvevan.vnd.circuit.dto.ClassificationDto;
import com.dalvevan.vnd.circuit.dto.ConnectorDto;
import com.dalvevan.vnd.circuit.dto.LocationBindingDto;
import com.dalvevan.vnd.circuit.dto.PathDetailsDto;
import com.dalvevan.vnd.circuit.dto.PathDto;
import com.dalvevan.vnd.circuit.dto.ProtocolDto;
import com.dalvevan.vnd.entity.network.CircuitType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface CircuitLogicLocal {
	public CircuitDto createCircuit(CircuitDto circuitDto);
	
	public CircuitDto updateCircuit(CircuitDto circuitDto);
	
	public List<CircuitDto> getLinkDetails(List<Long> linkIds);
	
	/**
	 * Returns one page of circuit types. countCircuitTypesFiltered takes the same filter string,
	 * so the two calls can be paired to show a page alongside the total count.
	 */
	public List<CircuitType> getCircuitTypes(String filter, int i, int limit, String orderBy, boolean order);
	
	public List<String> getMixinsAssociatedWithCircuitType(String circuittypename);
	
	public Set<MixinData> getAllMixinDataForCircuit(long circuitid);
	
	public List<DetachedEntity> findLinksByIds(List<Long> linkIds);  

	public List<DetachedEntity> findSitesByIds(List<Long> siteIds);    
    
	public List<String> findAllNodeTypes();
	
	public List<DetachedEntity> findInterfacesByIds(List<Long> interfaceIds);
	
	/**
	 * PortInfo compares by its zero-padded port path, so sorting the returned list orders ports by
	 * padded path rather than by plain text.
	 */
	public List<PortInfo> findPorts(Long chassisId, Long cardId, String portName);
	
	public List<PathDto> getLinkPaths(long id);
	  
	public PathDetailsDto getLinkPathDetails(long linkid,Long pathId);
	
	public List<ChannelizationDto> getCircuitStructure(Long id, String type);
	
	public Map<String, List<String>> getsearchTags();
	
	public List<CarriedCircuitDto> getCarriedCircuits(Long id , String type , String sortOn , boolean ascending);
	
	/**
	 * Declares a checked Exception, so callers must catch or rethrow it. updateCircuitPath and
	 * updateCircuitPathDetails declare it too, but updateCircuitPathAttributes and
	 * deleteCircuitPath do not.
	 */
	public PathDetailsDto createCircuitPath(long circuitId , PathDetailsDto pathDetails) throws Exception;
	
	public void deleteCircuitPath(long pathId);
	
	public PathDetailsDto updateCircuitPath(long circuitId, PathDetailsDto pathDetails) throws Exception;
	
	public long countCircuitTypesFiltered(String filter);
	
	public void deleteCircuitType(long circuitTypeId);
	
	public List<ChannelizationDto> getChannelAssignmentCircuitStructure(Long id, Long channelAssignmentId, String type);
	
	/**
	 * Overload of the method above that adds an int argument before the type. Both forms return
	 * channelization rows for one channel assignment of the given id.
	 */
	public List<ChannelizationDto> getChannelAssignmentCircuitStructure(Long id, Long channelAssignmentId, int i, String type);
	
	public LocationBindingDto completeBinding(LocationBindingDto locationBindingDto, String string);

	public PathDetailsDto updateCircuitPathAttributes(long pathId, PathDetailsDto pathDetails);

	public PathDetailsDto updateCircuitPathDetails(long pathId, PathDetailsDto pathDetails) throws Exception;

	/**
	 * The three trace methods share source and target bindings, a capacity flag and a generator
	 * limit. This one also narrows the search by circuit types and base channels.
	 */
	public List<PathDetailsDto> traceCircuitPathOverCircuits(LocationBindingDto sourceBinding, LocationBindingDto targetBinding,
			boolean respectCapacity, BaseChannelDto baseChannelDto, int maxDistance,
			List<CircuitTypeDto> circuitTypes, List<BaseChannelDto> baseChannels,
			boolean determineEndToEndCircuit, long maxGeneratorTime, double maxGeneratorScore, int generatorLimit);

	/**
	 * Works like the circuit trace, but constrains the search by protocols instead of circuit
	 * types and base channels.
	 */
	public List<PathDetailsDto> traceCircuitPathOverLinks(LocationBindingDto sourceBinding,
			LocationBindingDto targetBinding, boolean respectCapacity, BaseChannelDto baseChannelDto, int maxDistance,
			List<ProtocolDto> protocols, boolean determineEndToEndCircuit, long maxGeneratorTime,
			double maxGeneratorScore, int generatorLimit);

	/**
	 * Unlike the other two traces, the maximum distance here is a double. There are no base
	 * channel, end-to-end or generator time arguments.
	 */
	public List<PathDetailsDto> traceCircuitPathOverCables(LocationBindingDto sourceBinding,
			LocationBindingDto targetBinding, boolean respectCapacity, double maxGeneratorScore, double maxDistance,
			int generatorLimit);

	public long populateDiagramCloudForCircuit(long circuitId); 

	public List<ClassificationDto> getAllClassifications();

	public List<ApplicationDto> getAllApplications();

	public List<String> getMixinsAssociatedWithCircuits();

	public Chassis cardToChassis(Card card);

	public String getSlotPathForCard(Card card);

	public List<CardDto> findCards(Long chassisId, String cardName);

	public List<ConnectorDto> findConnectors(Long chassisId, String cardName);

	public ConnectorDto getConnectorMate(long connectorId);
}
