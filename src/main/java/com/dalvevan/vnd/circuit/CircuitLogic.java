/*
 * Implements circuit operations in a stateless bean. Creating or updating a circuit validates the
 * DTO, saves the circuit, connects its link between the A and Z elements, records site-plan,
 * node-device and interface-port ties from each binding, and copies mixin values. Path operations
 * turn segment DTOs into sublinks whose ties, channelizations and connection points come from
 * carriers or bindings. Channel structure views recurse through channel breakdowns, find carried
 * circuits by colon-joined channel-number paths, and reuse idle subtrees through a per-call cache
 * kept in a shared static map. Binding helpers resolve ids and walk containment, and trace methods
 * feed the trace services and convert their paths to DTOs.
 */
package com.dalvevan.vnd.circuit;

import com.google.inject.Inject;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.summary.AntennaSummary;
import com.dalvevan.api.vfd.summary.CardSummary;
import com.dalvevan.api.vfd.summary.ChassisSummary;
import com.dalvevan.api.vfd.summary.DeviceSummary;
import com.dalvevan.api.vfd.summary.PortSummary;
import com.dalvevan.api.vfd.summary.SlotSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.ExceptionHelper;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.SecurityFacadeLocal;
import com.dalvevan.security.Veto;
import com.dalvevan.security.actions.OpenAction;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.ClassificationFacadeLocal;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.traceserver.vfd.CableState2;
import com.dalvevan.traceserver.vfd.CableTraceServiceLocal;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PatchPanelModel;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.circuit.dto.ApplicationDto;
import com.dalvevan.vnd.circuit.dto.BaseChannelDto;
import com.dalvevan.vnd.circuit.dto.BaseChannelizationDto;
import com.dalvevan.vnd.circuit.dto.CardDto;
import com.dalvevan.vnd.circuit.dto.CarriedCircuitDto;
import com.dalvevan.vnd.circuit.dto.CarrierDto;
import com.dalvevan.vnd.circuit.dto.CarrierInfoDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;
import com.dalvevan.vnd.circuit.dto.ChannelizationDto;
import com.dalvevan.vnd.circuit.dto.CircuitDto;
import com.dalvevan.vnd.circuit.dto.CircuitStructureDto;
import com.dalvevan.vnd.circuit.dto.CircuitTypeDto;
import com.dalvevan.vnd.circuit.dto.ClassificationDto;
import com.dalvevan.vnd.circuit.dto.ConnectionPointDto;
import com.dalvevan.vnd.circuit.dto.ConnectorDto;
import com.dalvevan.vnd.circuit.dto.DeviceDto;
import com.dalvevan.vnd.circuit.dto.ElevationDto;
import com.dalvevan.vnd.circuit.dto.FrameDto;
import com.dalvevan.vnd.circuit.dto.InterfaceDto;
import com.dalvevan.vnd.circuit.dto.JunctionArrayDto;
import com.dalvevan.vnd.circuit.dto.LocationBindingDto;
import com.dalvevan.vnd.circuit.dto.MixinValueDto;
import com.dalvevan.vnd.circuit.dto.NodeDto;
import com.dalvevan.vnd.circuit.dto.PathDetailsDto;
import com.dalvevan.vnd.circuit.dto.PathDto;
import com.dalvevan.vnd.circuit.dto.PathSegmentDto;
import com.dalvevan.vnd.circuit.dto.PlanDto;
import com.dalvevan.vnd.circuit.dto.PortDto;
import com.dalvevan.vnd.circuit.dto.ProtocolDto;
import com.dalvevan.vnd.circuit.dto.RackDto;
import com.dalvevan.vnd.circuit.dto.SiteDto;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudLogicLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.PlanFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.ChannelBreakdown;
import com.dalvevan.vnd.entity.network.ChannelFacadeLocal;
import com.dalvevan.vnd.entity.network.Channelization;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.CircuitFacadeLocal;
import com.dalvevan.vnd.entity.network.CircuitType;
import com.dalvevan.vnd.entity.network.CircuitTypeFacadeLocal;
import com.dalvevan.vnd.entity.network.ConnectionPoint;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPoint;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPoint;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.SitePlanTie;
import com.dalvevan.vnd.entity.network.SitePlanTieFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.util.DtoUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Stateless
@SuppressWarnings("unchecked")
public class CircuitLogic implements CircuitLogicLocal {

	/**
	 * Separates nesting levels inside each half of a channel path. updatePath builds strings like
	 * "3:2-7:9", where "3:2" lists the channel numbers per depth and "7:9" lists the matching
	 * channel ids.
	 */
	public static final String CIRCUIT_PATH_SEPARATOR = ":";
	/**
	 * Splits a channel path into its number half and its id half, so "3:2-7:9" splits into "3:2"
	 * and "7:9". getChannelNumberPart keeps only the first half, which is the form used as a key
	 * in the carried-circuit maps.
	 */
	public static final String CIRCUIT_PATH_CHANNEL_SEPARATOR = "-";

	private static final Logger log = Logger.getLogger(CircuitLogic.class);

	@EJB private MixinManager mixinManager;
	@Inject @EJB private CircuitFacadeLocal circuitFacadeLocal;
	@EJB private CircuitTypeFacadeLocal circuitTypeFacade;
	@EJB private ProtocolFacadeLocal protocolFacade;
	@EJB private SiteFacadeLocal siteFacadeLocal;
	@EJB private NodeFacadeLocal nodeFacadeLocal;
	@EJB private CloudElementFacadeLocal cloudElementFacadeLocal;
	@EJB private NetworkInterfaceFacadeLocal networkInterfaceFacadeLocal;
	@EJB private DeviceFacadeLocal deviceFacadeLocal;
	/**
	 * Both junctionArrayFacadeLocal and junctionArrayFacade have the same type.
	 * bindingToJunctionArray reads through this one, while findConnectors and path building read
	 * through junctionArrayFacade.
	 */
	@EJB private JunctionArrayFacadeLocal junctionArrayFacadeLocal;
	@EJB private PortDescriptionFacadeLocal portDescriptionFacadeLocal;
	@EJB private CardFacadeLocal cardFacadeLocal;
	@EJB private LinkabilityLocal linkabilityLocal;
	@EJB private NodeDeviceTieFacadeLocal nodeDeviceTieFacadeLocal;
	@EJB private TieFacadeLocal tieFacadeLocal;
	@EJB private IfDeviceTieFacadeLocal ifDeviceTieFacadeLocal;
	@EJB private LifeCycleStateFacadeLocal lifeCycleStateFacadeLocal;
	@EJB private PlanFacadeLocal planFacadeLocal;
	@EJB private SitePlanTieFacadeLocal sitePlanTieFacadeLocal;
	@EJB private LinkFacadeLocal linkFacadeLocal;
	@EJB private LinkPathFacadeLocal linkPathFacadeLocal;
	@EJB private SublinkFacadeLocal sublinkFacadeLocal;
	@Inject @EJB private ChannelFacadeLocal channelFacadeLocal;
	@EJB private TraceServiceLocal traceServiceLocal;
	@EJB private CloudLogicLocal cloudLogicLocal;
	@EJB private SecurityFacadeLocal securityFacadeLocal;
	@EJB private ClassificationFacadeLocal classificationFacadeLocal;
	@EJB private VfdCommandsLocal vfdCommandsLocal;
	@EJB private CableTraceServiceLocal cableTraceServiceLocal;
	@EJB private ElementDesignerLocal elementDesignerBean;
	@EJB private JunctionArrayFacadeLocal junctionArrayFacade;
	@EJB private ConnectorFacadeLocal connectorFacade;

	/**
	 * Receives whack calls in two places: for old path ties left with no bus, link or sublinks in
	 * updateCircuitPathDetails, and for an interface's IfDeviceTie when completeBinding sees a
	 * cleared port.
	 */
	@EJB
	VinnyLocal vinny;

	/**
	 * Creates a circuit in a fixed order: validate, create the entity, attach classifications,
	 * connect a new link, add device ties for both ends, read the bindings back from the ties,
	 * then merge mixin values. An exception at any step stops the remaining steps. The returned
	 * DTO reflects stored state rather than the input bindings.
	 */
	@Override
	public CircuitDto createCircuit(CircuitDto input) {
		log.debug("In "+this.getClass().getSimpleName()+".createCircuit ");


		// Validation of input
		validateCircuitDetails(input,"create");

		// Create basic Circuit entity
		Circuit createdCircuit = circuitFacadeLocal.create(input.getCircuitId(),
				input.getCircuitName(), input.getCircuitType(), input.getChannel().getId(), input.getNumberOfChannels());
		// The facade signals failure by returning null here. Nothing after this point can run
		// without the entity, because the link lookup and the mixin calls key on it.
		if(createdCircuit==null){
			log.error("Error occurred while creating circuit");
			throw new RuntimeException("Error occurred while creating circuit.");
		}

		// Each classification id must resolve, or an IllegalArgumentException is thrown. The same
		// set is later handed to connectLink, so any A or Z node it has to create carries the
		// circuit's classifications.
		Set<Classification> classifications = getClassifications(input.getClassifications());
		createdCircuit.setClassifications(classifications);

		log.debug("Created circuit entity ... creating link and device ties");

		// Setup link and device ties
		// Create DTO to return
		CircuitDto result = DtoUtil.createCircuitDto(createdCircuit);

		LocationBindingDto aBinding = input.getABinding();
		LocationBindingDto zBinding = input.getZBinding();

		// This method takes care of connecting the link to the interfaces on the A and Z side
		// Returns newly constructed object (previous one becomes garbage)
		Link link = null;
		try{
			// Called with update false, so connectLink skips its change test and always builds a
			// new link through linkabilityLocal. The rethrown exception keeps only the message,
			// not the cause.
			link = connectLink(input,createdCircuit,false,false,null,null,null,classifications);
		}catch(RuntimeException e){
			log.error("Error occured while connecting link for circuit: "+e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}


		// The A end of the circuit is the link's first tie and the Z end is its last. These are
		// the ties connectLink attached to the A and Z elements.
		Tie aTie = link.getFirstTie();
		Tie zTie = link.getLastTie();

		// Use circuit binding to create device ties as necessary

		createDeviceTies(aBinding, aTie);
		// Device ties are added only when the binding names a plan; for a binding without one,
		// createDeviceTies changes nothing.
		createDeviceTies(zBinding, zTie);

		// After this step, the interface bound is in the FirstTie position, but Originating device is in FirstNode position
		// of the link
		// Query for the bindings for DTO
		LocationBindingDto updatedABinding = getBinding(aTie);
		// Bindings are rebuilt from the stored ties rather than copied from the input, so
		// interfaces or nodes that connectLink created appear in the result.
		LocationBindingDto updatedZBinding = getBinding(zTie);

		result.setABinding(updatedABinding);
		result.setZBinding(updatedZBinding);

		// We start with new data creation. Hence empty mixin data
		Set<MixinData> mixinData = new HashSet<MixinData>();
		// Get the mixin data out of the input and save it
		try {
			// Only mixin names and keys already present in the data the manager returns for this
			// circuit are filled; input entries for unknown mixins or keys are dropped. For
			// example, input {X: {a:1, z:2}} against mixin X with keys a and b sets a to 1, leaves
			// b unchanged and ignores z.
			Map<String,Map<String,MixinValueDto>> mixinDataDto =input.getMixinData();

			if(mixinDataDto!=null){

				log.debug("Creating mixin data for circuit");

				mixinData = getAllMixinDataForCircuit(createdCircuit);

				log.debug("Mixin data for circuit: "+mixinData);

				for (MixinData data : mixinData) {
					Map<String, MixinValueDto> mapEntry = mixinDataDto.get(data.getName());
					if(mapEntry!=null){
						for (String key : data.keySet()) {
							if (mapEntry.containsKey(key))
								data.put(key, mapEntry.get(key).getValue());
						}
					}
				}

				// Saved only when the input carried mixin data; otherwise nothing is written and
				// the result's mixin map stays empty.
				saveAllMixinDataForCircuit(createdCircuit, mixinData);

			}
		} catch (Exception e) {
			// Any failure while reading, merging or saving mixin data becomes a RuntimeException
			// with a fixed message, so the underlying cause is not passed on to the caller.
			log.error("Error occurred while saving mixin data for new circuit");
			throw new RuntimeException(
					"Error occurred while saving mixin data for new circuit.");
		}
		// mixinData is still the empty starting set when the input had no mixin map, which yields
		// an empty map in the DTO.
		result.setMixinData(toMixinDataDto(mixinData));
		log.debug("Circuit creation successful");
		return result;
	}

	/**
	 * Resolves classification DTOs to entities by id. A null input gives an empty set, the first
	 * unknown id throws IllegalArgumentException, and repeated ids collapse into one entry of the
	 * HashSet.
	 */
	private Set<Classification> getClassifications(Set<ClassificationDto> classificationDtos) {
		Set<Classification> classifications = new HashSet<Classification>();
		if(classificationDtos!=null){
			for (ClassificationDto classificationDto : classificationDtos) {
				Classification classification = classificationFacadeLocal.find(classificationDto.getId());
				if(classification==null){
					throw new IllegalArgumentException("Invalid classification specified for circuit.");
				}
				classifications.add(classification);
			}
		}
		return classifications;
	}

	/**
	 * Validate the input for creating/updating a circuit.
	 * Checks on name and circuit id to see if the input is duplicate
	 * @param input
	 */
	private void validateCircuitDetails(CircuitDto input, String operation) {

		// The channel is checked first because both create and update later read
		// input.getChannel().getId() without a null test.
		if(input.getChannel()==null){
			throw new RuntimeException("Cannot "+operation+" a circuit without a channel");
		}

		Long id = input.getId();
		String circuitName = input.getCircuitName();

		if (circuitName == null || "".equals(circuitName))
			throw new IllegalArgumentException("Cannot "+operation+" circuit with empty name");

		// Only the first match (limit 1) is examined, and it is accepted only when its id equals
		// the input id. On create the id is null, so any existing circuit with this name is
		// rejected; on update, a circuit may keep its own name.
		List<Circuit> circuitsWithSameName = circuitFacadeLocal
				.findByName(circuitName, 1, true);

		if (circuitsWithSameName != null && circuitsWithSameName.size() > 0) {
			if (!circuitsWithSameName.get(0).getId().equals(id)) {
				throw new IllegalArgumentException(
						"Cannot "+operation+" circuit with name: " + circuitName
								+ ". A circuit already exists with this name.");
			}
		}

		String circuitId = input.getCircuitId();

		// The circuit id string is optional. Null or empty skips the uniqueness check, so any
		// number of circuits may have no circuit id.
		if (circuitId != null && !"".equals(circuitId)) {

			List<Circuit> circuitsWithSameCircuitId = circuitFacadeLocal
					.findByCircuitId(circuitId, 1, true);

			if (circuitsWithSameCircuitId != null
					&& circuitsWithSameCircuitId.size() > 0) {
				if (!circuitsWithSameCircuitId.get(0).getId().equals(id)) {
					throw new IllegalArgumentException(
							"Cannot "+operation+" circuit with Circuit Id: " + circuitId
									+ ". A circuit already exists with this Circuit Id.");
				}
			}

		}
	}

	/**
	 * Updates a circuit in place. It checks existence, name and id uniqueness, and whether channel
	 * or location changes are allowed, then overwrites the fields and saves. It reconnects the
	 * link only when connectLink finds a relevant change, then refreshes device ties and bindings
	 * and merges mixin values the same way createCircuit does.
	 */
	@Override
	public CircuitDto updateCircuit(CircuitDto input) {
		log.debug("In "+this.getClass().getSimpleName()+".updateCircuit ");
		// Existence is checked before validation so that validateUpdateAllowed can compare the
		// input against the stored circuit.
		Circuit oldCircuit = (Circuit) circuitFacadeLocal.find(input.getId());
		if(oldCircuit==null){
			throw new IllegalArgumentException("The specified circuit id does not exist");
		}
		
		// Validation on input
		validateCircuitDetails(input,"update");

		// Must run before any setter below, because it compares the input with the circuit's
		// current channel, channel count and interfaces.
		validateUpdateAllowed(input, oldCircuit);

		// Saved before setChannel replaces it. connectLink compares it with the input channel id
		// to decide whether the link must be rebuilt.
		Long oldChannelId = oldCircuit.getChannel().getId();
		
		log.debug("Circuit life cycle state: "+oldCircuit.getLifeCycleState());
		// Before setting attributes, query for existing bindings
		// This will be used after updating the circuit, to update the Link and Ties as needed.
		NetworkInterface currentAInterface = oldCircuit.getFirstInterface();
		// Both end interfaces are read before the edit so connectLink can compare them with the
		// new binding elements and find the old ties to unlink.
		NetworkInterface currentZInterface = oldCircuit.getLastInterface();

		// The type is looked up by name, so a type string that matches no circuit type stops the
		// update here, before anything is written.
		CircuitType circuitType = (CircuitType) circuitTypeFacade
		.findByName(input.getCircuitType());
		if(circuitType == null){
			throw new IllegalArgumentException("Invalid circuit type");
		}

		Channel channel = channelFacadeLocal.find(input.getChannel().getId());
		if(channel == null){
			throw new IllegalArgumentException("Invalid channel specified");
		}


		// Based on the edit event attributes, set values in the circuit object
		oldCircuit.setId(input.getId());
		oldCircuit.setName(input.getCircuitName());
		oldCircuit.setCircuitId(input.getCircuitId());
		oldCircuit.setCircuitType(circuitType);
		oldCircuit.setChannel(channel);
		// Computed before setNumberOfChannels overwrites the stored count. It tells connectLink to
		// rebuild the link even when both ends are unchanged.
		boolean numberOfChannelsChanged = (input.getNumberOfChannels() != oldCircuit.getNumberOfChannels());
		oldCircuit.setNumberOfChannels(input.getNumberOfChannels());
		// Every update resets the lifecycle state to the sketch state the facade returns, whatever
		// state the circuit had before.
		oldCircuit.setLifeCycleState(lifeCycleStateFacadeLocal.findSketchState());

		Set<Classification> classifications = getClassifications(input.getClassifications());
		oldCircuit.setClassifications(classifications);

		// edit returns the instance used for the rest of the method; the ties and bindings below
		// are read from it.
		Circuit updatedCircuit = circuitFacadeLocal.edit(oldCircuit);

		CircuitDto result = DtoUtil.createCircuitDto(updatedCircuit);

		if (updatedCircuit == null) {
			log.error( "Error occurred while updating circuit");
			throw new RuntimeException("Error occurred while updating circuit.");
		}

		// Setup link and device ties
		log.debug( "Updating link and ties for circuit");

		LocationBindingDto aBinding = input.getABinding();
		LocationBindingDto zBinding = input.getZBinding();

		// This method takes care of connecting the link to the interfaces on the A and Z side
		// Returns newly constructed object (previous one becomes garbage)
		Link link = null;
		try{
			// With update true, the link is rebuilt only when the channel, the channel count or an
			// end element changed; otherwise the existing link and its ties are kept as they are.
			link = connectLink(input,updatedCircuit,true, numberOfChannelsChanged,currentAInterface, currentZInterface, oldChannelId, classifications);
		}catch(RuntimeException e){
			log.error("Error occured while connecting link for circuit: "+e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}

		Tie aTie = link.getFirstTie();
		Tie zTie = link.getLastTie();

		// Use circuit binding to create device ties as necessary

		createDeviceTies(aBinding, aTie);
		// Called on every update, even when the link was not rebuilt. The find-or-create lookups
		// in createDeviceTies keep repeated calls from adding duplicate ties.
		createDeviceTies(zBinding, zTie);

		// After this step, the interface bound is in the FirstTie position, but Originating device is in FirstNode position
		// of the link
		// Query for the bindings for DTO
		LocationBindingDto updatedABinding = getBinding(aTie);
		LocationBindingDto updatedZBinding = getBinding(zTie);

		result.setABinding(updatedABinding);
		result.setZBinding(updatedZBinding);

		log.debug( "Updating mixin data for circuit");

		// Get the mixin data out of the input and save it
		Set<MixinData> mixinData = new HashSet<MixinData>();
		try {
			Map<String,Map<String,MixinValueDto>> mixinDataDto = input.getMixinData();

			if(mixinDataDto!=null){
				log.debug( "Updating mixin data for circuit");

				// Starts from the mixin data currently stored for the circuit, so values for keys
				// missing from the input are kept rather than cleared.
				mixinData = getAllMixinDataForCircuit(updatedCircuit);

				log.debug( "Old mixin data for circuit: "+mixinData);

				for (MixinData data : mixinData) {
					Map<String, MixinValueDto> mapEntry = mixinDataDto.get(data.getName());
					if(mapEntry!=null){
						for (String key : data.keySet()) {
							if (mapEntry.containsKey(key))
								data.put(key, mapEntry.get(key).getValue());
						}
					}
				}

				saveAllMixinDataForCircuit(updatedCircuit, mixinData);
			}
		} catch (Exception e) {
			log.error("Error occurred while saving mixin data while updating circuit" );
			throw new RuntimeException(
					"Error occurred while saving mixin data while updating circuit.");
		}

		result.setMixinData(toMixinDataDto(mixinData));
		log.debug("Update circuit successful");

		return result;
	}

	/**
	 * Rejects changes to channel or location attributes of a circuit that has paths,
	 * carries other circuits or is carried by other circuits.
	 */
	private void validateUpdateAllowed(CircuitDto input, Circuit oldCircuit) {
		// This is the id updateCircuit has already resolved to oldCircuit, so both refer to the
		// same circuit.
		Long circuitId = input.getId();

		// Any sublink carried over this circuit, at any channel, means the circuit carries other
		// circuits. The trailing arguments are the same ones getCarriedCircuitsByPath passes to
		// list all such sublinks.
		List<Sublink> carriedSublinks = circuitFacadeLocal.findCarriedSublinks(circuitId, null, false, 0, 0);
		log.debug("Sublinks carried by circuit["+circuitId+"]: "+carriedSublinks);
		boolean hasCarriedCircuits = carriedSublinks!=null && carriedSublinks.size()>0;

		boolean isCarriedByOtherCircuits = false;
		Set<LinkPath> paths = oldCircuit.getPaths();
		boolean hasPaths = paths!=null && paths.size()>0;
		// Looks for a sublink in any of this circuit's paths that rides on a carrying link; the
		// first one found ends both loops.
		for (LinkPath path : paths) {
			List<Sublink> sublinks = path.getSublinks();
			if (sublinks != null) {
				for (Sublink sublink : sublinks) {
					if (sublink.getCarryingLink() != null) {
						isCarriedByOtherCircuits = true;
						break;
					}
				}
			}
			if (isCarriedByOtherCircuits) {
				break;
			}
		}

		// A circuit with no paths and nothing carried may change channel and location freely.
		// Being carried is found only through paths, so this exit also means the circuit is not
		// carried.
		if (!hasCarriedCircuits && !hasPaths) {
			return;
		}

		// Channel attributes are the channel id and the channel count; either one differing from
		// the stored circuit counts as a change.
		boolean channelAttributesChanged = !input.getChannel().getId().equals(oldCircuit.getChannel().getId())
				|| input.getNumberOfChannels() != oldCircuit.getNumberOfChannels();

		log.debug("Channel attributes changed?: "+channelAttributesChanged);
		log.debug("hasCarriedCircuits?: "+hasCarriedCircuits);
		log.debug("isCarriedByOtherCircuits?: "+isCarriedByOtherCircuits);
		log.debug("hasPaths?: "+hasPaths);

		if (channelAttributesChanged && hasCarriedCircuits) {
			throw new IllegalArgumentException("The channel attributes of a circuit cannot be changed if the circuit carries other circuits.");
		}
		if (channelAttributesChanged && isCarriedByOtherCircuits) {
			throw new IllegalArgumentException("The channel attributes of a circuit cannot be changed if the circuit is carried by other circuits.");
		}

		// Location is compared by interface id only. An input binding with no interface yields
		// null, which never equals the stored id, so dropping an interface counts as a location
		// change.
		Long aInterfaceId = oldCircuit.getFirstInterface().getId();
		Long zInterfaceId = oldCircuit.getLastInterface().getId();
		Long aInterfaceIdInInput = null;
		Long zInterfaceIdInInput = null;
		if (input.getABinding().getNetworkInterface() != null) {
			aInterfaceIdInInput = input.getABinding().getNetworkInterface().getId();
		}
		if (input.getZBinding().getNetworkInterface() != null) {
			zInterfaceIdInInput = input.getZBinding().getNetworkInterface().getId();
		}

		boolean locationAttributesChanged = !aInterfaceId.equals(aInterfaceIdInInput)
				|| !zInterfaceId.equals(zInterfaceIdInInput);
		log.debug("locationAttributesChanged?: "+locationAttributesChanged);

		// Location changes are refused when the circuit has paths or carries circuits. Channel
		// changes were already refused above when the circuit carries others or is carried.
		if (locationAttributesChanged && hasPaths) {
			throw new IllegalArgumentException("The location attributes of a circuit cannot be changed if the circuit has paths.");
		}
		if (locationAttributesChanged && hasCarriedCircuits) {
			throw new IllegalArgumentException("The location attributes of a circuit cannot be changed if the circuit carries other circuits.");
		}
	}

	/**
	 * Records what a binding says about one end of a circuit or segment. It makes a SitePlanTie
	 * for the interface's site and the plan, a NodeDeviceTie for the node and device, and an
	 * IfDeviceTie for the interface, the device or card, and the port. Each tie is looked up first
	 * and created only when missing. Nothing happens without a plan, and a plan with neither a
	 * device nor a site throws.
	 */
	private void createDeviceTies(LocationBindingDto binding,Tie tie) {
		log.debug( "Creating device ties with["+binding+","+tie+"]");
		NetworkInterface networkInterface = tie.getNetworkInterface();
		// The tie must already have an interface with a node. The site is optional and decides
		// whether a SitePlanTie can be made.
		Node node = networkInterface.getNode();
		Site site = node.getSite();

		if (binding.getPlan()!=null) {

			// Create a SitePlanTie
			if(site!=null){
				Long planId = binding.getPlan().getId();
				// An unknown plan id throws before any tie is created for this binding.
				Plan plan = (Plan) planFacadeLocal.find(planId);
				if(plan==null)
					throw new RuntimeException("The specified plan does not exist.");
				SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findBySitePlan(site, plan);
				if( sitePlanTie == null){
					log.debug( "No SitePlanTie exists... creating a SitePlanTie with "+site+","+plan);
					sitePlanTieFacadeLocal.create().with(site, plan);
				}else{
					log.debug( "SitePlanTie already exists");
				}
			}

			// Now take care of networkInterface, node and device
			if (binding.getDevice() != null) {
				Long deviceId = binding.getDevice().getId();
				Device device = (Device) deviceFacadeLocal.find(deviceId);
				if(device==null){
					throw new RuntimeException("Device does not exist");
				}
				// Create a NodeDeviceTie
				NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByNodeDevice(node, device);
				// Find-or-create keeps repeated calls, such as updates that keep the same link,
				// from adding a second NodeDeviceTie for the same pair.
				if(nodeDeviceTie==null){
					log.debug( "A node nodeDeviceTie does not exist... creating with "+node+","+device);
					nodeDeviceTieFacadeLocal.create().with(node,device);
				}else{
					log.debug( "NodeDeviceTie already exists");
				}

				if (binding.getPort() != null) {
					// Port numbers belong to the card when the binding names one, so the
					// IfDeviceTie is attached to the card rather than the chassis. A card id that
					// is not found throws.
					Device portParent = device;
					if (binding.getCard()!=null){
						Long cardId = binding.getCard().getId();
						portParent = (Device) cardFacadeLocal.find(cardId);
						if(portParent==null){
							throw new RuntimeException("Card "+cardId+" does not exist");
						}
					}
					Long portId = binding.getPort().getId();
					PortDescription port = (PortDescription) portDescriptionFacadeLocal.find(portId);
					if(port==null){
						throw new RuntimeException("Port does not exist");
					}
					// Keyed by interface, parent device and port, so the same port on a different
					// card, or the same port with another interface, gets its own tie.
					IfDeviceTie ifDeviceTie = ifDeviceTieFacadeLocal.findByInterfaceDevicePort(networkInterface, portParent, port);
					if(ifDeviceTie==null){
						log.debug( "A IfDeviceTie does not exist... creating with "+networkInterface+","+portParent +","+ port);
						ifDeviceTieFacadeLocal.create().with(networkInterface, portParent, port);
					}else{
						log.debug( "IfDeviceTie already exists");
					}
				}
			} else {
				// A plan without a device still needs a site; a binding with only a plan, whose
				// interface's node has no site, is rejected.
				if(site==null){
					String msg = "If a plan is specified, either site or device needs to be specified.";
					log.error(msg);
					throw new RuntimeException(msg);
				}
			}
		}

	}

	/**
	 * Returns circuit DTOs in the order of the requested ids, with unknown ids left out. Each DTO
	 * carries A and Z bindings rebuilt from the link's first and last ties, and mixin data only
	 * when the link is a Circuit.
	 */
	@Override
	public List<CircuitDto> getLinkDetails(List<Long> ids) {

		List<DetachedEntity> circuits = new ArrayList<DetachedEntity>();
		List<CircuitDto> circuitDtos = new ArrayList<CircuitDto>();
		if(ids!=null && ids.size()>0){
			// findLinksByIds reorders the facade result to match ids; an empty or null list skips
			// the query and yields an empty result.
			circuits = findLinksByIds(ids);
		}

		log.debug("getCircuits fetched: "+circuits.size()+" circuits.");

		for (DetachedEntity entity : circuits) {
			Link link = (Link) entity;
			CircuitDto dto = DtoUtil.createCircuitDto(link);
			LocationBindingDto aBinding = new LocationBindingDto();
			LocationBindingDto zBinding = new LocationBindingDto();

			Tie aTie = link.getFirstTie();
			Tie zTie = link.getLastTie();

			aBinding = getBinding(aTie);
			zBinding = getBinding(zTie);

			dto.setABinding(aBinding);
			dto.setZBinding(zBinding);

			// Plain links get no mixin data here. For circuits, the public lookup by id fetches
			// and validates the entity again before reading its mixins.
			if(link instanceof Circuit){
				// Populate the mixin data
				Set<MixinData> mixinData = getAllMixinDataForCircuit(link.getId().longValue());
				Map<String,Map<String,MixinValueDto>> mixinDataDto = toMixinDataDto(mixinData);
				dto.setMixinData(mixinDataDto);
			}

			circuitDtos.add(dto);
		}

		return circuitDtos;
	}

	@Override
	public List<CircuitType> getCircuitTypes(String q, int page, int perPage, String order, boolean asc) {
		return circuitTypeFacade.findPaginated(q, page, perPage, order, asc);
	}

	@Override
	public long countCircuitTypesFiltered(String q) {
		return circuitTypeFacade.countFiltered(q);
	}

	/**
	 * Mixin assignments are matched on selectors. A circuit type selects both the Circuit class
	 * name and "circuitType:<name>", so assignments made to either appear.
	 */
	@Override
	public List<String> getMixinsAssociatedWithCircuitType(String circuitTypeName) {
		List<String> selectors = new ArrayList<String>();
		selectors.add(Circuit.class.getCanonicalName());
		selectors.add("circuitType:" + circuitTypeName);
		return mixinManager.getMixinAssignmentsForSelectors(selectors);
	}

	/**
	 * Builds the selector list for every circuit type at once: the class name plus one
	 * "circuitType:<name>" entry per type, so the result is the union over all types.
	 */
	@Override
	public List<String> getMixinsAssociatedWithCircuits() {
		List<String> selectors = new ArrayList<String>();
		List<CircuitType> allCircuitTypes = circuitTypeFacade.findAll();

		selectors.add(Circuit.class.getCanonicalName());

		for (CircuitType circuitType : allCircuitTypes) {
			selectors.add("circuitType:" + circuitType.getName());
		}

		return mixinManager.getMixinAssignmentsForSelectors(selectors);
	}

	/**
	 * The facade may return entities in any order; sortByIds restores the caller's order and drops
	 * ids it did not find.
	 */
	@Override
	public List<DetachedEntity> findLinksByIds(List<Long> ids) {
		List<DetachedEntity> entityListUnordered = (List<DetachedEntity>) circuitFacadeLocal.findByIds(ids);
		List<DetachedEntity> circuitListOrdered = sortByIds(entityListUnordered, ids);
		return circuitListOrdered;
	}

	@Override
	public List<DetachedEntity> findSitesByIds(List<Long> ids) {
		List<DetachedEntity> entityListUnordered = (List<DetachedEntity>) siteFacadeLocal.findByIds(ids);
		List<DetachedEntity> entityListOrdered = sortByIds(entityListUnordered, ids);
		return entityListOrdered;
	}

	@Override
	public List<DetachedEntity> findInterfacesByIds(List<Long> ids) {
		List<DetachedEntity> entityListUnordered = (List<DetachedEntity>) networkInterfaceFacadeLocal.findByIds(ids);
		List<DetachedEntity> entityListOrdered = sortByIds(entityListUnordered, ids);
		return entityListOrdered;
	}

	@Override
	public List<String> findAllNodeTypes() {
		return nodeFacadeLocal.findAllNodeTypes();
	}

	@Override
	public List<ClassificationDto> getAllClassifications() {
		List<Classification> allClassifications = classificationFacadeLocal.findAll();
		List<ClassificationDto> allClassificationDtos = new ArrayList<ClassificationDto>();
		for (Classification classification : allClassifications) {
			allClassificationDtos.add(new ClassificationDto(classification.getId(),classification.getName()));
		}
		return allClassificationDtos;
	}

	/**
	 * The list is fixed except for one entry, which is added only when the security facade returns
	 * a veto that allows opening it. A null veto is treated as not allowed.
	 */
	@Override
	public List<ApplicationDto> getAllApplications() {
		List<ApplicationDto> applicationDtos = new ArrayList<ApplicationDto>();

		applicationDtos.add(new ApplicationDto("Facility Designer","/nrm-circuit/redirect?url=/nrm/vfd/MainPage.iface"));		
		applicationDtos.add(new ApplicationDto("Network Designer","/nrm-circuit/redirect?url=/nrm/vnd/MainPage.iface"));
		Veto veto = securityFacadeLocal.isAllowed(new OpenAction("equipment library"));
		if(veto!=null && veto.isAllowed()){
			applicationDtos.add(new ApplicationDto("Equipment Library","/nrm-circuit/redirect?url=/nrm/libedit/main.iface"));
		}
		applicationDtos.add(new ApplicationDto("Network Discovery Manager","/nrm-circuit/redirect?url=/ncm/manager"));
		applicationDtos.add(new ApplicationDto("Reports","/nrm-circuit/redirect?url=/ReportWiki/rpt-Reports.html"));
		
		return applicationDtos;
	}

	@Override
	public List<CardDto> findCards(Long deviceId, String searchString) {
		log.debug("findCards: deviceId = " + deviceId + ", searchString" + searchString);
		Device device = deviceFacadeLocal.find(deviceId);
		if(device==null){
			throw new IllegalArgumentException("Invalid device id.");
		}
		// The empty starting prefix means cards directly in the device get paths like "/3", and
		// each nested device level adds its own slot number in front.
		return findCardsOnDevice(device, searchString, "");
	}

	/**
	 * Collects matching cards from a device and, recursively, from every device placed in it,
	 * prefixing each card's slot with the slot path of its ancestors. For example, a card in slot
	 * 4 of a device sitting in slot 2 of the top device gets slot path "/2/4".
	 */
	private List<CardDto> findCardsOnDevice(Device device, String searchString, String slotPath) {

		List<CardDto> cardDtos = new ArrayList<CardDto>();

		// Get all the cards on this device
		for (Card c : cardFacadeLocal.findOnDeviceByName(device, searchString, 0)) {
			// Only the card's first placement is read. A card whose first placement is not a
			// DevicePlacement is left out, because it has no slot number.
			VfdItemPlacement myPlacement = c.getContainers().iterator().next();
			// We have a card .. what device is it in?
			if (myPlacement instanceof DevicePlacement) {
				int mySlot = ((DevicePlacement) myPlacement).getFirstSlot().getNumber();
				cardDtos.add(new CardDto(c, slotPath + "/" + mySlot));	
			}
		}

		// Recurse and get the cards from child devices
		for (VfdItemPlacement p : device.getContent()) {
			if (p instanceof DevicePlacement) {
				DevicePlacement dp = (DevicePlacement) p;
				VfdItem d = dp.getItem();
				if (d instanceof Device) {
					// The child's slot number extends the prefix before recursing, so each nesting
					// level adds one "/slot" part.
					int slot = dp.getFirstSlot().getNumber();
					cardDtos.addAll(findCardsOnDevice((Device) d, searchString, slotPath + "/" + slot));	
				}
			}
		}

		return cardDtos;
	}

	/**
	 * Lists the ports of a device, or of one card somewhere under it, with display and zero-padded
	 * paths, sorted by PortInfo's natural order. The queue walks the device tree breadth first
	 * only while looking for the card. The first level where the card is found, or the top device
	 * when no card is given, supplies all the ports and ends the walk.
	 */
	@Override
	public List<PortInfo> findPorts(Long deviceId, Long cardId, String searchString) {

		Device device = deviceFacadeLocal.find(deviceId);
		Card card = cardId == null ? null : (Card) cardFacadeLocal.find(cardId);
		if(device==null){
			throw new IllegalArgumentException("Invalid device id.");
		}
		// A null card id means the device's own ports. A non-null id that does not resolve is
		// rejected rather than falling back to the device.
		if(cardId!=null && card==null){
			throw new IllegalArgumentException("Invalid card id.");
		}

		// Queue for device structure traversal
		Queue<Device> devices = new LinkedList<Device>();

		// Populate the devices queue starting with the given device
		devices.add(device);
		List<PortInfo> ports = new ArrayList<PortInfo>();

		// Traverse the devices using a breadth first traversal
		while (devices.size() > 0) {

			// Poll a device from the queue
			Device currentDevice = devices.remove();
			log.debug("Current Device: " + currentDevice);

			// Look for ports on the current device
			Collection<PortDescription> portsOnCurrentDevice = portDescriptionFacadeLocal
					.findByDeviceAndSearchString((DeviceModel) currentDevice.getModel(), searchString,-1);

			// Accumulate the children of current device unless
			// we have searched for a card, in which case the children do not
			// need to be
			// searched
			if (card != null && !card.equals(currentDevice)) {
				// searching for a card and this device isn't the card so
				// display nothing, search children rather
				List<Card> cards = (List<Card>) cardFacadeLocal.findOnDevice(currentDevice, -1);
				// This level is not the requested card, so its cards are queued and its ports
				// ignored. If the card is never reached, the queue empties and an empty list is
				// returned.
				devices.addAll(cards);
			} else {
				// Got the ports at the current level. Create the PortInfo
				// objects and break out of the
				// loop.
				for (PortDescription port : portsOnCurrentDevice) {

					// Paths start as the bare port number; for a card, slot numbers are prepended
					// while walking up to the requested device. Port 5 on a card in slot 2 of the
					// device becomes "/2/5", padded "/002/005", while a port on the device itself
					// stays "5" and "005" with no leading slash.
					String portPath = String.valueOf(port.getNumber());
					String paddedPortPath = String.format("%03d",
							port.getNumber());

					// Get current device path below specified top level device
					if (currentDevice instanceof Card) {
						int slotNumber;
						Device current = currentDevice;
						// Iterate over all containers of current item, adjusting the path until the top level
						// device is reached.
						do {
							// Get the first container of current item
							VfdItemPlacement vfdItemPlacement = current.getContainers().iterator().next();
							
							if(!(vfdItemPlacement instanceof DevicePlacement)){
								log.error("Non device placement object encountered");
								// A card placed in something other than a device ends the whole
								// call with null instead of a partial list.
								return null;
							}
							
							DevicePlacement devicePlacement = (DevicePlacement)vfdItemPlacement;
							
							SlotDescription slot = devicePlacement.getFirstSlot();

							portPath = slot.getNumber() + "/" + portPath;

							slotNumber = slot.getNumber();

							// Padding each number to three digits makes string comparison follow
							// numeric order, so "010" sorts after "009", whereas "10" would sort
							// before "9".
							paddedPortPath = String.format("%03d", slotNumber) + "/" + paddedPortPath;

							// Move up to containing slot
							current = (Device) devicePlacement.getContainer();

						} while (current != device);

						portPath = "/" + portPath;

						paddedPortPath = "/" + paddedPortPath;

					}
					
					ports.add(new PortInfo(cardId,card == null ? null
							: card.getName(), port, portPath, paddedPortPath));

					log.debug("Port: " + port);
					log.debug("Port path: [" + paddedPortPath + "]");
				}

				// Done finding everything can can find at this level
				break;
			}

		}

		// Return the POJOs in sorted order
		Collections.sort(ports);

		log.debug(ports);
		return ports;
	}

	/**
	 * Returns the connectors of a patch panel's model on both faces, front before back, row by row
	 * in array order. An empty searchString returns both faces. Otherwise each face is included
	 * only when the string contains its keyword, so "includebackconnectors" alone returns just the
	 * back face, and any other text returns nothing.
	 */
	@Override
	public List<ConnectorDto> findConnectors(Long patchPanelId, String searchString) {

		JunctionArray ja = junctionArrayFacade.find(patchPanelId);
		
		// Junction arrays that are not patch panels are rejected in the same way as unknown ids,
		// since only a PatchPanelModel has the connector arrays read below.
		if (ja==null || !(ja instanceof PatchPanel)) {
			throw new IllegalArgumentException("Invalid patch panel id.");
		}

		PatchPanel pp = (PatchPanel) ja;
		PatchPanelModel pm = (PatchPanelModel) pp.getModel();
		JunctionConnector[][] frontConnectors = pm.getConnectorArray(Face.FRONT);
		JunctionConnector[][] backConnectors = pm.getConnectorArray(Face.BACK);
		
		List<ConnectorDto> connectors = new ArrayList<ConnectorDto>();

		if (searchString.isEmpty() || searchString.contains("includefrontconnectors")) {
			for (JunctionConnector [] jc : frontConnectors) {
				for (JunctionConnector jjc : jc) {
					connectors.add(DtoUtil.createConnectorDto(jjc));
				}
			}
		}
		if (searchString.isEmpty() || searchString.contains("includebackconnectors")) {
			for (JunctionConnector [] jc : backConnectors) {
				for (JunctionConnector jjc : jc) {
					connectors.add(DtoUtil.createConnectorDto(jjc));
				}
			}
		}

		return connectors;
	}

	@Override
	public ConnectorDto getConnectorMate(long id) {
		ConnectorDto mateDto = null;
		Connector connector = connectorFacade.find(id);
		if (connector instanceof JunctionConnector) {
			JunctionConnector jc = (JunctionConnector) connector;
			// The mate is the connector that getConnectorOnFace returns for the opposite face of
			// the same junction. Connectors of other kinds, or an id that finds nothing, yield
			// null.
			Face otherFace = jc.getFace() == Face.FRONT ? Face.BACK : Face.FRONT;
			JunctionConnector mate = jc.getJunction().getConnectorOnFace(otherFace);
			mateDto = DtoUtil.createConnectorDto(mate);
		}
		return mateDto;
	}

	/**
	 * Public form keyed by id: a missing circuit throws through validateCircuit before the mixin
	 * manager is asked.
	 */
	@Override
	public Set<MixinData> getAllMixinDataForCircuit(long id) {
		// Validate input
		Circuit circuit = (Circuit) circuitFacadeLocal.find(id);
		validateCircuit(circuit);
		return getAllMixinDataForCircuit(circuit);
	}

	/**
	 * Lists every path of a link or circuit as its id, purpose and owning link id. An unknown id
	 * throws through validateLink.
	 */
	@Override
	public List<PathDto> getLinkPaths(long id) {
		// Validate input
		Link link = (Link) linkFacadeLocal.find(id);
		validateLink(link);
		Set<LinkPath> paths = link.getPaths();
		List<PathDto> result = new ArrayList<PathDto>();
		for (LinkPath path : paths) {
			result.add(new PathDto(path.getId(), path.getPurpose(), path.getLink()==null?null:path.getLink().getId()));
		}

		return result;
	}

	/**
	 * Builds the segment view of one path of a link; each sublink becomes a segment. The type is
	 * chosen in this order: a carrier with both ties gives "circuit" or "link" with its
	 * channelizations, interim connection points give "port-assignment", and anything else gives a
	 * plain "circuit" segment. A link without paths, or a path id not among its paths, throws.
	 */
	@Override
	public PathDetailsDto getLinkPathDetails(long linkId, Long pathId) {
		log.debug("getLinkPathDetails(" + linkId + ", " + pathId + ")");
		// Create Dto object
		PathDetailsDto pathDetailsDto = new PathDetailsDto();
		// Validate input
		Link link = (Link) linkFacadeLocal.find(linkId);
		validateLink(link);
		// Get paths associated with circuit
		Set<LinkPath> paths = link.getPaths();
		if (paths != null && paths.size() != 0) {
			// Populate path details on the Dto
			LinkPath selectedPath = null;
			// Scans every path for the id; a null pathId matches nothing and ends in the
			// IllegalArgumentException below.
			for (LinkPath path : paths) {
				if (path.getId().equals(pathId)) {
					selectedPath = path;
				}
			}

			if (selectedPath == null) {
				throw new IllegalArgumentException("Invalid path id specified.");
			}

			log.debug("Path: " + selectedPath);
			pathDetailsDto.setId(selectedPath.getId());
			pathDetailsDto.setPurpose(selectedPath.getPurpose());
			pathDetailsDto.setCircuitId(selectedPath.getLink().getId());

			// Get path segments
			List<Sublink> sublinks = selectedPath.getSublinks();
			List<PathSegmentDto> pathSegments = new ArrayList<PathSegmentDto>();
			for (Sublink sublink : sublinks) {
				// Get a Tie
				LocationBindingDto aBinding = getBinding(sublink.getATie());
				LocationBindingDto zBinding = getBinding(sublink.getZTie());
				CarrierDto carrierDto = null;
				// Carrier details are read only when both ends have ties; a sublink missing a tie
				// is shown without carrier info, even if it has a carrying link.
				if (sublink.getATie() != null && sublink.getZTie() != null) {
					carrierDto = extractCircuitInfo(sublink.getCarryingLink());
				}
				
				// Null when the sublink has no interim connection points, which lets the branch
				// below fall through to a plain segment.
				List<ConnectionPointDto> connectionPointDtos = extractSublinkConnectionPointDtos(sublink);
				
				if (carrierDto != null) {
					CarrierInfoDto carrierInfoDto = null;
					List<BaseChannelizationDto> channelizationDtos = extractSublinkChannelizationInfo(sublink);
					carrierInfoDto = new CarrierInfoDto(carrierDto, channelizationDtos);
					if (sublink.getCarryingLink() instanceof Circuit) {
						pathSegments.add(new PathSegmentDto(aBinding, zBinding, "circuit", carrierInfoDto));
					} else {
						pathSegments.add(new PathSegmentDto(aBinding, zBinding, "link", carrierInfoDto));
					}

				} else if (connectionPointDtos != null) {
					pathSegments.add(new PathSegmentDto(aBinding, zBinding,"port-assignment", connectionPointDtos));
				} else {
					pathSegments.add(new PathSegmentDto(aBinding, zBinding,"circuit"));
				}

			}
			pathDetailsDto.setSegments(pathSegments);
		} else {
			throw new RuntimeException("No paths exist for the specified circuit");
		}

		log.debug("getCircuitPathDetails: returning");
		log.debug("Circuit ID = " + pathDetailsDto.getCircuitId() 
				+ ", purpose = " + pathDetailsDto.getPurpose()
				+ ", num segs = " + pathDetailsDto.getSegments().size());

		return pathDetailsDto;
	}

	/**
	 * Converts a sublink's interim connection points into DTOs in their stored order. It returns
	 * null when there are none and skips points of any type other than device port or junction
	 * array points.
	 */
	private List<ConnectionPointDto> extractSublinkConnectionPointDtos(Sublink sublink) {
		List<ConnectionPointDto> cpdtos = null;
		List<ConnectionPoint> interimConnectionPoints = sublink.getInterimConnectionPoints();

		if (interimConnectionPoints != null && !interimConnectionPoints.isEmpty()) {
			cpdtos = new ArrayList<ConnectionPointDto>();

			for (ConnectionPoint cp : interimConnectionPoints) {
				ConnectionPointDto cpdto = null;
				
				if (cp instanceof DevicePortConnectionPoint) {
					cpdto = extractDevicePortConnectionPointDto(((DevicePortConnectionPoint)cp).getDevice(), cp.getConnector());
				} else if (cp instanceof JunctionArrayConnectionPoint) {
					JunctionArrayConnectionPoint jacp = (JunctionArrayConnectionPoint)cp;
					cpdto = extractJunctionArrayConnectionPointDto(jacp.getJunctionArray(), jacp.getConnector());
				}
				
				if (cpdto != null)	// Be defensive
					cpdtos.add(cpdto);
			}
		}
		return cpdtos;
	}

	/**
	 * Describes a device port connection point: the port with its slot path, the card when the
	 * device is one, the chassis as the device, and the plan, rack, frame and elevation of that
	 * chassis. A port numbered 7 on a card at slot path "/2/3" gets port path "/2/3/7"; on a
	 * chassis it is "/7".
	 */
	private ConnectionPointDto extractDevicePortConnectionPointDto(Device device, Connector connector) {
		ConnectionPointDto cpdto = new ConnectionPointDto("portConnection");
		// Find the PortDescription from the device and the connector
		PortDescription port = null;

		if (connector != null && connector instanceof PortConnector) {
			// A port connector can be assigned to several port descriptions; the loop takes the
			// first one the collection yields and ignores the rest.
			for (PortConnectorAsg asg : ((PortConnector)connector).getPortConnectorAsgs()) {
				port = asg.getPortDescription();
				break;	// Only the first port description is used
			}
		}
		String slotPath = "";
		if (device != null && device instanceof Card) {
			slotPath = getSlotPathForCard((Card)device);
		}

		if (port != null) {
			PortDto portDto = new PortDto(port);
			// Set slot path
			portDto.setPortPath(slotPath + "/" + port.getNumber());
			cpdto.setPort(portDto);
		}
		
		Device chassis = null;
		
		if (device != null) {
			if (device instanceof Card) {
				cpdto.setCard(new CardDto((Card)device, slotPath));
				// The device shown for a card is the chassis found by climbing card placements,
				// and the location lookups use that chassis too.
				chassis = cardToChassis((Card)device);
			} else {
				chassis = device;
			}
			cpdto.setDevice(new DeviceDto(chassis));
		}
		
		fillPlanRackElevationInConnectionPointDto(chassis, cpdto);
		return cpdto;
	}

	/**
	 * Builds a junction array connection point from the connector when it is a junction connector,
	 * the array's id and name, and the array's location.
	 */
	private ConnectionPointDto extractJunctionArrayConnectionPointDto(JunctionArray ja, Connector connector) {
		ConnectionPointDto cpdto = new ConnectionPointDto("junctionArrayConnection");
		if (connector instanceof JunctionConnector) {
			cpdto.setConnector(DtoUtil.createConnectorDto((JunctionConnector)connector));
		}
		cpdto.setJunctionArray(new JunctionArrayDto(ja.getId(), ja.getName()));
		fillPlanRackElevationInConnectionPointDto(ja, cpdto);
		return cpdto;
	}
	
	/**
	 * Sets plan, rack, frame and elevation for an item. Elevation is looked up for the innermost
	 * known container, which is the frame if there is one, else the rack, else the item itself,
	 * and only when a plan was found.
	 */
	private void fillPlanRackElevationInConnectionPointDto(VfdItem item, ConnectionPointDto cpdto) {
		Plan plan = vfdItemToPlan(item);
		cpdto.setPlan(plan == null ? null : new PlanDto(plan));
		Rack rack = vfdItemToRack(item);
		cpdto.setRack(rack == null ? null : new RackDto(rack));
		Frame frame = vfdItemToFrame(item);
		cpdto.setFrame(frame == null ? null : new FrameDto(frame));
		VfdContainer container = frame == null ? rack : frame;
		Elevation elevation = vfdItemToElevation(container == null ? item : container, plan);
		cpdto.setElevation(elevation == null ? null : new ElevationDto(elevation));
	}
	
	/**
	 * Copies each channelization of a sublink into a DTO with its depth, channel number and
	 * channel, in the sublink's list order.
	 */
	private List<BaseChannelizationDto> extractSublinkChannelizationInfo(Sublink sublink) {
		List<BaseChannelizationDto> channelizationDtos = new ArrayList<BaseChannelizationDto>();

		List<Channelization> channelizations = (List<Channelization>) sublink.getChannelizations();
		for (Channelization channelization : channelizations) {
			BaseChannelizationDto channelizationDto = new BaseChannelizationDto(
					channelization.getChannelNumber(),
					channelization.getDepth(), new BaseChannelDto(
							channelization.getChannel()));
			channelizationDto.setDepth(channelization.getDepth());
			channelizationDto.setChannel(new BaseChannelDto(channelization
					.getChannel()));
			channelizationDto.setChannelNumber(channelization
					.getChannelNumber());
			channelizationDtos.add(channelizationDto);

		}
		return channelizationDtos;
	}

	/**
	 * Describes a carrying link for display. Circuits are read again from the circuit facade for
	 * name, circuit id, type, channel and channel count; other links give their name and protocol.
	 * A null link gives null.
	 */
	private CarrierDto extractCircuitInfo(Link link) {
		if (link == null) {
			return null;
		}

		CarrierDto carrierDto = new CarrierDto();
		//If link is circuit
		if (link instanceof Circuit) {
			Circuit carryingCircuit = circuitFacadeLocal.find(link.getId());
			carrierDto.setCarrierType("circuit");
			carrierDto.setId(carryingCircuit.getId());
			carrierDto.setCircuitName(carryingCircuit.getName());
			carrierDto.setCircuitId(carryingCircuit.getCircuitId());
			carrierDto.setNumberOfChannels(carryingCircuit
					.getNumberOfChannels());
			carrierDto.setCircuitType(carryingCircuit.getCircuitTypeName());
			carrierDto.setChannel(new BaseChannelDto(carryingCircuit
					.getChannel()));
		} else {
			carrierDto.setCarrierType("link");
			//If Link is the carrier fetch name and protocol details of link
			carrierDto.setId(link.getId());
			carrierDto.setLinkName(link.getName());
			carrierDto.setProtocol(link.getProtocol());
		}
		return carrierDto;
	}

	/**
	 * Creates a path in this order: check that the circuit exists, validate the purpose, build the
	 * LinkPath, persist it, then copy the resulting bindings back into the input DTO. Building the
	 * LinkPath already creates nodes, interfaces, ties, device ties and possibly carrier circuits.
	 */
	@Override
	public PathDetailsDto createCircuitPath(long circuitId,
			PathDetailsDto pathDetails) throws Exception {
		
		Circuit circuit = (Circuit) circuitFacadeLocal.find(circuitId);
		if(circuit==null){
			throw new IllegalArgumentException("Invalid circuit id specified");
		}
		log.debug("createCircuitPath for circuit "+circuitId+":"+circuit.toString());

		// Validation of input
		validateCircuitPathDetails(circuitId,pathDetails,"create");

		// Create LinkPath object
		LinkPath path = populatePathFromDtoAndCreateTies(pathDetails, circuit);

		log.debug("Persisting link path: "+path);
		// persistLinkPath stores the path under the circuit; its returned id is copied into the
		// DTO below.
		LinkPath createdPath = linkPathFacadeLocal.persistLinkPath(circuit,path);

		// Sublinks are read from the path object built above, in the same order as the input
		// segments, which updateBindings relies on.
		List<Sublink> createdSublinks = path.getSublinks();
		// Get updated bindings from persisted ties and update pathDetails
		pathDetails = updateBindings(pathDetails,createdSublinks);
		pathDetails.setId(createdPath.getId());

		return pathDetails;
	}

	/**
	 * The purpose must be non-empty and unique among the link's paths; an existing path with the
	 * same purpose is allowed only when it is the path being updated. On create the id is null, so
	 * any existing path with that purpose is rejected.
	 */
	private void validateCircuitPathDetails(long circuitId, PathDetailsDto pathDetails, String operation) {

		Long id = pathDetails.getId();
		String purpose = pathDetails.getPurpose();

		List<LinkPath> existingPathsWithSamePurpose = linkPathFacadeLocal
		.findByLinkAndPurpose(circuitId, purpose);

		if (purpose == null || "".equals(purpose))
			throw new IllegalArgumentException("Cannot "+operation+" path with empty purpose");

		if (existingPathsWithSamePurpose!=null&&existingPathsWithSamePurpose.size() > 0) {
			if (!existingPathsWithSamePurpose.get(0).getId().equals(id)) {
				throw new IllegalArgumentException(
						"Cannot "+operation+" path with the purpose: " + purpose
								+ ". A path already exists with the specified purpose.");
			}
		}

	}

	@Override
	public PathDetailsDto updateCircuitPath(long circuitId,
			PathDetailsDto pathDetails) throws Exception {
		// Validation of input
		validateCircuitPathDetails(circuitId, pathDetails, "update");
		// A DTO without segments changes only the purpose; one with segments rebuilds the whole
		// path.
		if (pathDetails.getSegments() == null) {
			return updateCircuitPathAttributes(circuitId, pathDetails);
		} else {
			return updateCircuitPathDetails(circuitId, pathDetails);
		}
	}

	@Override
	public PathDetailsDto updateCircuitPathAttributes(long circuitId, PathDetailsDto pathDetails) {
		// The circuit must exist, but the path itself is found by its own id, not through the
		// circuit.
		Circuit circuit = (Circuit) circuitFacadeLocal.find(circuitId);
		if(circuit==null){
			throw new IllegalArgumentException("Invalid circuit id specified");
		}

		Long linkPathId = pathDetails.getId();
		if (linkPathId == null)
			throw new IllegalArgumentException(
					"Cannot update a path without a path id");

		LinkPath currentLinkPath = linkPathFacadeLocal.find(linkPathId);
		
		currentLinkPath.setPurpose(pathDetails.getPurpose());
		LinkPath updatedLinkPath = linkPathFacadeLocal.edit(currentLinkPath);

		return new PathDetailsDto(updatedLinkPath.getId(), updatedLinkPath.getPurpose(), updatedLinkPath.getLink().getId(), null);
	}

	/**
	 * Replaces a path's sublinks. It builds new sublinks and ties from the DTO and adds them to
	 * the existing LinkPath. It then deletes each old sublink and passes to whack any old tie left
	 * with no bus, no link and no sublinks. The result is read back with getLinkPathDetails.
	 */
	@Override
	public PathDetailsDto updateCircuitPathDetails(long circuitId, PathDetailsDto pathDetails) throws Exception {
		// Validation on circuit id
		Circuit circuit = (Circuit) circuitFacadeLocal.find(circuitId);
		if(circuit==null){
			throw new IllegalArgumentException("Invalid circuit id specified");
		}

		Long linkPathId = pathDetails.getId();
		if (linkPathId == null)
			throw new IllegalArgumentException("Cannot update a path without a path id");

		LinkPath currentLinkPath = linkPathFacadeLocal.find(linkPathId);
		// A copy is taken because setSublinks below replaces the path's list, and the old sublinks
		// are still needed for deletion.
		List<Sublink> currentSublinks = new ArrayList<Sublink>();
		log.debug("Updating existing linkpath: "+currentLinkPath);

		if(currentLinkPath.getSublinks()!=null)
			currentSublinks.addAll(currentLinkPath.getSublinks());

		// Create LinkPath object
		LinkPath path = populatePathFromDtoAndCreateTies(pathDetails, circuit);
		List<Sublink> newSublinks = path.getSublinks();

		log.debug("Persisting link path: "+path);
		// New sublinks are added before the old ones are deleted, so the tie checks below run
		// after the new sublinks are in place.
		linkPathFacadeLocal.addSublinks(currentLinkPath, newSublinks);

		currentLinkPath.setPurpose(pathDetails.getPurpose());

		// Perform delete operation on the old ties
		// Change the old link path so that its sublinks point to newly created ties
		currentLinkPath.setSublinks(path.getSublinks());

		for (Iterator<Sublink> sublinks = currentSublinks.iterator(); sublinks
		.hasNext();) {
			Sublink sublink = (Sublink) sublinks.next();
			Tie aTie = sublink.getATie();
			Tie zTie = sublink.getZTie();

			// Each old sublink is deleted first and its ties are checked afterwards; a tie still
			// used by a bus, a link or a sublink is left in place.
			sublinkFacadeLocal.deleteSublink(sublink.getId());

			// If a tie is not being referenced anywhere else, delete it
			if (aTie != null && aTie.getBus() == null && aTie.getLink() == null&& aTie.getAllSublinks().isEmpty()) {
				log.debug("previous A tie to be deleted: " + aTie.toString());
				vinny.whack(aTie);
			}

			if (zTie != null && zTie.getBus() == null && zTie.getLink() == null && zTie.getAllSublinks().isEmpty()) {
				log.debug("previous Z tie to be deleted: " + zTie.toString());
				vinny.whack(zTie);
			}

		} 

		// A circuit id serves as the link id here, since getLinkPathDetails looks it up through
		// the link facade.
		return getLinkPathDetails(circuitId, linkPathId);
	}

	/* Get updated bindings from persisted ties and update pathDetails */
	private PathDetailsDto updateBindings(PathDetailsDto pathDetails,List<Sublink> createdSublinks) {
		// Segments and sublinks are matched by position, so sublink i updates segment i. A sublink
		// without an A or Z tie leaves that binding as the caller sent it.
		int index = 0;
		for (Sublink sublink : createdSublinks) {
			if (sublink.getATie() != null) {
				pathDetails.getSegments().get(index).setABinding(getBinding(sublink.getATie()));
			}
			if (sublink.getZTie() != null) {
				pathDetails.getSegments().get(index).setZBinding(getBinding(sublink.getZTie()));
			}
			index++;
		}
		return pathDetails;
	}

	/** Create ties, Channelizations if required and add to sublinks as needed
	 * A single Sublink is created for each Segment in PathDetails
	 * LinkPath details like id and purpose are set into the new LinkPath object
	 */
	private LinkPath populatePathFromDtoAndCreateTies(PathDetailsDto pathDetails, Circuit circuit) throws Exception {
		// A LinkPath not yet persisted that only gathers the id, purpose and sublinks;
		// updateCircuitPathDetails uses just its sublinks.
		LinkPath path = new LinkPath();
		path.setId(pathDetails.getId());
		path.setPurpose(pathDetails.getPurpose());
		
		log.debug("populatePathFromDtoAndCreateTies:");
		log.debug("Circuit ID = " + pathDetails.getCircuitId() 
				+ ", purpose = " + pathDetails.getPurpose()
				+ ", num segs = " + (pathDetails.getSegments() == null ? 0 : pathDetails.getSegments().size()));
		
		// Get path segments details
		if (pathDetails.getSegments() == null || pathDetails.getSegments().size() == 0) {
			throw new IllegalArgumentException("No segments specified for the path");
		} else {
			// Temporary list to hold Circuit ties
			List<Sublink> sublinks = new ArrayList<Sublink>();

			// Nodes created by name during this call, so two segments that name the same node, not
			// yet stored, share one node instead of creating two.
			Map<String, Node> newlyCreatedNodes = new HashMap<String, Node>();

			// One-based segment counter. It goes into generated node names such as
			// "<circuit>-Segment-2-ANode" and, minus one, into the sublink's zero-based path
			// position.
			int index = 1;
	
			for (PathSegmentDto segment : pathDetails.getSegments()) {
				log.debug("populatePathFromDtoAndCreateTies: processing segment " + index
						+ ", segment type = " + segment.getSegmentType());
				// Will be set in loop below.
				Tie aTie = null;
				Tie zTie = null;
				List<Channelization> channelizations = new ArrayList<Channelization>();
				List<ConnectionPoint> internalConnectionPoints = new ArrayList<ConnectionPoint>();

				LocationBindingDto aBinding = segment.getABinding();
				LocationBindingDto zBinding = segment.getZBinding();

				log.debug("populatePathFromDtoAndCreateTies: aBinding = " + aBinding);
				log.debug("populatePathFromDtoAndCreateTies: zBinding = " + zBinding);

				CarrierInfoDto carrier = segment.getCarrier();

				Long carryingLinkId = null;
				
				// A segment with a carrier reuses or creates that carrier's ties; a segment
				// without one creates ties from its own bindings.
				if(carrier != null) {
					log.debug("Carrier information specified for segment " + index + ": " + carrier);
					CarrierDto carrierDto = carrier.getCircuit();

					Long linkId = carrierDto.getId();
					log.debug("Link Id: " + linkId);

					// Check if the carrying circuit is new or existing
					if(linkId!=null){

						// Take values from the existing Carrier circuit
						Link carryingLink = (Link) linkFacadeLocal.find(linkId);
						if (carryingLink == null) {
							throw new IllegalArgumentException("Carrier information does not specify a valid circuit or link.");
						} else {
							//The interfaces on circuit/link ties will be on that side of the associated PathSegment
							//which is closer to the originating circuit than the terminating circuit
							carryingLinkId = carryingLink.getId();
							// The carrier's end ties become this segment's ties, swapped when
							// needed so that the A tie sits on the A binding's node. If the
							// carrier's first tie is at node N2 and its last at N1 while the A
							// binding names N1, the ties are swapped.
							aTie = carryingLink.getFirstTie();
							zTie = carryingLink.getLastTie();	

							Node aNode = bindingToNode(aBinding);
							if (!aNode.equals(aTie.getNode())) {
								Tie tmp = aTie;
								aTie = zTie;
								zTie = tmp;
							}
						}
					}else if(carrierDto.getCarrierType().equals("circuit")){
						// Create and persist new circuit
						log.debug("Creating new circuit");
						// A carrier with no id and type "circuit" is created through
						// createCircuit, which validates its name and id and connects it between
						// this segment's A and Z bindings. A new carrier of any other type leaves
						// both ties null.
						CircuitDto circuitDto = new CircuitDto();
						circuitDto.setCircuitName(carrierDto.getCircuitName());
						circuitDto.setCircuitType(carrierDto.getCircuitType());
						circuitDto.setCircuitId(carrierDto.getCircuitId());
						ChannelDto channelDto = new ChannelDto();
						channelDto.setId(carrierDto.getChannel().getId());
						channelDto.setName(carrierDto.getChannel().getName());
						circuitDto.setChannel(channelDto);
						circuitDto.setNumberOfChannels(carrierDto.getNumberOfChannels());
						circuitDto.setABinding(aBinding);
						circuitDto.setZBinding(zBinding);

						log.debug("Creating new circuit with "+circuitDto);
						CircuitDto createdCircuitDto = createCircuit(circuitDto);
						Circuit createdCircuit = (Circuit)circuitFacadeLocal.find(createdCircuitDto.getId());

						// Classifications from the carrier DTO are set on the new circuit after it
						// is created.
						Set<Classification> classifications = getClassifications(carrierDto.getClassifications());
						createdCircuit.setClassifications(classifications);

						carryingLinkId = createdCircuitDto.getId();
						aTie = createdCircuit.getFirstTie();
						zTie = createdCircuit.getLastTie();

						log.debug("Created new circuit: Ties: ["+aTie+","+zTie+"]");

					}

					// Channel assignments apply only to circuit carriers; link carriers get no
					// channelizations.
					if(carrierDto.getCarrierType().equals("circuit")){
						// Create ChannelizationDto for every carried Circuit at each intermediate layer.
						List<BaseChannelizationDto> channelizationDtos = carrier.getChannelAssignment();

						// Without an explicit assignment, the first free slot on the carrier is
						// computed for this circuit. Null from that search means the carrier has
						// no room, and the path is rejected.
						if(channelizationDtos==null){
							log.debug("No Channelization specified, using first available slot for "+carryingLinkId+","+circuit.getId());
							channelizationDtos = getFirstAvailableSlot(carryingLinkId, circuit.getId());
							log.debug("Channelizations: "+channelizationDtos);
						}
						if (channelizationDtos == null) {
							throw new RuntimeException("The specified circuit cannot be added to this path, since it does not have slots to carry this circuit");
						}

						// Create channelization objects and associate them with the sublink
						for (BaseChannelizationDto channelizationDto : channelizationDtos) {
							Channelization channelization = new Channelization();
							channelization.setDepth(channelizationDto.getDepth());
							channelization.setChannelNumber(channelizationDto.getChannelNumber());
							// Each assignment's channel id must resolve; depth and channel number
							// are copied from the DTO as given.
							Channel channel = channelFacadeLocal.find(channelizationDto.getChannel().getId());
							if (channel == null) {
								throw new IllegalArgumentException("Invalid channel specified in channelization record");
							}
							channelization.setChannel(channel);
							channelizations.add(channelization);
						}
					}

				} else {
					log.debug("no carrier!");
					// Create ties and save them in the path

					if (aBinding != null) {
						// createTie reuses the binding's interface, or creates one on the
						// binding's node, on the device's node, or on a node found or made by
						// name. It then finds an unlinked tie for the circuit's channel or creates
						// one.
						aTie = createTie(aBinding, circuit, index, "A", newlyCreatedNodes);
						log.debug("Created aTie: " + aTie);
					} 
					if (zBinding != null) {
						zTie = createTie(zBinding, circuit, index, "Z", newlyCreatedNodes);
						log.debug("Created zTie: " + zTie);
					}
					
					// Port-assignment segments also record the connection points between their
					// ends, numbered from 0 in the order given.
					if ("port-assignment".equals(segment.getSegmentType())) {
						log.debug("Num connection points = " + segment.getConnectionPoints().size());
						int i = 0;
						// Iterate over connection points
						for (ConnectionPointDto cpdto : (List<ConnectionPointDto>)segment.getConnectionPoints()) {
							ConnectionPoint cp = null;
							if (cpdto.getConnectionPointType().equals("portConnection")) {
								DevicePortConnectionPoint dpcp = new DevicePortConnectionPoint();
								// A card id, when present, replaces the device id, because port
								// descriptions belong to the card that holds them.
								long portOnDeviceId = cpdto.getDevice().getId();
								if (cpdto.getCard() != null) {
									portOnDeviceId = cpdto.getCard().getId();
								}
								Device device = deviceFacadeLocal.find(portOnDeviceId);
								PortDescription port = portDescriptionFacadeLocal.find(cpdto.getPort().getId());
								// Only the port's first connector assignment is used as the
								// point's connector.
								for (PortConnectorAsg asg : port.getPortConnectorAsgs()) {
									PortConnector portConnector = asg.getPortConnector();
									dpcp.setConnector(portConnector);
									break;	// Only the first asg of the port is used
								}
								dpcp.setDevice(device);
								cp = dpcp;
							} else if (cpdto.getConnectionPointType().equals("junctionArrayConnection")) {
								JunctionArrayConnectionPoint jacp = new JunctionArrayConnectionPoint();
								JunctionArray junctionArray = junctionArrayFacade.find(cpdto.getJunctionArray().getId());
								jacp.setJunctionArray(junctionArray);
								Connector connector = connectorFacade.find(cpdto.getConnector().getId());
								jacp.setConnector(connector);
								cp = jacp;
							} else {
								log.error("unknown connection point type");
							}
							cp.setOrderInSublink(i++);
							internalConnectionPoints.add(cp);
						}
					}
				}

				// Device ties are recorded for any end that has both a tie and a binding, whether
				// the tie came from a carrier or was just created.
				if (aTie != null && aBinding != null) {
					log.debug("populatePathFromDtoAndCreateTies: create for abinding: " + aBinding + ", aTie: " + aTie);
					createDeviceTies(aBinding, aTie);
				}

				if (zTie != null && zBinding != null) {
					log.debug("populatePathFromDtoAndCreateTies: create for abinding: " + aBinding + ", zTie: " + zTie);
					createDeviceTies(zBinding, zTie);
				}

				// Create sublink object
				Sublink sublink = new Sublink();
				// The sublink is built in memory only; persistLinkPath or addSublinks stores it
				// later.
				sublink.setATie(aTie);
				sublink.setZTie(zTie);
				sublink.setPathPosition(index - 1);
				sublink.setChannelizations(channelizations);
				sublink.setInterimConnectionPoints(internalConnectionPoints);

				// Add sublink to collection
				sublinks.add(sublink);

				index++;

			}

			// Add sublinks collection to path
			path.setSublinks(sublinks);

			return path;
		}

	}

	@Override
	public void deleteCircuitPath(long pathId) {
		linkPathFacadeLocal.deleteLinkPath(pathId);
	}

	/**
	 * Builds the row list for a circuit's channel tree. Each of the circuit's channels 1..n is
	 * expanded by getSubStructure, and child rows are included only along the path named by
	 * expand. expand gets ":" appended, so "2" opens channel 2 but not channel 21, because row
	 * inclusion tests for the prefix "2:".
	 */
	@Override
	public List<ChannelizationDto> getCircuitStructure(Long circuitId, String expand) {
		if (expand == null) {
			expand = "";
		}
		expand = expand + CIRCUIT_PATH_SEPARATOR;
		Circuit circuit = (Circuit) circuitFacadeLocal.find(circuitId);
		if(circuit==null){
			throw new RuntimeException("Invalid circuit id specified");
		}

		Channel channel = circuit.getChannel();
		if(channel==null){
			throw new RuntimeException("Circuit not associated with a channel");
		}
		int numberOfChannels = circuit.getNumberOfChannels();
		List<ChannelizationDto> channelizations = new ArrayList<ChannelizationDto>();
		int depth = 0;
		SortedMap<String,CarriedCircuitDto> carriedCircuitsByPath = getCarriedCircuitsByPath(circuitId);
		HashMap<Channel, CircuitStructureDto> circuitStructureCache = new HashMap<Channel, CircuitStructureDto>();
		// Each call registers its own cache under a random id in the static map and removes it at
		// the end, so separate calls do not share cached subtrees. The lock guards only the map;
		// each cache is read and written only within its own call.
		Long cacheId = randomGenerator.nextLong();
		synchronized (circuitStructureCaches) { circuitStructureCaches.put(cacheId, circuitStructureCache); }
		for(int i=1;i<=numberOfChannels;i++){
			// Top-level paths start from an empty prefix, giving "i-<channel id>" for channel i.
			String path = updatePath("", i, channel.getId());
			CircuitStructureDto subStructure = getSubStructure(depth, i, channel, path, expand, carriedCircuitsByPath, path, cacheId);
			channelizations.addAll(subStructure.getEntries());
		}
		synchronized (circuitStructureCaches) { circuitStructureCaches.remove(cacheId); }
		return channelizations;
	}

	/**
	 * This function returns a list of ChannelizationDtos that are populated based on the values given for the carrying circuit and the circuit being added
	 */
	@Override
	public List<ChannelizationDto> getChannelAssignmentCircuitStructure(Long carryingCircuitId, Long carriedCircuitId, String expand) {
		// Uses the carried circuit's own channel and channel count, which the overload below turns
		// into slot checks on the carrying circuit.
		CircuitStructureDto circuitStructureDto = getChannelAssignmentCircuitStructureOutput(carryingCircuitId, carriedCircuitId, expand);
		return circuitStructureDto.getEntries();
	}

	/** 
	 * This function returns the base circuit structure information for a circuit and the first available slot on this circuit
	 */
	public CircuitStructureDto getChannelAssignmentCircuitStructureOutput(Long carryingCircuitId, Long carriedCircuitId, String expand) {

		Circuit carryingCircuit = (Circuit) circuitFacadeLocal.find(carryingCircuitId);
		Channel carryingCircuitChannel = carryingCircuit.getChannel();
		if(carryingCircuitChannel==null){
			throw new RuntimeException("Circuit not associated with a channel");
		}else{
			Circuit carriedCircuit = (Circuit) circuitFacadeLocal.find(carriedCircuitId);
			Long carriedCircuitChannelId = carriedCircuit.getChannel().getId();
			int numberOfChannelsInCarriedCircuit = carriedCircuit.getNumberOfChannels();
			return getChannelAssignmentCircuitStructureOutput(carryingCircuitId, carriedCircuitId, carriedCircuitChannelId, numberOfChannelsInCarriedCircuit, expand);
		}
	}
	
	/**
	 * This function returns a list of ChannelizationDtos that are populated based on the values given for the carrying circuit and the circuit being created
	 */
	@Override
	public List<ChannelizationDto> getChannelAssignmentCircuitStructure(Long carryingCircuitId, Long carriedCircuitChannelId, int numberOfChannelsInCarriedCircuit, String expand) {
		// Delegates with the channel and channel count given directly instead of reading them from
		// a stored carried circuit.
		CircuitStructureDto circuitStructure = getChannelAssignmentCircuitStructureOutput(carryingCircuitId, -1L, carriedCircuitChannelId, numberOfChannelsInCarriedCircuit, expand);
		return circuitStructure.getEntries();
	}
	
	/** 
	 * This function returns the base circuit structure information for a circuit and the first available slot on this circuit
	 * In this, the "circuit" being created is provided as the channel and the numer of channels
	 */
	public CircuitStructureDto getChannelAssignmentCircuitStructureOutput(Long carryingCircuitId, Long carriedCircuitId, Long carriedCircuitChannelId, int numberOfChannelsInCarriedCircuit, String expand) {

		Circuit carryingCircuit = (Circuit) circuitFacadeLocal.find(carryingCircuitId);
		Channel carryingCircuitChannel = carryingCircuit.getChannel();
		if(carryingCircuitChannel==null){
			throw new RuntimeException("Carrying circuit not associated with a channel");
		}
		Channel carriedCircuitChannel = (Channel) channelFacadeLocal.find(carriedCircuitChannelId);
		if(carriedCircuitChannel==null){
			throw new RuntimeException("Carried circuit not associated with a channel");
		}
		int numberOfChannels = carryingCircuit.getNumberOfChannels();
		List<ChannelizationDto> channelizations = new ArrayList<ChannelizationDto>();
		int depth = 0;
		SortedMap<String,CarriedCircuitDto> carriedCircuitsByPath = getCarriedCircuitsByPath(carryingCircuitId);
		// "pathToCarriedCircuit" opens the tree down to the parent of the carried circuit's slot:
		// a carried circuit at key "2:5" gives expand "2", and a top-level key "5" gives an empty
		// expand.
		if (expand == null) {
			expand = "";
		} else if (expand.equals("pathToCarriedCircuit")){
			expand = "";
			for (Map.Entry<String, CarriedCircuitDto> entry : carriedCircuitsByPath.entrySet()) {
				if(entry.getValue().getId() == carriedCircuitId) {
					String key = entry.getKey();
					int colonPos = key.lastIndexOf(":");
					expand = colonPos < 0 ? "" : key.substring(0, colonPos); 
				}
			}
		}
		expand = expand + ":";
		// Channel ids along the current branch, starting with the carrying circuit's channel.
		// getSubStructure extends the list level by level until it reaches the carried circuit's
		// channel type, and getFirstAvailableSlot reads the parent channel ids from it.
		List<Long> channelIds = new ArrayList<Long>();
		channelIds.add(carryingCircuitChannel.getId());
		HashMap<Channel, CircuitStructureDto> circuitStructureCache = new HashMap<Channel, CircuitStructureDto>();
		Long cacheId = randomGenerator.nextLong();
		synchronized (circuitStructureCaches) { circuitStructureCaches.put(cacheId, circuitStructureCache); }
		CircuitStructureDto result = new CircuitStructureDto();
		ChannelizationDto firstAvailableSlot = null;
		for(int i=1;i<=numberOfChannels;i++){
			// The top-level map is passed twice. One copy stays fixed for the parent-level checks;
			// the other is the current map, which getSubStructure swaps for a carried circuit's
			// own map when it reaches one.
			CircuitStructureDto subStructure = getSubStructure(depth, i, numberOfChannels, carryingCircuitChannel, updatePath("", i, carryingCircuitChannel.getId()), expand, carriedCircuitsByPath, carriedCircuitsByPath, updatePath("", i, carryingCircuitChannel.getId()), carriedCircuitChannel, numberOfChannelsInCarriedCircuit, channelIds, false, cacheId);
			// Top channels are scanned in order and the first non-null slot is kept, so the result
			// comes from the lowest top channel that has one.
			if(firstAvailableSlot==null){
				firstAvailableSlot = subStructure.getFirstAvailableSlot();
			}
			channelizations.addAll(subStructure.getEntries());
		}
		synchronized (circuitStructureCaches) { circuitStructureCaches.remove(cacheId); }
		result.setEntries(channelizations);
		result.setFirstAvailableSlot(firstAvailableSlot);
		return result;
	}

	/** 
	 * This function returns the first available slot on this circuit
	 */
	public List<BaseChannelizationDto> getFirstAvailableSlot(Long carryingCircuitId, Long carriedCircuitId) {

		// The carried circuit's channel count sets how many consecutive channels are assigned at
		// the slot's depth.
		Circuit carriedCircuit = (Circuit) circuitFacadeLocal.find(carriedCircuitId);
		int numberOfChannels = carriedCircuit.getNumberOfChannels();
		CircuitStructureDto circuitStructure = getChannelAssignmentCircuitStructureOutput(carryingCircuitId,carriedCircuitId, null);
		log.debug("Circuit first available slot: " + circuitStructure.getFirstAvailableSlot());
		List<BaseChannelizationDto> result = null;
		ChannelizationDto firstAvailableSlot = circuitStructure.getFirstAvailableSlot();
		if(firstAvailableSlot!=null){
			result = new ArrayList<BaseChannelizationDto>();
			// The slot's path lists channel numbers from the top down, for example "2:3:5". One
			// entry is built for each parent level from the path segments and channelIds, then n
			// entries follow for consecutive channel numbers starting at the slot's own, so n = 2
			// covers 5 and 6.
			String parentPath = firstAvailableSlot.getPath();
			String[] parentPathSegments = parentPath.split(CIRCUIT_PATH_SEPARATOR);
			List<Long> channelIds = firstAvailableSlot.getChannelIds();
			// Set channelization for parents
			for(int i=0;i<parentPathSegments.length-1;i++){
				result.add(new BaseChannelizationDto(i,Integer.parseInt(parentPathSegments[i]),new BaseChannelDto(channelIds.get(i),null)));
			}
			// Set channelid for actual carried circuit slots covered
			for(int i=0;i<numberOfChannels;i++){
				result.add(new BaseChannelizationDto(firstAvailableSlot.getDepth(),firstAvailableSlot.getChannelNumber()+i,firstAvailableSlot.getChannel()));
			}
		}
		// Null when no slot fits, which populatePathFromDtoAndCreateTies treats as a carrier with
		// no room.
		return result;
	}
	
	/**
	 * Source of the per-call cache ids used by the structure methods.
	 */
	private final Random randomGenerator = new Random();
	/**
	 * Static, so every instance shares it. It maps each running structure call's id to that call's
	 * cache of idle subtrees, keyed by channel type, and every access is synchronized on the map.
	 */
	private static HashMap<Long,HashMap<Channel,CircuitStructureDto>> circuitStructureCaches = new HashMap<Long,HashMap<Channel,CircuitStructureDto>>();
	
	/**
	 * Computes one node of the slot-assignment tree and its subtree. The node's row gets
	 * utilization, label, slot counts and the channel ids on its branch. When its channel type
	 * equals the carried circuit's, the node is a candidate slot. It is available if the carried
	 * circuit's channels fit within its sibling range, no ancestor holds a carried circuit, and no
	 * carried circuit lies in the covered range. The earliest available row is returned as
	 * firstAvailableSlot.
	 */
	private CircuitStructureDto getSubStructure(int depth, int channelNumber,
			int numberOfSubChannels, Channel carryingCircuitChannel, String path, String expand,
			SortedMap<String,CarriedCircuitDto> carriedCircuitsByPathTopLevel, SortedMap<String,CarriedCircuitDto> carriedCircuitsByPath, String relativePath, Channel carriedCircuitChannel, int noOfChannelsInCarriedCircuit, List<Long> channelIds, boolean carriedCircuitLevelReached, Long cacheId)  {
		
		String pathChannelNumberPart = getChannelNumberPart(path);
		String relativePathChannelNumberPart = getChannelNumberPart(relativePath);
		// True when any proper prefix of this node's path holds a carried circuit in the top-level
		// map. Such nodes lie inside an occupied channel and are never offered as slots.
		boolean isAssignedAtParentLevels = isAssignedAtParentLevels(carriedCircuitsByPathTopLevel, pathChannelNumberPart);
		// A plain prefix test on channel numbers: with expand "2:3:", nodes "2" and "2:3" are on
		// the path and are always computed fresh rather than taken from the cache.
		boolean isNodeInPathToExpand = expand.startsWith(pathChannelNumberPart);
		// Slots are offered only at nodes whose channel type is the carried circuit's channel
		// type.
		boolean isCarriedCircuitLevel = carryingCircuitChannel.getId().equals(carriedCircuitChannel.getId());
		
		HashMap<Channel,CircuitStructureDto> circuitStructureCache;
		synchronized (circuitStructureCaches) { circuitStructureCache = circuitStructureCaches.get(cacheId); }
		
		//If node is not in the path to be expanded and is not the level where carried circuit is added
		// then check if cached results can be returned
		if(!isNodeInPathToExpand && !isCarriedCircuitLevel) {
			// An idle subtree of the same channel type, computed earlier in this call, is reused
			// when no carried circuit lies in this node's range. Only its first row is kept,
			// renumbered for this node, since a collapsed node shows no children.
			CircuitStructureDto cachedCircuitStructureDto = circuitStructureCache.get(carryingCircuitChannel);
			if (cachedCircuitStructureDto != null) {
				// We use a modified ChannelizationDto for this specific channelNumber and disregard channelNumber for structure at this level from cached value
				ChannelizationDto channelizationDto = cachedCircuitStructureDto.getEntries().get(0);
				ChannelizationDto channelizationDtoCopy = getChannelizationDtoWith(channelizationDto, channelNumber, pathChannelNumberPart,isAssignedAtParentLevels);
				// If this node is not assigned at any level then check if sub structure is empty to return expected results
				if(!isAssignedAtParentLevels) {
					// areSlotsEmpty is false at depth 0, so top-level channels are never served
					// from the cache.
					boolean slotsAreEmpty = areSlotsEmpty(depth, pathChannelNumberPart, carriedCircuitsByPathTopLevel, 1);
					if(slotsAreEmpty) {
						List<ChannelizationDto> channelizationDtos = new ArrayList<ChannelizationDto>();
						channelizationDtos.add(channelizationDtoCopy);
						CircuitStructureDto cachedCircuitStructureDtoCopy = new CircuitStructureDto(channelizationDtos, cachedCircuitStructureDto.getUtilization(), cachedCircuitStructureDto.isVacant(), cachedCircuitStructureDto.getTotalSlots(),cachedCircuitStructureDto.getAvailableSlots(),cachedCircuitStructureDto.getFirstAvailableSlot());
						return cachedCircuitStructureDtoCopy;
					}
				} 
				// If the node is assigned at any level then check if sub structure is empty to return expected results
				else {
					// Under an occupied parent, the check uses the carried circuit's own map and
					// relative path, and the copy reports zero utilization and no available slot.
					boolean slotsAreEmpty = areSlotsEmpty(depth, relativePathChannelNumberPart, carriedCircuitsByPath, 1);
					if(slotsAreEmpty) {
						List<ChannelizationDto> channelizationDtos = new ArrayList<ChannelizationDto>();
						channelizationDtos.add(channelizationDtoCopy);
						CircuitStructureDto cachedCircuitStructureDtoCopy = new CircuitStructureDto(channelizationDtos, 0, cachedCircuitStructureDto.isVacant(), cachedCircuitStructureDto.getTotalSlots(),0,null);
						return cachedCircuitStructureDtoCopy;
					}
				} 
			}
		}
		
		CarriedCircuitDto carriedCircuitCandidate = carriedCircuitsByPath.get(relativePathChannelNumberPart);
		CarriedCircuitDto carriedCircuit = null;
		//Check if there is a carried circuit present at this level 
		if(carriedCircuitCandidate!=null && relativePath.equals(carriedCircuitCandidate.getPath())){
			// A candidate counts only when both the channel numbers and the channel ids of its
			// stored path match this node's relative path, so a carried circuit on a different
			// channel type at the same numbers is not taken.
			carriedCircuit = carriedCircuitCandidate;
		}
			
		boolean carriedCircuitPresent = carriedCircuit != null;
		if(carriedCircuitPresent) {
			log.debug("Carried circuit present at "+path);
			//fetch carriedCircuits which are at lower layer
			carriedCircuitsByPath = getCarriedCircuitsByPath(carriedCircuit.getId());
			// Below a carried circuit, lookups switch to that circuit's own carried circuits, and
			// the relative path restarts at the circuit's channel index; for its second channel
			// with channel id 9, the relative path becomes "2-9".
			relativePath = updatePath("", carriedCircuit.getChannelIndex(), carriedCircuit.getChannel().getId());
		}

		List<ChannelizationDto> results = new ArrayList<ChannelizationDto>();
		double utilization = 0;
		String subTree = "empty";
		boolean vacant = true;
		int totalSlots = 0;
		int availableSlots = 0;
		ChannelizationDto firstAvailableSlot = null;

		// Update level where the carried circuit is being added
		if(isCarriedCircuitLevel){
			carriedCircuitLevelReached = true;
		}
		
		
		// Each breakdown splits this channel type into numSubChannels sub-channels, and every
		// sub-channel 1..n is computed recursively.
		Set<ChannelBreakdown> channelBreakdowns = carryingCircuitChannel.getBreakdowns();
		
		//Loop through breakdown if found
		for (ChannelBreakdown channelBreakdown : channelBreakdowns) {
			subTree = "shut";
			int startIndexForBreakdownRows = results.size();
			Channel subChannel = channelBreakdown.getSubChannel();
			int numSubChannels = channelBreakdown.getNumberSubChannels();
			List<Long> channelIdsForBreakdown = new ArrayList<Long>();
			channelIdsForBreakdown.addAll(channelIds);
			// Add these channelIds to breakdown details only if the carrying circuit does not reach the carried circuit level in its path
			// ignore channelIds till carried circuit level is reached
			if(!carriedCircuitLevelReached && !channelIds.contains(subChannel.getId())){
				// Sub-channel ids are recorded only above the carried circuit's level, and an id
				// already on the branch is not added again.
				channelIdsForBreakdown.add(subChannel.getId());
			}
			for(int j=1;j<=numSubChannels;j++){
				CircuitStructureDto subStructure = getSubStructure(depth + 1, j, numSubChannels, subChannel, updatePath(path, j, subChannel.getId()), expand, carriedCircuitsByPathTopLevel, carriedCircuitsByPath, updatePath(relativePath, j, subChannel.getId()), carriedCircuitChannel, noOfChannelsInCarriedCircuit, channelIdsForBreakdown, carriedCircuitLevelReached, cacheId);
				//Set first available slot. 
				if(firstAvailableSlot==null){
					firstAvailableSlot = subStructure.getFirstAvailableSlot();
				}
				List<ChannelizationDto> rows = subStructure.getEntries();
				if (!subStructure.isVacant())
					vacant = false;
				
				// Children report utilization 0 or 1, so this is the share of sub-channels in use:
				// 6 used sub-channels out of 24 give 0.25.
				utilization += (subStructure.getUtilization() / numSubChannels);
				availableSlots += subStructure.getAvailableSlots();
				totalSlots += subStructure.getTotalSlots();
				
				// Children's rows are included only when this node is on the expand path;
				// otherwise the node stays "shut" and only its own row is returned.
				if (expand.startsWith(pathChannelNumberPart + CIRCUIT_PATH_SEPARATOR)) {
					results.addAll(rows);
					subTree = "open";
				}
			}
			/* We don't want to overcount utilization. If utilization is calculated at a lower level, it will be propagated up. Don't take a mix map of channels from different breakdowns */
			if(utilization>0){
				// The first breakdown with any utilization decides the view: rows from earlier
				// idle breakdowns are dropped and later breakdowns are not visited. Until then,
				// idle breakdowns keep adding their rows and slot counts.
				results = results.subList(startIndexForBreakdownRows, results.size());
				break;
			}
		}
		
		String label = "";
		Long circuitId = -1L;

		if (carriedCircuitPresent) {
			// A carried circuit fills this node completely when nothing below it is occupied and
			// the channel has no breakdown.
			if (vacant && (channelBreakdowns == null || channelBreakdowns.size() == 0))
				utilization = 1.0;
			label = carriedCircuit.getCircuitName();
			circuitId = carriedCircuit.getId();
			vacant = false;
		}
		
		if(isCarriedCircuitLevel) {
			subTree = "empty";
			totalSlots = 1;
			// The carried circuit needs n consecutive sibling channels. With 24 siblings and n =
			// 4, channel 22 would end at 25 and is refused, while channel 21 ends at 24 and goes
			// on to the occupancy check.
			if(channelNumber+noOfChannelsInCarriedCircuit-1 > numberOfSubChannels){
				availableSlots = 0;	
			}
			else {
				/* If there is a carried circuit already present at this level, do not consider it as available slot */
				boolean areSlotsEmpty = areSlotsEmpty(depth, pathChannelNumberPart, carriedCircuitsByPathTopLevel, noOfChannelsInCarriedCircuit);
				// Available only when no ancestor is occupied and no carried circuit has a key in
				// [this channel, this channel + n) or below it, as areSlotsEmpty reports.
				if(!isAssignedAtParentLevels && areSlotsEmpty)
					availableSlots = 1;
			}
			if(availableSlots==1) {
				label = "<available>";	
			}
		}

		ChannelizationDto channelization = new ChannelizationDto(channelNumber, depth, new BaseChannelDto( carryingCircuitChannel ), subTree, pathChannelNumberPart, utilization, label, circuitId, availableSlots, totalSlots, channelIds);
		
		// The node's own row goes first, ahead of any child rows.
		results.add(0, channelization);
		// A node marked available becomes the first available slot for its subtree, replacing any
		// slot found among its children.
		if("<available>".equals(channelization.getLabel()))
			firstAvailableSlot = channelization;

		// Parents see each child as either fully used or idle: 1 if a carried circuit sits here or
		// anything below is used, else 0.
		double utilizationForSubTree = carriedCircuitPresent ? 1 : (utilization > 0 ? 1 : 0);
		CircuitStructureDto result = new CircuitStructureDto(results, utilizationForSubTree, vacant, totalSlots, availableSlots, firstAvailableSlot);
		
		// Only fully idle structures are cached. They come only from nodes that are collapsed, are
		// not candidate slots and are not under an occupied parent, and the first one per channel
		// type is kept.
		if(!isNodeInPathToExpand && !isCarriedCircuitLevel && !isAssignedAtParentLevels && result.getUtilization()==0 && result.getEntries().get(0).getUtilization()==0 && circuitStructureCache.get(carryingCircuitChannel)==null) {
			circuitStructureCache.put(carryingCircuitChannel, result);
		}
		
		return result;
	}

	/**
	 * Copies a cached row for another node with a new channel number and path. Under an occupied
	 * parent it also sets zero utilization, an empty label and no available slots.
	 */
	private ChannelizationDto getChannelizationDtoWith(ChannelizationDto channelizationDto, int channelNumber, String path, boolean assignedAtParentLevels) {
		ChannelizationDto channelizationDtoCopy = new ChannelizationDto(channelNumber, channelizationDto.getDepth(), channelizationDto.getChannel(), channelizationDto.getSubTree(), path, assignedAtParentLevels?0:channelizationDto.getUtilization(), assignedAtParentLevels?"":channelizationDto.getLabel(), channelizationDto.getCircuitId(), assignedAtParentLevels?0:channelizationDto.getAvailableSlotsValue(), channelizationDto.getTotalSlotsValue(), channelizationDto.getChannelIds()); 
		return channelizationDtoCopy;
	}

	/**
	 * True when depth is above 0 and no key of the map lies in [path, path with its last number
	 * raised by n). For path "2:3" and n = 2 the range is ["2:3", "2:5"), which under the
	 * segment-wise comparator holds "2:3", "2:4" and every deeper path below them. Depth 0 always
	 * gives false.
	 */
	private Boolean areSlotsEmpty(int depth, String path,
			SortedMap<String, CarriedCircuitDto> carriedCircuitsByPathTopLevel, int noOfChannelsInCarriedCircuit) {
		// Removes a "-ids" half if the caller passed a full path, so only channel numbers form the
		// range bounds.
		String relativePathChannelNumberPart = getChannelNumberPart(path);

		boolean slotsAreEmpty = false;
		String fromPath = relativePathChannelNumberPart;
		String toPath = null;
		String[] segments = relativePathChannelNumberPart.split(CIRCUIT_PATH_SEPARATOR);
		segments[segments.length-1] = String.valueOf(Integer.parseInt(segments[segments.length-1])+noOfChannelsInCarriedCircuit);
		toPath = StringUtils.join(segments, CIRCUIT_PATH_SEPARATOR);
		Map<String,CarriedCircuitDto> carriedCircuitsByPathSubmap = carriedCircuitsByPathTopLevel.subMap(fromPath, toPath);
		
		if(depth>0 && ( carriedCircuitsByPathSubmap == null 
				|| carriedCircuitsByPathSubmap.keySet() == null || carriedCircuitsByPathSubmap.keySet().size() == 0 )) {
			slotsAreEmpty = true;
		}
		
		return slotsAreEmpty;
	}

	/**
	 * Appends one level to a path that keeps numbers and ids in separate halves. updatePath("", 3,
	 * 7) gives "3-7", and updatePath("3-7", 2, 9) gives "3:2-7:9". Any input that does not split
	 * into exactly two halves is treated as empty.
	 */
	private String updatePath(String path, int channelNumber, Long channelId) {
		String[] pathSegments = path.split(CIRCUIT_PATH_CHANNEL_SEPARATOR);
		StringBuffer channelNumberPart = new StringBuffer();
		StringBuffer channelIdPart = new StringBuffer();
		
		if(pathSegments.length==2){
			channelNumberPart.append(pathSegments[0]);
			channelIdPart.append(pathSegments[1]);
		}
		
		if(!"".equals(channelNumberPart.toString())){
			channelNumberPart.append(CIRCUIT_PATH_SEPARATOR);
			channelIdPart.append(CIRCUIT_PATH_SEPARATOR);
		}
		
		channelNumberPart.append(channelNumber);
		channelIdPart.append(channelId);
		
		return channelNumberPart + CIRCUIT_PATH_CHANNEL_SEPARATOR + channelIdPart;
	}

	/**
	 * "3:2-7:9" gives "3:2"; a path with no "-" is returned whole, and null gives an empty string.
	 */
	private String getChannelNumberPart(String path) {
		String channelNumberPart = "";
		if(path!=null){
			String[] pathSegments = path.split(CIRCUIT_PATH_CHANNEL_SEPARATOR);
			channelNumberPart = pathSegments[0];
		}
		return channelNumberPart;
	}

	/**
	 * Checks the proper prefixes of a path from longest to shortest, so "2:3:5" checks "2:3" and
	 * then "2"; the path itself is not checked.
	 */
	private boolean isAssignedAtParentLevels(SortedMap<String,CarriedCircuitDto> carriedCircuitsByPathTopLevel,String path) {
		
		String[] segments = path.split(CIRCUIT_PATH_SEPARATOR);
		boolean assignedAtParentLevels = false;
		String parentPath;
		
		for(int i = segments.length - 1;i>0;i--) {
			parentPath = StringUtils.join(segments, CIRCUIT_PATH_SEPARATOR,0,i);
			if(carriedCircuitsByPathTopLevel.get(parentPath)!=null){
				assignedAtParentLevels = true;
				break;
			}
		}
		
		return assignedAtParentLevels;
	}
	
	/**
	 * Lists the circuits carried directly in the slot named by path, sorted by the chosen field.
	 * First the path is followed down: whenever a prefix holds a carried circuit, the search moves
	 * into that circuit's own carried circuits, with the path rewritten relative to it. Then only
	 * entries whose parent path equals the final path are returned. An empty or null path gives an
	 * empty list.
	 */
	@Override
	public List<CarriedCircuitDto> getCarriedCircuits(Long circuitId, String path, String order, boolean direction) {
		log.debug("getCarriedCircuits called with ["+circuitId+","+path+"]");
		List<CarriedCircuitDto> carriedCircuits = new ArrayList<CarriedCircuitDto>();
		Map<String,CarriedCircuitDto> carriedCircuitsByPath;

		carriedCircuitsByPath = getCarriedCircuitsByPath(circuitId);

		if(path!=null && !"".equals(path)){

			/* Iterate through all the carried circuits to see if there is any carried circuit in the parent path
			 * This scenario can happen when a circuit is carried in a slot of the selected carried circuit
			 */
			String[] pathSegments = path.split(CIRCUIT_PATH_SEPARATOR);
			int curIndex = 0, maxIndex = pathSegments.length-1;
			log.debug("Looking for carried circuits at intermediate levels in the path");
			while (curIndex <= maxIndex){
				//Check if there is carried circuit at parent path
				String pathPrefix = StringUtils.join(pathSegments, CIRCUIT_PATH_SEPARATOR, 0, curIndex + 1);
				log.debug("Looking for carried circuits at path: "+pathPrefix);
				CarriedCircuitDto carriedCircuitDto = carriedCircuitsByPath.get(pathPrefix);
				if(carriedCircuitDto!=null){
					log.debug("Found carried circuit at "+pathPrefix+": "+carriedCircuitDto);
					// Moving into the carried circuit: its channel index replaces the matched
					// prefix and the rest of the path is kept. So "2:3:4" with a circuit at "2:3"
					// on its channel 1 becomes "1:4", and scanning resumes at the second segment.
					carriedCircuitsByPath = getCarriedCircuitsByPath(carriedCircuitDto.getId());                   
					// create new path for carried circuit
					path = String.valueOf(carriedCircuitDto.getChannelIndex());
					// Take suitable suffix from given path and use it for further searching
					String pathSuffix = StringUtils.join(pathSegments, CIRCUIT_PATH_SEPARATOR, curIndex + 1,  maxIndex + 1);
					if(!"".equals(pathSuffix)){
						path += CIRCUIT_PATH_SEPARATOR + pathSuffix;
					}
					pathSegments = path.split(CIRCUIT_PATH_SEPARATOR);
					curIndex = 1;
					maxIndex = pathSegments.length-1;
				}else{
					curIndex ++;
				}
			}
			
			int skip = 0;
			for (String carriedCircuitPath : carriedCircuitsByPath.keySet()) {
				log.debug("carriedCircuitPath: "+carriedCircuitPath);
				// skip drops the next n - 1 keys in sorted order after a multi-channel circuit's
				// first key, so its other channels are not listed again.
				if(skip>0){
					skip--;
					log.debug("Skipping: "+carriedCircuitPath);
					continue;
				}
				String pathPrefix = "", pathSuffix="";
				String[] carriedCircuitPathSegments = carriedCircuitPath.split(CIRCUIT_PATH_SEPARATOR);
				if(carriedCircuitPathSegments.length==1){
					pathSuffix = carriedCircuitPath;
				}else{
					pathPrefix = StringUtils.join(carriedCircuitPathSegments, CIRCUIT_PATH_SEPARATOR, 0, carriedCircuitPathSegments.length-1);
					//Suffix is essentially the channel number part
					pathSuffix = carriedCircuitPathSegments[carriedCircuitPathSegments.length-1];
				}
				if(pathPrefix.equals(path)){
					CarriedCircuitDto dto = carriedCircuitsByPath.get(carriedCircuitPath);
					// Construct a channel info label
					String channelInfo = dto.getChannel().getName()+" #"+pathSuffix;
					// Skip the remaining slots occupied by a multi-channel circuit
					if(dto.getNumberOfChannels()>1){
						// A circuit using 3 channels from channel 5 is labelled "<channel name> #5
						// x 3".
						skip = dto.getNumberOfChannels()-1;
						channelInfo+= " x "+dto.getNumberOfChannels();
					}
					dto.setChannelInfo(channelInfo);
					carriedCircuits.add(dto);
				}
			}
			
			// Sorted in memory by CarriedCircuitComparator using the order field and direction;
			// the list is then copied into a new ArrayList.
			Collections.sort(carriedCircuits, new CarriedCircuitComparator(order,direction));
			
			List<CarriedCircuitDto> carriedCircuitObjects = new ArrayList<CarriedCircuitDto>();
			
			carriedCircuitObjects.addAll(carriedCircuits);
			
			return carriedCircuitObjects;
		}
		
		return carriedCircuits;
	}

	/**
	 * Maps each channel a circuit carries to the carried circuit, keyed by channel-number path.
	 * For every carried sublink, channelizations shallower than the deepest depth build the
	 * prefix, and each deepest-depth entry adds a key. Depths 0, 1, 2, 2 with channels 2, 3, 5, 6
	 * give "2:3:5" with channel index 1 and "2:3:6" with index 2. Shallow entries must come before
	 * the deep ones in the list to reach the prefix.
	 */
	private SortedMap<String,CarriedCircuitDto> getCarriedCircuitsByPath(Long circuitId) {
		List<Sublink> sublinks = circuitFacadeLocal.findCarriedSublinks(circuitId, null, false, 0, 0);
		log.debug("Sublinks carried by circuit["+circuitId+"]: "+sublinks);
		// Orders keys segment by segment as numbers, with a path before its own extensions: "2" <
		// "2:1" < "2:9" < "2:10" < "3". The subMap ranges in areSlotsEmpty and the skip count in
		// getCarriedCircuits rely on this ordering.
		SortedMap<String, CarriedCircuitDto> carriedCircuitsByPath = new TreeMap<String, CarriedCircuitDto>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Empty or null keys sort before everything; when all shared segments are equal,
				// the shorter path comes first.
				if(o1==null||o1.length()==0){
					return -1;
				}
				
				if(o2==null||o2.length()==0){
					return 1;
				}
				
				String[] o1Segments = o1.split(":");
				String[] o2Segments = o2.split(":");
				for (int i = 0; i < Math.min(o1Segments.length, o2Segments.length); i++) {
					if(!o1Segments[i].equals(o2Segments[i])){
						Integer val1 = Integer.parseInt(o1Segments[i]);
						Integer val2 = Integer.parseInt(o2Segments[i]);
						return val1.compareTo(val2);
					}
				}
					
				return o1Segments.length - o2Segments.length;
			}
		});
		for (Sublink sublink : sublinks) {
			List<Channelization> channelizationsForSublink = sublink.getChannelizations();
			if(channelizationsForSublink!=null&&channelizationsForSublink.size()>0){
				String carriedCircuitPrefix = "";
				
				// Find depth of the carried circuit
				int maxDepth = -1;
				for (Channelization channelization : channelizationsForSublink) {
					if(channelization.getDepth()>maxDepth){
						maxDepth = channelization.getDepth();
					}
				}
				
				int circuitChannelIndex = 1;
				for (int i = 0; i < channelizationsForSublink.size(); i++) {
					Channelization channelization = channelizationsForSublink.get(i);
					if(channelization.getDepth() < maxDepth){
						carriedCircuitPrefix = updatePath(carriedCircuitPrefix, channelization.getChannelNumber(), channelization.getChannel().getId());
					} else {
						String carriedCircuitPath = carriedCircuitPrefix;
						
						// Since the carried circuit is at the deepest level, need to increment the channel index
						carriedCircuitPath = updatePath(carriedCircuitPrefix, channelization.getChannelNumber(), channelization.getChannel().getId());
						
						Circuit circuit = (Circuit) sublink.getCarriedLink();
						CarriedCircuitDto dto = DtoUtil.createCarriedCircuitDto(circuit);
						dto.setPath(carriedCircuitPath);
						// Counts the carried circuit's own channels from 1 in list order;
						// getSubStructure uses this index to restart relative paths inside the
						// carried circuit.
						dto.setChannelIndex(circuitChannelIndex++);
						
						String pathChannelNumberPart = getChannelNumberPart(carriedCircuitPath);
						carriedCircuitsByPath.put(pathChannelNumberPart, dto);
					}
				}
			}
		}
		log.debug("Carried circuits by path: "+carriedCircuitsByPath);
		return carriedCircuitsByPath;
	}

	/**
	 * Computes one node of the plain structure view. The label is "Vacant", "Occupied" or the
	 * carried circuit's name, utilization is the share of used sub-channels, and child rows appear
	 * only along the expand path. It follows the same path, carried-circuit, breakdown and caching
	 * rules as the slot-assignment overload but reports no slots.
	 */
	private CircuitStructureDto getSubStructure(int depth, int channelNumber,
			Channel channel, String path, String pathToOpen,
			SortedMap<String,CarriedCircuitDto> carriedCircuitsByPath, String relativePath, Long cacheId)  {
		String pathChannelNumberPart = getChannelNumberPart(path);
		String relativePathChannelNumberPart = getChannelNumberPart(relativePath);
		boolean isNodeInPathToExpand = pathToOpen.startsWith(pathChannelNumberPart);
		
		HashMap<Channel,CircuitStructureDto> circuitStructureCache;
		synchronized (circuitStructureCaches) { circuitStructureCache = circuitStructureCaches.get(cacheId); }
		if(!isNodeInPathToExpand) {
			CircuitStructureDto cachedCircuitStructureDto = circuitStructureCache.get(channel);
			if(cachedCircuitStructureDto!=null){
				// We use a modified ChannelizationDto for this specific channelNumber and disregard channelNumber for structure at this level from cached value
				ChannelizationDto channelizationDto = cachedCircuitStructureDto.getEntries().get(0);
				ChannelizationDto channelizationDtoCopy = getChannelizationDtoWith(channelizationDto, channelNumber, pathChannelNumberPart, false);
				// Depth 0 makes areSlotsEmpty false, so top-level channels are always recomputed;
				// deeper idle nodes reuse the cached first row, renumbered to this channel.
				boolean slotsAreEmpty = areSlotsEmpty(depth, relativePathChannelNumberPart, carriedCircuitsByPath, 1);
				if(slotsAreEmpty){
					log.debug("Using structure from cache for path: "+path);
					List<ChannelizationDto> channelizationDtos = new ArrayList<ChannelizationDto>();
					channelizationDtos.add(channelizationDtoCopy);
					CircuitStructureDto cachedCircuitStructureDtoCopy = new CircuitStructureDto(channelizationDtos, cachedCircuitStructureDto.getUtilization(), cachedCircuitStructureDto.isVacant(), cachedCircuitStructureDto.getTotalSlots(),cachedCircuitStructureDto.getAvailableSlots(),cachedCircuitStructureDto.getFirstAvailableSlot());
					return cachedCircuitStructureDtoCopy;
				}
			}
		}
		
		CarriedCircuitDto carriedCircuitCandidate = carriedCircuitsByPath.get(relativePathChannelNumberPart);
		CarriedCircuitDto carriedCircuit = null;
		//Check if there is a carried circuit present at this level 
		if(carriedCircuitCandidate!=null && relativePath.equals(carriedCircuitCandidate.getPath())){
			carriedCircuit = carriedCircuitCandidate;
		}
			
		boolean carriedCircuitPresent = carriedCircuit != null;
		if(carriedCircuitPresent) {
			log.debug("Carried circuit present at "+path);
			//fetch carriedCircuits which are at lower layer
			carriedCircuitsByPath = getCarriedCircuitsByPath(carriedCircuit.getId());
			relativePath = updatePath("", carriedCircuit.getChannelIndex(), carriedCircuit.getChannel().getId());
		}

		List<ChannelizationDto> results = new ArrayList<ChannelizationDto>();
		double utilization = 0;
		String subTree = "empty";
		boolean vacant = true;

		Set<ChannelBreakdown> channelBreakdowns = channel.getBreakdowns();
		
		//Loop through breakdown if found
		for (ChannelBreakdown channelBreakdown : channelBreakdowns) {
			subTree = "shut";
			int startIndexForBreakdownRows = results.size();
			Channel subChannel = channelBreakdown.getSubChannel();
			int numSubChannels = channelBreakdown.getNumberSubChannels();
			for(int j=1;j<=numSubChannels;j++){
				CircuitStructureDto subStructure = getSubStructure(depth + 1,j,subChannel, updatePath(path,j,subChannel.getId()),pathToOpen, carriedCircuitsByPath, updatePath(relativePath,j,subChannel.getId()), cacheId);
				List<ChannelizationDto> rows = subStructure.getEntries();
				if (!subStructure.isVacant())
					vacant = false;
				
				utilization += (subStructure.getUtilization() / numSubChannels);

				if (pathToOpen.startsWith(pathChannelNumberPart + CIRCUIT_PATH_SEPARATOR)) {
					results.addAll(rows);
					subTree = "open";
				}
			}
			/* We don't want to overcount utilization. If utilization is calculated at a lower level, it will be propagated up. Don't take a mix map of channels from different breakdowns */
			if(utilization>0){
				results = results.subList(startIndexForBreakdownRows, results.size());
				break;
			}
		}
		
		String label = null;
		Long circuitId = -1L;

		if (carriedCircuitPresent) {
			if (vacant && (channelBreakdowns == null || channelBreakdowns.size() == 0))
				utilization = 1.0;
			label = carriedCircuit.getCircuitName();
			circuitId = carriedCircuit.getId();
			vacant = false;
		} else {
			// Without a carried circuit, the label says whether anything below is occupied.
			label = vacant ? "Vacant" : "Occupied";
		}

		ChannelizationDto channelization = new ChannelizationDto(channelNumber, depth, new BaseChannelDto(channel), subTree, pathChannelNumberPart, utilization, label, circuitId, 0, 0, null);
		results.add(0, channelization);

		double utilizationForSubTree = carriedCircuitPresent ? 1 : (utilization > 0 ? 1 : 0);
		
		CircuitStructureDto result = new CircuitStructureDto(results, utilizationForSubTree, vacant, 0, 0, null);
		// Only collapsed, fully idle structures are cached, and only the first one per channel
		// type.
		if(!isNodeInPathToExpand && result.getUtilization()==0 && result.getEntries().get(0).getUtilization()==0 && circuitStructureCache.get(channel)==null) {
			log.debug("Adding structure to cache for path: "+path);
			circuitStructureCache.put(channel,result);
		}
		
		return result;
	}

	/**
	 * Both validators throw a RuntimeException on null and do nothing otherwise.
	 */
	private void validateCircuit(Object circuit) {
		if(circuit==null){
			throw new RuntimeException("No circuit exists with the specified circuit id");
		}
	}

	private void validateLink(Object link) {
		if(link==null){
			throw new RuntimeException("No link exists with the specified id");
		}
	}

	/**
	 * Fills in a location binding after one of its fields changed. Every id in the binding is
	 * resolved first, and any unknown id throws. The branch for changed then derives related
	 * fields from ties and containment and clears fields that no longer fit. The result is rebuilt
	 * from those entities, with slot paths, connector coordinates and plan, rack, frame and
	 * elevation derived from the device or junction array.
	 */
	@Override
	public LocationBindingDto completeBinding(LocationBindingDto binding, String changed) {
		NetworkInterface nif = bindingToInterface(binding);
		Node node = bindingToNode(binding);
		Site site = bindingToSite(binding);
		PortDescription port = bindingToPort(binding);
		// bindingToDevice already swaps a card id for its chassis, so at this point the device is
		// not a card; a card comes only from the separate card field.
		Device device = bindingToDevice(binding);
		JunctionArray junctionArray = bindingToJunctionArray(binding);
		Card card = bindingToCard(binding);
		Plan plan = bindingToPlan(binding);
		Long connector = null;

		if (changed != null && !"".equals(changed)) {
			// A new interface drives the rest. It sets its node and site, then the device and port
			// from its IfDeviceTie; failing that, the device from the node's NodeDeviceTie;
			// failing that, only a plan from the site. Cards are split into card and chassis.
			if ("interface".equals(changed)) {
				log.debug("Network interface changed, port value will be cleared/changed");
				if (nif != null) {
					node = nif.getNode();
					site = node.getSite();
					IfDeviceTie ifDeviceTie = ifDeviceTieFacadeLocal.findByIf(nif);
					if (ifDeviceTie != null) {
						port = ifDeviceTie.getPortDescription();
						device = ifDeviceTie.getDevice();
						if (device instanceof Card) {
							card = (Card) device;
							device = cardToChassis(card);
						}
						plan = vfdItemToPlan(device);
					} else {
						NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByNode(node);
						if (nodeDeviceTie != null) {
							device = nodeDeviceTie.getDevice();
							if (device instanceof Card) {
								card = (Card) device;
								device = cardToChassis(card);
							}
							plan = vfdItemToPlan(device);
						} else if (site != null) {
							SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findBySite(site);
							if (sitePlanTie != null) {
								plan = sitePlanTie.getPlan();
							}
						}
					}
				}
			}

			// A new node brings its site and the device from its NodeDeviceTie, and drops the
			// interface and port, which belonged to the previous node.
			if ("node".equals(changed)) {
				log.debug("Node changed, interface, device and port values will be cleared");
				if (node != null) {
					site = node.getSite();
					NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByNode(node);
					if (nodeDeviceTie != null) {
						device = nodeDeviceTie.getDevice();
						if (device instanceof Card) {
							card = (Card) device;
							device = cardToChassis(card);
						} else {
							card = null;
						}
						plan = vfdItemToPlan(device);
					} else if (site != null) {
						SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findBySite(site);
						if (sitePlanTie != null) {
							plan = sitePlanTie.getPlan();
						}
					}
				}
				nif = null;
				port = null;
			}

			// A new site keeps only its plan; node, interface, device, card and port are cleared.
			if ("site".equals(changed)) {
				log.debug("Site changed, node, interface, plan, device and port values will be cleared");
				if (site != null) {
					SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findBySite(site);
					if (sitePlanTie != null) {
						plan = sitePlanTie.getPlan();
					}
				}
				node = null;
				nif = null;
				device = null;
				card = null;
				port = null;
			}

			// With a port, the plan comes from the device, and a missing interface is found
			// through the IfDeviceTie of the device or card and the port. With the port cleared,
			// the interface's IfDeviceTie is passed to whack, so this call can change stored data.
			if ("port".equals(changed)) {
				log.debug("Port changed, network interface would be updated");
				if (port != null) {
					plan = vfdItemToPlan(device);
					if (nif == null) {
						IfDeviceTie ifDeviceTie = ifDeviceTieFacadeLocal.findByDevicePort(card == null ? device : card, port);
						if (ifDeviceTie != null) {
							nif = ifDeviceTie.getNetworkInterface();
							node = nif.getNode();
							site = node.getSite();
						}
					}
				} else {
					IfDeviceTie ifDeviceTie = ifDeviceTieFacadeLocal.findByIf(nif);
					if (ifDeviceTie != null) {
						vinny.whack(ifDeviceTie);
					}
				}
			}

			// A new device sets the plan. When no node is bound, it takes node and site from its
			// NodeDeviceTie, or the site from the plan's SitePlanTie. Port, card and junction
			// array are cleared.
			if ("device".equals(changed)) {
				if (device != null) {
					plan = vfdItemToPlan(device);
					if (node == null) {
						NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByDevice(device);
						if (nodeDeviceTie != null) {
							nif = null;
							node = nodeDeviceTie.getNode();
							site = node.getSite();
						}
						if (site == null) {
							SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findByPlan(plan);
							if (sitePlanTie != null) {
								site = sitePlanTie.getSite();
							}
						}
					}
				}
				port = null;
				card = null;
				connector = null;
				junctionArray = null;
			}

			// A junction array replaces the device side of the binding, so device, card and port
			// are cleared.
			if ("junctionArray".equals(changed)) {
				if (junctionArray != null) {
					plan = vfdItemToPlan(junctionArray);
				}
				device = null;
				port = null;
				card = null;
				connector = null;
			}

			// A card implies its chassis as the device, followed by the same node and site lookup
			// as a device change; only the port is cleared.
			if ("card".equals(changed)) {
				if (card != null) {
					device = cardToChassis(card);
					plan = vfdItemToPlan(device);
					if (node == null) {
						NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByDevice(device);
						if (nodeDeviceTie != null) {
							nif = null;
							node = nodeDeviceTie.getNode();
							site = node.getSite();
						}
						if (site == null) {
							SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findByPlan(plan);
							if (sitePlanTie != null) {
								site = sitePlanTie.getSite();
							}
						}
					}
				}
				port = null;
			}

			// A new plan fills an empty site from its SitePlanTie and clears node and interface
			// only in that case; the device-side fields are always cleared.
			if ("plan".equals(changed)) {
				if (plan != null) {
					if (site == null) {
						SitePlanTie sitePlanTie = sitePlanTieFacadeLocal.findByPlan(plan);
						if (sitePlanTie != null) {
							site = sitePlanTie.getSite();
							node = null;
							nif = null;
						}
					}
				}
				port = null;
				device = null;
				card = null;
			}

		}

		LocationBindingDto result = new LocationBindingDto();

		result.setNetworkInterface(nif==null?null:new InterfaceDto(nif));
		result.setNode(node==null?null:new NodeDto(node));
		result.setSite(site==null?null:new SiteDto(site));
		result.setDevice(device==null?null:new DeviceDto(device));
		
		String slotPath = null;
		// Card and port paths share the card's slot path, so a card at "/2" and port 7 give port
		// path "/2/7"; without a card, the port path is "/7".
		if (card != null) {
			slotPath = getSlotPathForCard(card);
			result.setCard(new CardDto(card, slotPath));
		} else {
			slotPath = "";
			result.setCard(null);
		}
		
		if (port != null) {
			PortDto portDto = new PortDto(port);
			// Set slot path
			portDto.setPortPath(slotPath + "/" + port.getNumber());
			result.setPort(portDto);
		}
		
		// Plan, rack and frame come from the device unless a junction array is bound, in which
		// case the array's rack and frame replace the device's.
		if (plan == null && device != null) {
			plan = vfdItemToPlan(device);
		}
		Rack rack = vfdItemToRack(device);
		Frame frame = vfdItemToFrame(device);
		
		if (junctionArray != null) {
			result.setJunctionArray(new JunctionArrayDto(junctionArray));
			if (plan == null) {
				plan = vfdItemToPlan(junctionArray);
			}
			rack = vfdItemToRack(junctionArray);
			frame = vfdItemToFrame(junctionArray);
		}

		// The client sends only the connector id, so row, column, label and lower-cased face are
		// read back from the junction connector; connectors of other kinds are left out of the
		// result.
		if (binding.getConnector() != null) {
			// We get just the id back from the client, so set over the top row and col
			long id = binding.getConnector().getId();
			Connector conn = connectorFacade.find(id);

			if (conn instanceof JunctionConnector) {
				JunctionConnector jc = (JunctionConnector) conn;
				Junction junction = jc.getJunction();
				result.setConnector(new ConnectorDto(id, junction.getRow(), junction.getColumn(), jc.getLabel(), jc.getFace().toString().toLowerCase()));
			}

		}
	
		result.setPlan(plan == null ? null : new PlanDto(plan));
		result.setRack(rack == null ? null : new RackDto(rack));
		result.setFrame(frame == null ? null : new FrameDto(frame));
		VfdContainer container = frame == null ? rack : frame;
		// Elevation is looked up for the frame, else the rack, else the device, within the plan,
		// in the same way as fillPlanRackElevationInConnectionPointDto.
		Elevation elevation = vfdItemToElevation(container == null ? device : container, plan);
		result.setElevation(elevation == null ? null : new ElevationDto(elevation));
		
		return result;
	}

	/**
	 * Rebuilds a binding from a tie by reading stored ties outward. The interface and its first
	 * IfDeviceTie give device, card and port; the node and its first NodeDeviceTie give device,
	 * rack, frame, plan and elevation; then the site's first SitePlanTie gives a plan. Later steps
	 * overwrite earlier ones, so the node's device and the site's plan win. A null tie, or a tie
	 * without an interface, gives null.
	 */
	private LocationBindingDto getBinding(Tie tie) {
		log.debug( "Building location binding for tie: "+tie);
		LocationBindingDto dto = null;
		if(tie!=null){
			NetworkInterface networkInterface = tie.getNetworkInterface();
			if(networkInterface!=null){
				dto = new LocationBindingDto();
				dto.setNetworkInterface(new InterfaceDto(networkInterface));

				IfDeviceTie ifDeviceTie = null;
				Set<IfDeviceTie> ifDeviceTies = networkInterface.getIfDeviceTies();
				// Use the first tie
				if(ifDeviceTies!=null && ifDeviceTies.size()>0){
					// The "first" tie is whichever one the set iterator yields first.
					ifDeviceTie = ifDeviceTies.iterator().next();
				}
				Device device = null;
				if (ifDeviceTie != null) {
					String slotPath = null;
					device = ifDeviceTie.getDevice();
					// The device to use may be a card, where we must bring up its chassis
					if (device instanceof Card) {
						Card card = (Card) device;
						slotPath = getSlotPathForCard(card);
						dto.setCard(new CardDto(card, slotPath));
						device = cardToChassis(card);
						dto.setDevice(new DeviceDto(device));
					} else {
						slotPath = "";
						dto.setDevice(new DeviceDto(device));
					}
					PortDescription pd = ifDeviceTie.getPortDescription();
					PortDto portDto = new PortDto(pd);
					// Set slot path
					portDto.setPortPath(slotPath + "/" + pd.getNumber());
					dto.setPort(portDto);


				}
				Node node = networkInterface.getNode();
				if (node != null) {
					dto.setNode(new NodeDto(node));
					NodeDeviceTie nodeDeviceTie = null;
					Set<NodeDeviceTie> nodeDeviceTies = node.getNodeDeviceTies();
					// Use the first tie
					if(nodeDeviceTies!=null && nodeDeviceTies.size()>0){
						nodeDeviceTie = nodeDeviceTies.iterator().next();
					}
					if (nodeDeviceTie != null) {
						// The node's device replaces the one taken from the IfDeviceTie, so the
						// chassis set above is overwritten by the node's device.
						device = nodeDeviceTie.getDevice();
						dto.setDevice(new DeviceDto(device));
						Rack rack = vfdItemToRack(device);
						if (rack != null) {
							dto.setRack(new RackDto(rack));
						}
						Frame frame = vfdItemToFrame(device);
						if (frame != null) {
							dto.setFrame(new FrameDto(frame));
						}
						Plan plan = vfdItemToPlan(device);
						if (plan != null) {
							dto.setPlan(new PlanDto(plan));
							VfdContainer container = frame == null ? rack : frame;
							Elevation elevation = vfdItemToElevation(container == null ? device : container, plan);
							if (elevation != null) {
								dto.setElevation(new ElevationDto(elevation));
							}
						}
					} else if (device != null) {
						// When the node has no NodeDeviceTie but the interface's port names a
						// device, one is created, so reading a binding can write a tie; for a card
						// port, the device here is its chassis.
						log.debug("A node nodeDeviceTie does not exist... creating with " + node + "," + device);
						nodeDeviceTieFacadeLocal.create().with(node, device);
					}

					Site site = node.getSite();
					if(site!=null){
						dto.setSite(new SiteDto(site));
						SitePlanTie sitePlanTie = null;
						Set<SitePlanTie> sitePlanTies = site.getSitePlanTies();
						// Use the first tie
						if(sitePlanTies!=null && sitePlanTies.size()>0){
							sitePlanTie = sitePlanTies.iterator().next();
						}
						if(sitePlanTie!=null){
							// The site's plan overwrites any plan derived from the node's device.
							Plan plan = sitePlanTie.getPlan();
							if(plan!=null){
								dto.setPlan(new PlanDto(plan));
							}
						}
					}
				}
			}
		}
		log.debug( "Location binding: "+dto);
		return dto;
	}

	@Override
	public Map<String, List<String>> getsearchTags() {
		Map<String, List<String>> searchTagsMap = new HashMap<String, List<String>>();
		// One entry per searchable kind, each listing that kind's tag constants.
		searchTagsMap.put("circuit", Arrays.asList(CircuitLogicConstants.CIRCUIT_SEARCH_TAGS));
		searchTagsMap.put("device", Arrays.asList(CircuitLogicConstants.DEVICE_SEARCH_TAGS));
		searchTagsMap.put("plan", Arrays.asList(CircuitLogicConstants.PLAN_SEARCH_TAGS));
		searchTagsMap.put("node", Arrays.asList(CircuitLogicConstants.NODE_SEARCH_TAGS));
		searchTagsMap.put("port", Arrays.asList(CircuitLogicConstants.PORT_SEARCH_TAGS));
		searchTagsMap.put("interface", Arrays.asList(CircuitLogicConstants.INTERFACE_SEARCH_TAGS));
		searchTagsMap.put("site", Arrays.asList(CircuitLogicConstants.SITE_SEARCH_TAGS));
		searchTagsMap.put("link", Arrays.asList(CircuitLogicConstants.LINK_SEARCH_TAGS));
		return searchTagsMap;
	}
	
	@Override
	public void deleteCircuitType(long circuitTypeId) {
		// An unknown id throws first; a type still used by any circuit is then refused.
		CircuitType circuitType = circuitTypeFacade.find(circuitTypeId);
		if(circuitType == null) {
			throw new IllegalArgumentException("Invalid circuit type id specified");
		}
		List<Circuit> circuitsUsingCircuitType = circuitFacadeLocal.findByCircuitType(circuitType);
		if(circuitsUsingCircuitType!=null && circuitsUsingCircuitType.size() > 0) {
			throw new RuntimeException("Cannot delete a circuit type that is in use by circuits");
		}
		
		circuitTypeFacade.deleteCircuitType(circuitTypeId);
		
	}
	
	
	
	////////// UTILITY FUNCTIONS
	
	private List<DetachedEntity> sortByIds(List<DetachedEntity> entityListUnordered, List<Long> ids) {
		// Restores the caller's id order: ids [5, 3, 9] with 9 not found give entities 5 and 3 in
		// that order. An id repeated in the input repeats its entity.
		Map<Long, DetachedEntity> entitiesMap = new HashMap<Long, DetachedEntity>();
		for (DetachedEntity entity : entityListUnordered) {
			entitiesMap.put(entity.getId(),entity);
		}
		
		List<DetachedEntity> orderedEntities = new ArrayList<DetachedEntity>();

		for (Long id : ids) {
			DetachedEntity c = entitiesMap.get(id);
			if(c!=null)
				orderedEntities.add(c);
		}
		return orderedEntities;
	}
		
	/**
	 * Returns the manager's mixin data for the entity; for null it logs and returns an empty set.
	 */
	private Set<MixinData> getAllMixinDataForCircuit(Keyed entity) {
		Set<MixinData> mixinData = new HashSet<MixinData>();
		if (entity != null) {
			mixinData = mixinManager.getAllMixinDataForObject(entity);
		
		} else {
			log.error("getAllMixinDataForCircuit: entity is null, not retrieving mixin data");
		}

		log.debug("Mixin data: " + mixinData);
		return mixinData;
	}

	private void saveAllMixinDataForCircuit(Keyed entity,
			Set<MixinData> mixinData) {
		if (entity != null) {
			mixinManager.saveAllMixinDataForObject(entity, mixinData);
		} else {
			log.error("saveAllMixinDataForCircuit: entity is null, not saving mixin data");
		}

	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, MixinValueDto>> toMixinDataDto(
			Set<MixinData> mixinData) {
		// Each mixin becomes a map from key to value DTO. Date values become
		// "yyyy-MM-dd'T'HH:mm:ss" strings in the JVM's default time zone; other values pass
		// through unchanged.
		Map<String, Map<String, MixinValueDto>> mixinDataDto = new HashMap<String, Map<String, MixinValueDto>>();
		for (MixinData mixin : mixinData) {
			Map<String, Object> mixinPersistantData = mixin
			.getPersistentData();

			Map<String, MixinValueDto> mixinPersistantDataDto = new HashMap<String, MixinValueDto>();

			for (String key : mixinPersistantData.keySet()) {
				Object value = mixinPersistantData.get(key);
				log.debug("Object Value:" + value);
				if (value != null && value instanceof Date) {
					DateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
					value = format.format(value);
				}
				log.debug("Converted Value:" + value);
				mixinPersistantDataDto.put(key, new MixinValueDto(value));
			}
			mixinDataDto.put(mixin.getName(), mixinPersistantDataDto);
		}
		return mixinDataDto;
	}

	/**
	 * Climbs placements depth first until a Plan is found, trying each container in turn. An item
	 * that is itself a Plan is returned, and an item with no path to a plan gives null.
	 */
	private Plan vfdItemToPlan(VfdItem obj) {
		if ( obj == null ) {
			return null;
		}
		if ( obj instanceof Plan) {
			return (Plan) obj;
		}
		for ( VfdItemPlacement p : obj.getContainers() ) {
			VfdContainer c = p.getContainer();
			Plan plan = vfdItemToPlan(c);
			if ( plan != null ) {
				return plan;
			}
		}
		return null;
	}

	/**
	 * Needs both a plan and an item. The vfd service finds the elevation key of the item within
	 * the plan, and the element designer loads the entity.
	 */
	private Elevation vfdItemToElevation(VfdItem item, Plan plan) {
		if ( plan != null && item != null ) {
			NamedKey elevationKey = vfdCommandsLocal.findElevationInPlan(plan.getKey(), item.getKey());
			return (Elevation) elementDesignerBean.findEntity(elevationKey);
		}
		return null;
	}

	/**
	 * Same climb as vfdItemToPlan, stopping at the first Rack.
	 */
	private Rack vfdItemToRack(VfdItem obj) {
		if ( obj == null ) {
			return null;
		}
		if ( obj instanceof Rack) {
			return (Rack) obj;
		}
		for ( VfdItemPlacement p : obj.getContainers() ) {
			VfdContainer c = p.getContainer();
			Rack rack = vfdItemToRack(c);
			if ( rack != null ) {
				return rack;
			}
		}
		return null;
	}

	/**
	 * Same climb as vfdItemToPlan, stopping at the first Frame.
	 */
	private Frame vfdItemToFrame(VfdItem obj) {
		if ( obj == null ) {
			return null;
		}
		if ( obj instanceof Frame) {
			return (Frame) obj;
		}
		for ( VfdItemPlacement p : obj.getContainers() ) {
			VfdContainer c = p.getContainer();
			Frame frame = vfdItemToFrame(c);
			if ( frame != null ) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Follows a card's first placement upward through nested cards until it reaches a Chassis
	 * container; any other container or placement kind gives null.
	 */
	@Override
	public Chassis cardToChassis(Card card) {
		if ( card == null ) {
			return null;
		}
		Iterator iterator = card.getContainers().iterator();
		if ( iterator.hasNext() ) {
			VfdItemPlacement p = (VfdItemPlacement) iterator.next();
			VfdContainer c = p.getContainer();
			if ( p instanceof DevicePlacement) {
				if ( c instanceof Chassis ) {
					return (Chassis) c;
				} else if ( c instanceof Card) {
					// TODO - endless recursion if parent circular reference
					return cardToChassis( (Card) c);
				} else {
					log.error("cardToChassis: parent is not a Chassis or Card");
					return null;
				}
			} else {
				log.error("cardToChassis: card not in a device");
				return null;
			}
		}
		return null;
	}

	/**
	 * Builds a card's slot path by climbing its first placements and prepending each slot number:
	 * a card in slot 4 of a card in slot 2 of a chassis gives "/2/4". A placement that is not in a
	 * device, or a container other than a chassis or card, gives null.
	 */
	@Override
	public String getSlotPathForCard(Card card) {
		if ( card == null ) {
			return null;
		}
		Iterator iterator = card.getContainers().iterator();
		if ( iterator.hasNext() ) {
			VfdItemPlacement p = (VfdItemPlacement) iterator.next();
			VfdContainer c = p.getContainer();
			if ( p instanceof DevicePlacement) {
				// Add slot number to the front of the string to build up path
				SlotDescription sd = ((DevicePlacement)p).getFirstSlot();
				if ( c instanceof Chassis ) {
					return "/" + sd.getNumber();
				} else if ( c instanceof Card) {
					// TODO - endless recursion if parent circular reference
					return getSlotPathForCard( (Card) c) + "/" + sd.getNumber();
				} else {
					log.error("cardToChassis: parent is not a Chassis or Card");
					return null;
				}
			} else {
				log.error("cardToChassis: card not in a device");
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the circuit's link, replacing it through linkabilityLocal when needed. Each end
	 * connects the binding's interface, else its node, else a new node named "<circuit
	 * name>-ANode" or "-ZNode" in the binding's site. On update, the link is rebuilt only if the
	 * channel or count changed, an end is not an interface, or an end differs from the current
	 * interface; the old end ties are detached first.
	 */
	private Link connectLink(CircuitDto input,Circuit circuit,boolean update, boolean numberOfChannelsChanged,NetworkInterface currentAInterface, NetworkInterface currentZInterface,Long oldChannelId,Set<Classification> classifications) 
	throws RuntimeException{

		Link link = (Link) linkFacadeLocal.find(circuit.getId());
		
		log.debug("Link before connecting: "+link);

		// Get new object from input and see if there is significant change
		// (compare to circuit obtained from input id)
		boolean isChannelChanged = !input.getChannel().getId().equals(oldChannelId);
		log.debug("isChannelChanged: "+isChannelChanged);
		log.debug("numberOfChannelsChanged: "+numberOfChannelsChanged);
		LocationBindingDto aBinding = input.getABinding();
		LocationBindingDto zBinding = input.getZBinding();

		// Look up the cloud elements to connect: the interface if given, otherwise the node
		CloudElement aElement = null, zElement = null;
		// An interface in the binding wins over a node, and a binding with neither gets a new
		// node, so there are always two elements to connect.
		Long aElementId = null, zElementId = null;

		if (aBinding.getNetworkInterface() != null) {
			aElementId = aBinding.getNetworkInterface().getId();
		} else if (aBinding.getNode() != null) {
			aElementId = aBinding.getNode().getId();
		}

		if (zBinding.getNetworkInterface() != null) {
			zElementId = zBinding.getNetworkInterface().getId();
		} else if (zBinding.getNode() != null) {
			zElementId = zBinding.getNode().getId();
		}

		Site aSite = bindingToSite(aBinding);
		Site zSite = bindingToSite(zBinding);

		if (aElementId == null) {
			Node newNode = null;	
			String nodeName = input.getCircuitName() + "-ANode";
			newNode = createNode(aSite, nodeName,classifications);
			aElementId = newNode.getId();	
		}	
		if (zElementId == null) {
			Node newNode = null;	
			String nodeName = input.getCircuitName() + "-ZNode";
			newNode = createNode(zSite, nodeName,classifications);
			zElementId = newNode.getId();	
		}	

		aElement = cloudElementFacadeLocal.find(aElementId);
		zElement = cloudElementFacadeLocal.find(zElementId);

		log.debug("Elements to be connected: "+aElement+","+zElement);
		

		// Any end that is a node rather than an interface forces a rebuild; ends are compared with
		// the current interfaces by reference.
		boolean updateRequired = isChannelChanged ||
		numberOfChannelsChanged  ||
		!(aElement instanceof com.dalvevan.vnd.entity.network.NetworkInterface) ||
		!(zElement instanceof com.dalvevan.vnd.entity.network.NetworkInterface)||
		aElement!=currentAInterface||
		zElement!=currentZInterface;

		log.debug("Link update required: "+updateRequired);
		
		if(!update || updateRequired){

			if(update){
				// Unlink the existing ties associated with A and Z termination
				Tie currentATie = tieFacadeLocal.findByNetworkInterfaceAndLink(currentAInterface,circuit);
				Tie currentZTie = tieFacadeLocal.findByNetworkInterfaceAndLink(currentZInterface,circuit);

				log.debug( "Unlinking existing ties: "+currentATie+","+currentZTie);
				// Old end ties are removed from the link and cleared of their link reference
				// before the new link is made.
				link.removeFromTies(currentATie);
				link.removeFromTies(currentZTie);

				if(currentATie!=null) currentATie.setLink(null);
				if(currentZTie!=null) currentZTie.setLink(null);
			}
			
			try {
				log.debug("Creating link between ["+aElement+"] and ["+zElement+"]");
				// Capacity is the channel bandwidth times the channel count, so 64 per channel
				// over 24 channels gives 1536, and the channel name is passed as the tag. Only the
				// root cause's message is kept in the rethrown exception.
				link = linkabilityLocal.connectWithLink(circuit, circuit.getChannel().getBandwidth()*circuit.getNumberOfChannels(), 1.0, circuit.getChannel().getName(), aElement, zElement,true);
			} catch (Exception e1) {
				Throwable cause = ExceptionHelper.getRootCause(e1);
				log.error("Error occurred while creating link for circuit: "+cause.getMessage());
				e1.printStackTrace();
				throw new RuntimeException(cause.getMessage());
			}
		}

		return link;
	}

	/**
	 * Creates a node of type "Node", inside the site when one is given, and gives it the
	 * classifications.
	 */
	private Node createNode(Site aSite, String nodeName, Set<Classification> classifications) {
		String nodeType = "Node";
		Node newNode;
		if(aSite == null){
			newNode = (Node) nodeFacadeLocal.create().with(nodeType, nodeName);
		} else{
			newNode = (Node) nodeFacadeLocal.create().with(aSite).with(nodeType, nodeName);
		}
		newNode.setClassifications(classifications);
		return newNode;
	}

	/**
	 * Gets a tie for one end of a path segment. The interface is the binding's own, or a new one
	 * on the binding's node, on the node tied to the binding's device, or on a node found or
	 * created by name. A new interface takes the node's next interface number. The tie is an
	 * unlinked one for the interface and channel name, or a new one.
	 */
	private Tie createTie(LocationBindingDto binding, Circuit circuit, int index, String idPrefix, Map<String, Node> newlyCreatedNodes) {
		log.debug( "Creating tie with["+binding+","+circuit+","+index+"]");
		NetworkInterface networkInterface = bindingToInterface(binding);
		log.debug( "Network interface: "+networkInterface);
		if (networkInterface == null) {
			log.debug("Network interface not specified, creating on specified node.");
			Node node = bindingToNode(binding);
			log.debug("Node: "+node);
			if (node == null) {
				node = getNodeFromBindingDevice(binding);
			}
			if (node == null) {
				String nodeName = bindingToNodeName(binding);
				// Create a node on the specified site
				Site site = bindingToSite(binding);
				if (nodeName == null) {
					// Default names keep segments and ends apart, so segment 2's A end of circuit
					// C is named "C-Segment-2-ANode".
					nodeName = circuit.getName() + "-Segment-" + index + "-" + idPrefix + "Node";
				} 
				log.debug("Node not specified, creating on specified site: " + site+ " with name: "+ nodeName);

				node = newlyCreatedNodes.get(nodeName);

				if(node==null){
					// The node gets its own set holding the circuit's classifications rather than
					// the circuit's set object.
					Set<Classification> classifications = new HashSet<Classification>();
					for (Classification classification :circuit.getClassifications()) {
						classifications.add(classification);
					}
					node = createNode(site, nodeName, classifications);
					newlyCreatedNodes.put(nodeName, node);
				}

			}
			networkInterface = (NetworkInterface) networkInterfaceFacadeLocal	
			.create().with(node);

			// Interface numbers are assigned per node by the facade, after the interface has been
			// created on that node.
			Long ifNumber = (Long) nodeFacadeLocal.getNextInterfaceNumber(node);
			networkInterface.with(null, null, node, ifNumber);
		}

		// Get an unlinked tie for the interface and channel, or create one
		Tie tie = tieFacadeLocal.findUnlinkedOrCreateForInterfaceAndTag(networkInterface, circuit.getChannel().getName());
		return tie;
	}

	/*
	 * Find the Node through the NodeDeviceTie of the binding's Device
	 */
	private Node getNodeFromBindingDevice(LocationBindingDto binding) {
		// Uses the first NodeDeviceTie of the binding's device, after a card has been swapped for
		// its chassis; no device or no tie gives null.
		Device device = bindingToDevice(binding);
		if(device!=null){
			Iterator iterator = device.getNodeDeviceTies().iterator();
			if (iterator.hasNext()) {
				NodeDeviceTie tie = (NodeDeviceTie) iterator.next();
				return (Node)tie.getNode();
			}
		}
		return null;
	}

	/**
	 * The binding resolvers share one rule: a missing part or a null id gives null, while an id
	 * that resolves to nothing throws IllegalArgumentException.
	 */
	private Site bindingToSite(LocationBindingDto binding) {
		Site site = null;
		if (binding.getSite() != null) {
			Long siteId = binding.getSite().getId();
			if (siteId != null) {
				site = (Site) siteFacadeLocal.find(siteId);
				if (site == null) {
					throw new IllegalArgumentException(
					"Invalid site id specified in binding");
				}
			}
		}
		return site;
	}

	private String bindingToNodeName(LocationBindingDto binding) {
		String nodeName = null;
		if (binding.getNode() != null) {
			nodeName = binding.getNode().getNodeName();
		}
		return nodeName;
	}

	private Node bindingToNode(LocationBindingDto binding) {
		Node node = null;
		if (binding.getNode() != null) {
			Long nodeId = binding.getNode().getId();
			if (nodeId != null) {
				node = (Node) nodeFacadeLocal.find(nodeId);
				if (node == null) {
					throw new IllegalArgumentException(
					"Invalid node id specified in binding");
				}
			}
		}
		return node;
	}

	private NetworkInterface bindingToInterface(LocationBindingDto binding) {
		NetworkInterface networkInterface = null;
		if (binding.getNetworkInterface() != null) {
			Long networkInterfaceId = binding.getNetworkInterface().getId();
			if (networkInterfaceId != null) {
				networkInterface = (NetworkInterface) networkInterfaceFacadeLocal
				.find(networkInterfaceId);
				if (networkInterface == null) {
					throw new IllegalArgumentException(
					"Invalid network interface id specified in binding");
				}
			}
		}
		return networkInterface;
	}

	private PortDescription bindingToPort(LocationBindingDto binding) {
		PortDescription port = null;
		if (binding.getPort() != null) {
			Long portDescriptionId = binding.getPort()
			.getId();
			if (portDescriptionId != null) {
				port = (PortDescription) portDescriptionFacadeLocal
				.find(portDescriptionId);
				if (port == null) {
					throw new IllegalArgumentException(
					"Invalid port id specified in binding");
				}
			}
		}
		return port;
	}

	private Device bindingToDevice(LocationBindingDto binding) {
		Device device = null;
		if (binding.getDevice() != null) {
			Long deviceId = binding.getDevice().getId();
			if (deviceId != null) {
				device = (Device) deviceFacadeLocal.find(deviceId);
				if (device == null) {
					throw new IllegalArgumentException(
					"Invalid device id specified in binding");
				}

				// The device to use may be a card, where we must bring up its chassis
				if (device instanceof Card) {
					// A card id resolves to the chassis holding it, so this method never returns a
					// card.
					device = cardToChassis((Card)device);
				}

			}
		}
		return device;
	}

	private JunctionArray bindingToJunctionArray(LocationBindingDto binding) {
		JunctionArray junctionArray = null;
		if (binding.getJunctionArray() != null) {
			Long junctionArrayId = binding.getJunctionArray().getId();
			if (junctionArrayId != null) {
				junctionArray = (JunctionArray) junctionArrayFacadeLocal.find(junctionArrayId);
				if (junctionArray == null) {
					throw new IllegalArgumentException(
					"Invalid patch panel id specified in binding");
				}
			}
		}
		return junctionArray;
	}

	private Card bindingToCard(LocationBindingDto binding) {
		Card card = null;
		if (binding.getCard() != null) {
			Long cardId = binding.getCard().getId();
			if (cardId != null) {
				card = (Card) cardFacadeLocal.find(cardId);
				if (card == null) {
					throw new IllegalArgumentException(
					"Invalid card id specified in binding");
				}
			}
		}
		return card;
	}

	private Plan bindingToPlan(LocationBindingDto binding) {
		Plan plan = null;
		if (binding.getPlan() != null) {
			Long planId = binding.getPlan().getId();
			if (planId != null) {
				plan = (Plan) planFacadeLocal.find(planId);
				if (plan == null) {
					throw new IllegalArgumentException(
					"Invalid plan id specified in binding");
				}
			}
		}
		return plan;
	}

	/**
	 * Orders carried circuits by circuit id, channel info or circuit type, and by name for any
	 * other field. Direction true means ascending, and values are compared with
	 * AlphaNumericComparator.
	 */
	public static class CarriedCircuitComparator implements Comparator<CarriedCircuitDto>{

		String sortField;
		boolean direction; 
		AlphaNumericComparator alphaNumericComparator;
		
		public CarriedCircuitComparator(String sortField, boolean direction){
			this.sortField = sortField;
			this.direction = direction;
			alphaNumericComparator = new AlphaNumericComparator();
		}
		
		@Override
		public int compare(CarriedCircuitDto o1, CarriedCircuitDto o2) {
			String value1 = null;
			String value2 = null;
			if ("circuitId".equals(sortField)){
				value1 = o1.getCircuitId();
				value2 = o2.getCircuitId();
			}
			else if("channelInfo".equals(sortField)){
				value1 = o1.getChannelInfo();
				value2 = o2.getChannelInfo();
			}
			else if("circuitType".equals(sortField)){
				value1 = o1.getCircuitType();
				value2 = o2.getCircuitType();
			}
			else {
				value1 = o1.getCircuitName();
				value2 = o2.getCircuitName();
			}
			
			if(direction){
				return alphaNumericComparator.compare(value1, value2);
			}
			else{
				return alphaNumericComparator.compare(value2, value1);
			}
		}
	}
	
	/**
	 * Finds candidate paths between two nodes over carrier circuits. Start and end must bind a
	 * node, and the carried channel type must exist. Allowed circuit and channel types are passed
	 * by name, unknown ids are skipped, and the links of the circuit's existing paths are avoided
	 * when asked. Each candidate becomes a path DTO with one "circuit" segment per sublink.
	 */
	@Override
	public List<PathDetailsDto> traceCircuitPathOverCircuits(LocationBindingDto start, LocationBindingDto end, boolean autoBus, BaseChannelDto carriedCircuitChannelType, int carriedCircuitNumChannels, 
			                                                 List<CircuitTypeDto> allowedCarrierCircuitTypes, List<BaseChannelDto> allowedCarrierChannelTypes,
			                                                 boolean avoidExistingPathLinks, long carriedCircuitId, double maxPathCost, int maxPathResults) {
		// Get start and end nodes for path to be traced
		CloudElement startElement = getNodeFromBinding(start);
		if (startElement == null) {
			throw new IllegalArgumentException("Start Node cannot be found");
		}
		CloudElement endElement = getNodeFromBinding(end);
		if (endElement == null) {
			throw new IllegalArgumentException("End Node cannot be found");
		}

		Channel pathChannelType = carriedCircuitChannelType == null ? null : channelFacadeLocal.find(carriedCircuitChannelType.getId());
		if (pathChannelType == null) {
			throw new IllegalArgumentException("Carried circuit channel type cannot be found");
		}
		
		// Links that the trace should avoid
		Set<Link> linksToAvoid = new HashSet<Link>();

		// An unknown carried circuit id gives null, for which getCircuitPathsLinks returns no
		// links to avoid.
		Circuit carriedCircuit = (Circuit) circuitFacadeLocal.find(carriedCircuitId);
		
		// If requested, add Links from existing Circuit paths so they won't be retraced
		if(avoidExistingPathLinks) {
			linksToAvoid.addAll(getCircuitPathsLinks(carriedCircuit));
		}

		// Convert Circuit type DTOs to entities
		List<String> allowedCircuitTypeNames = new ArrayList<String>();
		if (allowedCarrierCircuitTypes != null) {
			for (CircuitTypeDto circuitTypeDto : allowedCarrierCircuitTypes) {
				CircuitType circuitType = circuitTypeFacade.find(circuitTypeDto.getId());
				if (circuitType != null) {
					allowedCircuitTypeNames.add(circuitType.getName());
				}
			}
		}

		// List of allowed Carrier Channel Types - used to restrict subChannels of Circuits as part of the traceService
		List<String> allowedChannelTypeNames = new ArrayList<String>();
		if (allowedCarrierChannelTypes != null) {
			for (BaseChannelDto channelTypeDto : allowedCarrierChannelTypes) {
				Channel channelType = channelFacadeLocal.find(channelTypeDto.getId());
				if (channelType != null) {
					allowedChannelTypeNames.add(channelType.getName());
				}
			}
		}

		List<LinkPath> possiblePaths = (List<LinkPath>)traceServiceLocal.getCandidateCircuitPathsForTypeAndChannels(
				startElement, endElement, autoBus, pathChannelType, carriedCircuitNumChannels,
				allowedCircuitTypeNames,allowedChannelTypeNames,
				linksToAvoid, maxPathResults, maxPathCost);

		// Construct return DTO list
		List<PathDetailsDto> possiblePathDtos = new ArrayList<PathDetailsDto>(possiblePaths.size());
		for (LinkPath path : possiblePaths) {
			PathDetailsDto pathDetailsDto = new PathDetailsDto();
			List<PathSegmentDto> pathSegments = new ArrayList<PathSegmentDto>();
			for (Sublink sublink : path.getSublinks()) {
				LocationBindingDto aBinding = getBinding(sublink.getATie());
				LocationBindingDto zBinding = getBinding(sublink.getZTie());

				// If this sublink is a compound link, extract details about carried circuit.
				CarrierInfoDto carrierInfoDto = null;			
				// Carrier details are added only when both ties of the sublink belong to one link
				// with an id.
				if (sublink.getATie() != null && sublink.getZTie() != null 
						&& sublink.getATie().getLink() != null && sublink.getZTie().getLink() != null
						&& sublink.getATie().getLink().getId() != null && sublink.getZTie().getLink().getId() != null
						&& sublink.getATie().getLink().getId().equals(sublink.getZTie().getLink().getId())) {
					// Create a carrier object that's appropriate for display on UI
					CarrierDto sublinkCircuitDto = extractCircuitInfo(sublink.getATie().getLink());

					carrierInfoDto = new CarrierInfoDto(sublinkCircuitDto, null);
				}
				pathSegments.add(new PathSegmentDto(aBinding, zBinding, "circuit", carrierInfoDto));
			}
			pathDetailsDto.setSegments(pathSegments);
			possiblePathDtos.add(pathDetailsDto);
		}

		return possiblePathDtos;
	}

	/**
	 * Finds candidate paths over links whose protocols are allowed, with the same node, channel
	 * type and avoidance rules as traceCircuitPathOverCircuits; segments are typed "link".
	 */
	@Override
	public List<PathDetailsDto> traceCircuitPathOverLinks(LocationBindingDto start, LocationBindingDto end, boolean autoBus, BaseChannelDto carriedCircuitChannelType, int carriedCircuitNumChannels, 
			List<ProtocolDto> allowedCarrierProtocols, boolean avoidExistingPathLinks, long carriedCircuitId,
			double maxPathCost, int maxPathResults) {
		// Get start and end nodes for path to be traced
		CloudElement startElement = getNodeFromBinding(start);
		if (startElement == null) {
			throw new IllegalArgumentException("Start Node cannot be found");
		}
		CloudElement endElement = getNodeFromBinding(end);
		if (endElement == null) {
			throw new IllegalArgumentException("End Node cannot be found");
		}

		Channel pathChannelType = carriedCircuitChannelType == null ? null : channelFacadeLocal.find(carriedCircuitChannelType.getId());
		if (pathChannelType == null) {
			throw new IllegalArgumentException("Carried circuit channel type cannot be found");
		}
		// Required bandwidth is the channel bandwidth times the channel count, so 64 times 24
		// gives 1536.
		long bandwidthRequired = pathChannelType.getBandwidth() * carriedCircuitNumChannels;

		// Links that the trace should avoid
		Set<Link> linksToAvoid = new HashSet<Link>();

		Circuit carriedCircuit = (Circuit) circuitFacadeLocal.find(carriedCircuitId);

		// If requested, add Links from existing Circuit paths so they won't be retraced
		if(avoidExistingPathLinks) {
			linksToAvoid.addAll(getCircuitPathsLinks(carriedCircuit));
		}

		// Convert protocol DTOs to entities
		List<String> allowedProtocolNames = new ArrayList<String>();
		if (allowedCarrierProtocols != null) {
			for (ProtocolDto protocolDto : allowedCarrierProtocols) {
				Protocol protocol = protocolFacade.find(protocolDto.getId());
				if (protocol != null) {
					allowedProtocolNames.add(protocol.getName());
				}
			}
		}

		List<LinkPath> possiblePaths = (List<LinkPath>)traceServiceLocal.getCandidatePathsForProtocols(
				startElement, endElement, autoBus,
				allowedProtocolNames, bandwidthRequired,
				linksToAvoid, maxPathResults, maxPathCost);

		// Construct return DTO list
		List<PathDetailsDto> possiblePathDtos = new ArrayList<PathDetailsDto>(possiblePaths.size());
		for (LinkPath path : possiblePaths) {
			PathDetailsDto pathDetailsDto = new PathDetailsDto();
			List<PathSegmentDto> pathSegments = new ArrayList<PathSegmentDto>();
			for (Sublink sublink : path.getSublinks()) {
				LocationBindingDto aBinding = getBinding(sublink.getATie());
				LocationBindingDto zBinding = getBinding(sublink.getZTie());

				// If this sublink is a compound link, extract details about carried circuit.
				CarrierInfoDto carrierInfoDto = null;			
				if (sublink.getATie() != null && sublink.getZTie() != null 
						&& sublink.getATie().getLink() != null && sublink.getZTie().getLink() != null
						&& sublink.getATie().getLink().getId() != null && sublink.getZTie().getLink().getId() != null
						&& sublink.getATie().getLink().getId().equals(sublink.getZTie().getLink().getId())) {

					// Create a carrier object that's appropriate for display on UI
					CarrierDto sublinkDto = extractCircuitInfo(sublink.getATie().getLink());

					carrierInfoDto = new CarrierInfoDto(sublinkDto, null);
				}
				pathSegments.add(new PathSegmentDto(aBinding, zBinding, "link", carrierInfoDto));
			}
			pathDetailsDto.setSegments(pathSegments);
			possiblePathDtos.add(pathDetailsDto);
		}

		return possiblePathDtos;
	}

	/**
	 * Traces cable paths between the device port connectors behind two bindings, and each returned
	 * path becomes one "port-assignment" segment. The first element's outbound connector fills a
	 * copy of the start binding, and the last element's inbound connector fills a copy of the end
	 * binding. The elements in between give their inbound and then outbound connectors as interim
	 * points.
	 */
	@Override
	public List<PathDetailsDto> traceCircuitPathOverCables(LocationBindingDto start,
			LocationBindingDto end, boolean allowAirGaps, double maxCablingDistance, double maxPathCost, int maxPathResults) {
		log.debug("traceCircuitPathOverCables: start: " + start);
		log.debug("traceCircuitPathOverCables: end: " + end);
		log.debug("traceCircuitPathOverCables: allowAirGaps = " + allowAirGaps
				+ ", maxCablingDistance = " + maxCablingDistance
				+ ", maxPathCost = " + maxPathCost
				+ ", maxResults = " + maxPathResults);
		
		// Map the start binding to device/connector keys
		Set<Pair<Key,Key>> initialConnectors = getDevicePortConnectorKeysForLocationBinding(start);
		// A binding that resolves to no connectors cannot be traced, so either end is rejected
		// before the trace service is called.
		if (initialConnectors == null || initialConnectors.size() == 0) {
			throw new IllegalArgumentException("Start binding cannot be mapped to one or set of device port combinations");
		}
		
		// Map the end binding to device/connector keys
		Set<Pair<Key,Key>> goalConnectors = getDevicePortConnectorKeysForLocationBinding(end);
		if (goalConnectors == null || goalConnectors.size() == 0) {
			throw new IllegalArgumentException("End binding cannot be mapped to one or set of device port combinations");
		}
		
		List<List<PathElement>> possiblePaths = cableTraceServiceLocal.traceMultipleSolutionsFromKeys(initialConnectors, goalConnectors, 
				maxPathCost, maxCablingDistance, allowAirGaps, maxPathResults);
		
		// Construct return DTO list
		List<PathDetailsDto> possiblePathDtos = new ArrayList<PathDetailsDto>(possiblePaths.size());
		
		for (List<PathElement> path : possiblePaths) {
			// Extract the connection points
			PathElement firstPE = null, lastPE = null;
			List<PathElement> interimPEs  = new ArrayList<PathElement>();
			
			for (PathElement pe : path) {
				if (firstPE == null) {
					firstPE = pe;
				}
				lastPE = pe;
				interimPEs.add(pe);
			}

			LocationBindingDto startClone = start.shallowClone();

			if (firstPE != null) {
				// In a one-element path the same element is both first and last, giving the start
				// its outbound side and the end its inbound side, with no interim points.
				interimPEs.remove(firstPE);
				ConnectionPointDto firstCPDto = extractConnectionPointFromPathElementOBC(firstPE);
				if (firstCPDto != null) {
					setConnectionPointValuesIntoLocationBinding(firstCPDto, startClone);
				}
			}
			
			LocationBindingDto endClone = end.shallowClone();
			
			if (lastPE != null) {
				interimPEs.remove(lastPE);
				ConnectionPointDto lastCPDto = extractConnectionPointFromPathElementIBC(lastPE);
				if (lastCPDto != null) {
					setConnectionPointValuesIntoLocationBinding(lastCPDto, endClone);
				}
			}
			
			List<ConnectionPointDto> interimCPDtos = new ArrayList<ConnectionPointDto>();
			ConnectionPointDto cpdto = null;
			
			for (PathElement interimPE : interimPEs) {
				cpdto = extractConnectionPointFromPathElementIBC(interimPE);
				if (cpdto != null)
					interimCPDtos.add(cpdto);
				cpdto = extractConnectionPointFromPathElementOBC(interimPE);
				if (cpdto != null) 
					interimCPDtos.add(cpdto);
			}
			
			List<PathSegmentDto> pathSegments = new ArrayList<PathSegmentDto>();
			pathSegments.add(new PathSegmentDto(startClone, endClone, "port-assignment", interimCPDtos));
			PathDetailsDto pathDetailsDto = new PathDetailsDto();
			pathDetailsDto.setSegments(pathSegments);
			possiblePathDtos.add(pathDetailsDto);
		}

		return possiblePathDtos;
	}
	
	/**
	 * Only CableState2 states carry bound connectors; any other state gives null.
	 */
	private ConnectionPointDto extractConnectionPointFromPathElementOBC(PathElement pe) {
		if (pe.getState() != null && pe.getState() instanceof CableState2) {
			CableState2 state = (CableState2) pe.getState();
			if (state.getOutBoundConnector() != null) {
				// Extract the equipment behind the outbound connector
				return extractConnectionPointDtoFromBoundConnector(state.getOutBoundConnector());
			}
		}
		return null;	
	}

	private ConnectionPointDto extractConnectionPointFromPathElementIBC(PathElement pe) {
		if (pe.getState() != null && pe.getState() instanceof CableState2) {
			CableState2 state = (CableState2) pe.getState();
			if (state.getInBoundConnector() != null) {
				// Extract the equipment behind the inbound connector
				return extractConnectionPointDtoFromBoundConnector(state.getInBoundConnector());
			}
		}
		return null;	
	}

	/**
	 * Devices and junction arrays are described differently; other equipment gives null.
	 */
	private ConnectionPointDto extractConnectionPointDtoFromBoundConnector(BoundConnector boundConnector) {
		Equipment equip = boundConnector.getEquipment();
		Connector connector = boundConnector.getConnector();
		if (equip instanceof Device) {
			return extractDevicePortConnectionPointDto((Device)equip, connector);
		} else if (equip instanceof JunctionArray) {
			return extractJunctionArrayConnectionPointDto((JunctionArray)equip, connector);
		}
		
		return null;

	}

	/**
	 * Copies the device-side and location fields onto the binding; interface, node and site stay
	 * as the binding had them.
	 */
	private void setConnectionPointValuesIntoLocationBinding(ConnectionPointDto cpdto, LocationBindingDto binding) {
		binding.setDevice(cpdto.getDevice());
		binding.setCard(cpdto.getCard());
		binding.setPort(cpdto.getPort());
		binding.setRack(cpdto.getRack());
		binding.setFrame(cpdto.getFrame());
		binding.setPlan(cpdto.getPlan());
		binding.setElevation(cpdto.getElevation());
	}
	
	/**
	 * Only the binding's node is used; a binding with only an interface or device gives null,
	 * which the trace callers reject.
	 */
	private CloudElement getNodeFromBinding(LocationBindingDto binding) {
		if (binding.getNode() != null) {
			long nodeId = binding.getNode().getId();
			return (CloudElement) nodeFacadeLocal.find(nodeId);
		}
		return null;
	}

	/**
	 * Collects every device and connector key pair in the equipment tree of a chassis, antenna or
	 * card from its summary; other device kinds give null.
	 */
	private Set<Pair<Key, Key>> getAllDeviceConnectorsForDevice(Device ent) {
		Key entKey = ent.getKey();
		if (ent instanceof Chassis) {
			ChassisSummary chassis = vfdCommandsLocal.getChassisSummary(entKey, null);
			Set<Pair<Key, Key>> set = new HashSet<Pair<Key,Key>>();
			addAllDeviceConnectors(chassis, set);
			return set;
		}
		if (ent instanceof Antenna) {
			AntennaSummary antenna = vfdCommandsLocal.getAntennaSummary(entKey);
			Set<Pair<Key, Key>> set = new HashSet<Pair<Key,Key>>();
			addAllDeviceConnectors(antenna, set);
			return set;
		} 
		if (ent instanceof Card) {
			CardSummary cardSummary = vfdCommandsLocal.getCardSummary(entKey, null);
			Set<Pair<Key, Key>> set = new HashSet<Pair<Key,Key>>();
			addAllDeviceConnectors(cardSummary, set);
			return set;
		}
		return null;
	}

	/**
	 * Finds which device in a chassis or antenna tree holds any connector of the port, then pairs
	 * that device with all of the port's connectors. Cards and other kinds find no device and give
	 * an empty set.
	 */
	private Set<Pair<Key, Key>> getDeviceConnectorsFromDeviceTreeAndPort(Device ent, PortDescription pd) {
		Key entKey = ent.getKey();
		Set<Long> portConnectorIds = new HashSet<Long>();
		
		for (PortConnector conn : pd.getPortConnectors()) {
			portConnectorIds.add(conn.getId());
		}

		Key deviceKey = null;
		if (ent instanceof Chassis) {
			ChassisSummary chassis = vfdCommandsLocal.getChassisSummary(entKey, null);
			deviceKey = (Key)getDeviceKeyContainingConnectorFromDeviceTree(chassis, portConnectorIds);

		} 
		if (ent instanceof Antenna) {
			AntennaSummary antenna = vfdCommandsLocal.getAntennaSummary(entKey);
			deviceKey = (Key)getDeviceKeyContainingConnectorFromDeviceTree(antenna, portConnectorIds);
		} 
		
		Set<Pair<Key, Key>> devicePortConnectors = new HashSet<Pair<Key,Key>>();
		
		if (deviceKey != null) {
			for (PortConnector conn : pd.getPortConnectors()) {
				devicePortConnectors.add(new Pair<Key, Key>(deviceKey, conn.getKey()));
			}
		}
		return devicePortConnectors;
	}
	
	/**
	 * Searches depth first: the device's own ports, then the cards in its slots in order; the
	 * first device with a matching connector id wins.
	 */
	private Key getDeviceKeyContainingConnectorFromDeviceTree(DeviceSummary sum, Set<Long> portConnectorIds) {
		if (sum.getHasPorts()) {
			for (PortSummary port : sum.getPorts()) {
				if (portConnectorIds.contains(port.getConnector().getConnector().getId())) {
					return sum.getDevice().getKey();
				}
			}
		}
		if (sum.getHasSlots()) {
			for (SlotSummary slot : sum.getSlots()) {
				if (slot.getHasCard()) {
					Key foundVal = getDeviceKeyContainingConnectorFromDeviceTree(slot.getCard(), portConnectorIds);
					if (foundVal != null) {
						return foundVal;
					}
				}
			}
		}
		return null;
	}

	private void addAllDeviceConnectors(DeviceSummary sum, Set<Pair<Key, Key>> set) {
		if (sum.getHasPorts()) {
			for (PortSummary port : sum.getPorts()) {
				set.add(new Pair<Key, Key>(sum.getDevice().getKey(), port.getConnector().getConnector().getKey()));
			}
		}
		if (sum.getHasSlots()) {
			for (SlotSummary slot : sum.getSlots()) {
				if (slot.getHasCard()) {
					addAllDeviceConnectors(slot.getCard(), set);
				}
			}
		}
	}

	/**
	 * When the port belongs to the device's own model, the device itself holds the port's
	 * connectors; otherwise the port is looked for on the cards in its tree.
	 */
	private Set<Pair<Key, Key>> getDevicePortConnectorKeysForDeviceAndPort(Device device, PortDescription portDesc) {
		if (isPortDescriptionOfDeviceModel(portDesc, device)) {
			Key deviceKey = device.getKey();
			Set<Pair<Key, Key>> devicePortConnectors = new HashSet<Pair<Key,Key>>();
			
			for (PortConnector conn : portDesc.getPortConnectors()) {
				devicePortConnectors.add(new Pair<Key, Key>(deviceKey, conn.getKey()));
			}
			return devicePortConnectors;
		}
		return getDeviceConnectorsFromDeviceTreeAndPort(device, portDesc);
	}

	/**
	 * Models match when they are equal or, failing that, when both have the same non-null name.
	 */
	private boolean isPortDescriptionOfDeviceModel(PortDescription portDesc, Device device) {
		if (portDesc.getDeviceModel() != null && portDesc.getDeviceModel().equals(device.getModel())) {
			return true;
		} else if (portDesc.getDeviceModel() != null && device.getModel() != null
				&& portDesc.getDeviceModel().getName() != null && portDesc.getDeviceModel().getName().equals(device.getModel().getName())){
			// Device models with the same name are treated as the same model
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves a binding to device and connector pairs, most specific first. The order is device
	 * (or card) with port, device with interface, device alone giving all its connectors,
	 * interface alone, then the node's tied device. Unknown device or port ids throw; anything
	 * unresolved gives null.
	 */
	private Set<Pair<Key, Key>> getDevicePortConnectorKeysForLocationBinding(LocationBindingDto binding) {
		if (binding.getDevice() != null) {
			DeviceDto deviceDto = binding.getDevice();
			long id = deviceDto.getId();
			if (binding.getCard() != null) {
				id = binding.getCard().getId();
			}
			Device device = deviceFacadeLocal.find(id);
			if (device == null) {
				throw new IllegalArgumentException("Device " + deviceDto + " mentioned in binding " + binding + " not found");
			} 
			if (binding.getPort() != null) {
				PortDto portDto = binding.getPort();

				PortDescription portDesc = portDescriptionFacadeLocal.find(portDto.getId());
				if (portDesc == null) {
					throw new IllegalArgumentException("Port " + portDto + " mentioned in binding " + binding + " not found");
				}
				return
				getDevicePortConnectorKeysForDeviceAndPort(device, portDesc);
			}
			if (binding.getNetworkInterface() != null) {
				Set<Pair<Key, Key>> result = getDevicePortConnectorKeysForNetworkInterface(binding.getNetworkInterface().getId());
				if (result != null) {
					return result;
				}
			}
			return getAllDeviceConnectorsForDevice(device);
		} else if (binding.getNetworkInterface() != null) {
			return getDevicePortConnectorKeysForNetworkInterface(binding.getNetworkInterface().getId());
		} else if (binding.getNode() != null) {
			long nodeId = binding.getNode().getId();
			Node node = (Node) nodeFacadeLocal.find(nodeId);
			NodeDeviceTie nodeDeviceTie = nodeDeviceTieFacadeLocal.findByNode(node);
			if (nodeDeviceTie != null && nodeDeviceTie.getDevice() != null) {
				return getAllDeviceConnectorsForDevice(nodeDeviceTie.getDevice());
			}
		}
		return null;
	}

	/**
	 * Uses the interface's IfDeviceTie: with a port, just that port's connectors; without one,
	 * every connector of the tied device.
	 */
	private Set<Pair<Key, Key>> getDevicePortConnectorKeysForNetworkInterface(long id) {
		NetworkInterface ni = networkInterfaceFacadeLocal.find(id);
		IfDeviceTie ifDeviceTie = ifDeviceTieFacadeLocal.findByIf(ni);
		if (ifDeviceTie != null && ifDeviceTie.getPortDescription() != null && ifDeviceTie.getDevice() != null) {
			return getDevicePortConnectorKeysForDeviceAndPort(ifDeviceTie.getDevice(), ifDeviceTie.getPortDescription());
		} else if (ifDeviceTie != null && ifDeviceTie.getDevice() != null) {
			return getAllDeviceConnectorsForDevice(ifDeviceTie.getDevice());
		}
		return null;
	}

	/**
	 * Collects the carrying links of every sublink in every path of the circuit; a null circuit
	 * gives an empty set.
	 */
	private Set<Link> getCircuitPathsLinks(Circuit circuit) {
		Set<Link> circuitPathLinks = new HashSet<Link>();
		if(circuit!=null){
			Set<LinkPath> paths = circuit.getPaths();
			
			// Iterate over all sublinks associated with all paths of a Circuit and add carrying Links to the return collection
			for (LinkPath path : paths) {
				for (Sublink sublink : path.getSublinks()) {
					if (sublink.getCarryingLink() != null) {
						circuitPathLinks.add(sublink.getCarryingLink());
					}
				}
			}
		}
		return circuitPathLinks;
	}

	/**
	 * Fills the circuit's diagram cloud with the circuit's end nodes and the end nodes of every
	 * link carrying its paths, creating the cloud on first use, and returns its id.
	 */
	@Override
	public long populateDiagramCloudForCircuit(long circuitId) {
		
		Circuit circuit = (Circuit) circuitFacadeLocal.find(circuitId);
		
		// Validate input
		validateCircuit(circuit);
		
		Set<Node> circuitNodes = getCircuitPathNodes(circuit);
		
		// Retrieve or create cloud
		Cloud diagramCloud = getOrCreateDiagramCloud(circuit);
		
		// Add Circuit Nodes to the Cloud
		addMissingNodesToCloud(circuitNodes, diagramCloud);
		
		return diagramCloud.getId();
	}
	
	private Set<Node> getCircuitPathNodes(Circuit circuit) {
		Set<Node> circuitPathNodes = new HashSet<Node>();
		
		circuitPathNodes.add(circuit.getFirstNode());
		circuitPathNodes.add(circuit.getLastNode());

		for (Link path : getCircuitPathsLinks(circuit)) {
			circuitPathNodes.add(path.getFirstNode());
			circuitPathNodes.add(path.getLastNode());
		}
		
		return circuitPathNodes;
	}
	
	/**
	 * Adds each node that is not yet a member to the cloud on both sides of the membership, and
	 * makes the cloud its primary cloud if it has none.
	 */
	private void addMissingNodesToCloud(Set<Node> nodesToAdd, Cloud cloud) {
		Set<Node> missingNodes = new HashSet<Node>();
		
		// Collect the nodes that are not yet members of the cloud
		for(Node nodeToAdd: nodesToAdd){
			if(!cloud.getCloudMembers().contains(nodeToAdd)){
				missingNodes.add(nodeToAdd);
			}
		}
		
		for(CloudMember cm: missingNodes){
			cm.addToClouds(cloud);
			cloud.addToCloudMembers(cm);
			// Set the primary cloud for a Node if it doesn't already have one
			if(cm.getPrimaryCloud()==null){
				cm.withPrimary(cloud);
			}
		}
	}
	
	private Cloud getOrCreateDiagramCloud(Circuit circuit) {
		if (circuit.getDiagramCloud() == null) {
			Cloud cloud = cloudLogicLocal.createCloudForDiagram(circuit.getName()+" - cloud", null);
			circuit.setDiagramCloud(cloud);
			cloud.addToDiagramLinks(circuit);
		}
		Cloud diagramCloud = circuit.getDiagramCloud();
		// The cloud is renamed from the circuit on every call, so renaming a circuit renames its
		// cloud the next time this runs.
		diagramCloud.setName(circuit.getName()+" - cloud");
		return diagramCloud;
	}
	
}
