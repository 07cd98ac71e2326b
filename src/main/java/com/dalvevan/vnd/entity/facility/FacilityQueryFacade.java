/*
 * Answers generic queries over facility maps, plans, placed equipment and equipment models.
 * Methods marked QueryFindAll list every stored instance of one DTO type through its injected
 * facade. Methods marked QueryRelationship follow one named relationship from a detached DTO. Each
 * relationship method first swaps the argument for the managed entity that editEntity loads by ID.
 * It then walks placements (getContent for what sits inside a container, getContainers for where
 * an item sits) or direct model links, and hands the result to the inherited makeSet. The
 * constructor also records which DTO types accept criteria, and for each type maps criteria field
 * names to property names; getFieldsSupportedForApplyCriteria and
 * getTypesSupportedForApplyCriteria read those tables.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.vfd.dto.equipment.DetachedAdapter;
import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.api.vfd.dto.equipment.DetachedCableAttachment;
import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vfd.dto.equipment.DetachedEquipment;
import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.api.vfd.dto.equipment.DetachedMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedOpticalPathInfo;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.equipment.DetachedSiteEntry;
import com.dalvevan.api.vfd.dto.equipment.DetachedStack;
import com.dalvevan.api.vfd.dto.equipment.DetachedVerticalRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedWallplate;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedGlobalCoordinate;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedRegion;
import com.dalvevan.api.vfd.dto.facility.DetachedRegistrationMark;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdContainer;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.model.DetachedAdapterModel;
import com.dalvevan.api.vfd.dto.model.DetachedAntennaModel;
import com.dalvevan.api.vfd.dto.model.DetachedCableConnector;
import com.dalvevan.api.vfd.dto.model.DetachedCableModel;
import com.dalvevan.api.vfd.dto.model.DetachedCardModel;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedConnector;
import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vfd.dto.model.DetachedDeviceModel;
import com.dalvevan.api.vfd.dto.model.DetachedFiberBundleCableModel;
import com.dalvevan.api.vfd.dto.model.DetachedFiberPatchCableModel;
import com.dalvevan.api.vfd.dto.model.DetachedFrameModel;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionArrayModel;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionConnector;
import com.dalvevan.api.vfd.dto.model.DetachedMapModel;
import com.dalvevan.api.vfd.dto.model.DetachedOpticalCardModel;
import com.dalvevan.api.vfd.dto.model.DetachedOpticalChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedOpticalPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;
import com.dalvevan.api.vfd.dto.model.DetachedPortConnector;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;
import com.dalvevan.api.vfd.dto.model.DetachedRacewayModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.model.DetachedSlotType;
import com.dalvevan.api.vfd.dto.model.DetachedStackModel;
import com.dalvevan.api.vfd.dto.model.DetachedVerticalRacewayModel;
import com.dalvevan.api.vfd.dto.model.DetachedWallplateModel;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DeviceCableMating;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.QueryRelationship;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class FacilityQueryFacade extends AbstractQueryFacade implements FacilityQueryFacadeLocal {
	/**
	 * Receives the warnings logged when an item's placements do not have the shape a relationship
	 * expects. Those relationship methods then return null rather than an empty collection, so the
	 * log is where the reason for a null result shows up.
	 */
	private static final Logger log = Logger.getLogger(FacilityQueryFacade.class);
	/**
	 * Facades injected by the container once the bean has been constructed. Every QueryFindAll
	 * method below calls findAll on one of them. None of them is usable inside the constructor,
	 * which is why the constructor only fills the two plain collections declared further down.
	 */
	@EJB FacilityMapFacadeLocal facilityMapFacade;
	@EJB MapModelFacadeLocal mapModelFacade;
	@EJB PlanFacadeLocal planFacade;
	@EJB RegistrationMarkFacadeLocal registrationMarkFacade;
	@EJB GlobalCoordinateFacadeLocal globalCoordinateFacade;
	@EJB RegionFacadeLocal regionFacade;
	@EJB RacewayFacadeLocal racewayFacade;
	@EJB BaylineFacadeLocal baylineFacade;
	@EJB RackFacadeLocal rackFacade;
	@EJB FrameFacadeLocal frameFacade;
	@EJB AdapterFacadeLocal adapterFacade;
	@EJB PatchPanelFacadeLocal patchPanelFacade;
	@EJB CableModelFacadeLocal cableModelFacade;
	@EJB CableFacadeLocal cableFacade;
	@EJB WallplateFacadeLocal wallplateFacade;
	@EJB DeviceFacadeLocal deviceFacade;
	@EJB CardFacadeLocal cardFacade;
	@EJB ChassisFacadeLocal chassisFacade;
	@EJB RacewayModelFacadeLocal racewayModelFacade;
	@EJB RackModelFacadeLocal rackModelFacade;
	@EJB FrameModelFacadeLocal frameModelFacade;
	@EJB CardModelFacadeLocal cardModelFacade;
	@EJB ChassisModelFacadeLocal chassisModelFacade;
	@EJB StackModelFacadeLocal stackModelFacade;
	@EJB AdapterModelFacadeLocal adapterModelFacade;
	@EJB PatchPanelModelFacadeLocal patchPanelModelFacade;
	@EJB WallplateModelFacadeLocal wallplateModelFacade;
	@EJB SlotTypeFacadeLocal slotTypeFacade;
	@EJB SlotDescriptionFacadeLocal slotDescriptionFacade;
	@EJB PortTypeFacadeLocal portTypeFacade;
	@EJB PortDescriptionFacadeLocal portDescriptionFacade;
	@EJB ConnectorTypeFacadeLocal connectorTypeFacade;
	@EJB ElevationFacadeLocal elevationFacade;
	
	/**
	 * pluginRegistry is used only by editEntity, to pick the facade that reloads a detached object
	 * by its runtime class. stackFacade serves two purposes: it lists all stacks, and it also
	 * produces the items of one stack for getChassisInStack.
	 */
	@EJB private PluginRegistryLocal pluginRegistry;
	@EJB private EquipmentFacadeLocal equipmentFacade;
	@EJB private FiberBundleCableModelFacadeLocal fiberBundleCableModelFacade;
	@EJB private FiberPatchCableModelFacadeLocal fiberPatchCableModelFacade;
	@EJB private OpticalCardModelFacadeLocal opticalCardModelFacade; 
	@EJB private OpticalChassisModelFacadeLocal opticalChassisModelFacade;
	@EJB private SiteEntryFacadeLocal siteEntryFacade;
	@EJB private MastFacadeLocal mastFacade;
	@EJB private AntennaFacadeLocal antennaFacade;
	@EJB private AntennaModelFacadeLocal antennaModelFacade;
	@EJB private PathInfoFacadeLocal pathInfoFacade;
	@EJB private OpticalPathInfoFacadeLocal opticalPathInfoFacade;
	@EJB private StackFacadeLocal stackFacade;
	@EJB private VerticalRacewayFacadeLocal verticalRacewayFacade;
	@EJB private VerticalRacewayModelFacadeLocal verticalRacewayModelFacade;

	/**
	 * Raw set of the DTO classes that accept criteria. It is filled once in the constructor and
	 * then only read. getTypesSupportedForApplyCriteria returns this same instance rather than a
	 * copy, so a caller holds the live set.
	 */
	private final Set supportedTypes = new HashSet();
	/**
	 * For each DTO class, maps a criteria field name (the key) to the property it refers to (the
	 * value). Most entries map a name to itself. A few rename: on a map model, "type" points at
	 * "name". The keys of whichever map getFieldAliasesFor picks are the fields reported as usable
	 * for that type.
	 */
	private final Map<Class<? extends DetachedEntity>, Map<String,String>> fieldAliases = 
							new HashMap<Class<? extends DetachedEntity>, Map<String,String>>();
	
	public FacilityQueryFacade() {
		
		supportedTypes.add(DetachedFacilityMap.class);
		// The local variable is reused for every type but is reassigned to the map built from a
		// brand-new HashMap before each put. The maps therefore never share entries, even where
		// one populate method builds on another.
		Map<String,String> aliases = populateAliasesForFacilityMap(new HashMap<String,String>());
		fieldAliases.put(DetachedFacilityMap.class, aliases);
		
		supportedTypes.add(DetachedMapModel.class);
		aliases = populateAliasesForMapModel(new HashMap<String,String>());
		fieldAliases.put(DetachedMapModel.class, aliases);

		supportedTypes.add(DetachedPlan.class);
		aliases = populateAliasesForPlan(new HashMap<String,String>());
		fieldAliases.put(DetachedPlan.class, aliases);

		supportedTypes.add(DetachedRegistrationMark.class);
		aliases = populateAliasesForRegistrationMark(new HashMap<String,String>());
		fieldAliases.put(DetachedRegistrationMark.class, aliases);
		
		supportedTypes.add(DetachedGlobalCoordinate.class);
		aliases = populateAliasesForGlobalCoordinate(new HashMap<String,String>());
		fieldAliases.put(DetachedGlobalCoordinate.class, aliases);
		
		supportedTypes.add(DetachedRegion.class);
		aliases = populateAliasesForRegion(new HashMap<String,String>());
		fieldAliases.put(DetachedRegion.class, aliases);
		
		supportedTypes.add(DetachedRaceway.class);
		aliases = populateAliasesForRaceway(new HashMap<String,String>());
		fieldAliases.put(DetachedRaceway.class, aliases);
		
		supportedTypes.add(DetachedVerticalRaceway.class);
		aliases = populateAliasesForVerticalRaceway(new HashMap<String,String>());
		fieldAliases.put(DetachedVerticalRaceway.class, aliases);
		
		supportedTypes.add(DetachedBayline.class);
		aliases = populateAliasesForBayline(new HashMap<String,String>());
		fieldAliases.put(DetachedBayline.class, aliases);
		
		supportedTypes.add(DetachedRack.class);
		aliases = populateAliasesForRack(new HashMap<String,String>());
		fieldAliases.put(DetachedRack.class, aliases);
		
		supportedTypes.add(DetachedFrame.class);
		aliases = populateAliasesForFrame(new HashMap<String,String>());
		fieldAliases.put(DetachedFrame.class, aliases);
		
		supportedTypes.add(DetachedCable.class);
		aliases = populateAliasesForCable(new HashMap<String,String>());
		fieldAliases.put(DetachedCable.class, aliases);		
		
		supportedTypes.add(DetachedCableAttachment.class);
		aliases = populateAliasesForCableAttachment(new HashMap<String,String>());
		fieldAliases.put(DetachedCableAttachment.class, aliases);		
		
		supportedTypes.add(DetachedCard.class);
		aliases = populateAliasesForCard(new HashMap<String,String>());
		fieldAliases.put(DetachedCard.class, aliases);
		
		supportedTypes.add(DetachedChassis.class);
		aliases = populateAliasesForChassis(new HashMap<String,String>());
		fieldAliases.put(DetachedChassis.class, aliases);
		
		supportedTypes.add(DetachedStack.class);
		aliases = populateAliasesForStack(new HashMap<String,String>());
		fieldAliases.put(DetachedStack.class, aliases);
		
		supportedTypes.add(DetachedDevicePort.class);
		aliases = populateAliasesForDevicePort(new HashMap<String,String>());
		fieldAliases.put(DetachedDevicePort.class, aliases);
		
		supportedTypes.add(DetachedAdapter.class);
		aliases = populateAliasesForAdapter(new HashMap<String,String>());
		fieldAliases.put(DetachedAdapter.class, aliases);
		
		supportedTypes.add(DetachedPatchPanel.class);
		aliases = populateAliasesForPatchPanel(new HashMap<String,String>());
		fieldAliases.put(DetachedPatchPanel.class, aliases);
		
		supportedTypes.add(DetachedWallplate.class);
		aliases = populateAliasesForWallplate(new HashMap<String,String>());
		fieldAliases.put(DetachedWallplate.class, aliases);
		
		supportedTypes.add(DetachedRackModel.class);
		aliases = populateAliasesForRackModel(new HashMap<String,String>());
		fieldAliases.put(DetachedRackModel.class, aliases);
		
		supportedTypes.add(DetachedFrameModel.class);
		aliases = populateAliasesForFrameModel(new HashMap<String,String>());
		fieldAliases.put(DetachedFrameModel.class, aliases);
		
		supportedTypes.add(DetachedPortType.class);
		aliases = populateAliasesForPortType(new HashMap<String,String>());
		fieldAliases.put(DetachedPortType.class, aliases);
		
		supportedTypes.add(DetachedPortDescription.class);
		aliases = populateAliasesForPortDescription(new HashMap<String,String>());
		fieldAliases.put(DetachedPortDescription.class, aliases);
		
		supportedTypes.add(DetachedOpticalPortDescription.class);
		aliases = populateAliasesForOpticalPortDescription(new HashMap<String,String>());
		fieldAliases.put(DetachedOpticalPortDescription.class, aliases);
		
		supportedTypes.add(DetachedSlotType.class);
		aliases = populateAliasesForSlotType(new HashMap<String,String>());
		fieldAliases.put(DetachedSlotType.class, aliases);
		
		supportedTypes.add(DetachedSlotDescription.class);
		aliases = populateAliasesForSlotDescription(new HashMap<String,String>());
		fieldAliases.put(DetachedSlotDescription.class, aliases);
		
		supportedTypes.add(DetachedConnectorType.class);
		aliases = populateAliasesForConnectorType(new HashMap<String,String>());
		fieldAliases.put(DetachedConnectorType.class, aliases);
		
		supportedTypes.add(DetachedCableModel.class);
		aliases = populateAliasesForCableModel(new HashMap<String,String>());
		fieldAliases.put(DetachedCableModel.class, aliases);
		
		// The fiber cable models, and further down the optical card and optical chassis models,
		// get their own exact entries. Because of this, getFieldAliasesFor finds them directly and
		// does not reach the assignability search that could otherwise match a base model's map.
		supportedTypes.add(DetachedFiberBundleCableModel.class);
		aliases = populateAliasesForFiberBundleCableModel(new HashMap<String,String>());
		fieldAliases.put(DetachedFiberBundleCableModel.class, aliases);
		
		supportedTypes.add(DetachedFiberPatchCableModel.class);
		aliases = populateAliasesForFiberPatchCableModel(new HashMap<String,String>());
		fieldAliases.put(DetachedFiberPatchCableModel.class, aliases);
		
		supportedTypes.add(DetachedCardModel.class);
		aliases = populateAliasesForCardModel(new HashMap<String,String>());
		fieldAliases.put(DetachedCardModel.class, aliases);
		
		supportedTypes.add(DetachedOpticalCardModel.class);
		aliases = populateAliasesForOpticalCardModel(new HashMap<String,String>());
		fieldAliases.put(DetachedOpticalCardModel.class, aliases);

		supportedTypes.add(DetachedChassisModel.class);
		aliases = populateAliasesForChassisModel(new HashMap<String,String>());
		fieldAliases.put(DetachedChassisModel.class, aliases);
		
		supportedTypes.add(DetachedOpticalChassisModel.class);
		aliases = populateAliasesForOpticalChassisModel(new HashMap<String,String>());
		fieldAliases.put(DetachedOpticalChassisModel.class, aliases);
		
		supportedTypes.add(DetachedStackModel.class);
		aliases = populateAliasesForStackModel(new HashMap<String,String>());
		fieldAliases.put(DetachedStackModel.class, aliases);
		
		supportedTypes.add(DetachedAdapterModel.class);
		aliases = populateAliasesForAdapterModel(new HashMap<String,String>());
		fieldAliases.put(DetachedAdapterModel.class, aliases);
		
		supportedTypes.add(DetachedPatchPanelModel.class);
		aliases = populateAliasesForPatchPanelModel(new HashMap<String,String>());
		fieldAliases.put(DetachedPatchPanelModel.class, aliases);
		
		supportedTypes.add(DetachedWallplateModel.class);
		aliases = populateAliasesForWallplateModel(new HashMap<String,String>());
		fieldAliases.put(DetachedWallplateModel.class, aliases);
		
		supportedTypes.add(DetachedRacewayModel.class);
		aliases = populateAliasesForRacewayModel(new HashMap<String,String>());
		fieldAliases.put(DetachedRacewayModel.class, aliases);
		
		supportedTypes.add(DetachedVerticalRacewayModel.class);
		aliases = populateAliasesForVerticalRacewayModel(new HashMap<String,String>());
		fieldAliases.put(DetachedVerticalRacewayModel.class, aliases);
		
		supportedTypes.add(DetachedElevation.class);
		aliases = populateAliasesForElevation(new HashMap<String,String>());
		fieldAliases.put(DetachedElevation.class, aliases);
		
		supportedTypes.add(DetachedSiteEntry.class);
		aliases = populateAliasesForSiteEntry(new HashMap<String,String>());
		fieldAliases.put(DetachedSiteEntry.class, aliases);
		
		supportedTypes.add(DetachedMast.class);
		aliases = populateAliasesForMast(new HashMap<String, String>());
		fieldAliases.put(DetachedMast.class, aliases);
		
		supportedTypes.add(DetachedAntennaModel.class);
		aliases = populateAliasesForAntennaModel(new HashMap<String, String>());
		fieldAliases.put(DetachedAntennaModel.class, aliases);
		
		supportedTypes.add(DetachedAntenna.class);
		aliases = populateAliasesForAntenna(new HashMap<String, String>());
		fieldAliases.put(DetachedAntenna.class, aliases);
		
		supportedTypes.add(DetachedOpticalPathInfo.class);
		aliases = populateAliasesForOpticalPathInfo(new HashMap<String, String>());
		fieldAliases.put(DetachedOpticalPathInfo.class, aliases);
	}
	
	@QueryRelationship(name="sharedObjectReferences", parentClass=DetachedVfdItem.class)
	public Collection<DetachedSharedObjectReference> getSharedObjectReferencesForVfdItem(Object entity){
		// The managed entity is cast only to VfdItem, so this relationship serves every placed
		// item type. It is reloaded by ID first, so the references come from stored state and not
		// from fields changed on the detached argument.
		entity = editEntity((DetachedEntity)entity);
		Set<? extends SharedObjectReference> references = ((VfdItem)entity).getSharedObjectReferences();
		return makeSet (references);
	}
	
	@QueryRelationship(name="changeImpacts", parentClass=DetachedVfdItem.class)
	public Collection<DetachedChangeImpact> getChangeImpactsForVfdItem(Object entity){
		// Same reload-then-read step as the shared object references. The entity itself hands back
		// DetachedChangeImpact instances, so no conversion loop is needed before makeSet.
		entity = editEntity((DetachedEntity)entity);
		Set<? extends DetachedChangeImpact> references = ((VfdItem)entity).getChangeImpacts();
		return makeSet (references);
	}
	
	// ********************************************************************************************************************
    // Facility Map
	// ********************************************************************************************************************

    @QueryFindAll(parentClass=DetachedFacilityMap.class)
	public Collection<DetachedFacilityMap> allFacilityMaps(){
		// Every find-all method in this class has this shape: the type's facade returns all stored
		// rows and makeSet turns them into the result. Nothing is filtered, so the result grows
		// with the whole table.
		return makeSet(facilityMapFacade.findAll());
	}
	
	/** ALL plans on this FacilityMap...*/
	@QueryRelationship(name="plans", parentClass=DetachedFacilityMap.class)
	public Collection<DetachedPlan> getPlansOnFacilityMap(Object entity) {
		// Only the placements in this map's own content are examined, one level deep. A plan that
		// sits inside a nested map is not returned here; it is reached by first asking for the
		// maps and then for their plans. Collecting into a HashSet drops an item that is placed
		// twice on the same map.
		entity = editEntity((DetachedEntity)entity);
		FacilityMap map = (FacilityMap) entity;

		Set<DetachedPlan> plans = new HashSet<DetachedPlan>();
		for (VfdItemPlacement si:map.getContent()) {
			VfdItem item = si.getItem();
			// instanceof also matches subclasses of Plan, so any Plan subtype placed on the map is
			// included.
			if (item instanceof Plan) {
				plans.add((Plan)item);
			}
		}
		return makeSet(plans);
	}

	/** ALL facility maps on this FacilityMap...*/
	@QueryRelationship(name="maps", parentClass=DetachedFacilityMap.class)
	public Collection<DetachedFacilityMap> getMapsOnFacilityMap(Object entity) {
		// Same one-level walk as getPlansOnFacilityMap, but it keeps FacilityMap items, that is,
		// maps placed directly inside this one. Together with getParentsForFacilityMap this lets a
		// caller move down and up the map hierarchy one level at a time.
		entity = editEntity((DetachedEntity)entity);
		FacilityMap map = (FacilityMap) entity;

		Set<DetachedFacilityMap> maps = new HashSet<DetachedFacilityMap>();
		for (VfdItemPlacement si:map.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof FacilityMap) {
				maps.add((FacilityMap)item);
			}
		}
		return makeSet(maps);
	}
	
	/** ALL FacilityMaps that are parents of this FacilityMap (possibly 0 or multiple parents).*/ 
	@QueryRelationship(name="parents", parentClass=DetachedFacilityMap.class)
	public Collection<DetachedFacilityMap> getParentsForFacilityMap(Object entity) {
		// Goes the opposite way from getMapsOnFacilityMap. getContainers yields the placements in
		// which this map is the item, and each placement's container is kept when it is a
		// FacilityMap. Containers of other types are skipped without a warning, and there is no
		// count check, so a top-level map yields an empty set rather than null.
		entity = editEntity((DetachedEntity)entity);
		FacilityMap map = (FacilityMap) entity;

		Set<DetachedFacilityMap> maps = new HashSet<DetachedFacilityMap>();
		for (VfdItemPlacement placement:map.getContainers()) {
			VfdContainer m = placement.getContainer();
			if (m instanceof FacilityMap) {
				maps.add((FacilityMap)m);
			}
		}
		return makeSet(maps);
	}

	// ********************************************************************************************************************
    // Map Models
	// ********************************************************************************************************************

    @QueryFindAll(parentClass=DetachedMapModel.class)
	public Collection<DetachedMapModel> allMapModels(){
		// Map models are only listed; this class has no relationship methods for them.
		return makeSet(mapModelFacade.findAll());
	}

	// ********************************************************************************************************************
    // Plans
	// ********************************************************************************************************************
    
    @QueryFindAll(parentClass=DetachedPlan.class)
	public Collection<DetachedPlan> allPlans(){
		return makeSet(planFacade.findAll());
	}
	
	/** ALL FacilityMap that are parents of this plan*/
	@QueryRelationship(name="parents", parentClass=DetachedPlan.class)
	public Collection<DetachedFacilityMap> getParentsForPlan(Object entity) {
		// Unlike the single-parent relationships further down, a plan may sit in several maps. No
		// count check is made: zero containers give an empty result and three map containers give
		// three maps. Containers that are not FacilityMap are ignored.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedFacilityMap> maps = new HashSet<DetachedFacilityMap>();
		for (VfdItemPlacement placement:plan.getContainers()) {
			VfdContainer m = placement.getContainer();
			if (m instanceof FacilityMap) {
				maps.add((FacilityMap)m);
			}
		}
		return makeSet(maps);
	}
	
	/** ALL Elevations that dependant on this plan*/
	@QueryRelationship(name="elevations", parentClass=DetachedPlan.class)
	public Collection<DetachedElevation> getElevationsForPlan(Object entity) {
		// Reads the plan's own elevation collection directly. Unlike the other plan relationships,
		// no placement walk is involved, so elevations do not need to be placed on the plan to
		// appear.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		return makeSet(plan.getElevations());
	}
	
	/** ALL regions shown on this plan*/
	@QueryRelationship(name="regions", parentClass=DetachedPlan.class)
	public Collection<DetachedRegion> getRegionsForPlan(Object entity) {
		// Regions are found among the items placed directly on the plan. Each region found here
		// leads back to this plan through getPlanForRegion only if the region has exactly one
		// container.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedRegion> regions = new HashSet<DetachedRegion>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Region) {
				regions.add((Region)item);
			}
		}
		return makeSet(regions);
	}
	
	/** ALL raceways on this plan*/
	@QueryRelationship(name="raceways", parentClass=DetachedPlan.class)
	public Collection<DetachedRaceway> getRacewaysForPlan(Object entity) {
		// Keeps only direct content items that are Raceway instances. Vertical raceways are
		// gathered by their own relationship below, so callers that want both run-type items must
		// ask twice.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedRaceway> raceways = new HashSet<DetachedRaceway>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Raceway) {
				raceways.add((Raceway)item);
			}
		}
		return makeSet(raceways);
	}
	
	/** ALL vertical raceways on this plan*/
	@QueryRelationship(name="verticalRaceways", parentClass=DetachedPlan.class)
	public Collection<DetachedVerticalRaceway> getVerticalRacewaysForPlan(Object entity) {
		// Same direct-content filter, keeping VerticalRaceway items. An item placed on the plan
		// twice, through two placements, is reported once because the results go into a HashSet.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedVerticalRaceway> vRaceways = new HashSet<DetachedVerticalRaceway>();
		for (VfdItemPlacement si : plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof VerticalRaceway) {
				vRaceways.add((VerticalRaceway)item);
			}
		}
		
		return makeSet(vRaceways);
	}
	
	/** ALL baylines directly on this plan.*/
	@QueryRelationship(name="baylines", parentClass=DetachedPlan.class)
	public Collection<DetachedBayline> getBaylinesOnPlan(Object entity) {
		// Baylines placed on the plan are containers in their own right. The racks, frames,
		// chassis, stacks and patch panels placed on a bayline are reached through the bayline
		// relationships, not through this plan.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedBayline> baylines = new HashSet<DetachedBayline>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Bayline) {
				baylines.add((Bayline)item);
			}
		}
		return makeSet(baylines);
	}
	
	/** ALL racks directly on this plan.*/
	@QueryRelationship(name="racks", parentClass=DetachedPlan.class)
	public Collection<DetachedRack> getRacksOnPlan(Object entity) {
		// Lists racks whose placement container is the plan itself. A rack placed on a bayline
		// that lies on this plan is in the bayline's content, so it appears here only if it is
		// also placed on the plan directly.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedRack> racks = new HashSet<DetachedRack>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Rack) {
				racks.add((Rack)item);
			}
		}
		return makeSet(racks);
	}
	
	/** ALL frames directly on this plan.*/
	@QueryRelationship(name="frames", parentClass=DetachedPlan.class)
	public Collection<DetachedFrame> getFramesOnPlan(Object entity) {
		// Same rule as for racks: only frames whose container is this plan. Frames on baylines are
		// listed by getFramesOnBayline.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedFrame> frames = new HashSet<DetachedFrame>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Frame) {
				frames.add((Frame)item);
			}
		}
		return makeSet(frames);
	}

	/** ALL chassis directly on this plan.*/
	@QueryRelationship(name="chassis", parentClass=DetachedPlan.class)
	public Collection<DetachedChassis> getChassisOnPlan(Object entity) {
		// Chassis held by racks, frames, baylines or stacks are reached through those containers.
		// This loop sees only chassis placed straight onto the plan.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedChassis> chassis = new HashSet<DetachedChassis>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Chassis) {
				chassis.add((Chassis)item);
			}
		}
		return makeSet(chassis);
	}
	
	/** ALL stacks directly on this plan.*/
	@QueryRelationship(name="stacks", parentClass=DetachedPlan.class)
	public Collection<DetachedStack> getStacksOnPlan(Object entity) {
		// Direct stacks only. The chassis inside a stack are listed by getChassisInStack, which
		// uses a different lookup from this content walk.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedStack> stack = new HashSet<DetachedStack>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Stack) {
				stack.add((Stack)item);
			}
		}
		return makeSet(stack);
	}
	
	/** ALL registration marks on this plan*/
	@QueryRelationship(name="registrationMarks", parentClass=DetachedPlan.class)
	public Collection<DetachedRegistrationMark> getRegistrationMarksOnPlan(Object entity) {
		// Registration marks are among the plan's direct content. Each mark found here leads back
		// to this plan through getPlanForRegistrationMark, which requires that the mark has
		// exactly one container.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedRegistrationMark> marks = new HashSet<DetachedRegistrationMark>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof RegistrationMark) {
				marks.add((RegistrationMark)item);
			}
		}
		return makeSet(marks);
	}

	/** ALL global coordinates on this plan*/
	@QueryRelationship(name="globalCoordinate", parentClass=DetachedPlan.class)
	public Collection<DetachedGlobalCoordinate> getGlobalCoordinatesOnPlan(Object entity) {
		// The relationship name is singular, but the result holds every GlobalCoordinate placed
		// directly on the plan: zero, one or several.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedGlobalCoordinate> set = new HashSet<DetachedGlobalCoordinate>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof GlobalCoordinate) {
				set.add((GlobalCoordinate)item);
			}
		}
		return makeSet(set);
	}
	
	
	/** ALL adapters on this plan*/
	@QueryRelationship(name="adapters", parentClass=DetachedPlan.class)
	public Collection<DetachedAdapter> getAdaptersOnPlan(Object entity) {
		// Direct content only. An adapter's own parent relationship requires its single placement
		// to be a VfdItemLocation, but this loop does not check the placement type.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedAdapter> adapters = new HashSet<DetachedAdapter>();
		for (VfdItemPlacement si:plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Adapter) {
				adapters.add((Adapter)item);
			}
		}
		return makeSet(adapters);
		
	}
	
	/** ALL patch panels on this plan*/
	@QueryRelationship(name="patchPanels", parentClass=DetachedPlan.class)
	public Collection<DetachedPatchPanel> getPatchPanelsOnPlan(Object entity) {
		// Only patch panels whose container is the plan itself. Patch panels in racks, frames or
		// on baylines that lie on this plan are listed by those containers' own patchPanels
		// relationships.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedPatchPanel> patchPanels = new HashSet<DetachedPatchPanel>();
		for (VfdItemPlacement si: plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof PatchPanel) {
				patchPanels.add((PatchPanel)item);
			}
		}
		return makeSet(patchPanels);
		
	}
	
	/** ALL wallplates on this plan*/
	@QueryRelationship(name="wallplates", parentClass=DetachedPlan.class)
	public Collection<DetachedWallplate> getWallplatesOnPlan(Object entity) {
		// Collects Wallplate items from the plan's direct placements. The placement type is not
		// checked here, although getWallplateParent later requires a VfdItemLocation.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;

		Set<DetachedWallplate> wallplates = new HashSet<DetachedWallplate>();
		for (VfdItemPlacement si : plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Wallplate) {
				wallplates.add((Wallplate)item);
			}
		}
		return makeSet(wallplates);
		
	}
	
	/** ALL Site Entries on this plan*/
	@QueryRelationship(name="siteEntries", parentClass=DetachedPlan.class)
	public Collection<DetachedSiteEntry> getSiteEntriesOnPlan(Object entity) {
		// Site entries placed directly on the plan. Going back from a site entry to this plan
		// succeeds only when the entry has exactly one container, and that container is a Plan.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;
		
		Set<DetachedSiteEntry> siteEntries = new HashSet<DetachedSiteEntry>();
		for (VfdItemPlacement si : plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof SiteEntry) {
				siteEntries.add((SiteEntry)item);
			}
		}
		return makeSet(siteEntries);
	}
	
	/** ALL Masts on this plan*/
	@QueryRelationship(name="masts", parentClass=DetachedPlan.class)
	public Collection<DetachedMast> getMastsOnPlan(Object entity) {
		// Masts placed directly on the plan. The antennas mounted on a mast are in the mast's
		// content, not the plan's.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;
		
		Set<DetachedMast> masts = new HashSet<DetachedMast>();
		for (VfdItemPlacement si : plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Mast) {
				masts.add((Mast)item);
			}
		}
		return makeSet(masts);
	}
	
	/** ALL Antennas on this plan*/
	@QueryRelationship(name="antennas", parentClass=DetachedPlan.class)
	public Collection<DetachedAntenna> getAntennasOnPlan(Object entity) {
		// Lists only antennas placed straight onto the plan. An antenna on a mast that stands on
		// this plan is reached through getAntennasOnMast, not here.
		entity = editEntity((DetachedEntity)entity);
		Plan plan = (Plan) entity;
		
		Set<DetachedAntenna> antennas = new HashSet<DetachedAntenna>();
		for (VfdItemPlacement si : plan.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Antenna) {
				antennas.add((Antenna)item);
			}
		}
		return makeSet(antennas);
	}
	
	// ********************************************************************************************************************
	// Site Entries
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedSiteEntry.class)
	public Collection<DetachedSiteEntry> allSiteEntries() {
		// Every stored site entry, whatever plan it sits on.
		return makeSet(siteEntryFacade.findAll());
	}
	
	/** LifeCycleState for this site entry*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedSiteEntry.class)
	public Collection<DetachedEntity> getLifeCycleStateForSiteEntry(Object entity) {
		// The lifecycle state is a single value; it is passed to makeSet so that the relationship
		// still yields a collection. The same pattern serves lifecycleState on every equipment
		// type below.
		entity = editEntity((DetachedEntity)entity);
		SiteEntry siteEntry = (SiteEntry) entity;
		return makeSet(siteEntry.getLifeCycleState());
	}
	
	/** Plan this site entry belong to*/
	@QueryRelationship(name="plan", parentClass=DetachedSiteEntry.class)
	public Collection<DetachedPlan> getPlanForSiteEntry(Object entity) {
		// Two checks run in order: the site entry has exactly one placement, and that placement's
		// container is a Plan. Either failure logs a warning and returns null, not an empty
		// collection. For example, a site entry placed on a plan and also on a map has 2
		// containers and yields null, even though one parent is a Plan.
		entity = editEntity((DetachedEntity)entity);
		SiteEntry siteEntry = (SiteEntry) entity;
		Set<VfdItemPlacement> containers = siteEntry.getContainers();
		if (containers.size()!=1) {
			log.warn("DetachedSiteEntry: site entry expects 1 container - it has "+containers.size());
			return null;
		}
		// Taking the first element gives the whole answer here, because the size check above
		// guarantees the set holds exactly one placement.
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("DetachedSiteEntry: site entry expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	} 
	
	/** ParnetVfdItemLocation for this site entry*/
	@QueryRelationship(name="location", parentClass=DetachedSiteEntry.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForSiteEntry(Object entity) {
		// Differs from the plan lookup in two ways: the type test is on the placement object
		// itself rather than on its container, and the placement is what gets returned. Callers
		// therefore receive the position record, not the plan.
		entity = editEntity((DetachedEntity)entity);
		SiteEntry siteEntry = (SiteEntry) entity;
		Set<VfdItemPlacement> containers = siteEntry.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForSiteEntry: site entry expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForSiteEntry: site entry expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	// ********************************************************************************************************************
    // Global Coordinate
	// ********************************************************************************************************************
    @QueryFindAll(parentClass=DetachedGlobalCoordinate.class)
	public Collection<DetachedGlobalCoordinate> allGlobalCoordinates() {
		return makeSet(globalCoordinateFacade.findAll());
	}
    
	/** plan this global coordinate belong to*/
	@QueryRelationship(name="plan", parentClass=DetachedGlobalCoordinate.class)
	public Collection<DetachedPlan> getPlanForGlobalCoordinate(Object entity) {
		// Same single-container rule as for site entries. A global coordinate placed nowhere gives
		// "it has 0" in the log and a null result.
		entity = editEntity((DetachedEntity)entity);
		GlobalCoordinate globalCoordinate = (GlobalCoordinate) entity;
		Set<VfdItemPlacement> containers = globalCoordinate.getContainers();
		if (containers.size()!=1) {
			log.warn("DetachedGlobalCoordinate: global coordinate expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("DetachedGlobalCoordinate: global coordinate expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}
	
	/** Parent VfdItem Location for this global coordinate*/
	@QueryRelationship(name="location", parentClass=DetachedGlobalCoordinate.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForGlobalCoordinate(Object entity) {
		// Returns the VfdItemLocation that places the coordinate, so its position data can be read
		// alongside the latitude, longitude and altitude fields exposed as criteria.
		entity = editEntity((DetachedEntity)entity);
		GlobalCoordinate globalCoordinate = (GlobalCoordinate) entity;
		Set<VfdItemPlacement> containers = globalCoordinate.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForGlobalCoordinate: global coordinate expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForGlobalCoordinate: global coordinate expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	// ********************************************************************************************************************
	// Mast
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedMast.class)
	public Collection<DetachedMast> allMasts() {
		return makeSet(mastFacade.findAll());
	}
	
	/** LifeCycleState for this mast*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedMast.class)
	public Collection<DetachedEntity> getLifeCycleStateForMast(Object entity) {
		// Mast lifecycle state, reloaded from stored state and wrapped as a one-element
		// collection.
		entity = editEntity((DetachedEntity)entity);
		Mast mast = (Mast) entity;
		return makeSet(mast.getLifeCycleState());
	}
	
	/** Plan this mast belongs to*/
	@QueryRelationship(name="plan", parentClass=DetachedMast.class)
	public Collection<DetachedPlan> getPlanForMast(Object entity) {
		// A mast must have exactly one container and that container must be a Plan; otherwise a
		// warning is logged and null is returned.
		entity = editEntity((DetachedEntity)entity);
		Mast mast = (Mast) entity;
		Set<VfdItemPlacement> containers = mast.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForMast: mast expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForMast: mast expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}
	
	/** ParentVfdItemLocation for this mast*/
	@QueryRelationship(name="location", parentClass=DetachedMast.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForMast(Object entity) {
		// The argument is cast to DetachedMast before the lookup, so a DTO of another type fails
		// at this cast with ClassCastException before any facade is consulted.
		entity = editEntity((DetachedMast)entity);
		Mast mast = (Mast) entity;
		Set<VfdItemPlacement> containers = mast.getContainers();
		if (containers.size() != 1) {
			log.warn("getParentVfdItemLocationForMast: mast expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForMast: mast expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	/** ALL Antennas on this mast*/
	@QueryRelationship(name="antennas", parentClass=DetachedMast.class)
	public Collection<DetachedAntenna> getAntennasOnMast(Object entity) {
		// One level only. Items placed inside an antenna, if any, are not visited, and antennas on
		// another mast are not included.
		entity = editEntity((DetachedEntity)entity);
		Mast mast = (Mast) entity;
		
		Set<DetachedAntenna> antennas = new HashSet<DetachedAntenna>();
		for (VfdItemPlacement si : mast.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Antenna) {
				antennas.add((Antenna)item);
			}
		}
		return makeSet(antennas);
	}
	
	// ********************************************************************************************************************
	// Antennas
	// ********************************************************************************************************************
	@QueryFindAll(parentClass=DetachedAntennaModel.class)
	public Collection<DetachedAntennaModel> allAntennaModels() {
		// Antenna models are listed here; the model of one antenna is reached through
		// getModelForAntenna.
		return makeSet(antennaModelFacade.findAll());
	}
	
	/**
	 * Lists every stored antenna, whether it sits on a mast or directly on a plan.
	 */
	@QueryFindAll(parentClass=DetachedAntenna.class)
	public Collection<DetachedAntenna> allAntennas() {
		return makeSet(antennaFacade.findAll());
	}
	
	/** LifeCycleState for this antenna*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedAntenna.class)
	public Collection<DetachedEntity> getLifeCycleStateForAntenna(Object entity) {
		// Lifecycle state of the reloaded antenna, as a collection of one.
		entity = editEntity((DetachedEntity)entity);
		Antenna antenna = (Antenna) entity;
		return makeSet(antenna.getLifeCycleState());
	}
	
	/** Antenna model for this antenna*/
	@QueryRelationship(name="model", parentClass=DetachedAntenna.class)
	public Collection<DetachedAntennaModel> getModelForAntenna(Object entity) {
		// Reads the antenna's model from the managed entity, not from the detached argument.
		entity = editEntity((DetachedEntity)entity);
		Antenna antenna = (Antenna) entity;
		return makeSet(antenna.getModel());
	}
	
	/** Antenna's parent*/
	@QueryRelationship(name="parent", parentClass=DetachedAntenna.class)
	public Collection<DetachedVfdContainer> getAntennaParent(Object entity){
		// Only the number of placements is checked. The single container is returned whatever its
		// type, so the result is a mast for a mast-mounted antenna and a plan for one placed
		// directly on a plan.
		entity = editEntity((DetachedEntity)entity);
		Antenna antenna = (Antenna) entity;
		Set<VfdItemPlacement> containers = antenna.getContainers();
		if (containers.size() != 1) {
			log.warn("getAntennaParent: Antenna expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet(containers.iterator().next().getContainer());
	}
	
	/** PlacementInParent for this antenna*/
	@QueryRelationship(name = "placementInParent", parentClass = DetachedAntenna.class)
	public Collection<DetachedVfdItemPlacement> getParentVfdItemPlacementForAntenna(Object entity) {
		// Returns the placement object itself, cast to DetachedEntity, with no check on its
		// subtype. The location relationships on other types, by contrast, require a
		// VfdItemLocation.
		entity = editEntity((DetachedEntity)entity);
		Antenna antenna = (Antenna) entity;
		Set<VfdItemPlacement> containers = antenna.getContainers();
		if (containers.size() != 1) {
			log.warn("getParentVfdItemPlacementForAntenna: Antenna expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet((DetachedEntity)containers.iterator().next());
	}
	
	// ********************************************************************************************************************
	// Registration Marks
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedRegistrationMark.class)
	public Collection<DetachedRegistrationMark> allRegistrationMarks() {
		// Every stored registration mark across all plans.
		return makeSet(registrationMarkFacade.findAll());
	}
	
	/**
	 * A registration mark must have exactly one placement whose container is a Plan; any other
	 * shape logs a warning and returns null.
	 */
	@QueryRelationship(name="plan", parentClass=DetachedRegistrationMark.class)
	public Collection<DetachedPlan> getPlanForRegistrationMark(Object entity) {
		entity = editEntity((DetachedEntity)entity);
		RegistrationMark mark = (RegistrationMark) entity;
		Set<VfdItemPlacement> containers = mark.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForRegistrationMark: registration mark expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForRegistrationMark: registration mark expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		
		return makeSet(container);
	}

	/**
	 * Returns the VfdItemLocation through which the mark sits on its plan, so the mark's position
	 * can be read alongside its horizontal and vertical fields.
	 */
	@QueryRelationship(name="location", parentClass=DetachedRegistrationMark.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForRegistrationMark(Object entity) {
		entity = editEntity((DetachedEntity)entity);
		RegistrationMark mark = (RegistrationMark) entity;
		Set<VfdItemPlacement> containers = mark.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForRegistrationMark: registration mark expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForRegistrationMark: registration mark expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	// ********************************************************************************************************************
	// Regions
	// ********************************************************************************************************************
	@QueryFindAll(parentClass=DetachedRegion.class)
	public Collection<DetachedRegion> allRegions() {
		// Every stored region.
		return makeSet(regionFacade.findAll());
	}

	/** plan this region belongs to*/
	@QueryRelationship(name="plan", parentClass=DetachedRegion.class)
	public Collection<DetachedPlan> getPlanForRegion(Object entity) {
		// A region's one container must be a Plan. If a region's container is some other container
		// type, the warning names that class and the result is null.
		entity = editEntity((DetachedEntity)entity);
		Region region = (Region) entity;
		Set<VfdItemPlacement> containers = region.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForRegion: region expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForRegion: region expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}

	/**parent vfd item location of the region*/
	@QueryRelationship(name="location", parentClass=DetachedRegion.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForRegion(Object entity) {
		// The placement, not its container, must be a VfdItemLocation; the placement is returned.
		entity = editEntity((DetachedEntity)entity);
		Region region = (Region) entity;
		Set<VfdItemPlacement> containers = region.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForRegion: Region expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForRegion: Region expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}

	// ********************************************************************************************************************
	// Racewaies
	// ********************************************************************************************************************

	@QueryFindAll(parentClass=DetachedRaceway.class)
	public Collection<DetachedRaceway> allRaceways() {
		// Every stored raceway. Vertical raceways come from their own facade and are listed
		// separately.
		return makeSet(racewayFacade.findAll());
	}

	/** lifeCycleState of this raceway*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedRaceway.class)
	public Collection<DetachedEntity> getLifeCycleStateForRaceway(Object entity) {
		// Lifecycle state of the managed raceway, wrapped for the collection-shaped result.
		entity = editEntity((DetachedEntity)entity);
		Raceway raceway = (Raceway) entity;
		return makeSet(raceway.getLifeCycleState());
	}

	/** model of this raceway*/
	@QueryRelationship(name="model", parentClass=DetachedRaceway.class)
	public Collection<DetachedRacewayModel> getModelForRaceway(Object entity) {
		// The raceway's model, read from the reloaded entity and wrapped as a one-element
		// collection.
		entity = editEntity((DetachedEntity)entity);
		Raceway raceway = (Raceway) entity;
		return makeSet(raceway.getModel());
	}


	/** plan this raceway belongs to*/
	@QueryRelationship(name="plan", parentClass=DetachedRaceway.class)
	public Collection<DetachedPlan> getPlanForRaceway(Object entity) {
		// Exactly one container, and it must be a Plan. With two containers, the log reads "it has
		// 2" and the caller gets null.
		entity = editEntity((DetachedEntity)entity);
		Raceway raceway = (Raceway) entity;
		Set<VfdItemPlacement> containers = raceway.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForRaceway: raceway expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForRaceway: raceway expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}

	/**parent vfd item location of the raceway*/
	@QueryRelationship(name="location", parentClass=DetachedRaceway.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForRaceway(Object entity) {
		// Placement-level view of the same single parent: the VfdItemLocation itself is returned,
		// which carries where on the plan the raceway sits.
		entity = editEntity((DetachedEntity)entity);
		Raceway raceway = (Raceway) entity;
		Set<VfdItemPlacement> containers = raceway.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForRaceway: Raceway expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForRaceway: Raceway expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	//********************************************************************************************************************
	// Vertical Raceways
	//********************************************************************************************************************
	
	@QueryFindAll(parentClass = DetachedVerticalRaceway.class)
	public Collection<DetachedVerticalRaceway> allVerticalRaceways() {
		// Every stored vertical raceway, through the vertical raceway facade.
		return makeSet(verticalRacewayFacade.findAll());
	}
	
	/** lifeCycleState of this vertical raceway*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedVerticalRaceway.class)
	public Collection<DetachedEntity> getLifeCycleStateForVerticalRaceway(Object entity) {
		// Lifecycle state of the reloaded vertical raceway.
		entity = editEntity((DetachedEntity)entity);
		VerticalRaceway vRaceway = (VerticalRaceway) entity;
		return makeSet(vRaceway.getLifeCycleState());
	}

	/** model for this vertical raceway*/
	@QueryRelationship(name="model", parentClass=DetachedVerticalRaceway.class)
	public Collection<DetachedVerticalRacewayModel> getModelForVerticalRaceway(Object entity) {
		// Model of the vertical raceway, taken from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		VerticalRaceway vRaceway = (VerticalRaceway) entity;
		return makeSet(vRaceway.getModel());
	}
	
	/** plan this vertical raceway belongs to*/
	@QueryRelationship(name="plan", parentClass=DetachedVerticalRaceway.class)
	public Collection<DetachedPlan> getPlanForVerticalRaceway(Object entity) {
		// Same two checks as for raceways: exactly one container, and that container must be a
		// Plan. Either failure returns null.
		entity = editEntity((DetachedEntity)entity);
		VerticalRaceway vRaceway = (VerticalRaceway) entity;
		Set<VfdItemPlacement> containers = vRaceway.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForRaceway: vertical raceway expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForVerticalRaceway: raceway expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}
	
	/** parent vfd item location of the vertical raceway*/
	@QueryRelationship(name="location", parentClass=DetachedVerticalRaceway.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForVerticalRaceway(Object entity) {
		// The single placement must be a VfdItemLocation; it is returned as the location.
		entity = editEntity((DetachedEntity)entity);
		VerticalRaceway raceway = (VerticalRaceway) entity;
		Set<VfdItemPlacement> containers = raceway.getContainers();
		if (containers.size() != 1) {
			log.warn("getParentVfdItemLocationForVerticalRaceway: VerticalRaceway expects 1 container - it has " +
							containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForVerticalRaceway: VerticalRaceway expects placement to be VfdItemLocation, it is "
							+ placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}

 	// ********************************************************************************************************************
	// Baylines
 	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedBayline.class)
	public Collection<DetachedBayline> allBaylines() {
		// Every stored bayline.
		return makeSet(baylineFacade.findAll());
	}

	/** plan this bayline belongs to*/
	@QueryRelationship(name="plan", parentClass=DetachedBayline.class)
	public Collection<DetachedPlan> getPlanForBayline(Object entity) {
		// A bayline must sit on exactly one Plan. Baylines act as containers for racks and other
		// equipment, but they are themselves placed only through this one parent link.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;
		Set<VfdItemPlacement> containers = bayline.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlanForBayline: Bayline expects 1 container - it has "+containers.size());
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();

		if (!(container instanceof Plan)) {
			log.warn("getPlanForBayline: Bayline expects container to be Plan, it is "+
				container.getClass().getSimpleName());
			return null;
		}
		return makeSet(container);
	}

	/**parent vfd item location of the bayline*/
	@QueryRelationship(name="location", parentClass=DetachedBayline.class)
	public Collection<DetachedVfdItemLocation> getParentVfdItemLocationForBayline(Object entity) {
		// Returns the bayline's own VfdItemLocation on the plan. This is a different placement
		// from the ones that place racks or patch panels on the bayline.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;
		Set<VfdItemPlacement> containers = bayline.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForBayline: Bayline expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getParentVfdItemLocationForBayline: Bayline expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}

	/** ALL racks directly on this bayline.*/
	@QueryRelationship(name="racks", parentClass=DetachedBayline.class)
	public Collection<DetachedRack> getRacksOnBayline(Object entity) {
		// Racks placed directly on this bayline. A rack on the bayline reports the bayline, not
		// the plan, as its parent through getRackParent.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;

		Set<DetachedRack> racks = new HashSet<DetachedRack>();
		for (VfdItemPlacement si:bayline.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Rack) {
				racks.add((Rack)item);
			}
		}
		return makeSet(racks);
	}
	
	/** ALL frames directly on this bayline.*/
	@QueryRelationship(name="frames", parentClass=DetachedBayline.class)
	public Collection<DetachedFrame> getFramesOnBayline(Object entity) {
		// Frames placed directly on the bayline. The HashSet collapses any frame reached through
		// more than one placement.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;

		Set<DetachedFrame> frames = new HashSet<DetachedFrame>();
		for (VfdItemPlacement si:bayline.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Frame) {
				frames.add((Frame)item);
			}
		}
		return makeSet(frames);
	}
	
	/** ALL chassis directly on this bayline.*/
	@QueryRelationship(name="chassis", parentClass=DetachedBayline.class)
	public Collection<DetachedChassis> getChassisOnBayline(Object entity) {
		// Chassis placed straight onto the bayline. Chassis inside racks or frames on this bayline
		// are not included.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;

		Set<DetachedChassis> chassis = new HashSet<DetachedChassis>();
		for (VfdItemPlacement si:bayline.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Chassis) {
				chassis.add((Chassis)item);
			}
		}
		return makeSet(chassis);
	}
	
	/** ALL stacks directly on this bayline.*/
	@QueryRelationship(name="stacks", parentClass=DetachedBayline.class)
	public Collection<DetachedStack> getStacksOnBayline(Object entity) {
		// Direct stacks on the bayline. Chassis inside those stacks are reached through
		// getChassisInStack.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;

		Set<DetachedStack> stack = new HashSet<DetachedStack>();
		for (VfdItemPlacement si:bayline.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Stack) {
				stack.add((Stack)item);
			}
		}
		return makeSet(stack);
	}
	
	/** ALL patch panels directly on this bayline*/
	@QueryRelationship(name="patchPanels", parentClass=DetachedBayline.class)
	public Collection<DetachedPatchPanel> getPatchPanelsOnBayline(Object entity) {
		// Patch panels whose container is the bayline. A patch panel placed this way can still
		// satisfy getPatchPanelParent, which accepts a BaylineLocation among its allowed placement
		// types.
		entity = editEntity((DetachedEntity)entity);
		Bayline bayline = (Bayline) entity;

		Set<DetachedPatchPanel> patchPanels = new HashSet<DetachedPatchPanel>();
		for (VfdItemPlacement si: bayline.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof PatchPanel) {
				patchPanels.add((PatchPanel)item);
			}
		}
		return makeSet(patchPanels);
		
	}
	
	// ********************************************************************************************************************
	// Racks
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedRack.class)
	public Collection<DetachedRack> allRacks() {
		// Every stored rack, on plans and baylines alike.
		return makeSet(rackFacade.findAll());
	}

	/** lifeCycleState of this rack*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedRack.class)
	public Collection<DetachedEntity> getLifeCycleStateForRack(Object entity) {
		// Lifecycle state of the managed rack.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;
		return makeSet(rack.getLifeCycleState());
	}
	
	/** model of this rack*/
	@QueryRelationship(name="model", parentClass=DetachedRack.class)
	public Collection<DetachedRackModel> getModelForRack(Object entity) {
		// The rack's model, read from the reloaded entity.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;
		return makeSet(rack.getModel());
	}
	
	/** parent of this rack*/
	@QueryRelationship(name="parent", parentClass=DetachedRack.class)
	public Collection<DetachedVfdContainer> getRackParent(Object entity){
		// Only the count is checked. The single container is returned whatever its type, so a rack
		// reports a plan or a bayline depending on where it was placed.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;
		Set<VfdItemPlacement> containers = rack.getContainers();
		if (containers.size()!=1) {
			log.warn("getRackParent: Rack expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet(containers.iterator().next().getContainer());
	}
	
	/** parent vfd item location of the rack*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedRack.class)
	public Collection<DetachedVfdItemPlacement> getParentVfdItemLocationForRack(Object entity) {
		// Despite the method name, this returns whatever placement subtype links the rack to its
		// container, cast to DetachedEntity, with no type test.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;
		Set<VfdItemPlacement> containers = rack.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForRack: Rack expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet((DetachedEntity)containers.iterator().next());
	}
	
	/** Chassis in this rack*/
	@QueryRelationship(name="chassis", parentClass=DetachedRack.class)
	public Collection<DetachedChassis> getChassisInRack(Object entity) {
		// Chassis placed directly in the rack. Cards inside those chassis are one level further
		// down, through getCardsInChassis.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;
		
		Set<DetachedChassis> chassis = new HashSet<DetachedChassis>();
		for (VfdItemPlacement si : rack.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Chassis) {
				chassis.add((Chassis)item);
			}
		}
		return makeSet(chassis);
	}
	
	/** Stacks in this rack*/
	@QueryRelationship(name="stacks", parentClass=DetachedRack.class)
	public Collection<DetachedStack> getStacksInRack(Object entity) {
		// Stacks placed directly in the rack.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;

		Set<DetachedStack> stack = new HashSet<DetachedStack>();
		for (VfdItemPlacement si:rack.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Stack) {
				stack.add((Stack)item);
			}
		}
		return makeSet(stack);
	}
	
	/** Patch Panels in this rack*/
	@QueryRelationship(name="patchPanels", parentClass=DetachedRack.class)
	public Collection<DetachedPatchPanel> getPatchPanelInRack(Object entity) {
		// Patch panels placed in the rack. Their parent lookup accepts RackPlacement, among other
		// placement types, as a valid way to be held.
		entity = editEntity((DetachedEntity)entity);
		Rack rack = (Rack) entity;

		Set<DetachedPatchPanel> patchPanels = new HashSet<DetachedPatchPanel>();
		for (VfdItemPlacement si: rack.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof PatchPanel) {
				patchPanels.add((PatchPanel)item);
			}
		}
		return makeSet(patchPanels);
		
	}
	
	// ********************************************************************************************************************
	// Frames
	// ********************************************************************************************************************
	    
	@QueryFindAll(parentClass=DetachedFrame.class)
	public Collection<DetachedFrame> allFrames() {
		// Every stored frame.
		return makeSet(frameFacade.findAll());
	}
	
	/** lifeCycleState of this frame*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedFrame.class)
	public Collection<DetachedEntity> getLifeCycleStateForFrame(Object entity) {
		// Lifecycle state of the managed frame.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;
		return makeSet(frame.getLifeCycleState());
	}
	
	/** model of this frame*/
	@QueryRelationship(name="model", parentClass=DetachedFrame.class)
	public Collection<DetachedFrameModel> getModelForFrame(Object entity) {
		// The frame's model, from the reloaded entity.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;
		return makeSet(frame.getModel());
	}
	
	/** parent of this frame*/
	@QueryRelationship(name="parent", parentClass=DetachedFrame.class)
	public Collection<DetachedVfdContainer> getFrameParent(Object entity){
		// The single container of any type is returned; only the number of placements is checked.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;
		Set<VfdItemPlacement> containers = frame.getContainers();
		if (containers.size()!=1) {
			log.warn("getFrameParent: Frame expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet(containers.iterator().next().getContainer());
	}
	
	/** parent vfd item location of the frame*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedFrame.class)
	public Collection<DetachedVfdItemPlacement> getParentVfdItemLocationForFrame(Object entity) {
		// Returns the placement that holds the frame, cast to DetachedEntity, whatever its
		// subtype.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;
		Set<VfdItemPlacement> containers = frame.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemLocationForFrame: Frame expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet((DetachedEntity)containers.iterator().next());
	}
	
	/** Chassis in this frame*/
	@QueryRelationship(name="chassis", parentClass=DetachedFrame.class)
	public Collection<DetachedChassis> getChassisInFrame(Object entity) {
		// Chassis placed directly in the frame.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;
		
		Set<DetachedChassis> chassis = new HashSet<DetachedChassis>();
		for (VfdItemPlacement si : frame.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Chassis) {
				chassis.add((Chassis)item);
			}
		}
		return makeSet(chassis);
	}
	
	/** Stacks in this frame*/
	@QueryRelationship(name="stacks", parentClass=DetachedFrame.class)
	public Collection<DetachedStack> getStacksInFrame(Object entity) {
		// Stacks placed directly in the frame.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;

		Set<DetachedStack> stack = new HashSet<DetachedStack>();
		for (VfdItemPlacement si:frame.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Stack) {
				stack.add((Stack)item);
			}
		}
		return makeSet(stack);
	}
	
	/** Patch panels in this frame*/
	@QueryRelationship(name="patchPanels", parentClass=DetachedFrame.class)
	public Collection<DetachedPatchPanel> getPatchPanelInFrame(Object entity) {
		// Patch panels placed directly in the frame.
		entity = editEntity((DetachedEntity)entity);
		Frame frame = (Frame) entity;

		Set<DetachedPatchPanel> patchPanels = new HashSet<DetachedPatchPanel>();
		for (VfdItemPlacement si: frame.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof PatchPanel) {
				patchPanels.add((PatchPanel)item);
			}
		}
		return makeSet(patchPanels);
	}
	
	// ********************************************************************************************************************
	// Device
	// ********************************************************************************************************************

	@QueryFindAll(parentClass=DetachedDevice.class)
	public Collection<DetachedCard> allDevices() {
		// Every stored device, through the device facade.
		return makeSet(deviceFacade.findAll());
	}
	
	/** Node for this device*/
	@QueryRelationship(name="nodes", parentClass=DetachedDevice.class)
	public Collection<DetachedNode> getNodeOfDevice(Object detachedDevice){
		// A device reaches its nodes only through its NodeDeviceTie records. A node tied to the
		// device twice appears once, because the nodes go into a HashSet before makeSet.
		detachedDevice = editEntity((DetachedEntity)detachedDevice);
		Set<DetachedNode> nodes = new HashSet<DetachedNode>();
		for (NodeDeviceTie t:((Device)detachedDevice).getNodeDeviceTies()){
			nodes.add(t.getNode());
		}
		return makeSet(nodes);
	}

	/** get All DevicePort(s) for this device*/
	//TODO: how do we know if port is out of service?	
	@QueryRelationship(name="devicePorts", parentClass=DetachedDevice.class)
	public Collection<DetachedDevicePort> getPortsForDevice(Object detachedDevice){
		// Ports are built on the fly rather than fetched: one DevicePort is made for each
		// PortDescription of the device's model, each pairing the managed device with that
		// description. For example, a model with 24 port descriptions yields 24 DevicePort
		// objects. A device without a model yields an empty set.
		detachedDevice = editEntity((DetachedEntity)detachedDevice);
		
		// The cast to DeviceModel comes before the null check; casting null succeeds, so a missing
		// model reaches the check and gives the empty result.
		DeviceModel model = (DeviceModel) ((Device)detachedDevice).getModel();
		Set<DetachedDevicePort> ports = new HashSet<DetachedDevicePort>();
		if (model!=null) {
			for (PortDescription pd : model.getPorts()) {
				DevicePort dp = new DevicePort((Device)detachedDevice, pd);  
				dp.getLifeCycleState();
				dp.isOutOfService();
				ports.add(dp);
			}
		} 
		return makeSet(ports);
	}
	
	// ********************************************************************************************************************
	// Device Ports
	// ********************************************************************************************************************
	
	/** device for this port*/
	@QueryRelationship(name="device", parentClass=DetachedDevicePort.class)
	public Collection<DetachedDevice> getDeviceForPort(Object detachedDevicePort){
		// The port object is not reloaded itself. Only its device is resolved to the managed
		// entity, since ports here are built in memory by getPortsForDevice and getPortsForCable.
		Device device = (Device) editEntity(((DevicePort)detachedDevicePort).getDevice());
		return makeSet(device);
	}
	
	/** lifeCycleState of this port*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedDevicePort.class)
	public Collection<DetachedEntity> getLifeCycleStateForPort(Object detachedDevicePort){
		// This relationship writes back to its argument. The managed device and port description
		// are set on the passed DevicePort, so the caller's object holds managed references once
		// the query has run. The lifecycle state is read only after both are set.
		DevicePort devicePort = (DevicePort)detachedDevicePort;
		devicePort.setDevice((Device)editEntity(devicePort.getDevice())); 
		devicePort.setPortDescription((PortDescription)editEntity(devicePort.getPortDescription()));
		return makeSet(devicePort.getLifeCycleState());
	}
	
	/** model of this port*/
	@QueryRelationship(name="description", parentClass=DetachedDevicePort.class)
	public Collection<DetachedPortDescription> getModelForPort(Object detachedDevicePort){
		// Resolves only the port's description to its managed entity and returns it. Port and
		// description are one-to-one, so the result has one element.
		PortDescription portDescription = (PortDescription) editEntity(((DevicePort)detachedDevicePort).getPortDescription());
		return makeSet(portDescription);
	}
	
	/** NetworkInterfaces for this device and port*/
	@QueryRelationship(name="networkInterfaces", parentClass=DetachedDevicePort.class)
	public Collection<DetachedNetworkInterface> getNetworkInterfaceForPort(Object detachedDevicePort){
		// A port has no direct link to network interfaces. They are found by scanning every
		// IfDeviceTie of the managed device and keeping those whose port description equals this
		// port's. For example, ties T1 on description P1 and T2 on P2, queried for P1, return only
		// T1's interface.
		Device device = (Device) editEntity(((DevicePort)detachedDevicePort).getDevice());
		PortDescription portDescription = (PortDescription) editEntity(((DevicePort)detachedDevicePort).getPortDescription());
		
		Set<DetachedNetworkInterface> nifs = new HashSet<DetachedNetworkInterface>();
		for (IfDeviceTie t:device.getIfDeviceTies()){
			if (t.getPortDescription().equals(portDescription)){
				nifs.add(t.getNetworkInterface());
			}
		}
		return makeSet(nifs);
	}
	
	/** Links for this device and port*/
	@QueryRelationship(name="links", parentClass=DetachedDevicePort.class)
	public Collection<DetachedLink> getLinksForPort(Object detachedDevicePort){
		// Same tie scan as getNetworkInterfaceForPort; then every link of each matching interface
		// is added. A link reached through two interfaces on the same port is kept once, thanks to
		// the HashSet.
		Device device = (Device) editEntity(((DevicePort)detachedDevicePort).getDevice());
		PortDescription portDescription = (PortDescription) editEntity(((DevicePort)detachedDevicePort).getPortDescription());
		
		Set<DetachedLink> links = new HashSet<DetachedLink>();
		for (IfDeviceTie t:device.getIfDeviceTies()){
			if (t.getPortDescription().equals(portDescription)){
				links.addAll(t.getNetworkInterface().getLinks());
			}
		}
		return makeSet(links);
	}
	
	/** Cables for this device and port*/
	@QueryRelationship(name="cables", parentClass = DetachedDevicePort.class)
	public Collection<DetachedCable> getCablesForPort(Object detachedDevicePort){
		// Scans all matings of the device and keeps the DeviceCableMatings on this port
		// description. A mating has an A end and a Z end; the end that is not this device is taken
		// as the cable. For example, A is the device and Z is cable C gives C; A is cable C and Z
		// is the device also gives C.
		Device device = (Device) editEntity(((DevicePort)detachedDevicePort).getDevice());
		PortDescription portDescription = (PortDescription) editEntity(((DevicePort)detachedDevicePort).getPortDescription());
		
		Set<DetachedCable> cables = new HashSet<DetachedCable>();
		for (Mating m:device.getAllMatings()){
			if (m instanceof DeviceCableMating){
				DeviceCableMating dcm = (DeviceCableMating)m;
				if (dcm.getPortDescription().equals(portDescription)){
					// The far end is cast to Cable, so this relies on every DeviceCableMating
					// joining a device to a cable. Any other far-end type would throw
					// ClassCastException here.
					if (dcm.getAEquipment().equals(device))
						cables.add((Cable)dcm.getZEquipment());
					else
						cables.add((Cable)dcm.getAEquipment());
					
				}
			}
		}
		return makeSet(cables);
	}
	
	
	// ********************************************************************************************************************
	// Chassis
	// ********************************************************************************************************************

	@QueryFindAll(parentClass=DetachedChassis.class)
	public Collection<DetachedChassis> allChassis() {
		// Every stored chassis.
		return makeSet(chassisFacade.findAll());
	}
	
	/** lifeCycleState of this chassis*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedChassis.class)
	public Collection<DetachedEntity> getLifeCycleStateForChassis(Object entity) {
		// Lifecycle state of the reloaded chassis.
		entity = editEntity((DetachedEntity)entity);
		Chassis chassis = (Chassis) entity;
		return makeSet(chassis.getLifeCycleState());
	}
	
	/** model of this chassis*/
	@QueryRelationship(name="model", parentClass=DetachedChassis.class)
	public Collection<DetachedChassisModel> getModelForChassis(Object entity) {
		// The chassis model, taken from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		Chassis chassis = (Chassis) entity;
		return makeSet(chassis.getModel());
	}

	/** model of this stack*/
	@QueryRelationship(name="model", parentClass=DetachedStack.class)
	public Collection<DetachedStackModel> getModelForStack(Object entity) {
		// Listed among the chassis methods, but it serves the model relationship of DetachedStack.
		// It reads the model of the reloaded stack.
		entity = editEntity((DetachedEntity)entity);
		Stack stack = (Stack) entity;
		return makeSet(stack.getModel());
	}
	
	/** parent of this chassis*/
	@QueryRelationship(name="parent", parentClass=DetachedChassis.class)
	public Collection<DetachedVfdContainer> getChassisParent(Object entity){
		entity = editEntity((DetachedEntity)entity);
		Chassis chassis = (Chassis) entity;
		Set<VfdItemPlacement> containers = chassis.getContainers();
		if (containers.size()!=1) {
			log.warn("getChassisParent: Chassis expects 1 container - it has "+containers.size());
			return null;
		}
		// The chassis' container is returned whatever its type, so when it is a Stack the same
		// container comes back from the stack query.
		return makeSet(containers.iterator().next().getContainer());
	}

	/** parent of this stack*/
	@QueryRelationship(name="parent", parentClass=DetachedStack.class)
	public Collection<DetachedVfdContainer> getStackParent(Object entity){
		// Same single-container rule as for chassis: the one container is returned whatever its
		// type, and zero or several containers give null.
		entity = editEntity((DetachedEntity)entity);
		Stack stack = (Stack) entity;
		Set<VfdItemPlacement> containers = stack.getContainers();
		if (containers.size()!=1) {
			log.warn("getChassisParent: stack expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet(containers.iterator().next().getContainer());
	}
	
	/** parent vfd item location of the chassis*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedChassis.class)
	public Collection<DetachedVfdItemPlacement> getParentVfdItemPlacementForChassis(Object entity) {
		// Returns the placement holding the chassis, cast to DetachedEntity, whatever its subtype:
		// a rack, frame, stack, bayline or plan placement alike.
		entity = editEntity((DetachedEntity)entity);
		Chassis chassis = (Chassis) entity;
		Set<VfdItemPlacement> containers = chassis.getContainers();
		if (containers.size()!=1) {
			log.warn("getParentVfdItemPlacementForChassis: Chassis expects 1 container - it has "+containers.size());
			return null;
		}
		return makeSet((DetachedEntity)containers.iterator().next());
	}
	
	/** Cards that are part of this chassis*/
	@QueryRelationship(name="cards", parentClass=DetachedChassis.class)
	public Collection<DetachedCard> getCardsInChassis(Object entity){
		// Direct cards only. A card plugged into another card is in that card's content and is
		// reached through getCardsInCard.
		entity = editEntity((DetachedEntity)entity);
		Chassis chassis = (Chassis) entity;

		Set<DetachedCard> cards = new HashSet<DetachedCard>();
		for (VfdItemPlacement si:chassis.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Card) {
				cards.add((Card)item);
			}
		}
		return makeSet(cards);
	}
	
	/** Stack that this chassis may belong to*/
	@QueryRelationship(name="stack", parentClass=DetachedChassis.class)
	public Collection<DetachedStack> getStackForChassis(Object entity) {
		entity = editEntity((DetachedEntity) entity);
		Chassis chassis = (Chassis) entity;
		// The single container is returned only when it is a Stack. The same warning is logged
		// whether the chassis has zero or several containers, or a container of another type.
		Set<VfdItemPlacement> containers = chassis.getContainers();
		if (containers.size()!=1) {
			log.warn("getStackForChassis: chassis is not a part of any stack");
			return null;
		}
		VfdContainer container = containers.iterator().next().getContainer();
		if (!(container instanceof Stack)) {
			log.warn("getStackForChassis: chassis is not a part of any stack");
			return null;
		}
		return makeSet(container);
	}

	// ********************************************************************************************************************
	// Stack
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedStack.class)
	public Collection<DetachedStack> allStacks() {
		// Every stored stack.
		return makeSet(stackFacade.findAll());
	}
	
	/** Chassis that are contained in this stack*/
	@QueryRelationship(name="chassis", parentClass=DetachedStack.class)
	public Collection<DetachedChassis> getChassisInStack(Object entity) {
		// Unlike the other container relationships, this one does not walk the entity's content.
		// The items come from stackFacade.listAllItemInStack, and each is cast to Chassis, so that
		// listing must hold only chassis or the cast throws ClassCastException.
		entity = editEntity((DetachedEntity) entity);
		Stack stack = (Stack) entity;
		
		Set<DetachedChassis> chassisList = new HashSet<DetachedChassis>();
		for (VfdItem chassis : stackFacade.listAllItemInStack(stack)) {
			chassisList.add((Chassis)chassis);
		}

		return makeSet(chassisList);
	}
	
	// ********************************************************************************************************************
	// Cards
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedCard.class)
	public Collection<DetachedCard> allCards() {
		// Every stored card.
		return makeSet(cardFacade.findAll());
	}
	
	/** lifeCycleState of this card*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedCard.class)
	public Collection<DetachedEntity> getLifeCycleStateForCard(Object entity) {
		// Lifecycle state of the managed card.
		entity = editEntity((DetachedEntity)entity);
		Card card = (Card) entity;
		return makeSet(card.getLifeCycleState());
	}
	
	/** model of this card*/
	@QueryRelationship(name="model", parentClass=DetachedCard.class)
	public Collection<DetachedCardModel> getModelForCard(Object entity) {
		// The card model, from the reloaded entity.
		entity = editEntity((DetachedEntity)entity);
		Card card = (Card) entity;
		return makeSet(card.getModel());
	}
	
	/** parent of this card*/
	@QueryRelationship(name="parent", parentClass=DetachedCard.class)
	public Collection<DetachedVfdContainer> getCardParent(Object entity){
		// A card must sit in exactly one DevicePlacement. The container of that placement is
		// returned: the chassis or the parent card that holds it. Any other placement type logs a
		// warning and returns null.
		entity = editEntity((DetachedEntity)entity);
		Card card = (Card) entity;
		Set<VfdItemPlacement> containers = card.getContainers();
		if (containers.size()!=1) {
			log.warn("getCardParent: Card expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof DevicePlacement)) {
			log.warn("getCardParent: Card expects placement to be DevicePlacement, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement.getContainer());
	}

	/** placement in parent for this card*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedCard.class)
	public Collection<SlotDescription> getPlacementForCard(Object entity){
		// For cards, the placementInParent relationship yields slot descriptions rather than the
		// placement object. Racks, frames and chassis, by contrast, return the placement itself.
		return getSlotDescriptionsForCard(entity);
	}
	
	/** SlotDescription for this card*/
	@QueryRelationship(name="slotDescription", parentClass=DetachedCard.class)
	public Collection<SlotDescription> getSlotDescriptionsForCard(Object entity){
		// Reads the first and second slot of the card's DevicePlacement. With no second slot, the
		// first slot alone goes through makeSet; otherwise both go into a set built here and
		// returned directly. For example, a card spanning slots 3 and 4 returns both descriptions.
		entity = editEntity((DetachedEntity)entity);
		Card card = (Card) entity;
		Set<VfdItemPlacement> containers = card.getContainers();
		if (containers.size()!=1) {
			log.warn("getSlotDescriptionsForCard: Card expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof DevicePlacement)) {
			log.warn("getSlotDescriptionsForCard: Card expects placement to be DevicePlacement, it is "+
				placement.getClass().getSimpleName());
			return null;
		}

		DevicePlacement dp = (DevicePlacement)placement;
		SlotDescription s1 = dp.getFirstSlot();
		SlotDescription s2 = dp.getSecondSlot();
		if (s2==null) {
			return makeSet(s1);
		} 
		
		// Initial capacity 2 covers the two slot fields a placement carries. If both fields held
		// equal descriptions, the set would end up with one element.
		Set s = new HashSet(2);
		s.add(s1);
		s.add(s2);
		return s;
	}

	/** Cards that are part of this card*/
	@QueryRelationship(name="cards", parentClass=DetachedCard.class)
	public Collection<DetachedCard> getCardsInCard(Object entity){
		// Cards placed directly inside this card, one level deep; cards nested further down need
		// repeated calls.
		entity = editEntity((DetachedEntity)entity);
		Card card = (Card) entity;

		Set<DetachedCard> cards = new HashSet<DetachedCard>();
		for (VfdItemPlacement si:card.getContent()) {
			VfdItem item = si.getItem();
			if (item instanceof Card) {
				cards.add((Card)item);
			}
		}
		return makeSet(cards);
	}
	
	// ********************************************************************************************************************
	// Adapters
	// ********************************************************************************************************************	

	@QueryFindAll(parentClass=DetachedAdapter.class)
	public Collection<DetachedAdapter> allAdapters() {
		// Every stored adapter.
		return makeSet(adapterFacade.findAll());
	}
	
	/** lifeCycleState of this adapter*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedAdapter.class)
	public Collection<DetachedEntity> getLifeCycleStateForAdapter(Object entity) {
		// Lifecycle state of the reloaded adapter.
		entity = editEntity((DetachedEntity)entity);
		Adapter adapter = (Adapter) entity;
		return makeSet(adapter.getLifeCycleState());
	}
	
	/** model of this adapter*/
	@QueryRelationship(name="model", parentClass=DetachedAdapter.class)
	public Collection<DetachedAdapterModel> getModelForAdapter(Object entity) {
		// The adapter model, read from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		Adapter adapter = (Adapter) entity;
		return makeSet(adapter.getModel());
	}
	
	/** parent of this adapter*/
	@QueryRelationship(name="parent", parentClass=DetachedAdapter.class)
	public Collection<DetachedVfdContainer> getAdapterParent(Object entity){
		// An adapter must have one placement and it must be a VfdItemLocation; only then is that
		// placement's container returned. A placement of another kind gives a warning naming its
		// class and a null result.
		entity = editEntity((DetachedEntity)entity);
		Adapter adapter = (Adapter) entity;
		Set<VfdItemPlacement> containers = adapter.getContainers();
		if (containers.size()!=1) {
			log.warn("getAdapterParent: Adapter expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getAdapterParent: Adapter expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement.getContainer());
	}
	
	/** Placement in parent for this adapter*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedAdapter.class)
	public Collection<DetachedVfdItemPlacement> getPlacementInParentForAdapter(Object entity){
		// Same checks as getAdapterParent, but the VfdItemLocation itself is returned rather than
		// its container.
		entity = editEntity((DetachedEntity)entity);
		Adapter adapter = (Adapter) entity;
		Set<VfdItemPlacement> containers = adapter.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlacementInParentForAdapter: Adapter expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();
		
		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getPlacementInParentForAdapter: Adapter expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}

	// ********************************************************************************************************************
	// Patch Panel
	// ********************************************************************************************************************	
	    
	@QueryFindAll(parentClass=DetachedPatchPanel.class)
	public Collection<DetachedPatchPanel> allPatchPanels() {
		// Every stored patch panel.
		return makeSet(patchPanelFacade.findAll());
	}
	
	/** lifeCycleState of this patch panel*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedPatchPanel.class)
	public Collection<DetachedEntity> getLifeCycleStateForPatchPanel(Object entity) {
		// Lifecycle state of the reloaded patch panel.
		entity = editEntity((DetachedEntity)entity);
		PatchPanel patchPanel = (PatchPanel) entity;
		return makeSet(patchPanel.getLifeCycleState());
	}
	
	/** model of this patch panel*/
	@QueryRelationship(name="model", parentClass=DetachedPatchPanel.class)
	public Collection<DetachedPatchPanelModel> getModelForPatchPanel(Object entity) {
		// The patch panel model, from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		PatchPanel patchPanel = (PatchPanel) entity;
		return makeSet(patchPanel.getModel());
	}
	
	/** parent of this patch panel*/
	@QueryRelationship(name="parent", parentClass=DetachedPatchPanel.class)
	public Collection<DetachedVfdContainer> getPatchPanelParent(Object entity){
		// Accepts four placement kinds: a plain VfdItemLocation, a BaylineLocation, a
		// FramePlacement or a RackPlacement. The container of an accepted placement is returned,
		// so the parent may be a plan, bayline, frame or rack. Any other kind logs its class name
		// and yields null.
		entity = editEntity((DetachedEntity)entity);
		PatchPanel patchPanel = (PatchPanel) entity;
		Set<VfdItemPlacement> containers = patchPanel.getContainers();
		if (containers.size()!=1) {
			log.warn("getPatchPanelParent: PatchPanel expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)
						&& !(placement instanceof BaylineLocation)
						&& !(placement instanceof FramePlacement)
						&& !(placement instanceof RackPlacement)) {
			log.warn("getPatchPanelParent: PatchPanel expects placement to be VfdItemLocation, " +
							"BaylineLocation, FramePlacement or RackPlacement, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement.getContainer());
	}
	
	/** Placement in parent for this patch panel*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedPatchPanel.class)
	public Collection<DetachedVfdItemPlacement> getPlacementInParentForPatchPanel(Object entity){
		// Same four accepted placement kinds as getPatchPanelParent, but the placement itself is
		// returned, so callers can read its position within the parent.
		entity = editEntity((DetachedEntity)entity);
		PatchPanel patchPanel = (PatchPanel) entity;
		Set<VfdItemPlacement> containers = patchPanel.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlacementInParentForPatchPanel: PatchPanel expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();
		
		if (!(placement instanceof VfdItemLocation)
						&& !(placement instanceof BaylineLocation)
						&& !(placement instanceof FramePlacement)
						&& !(placement instanceof RackPlacement)) {
			log.warn("getPlacementInParentForPatchPanel: PatchPanel expects placement to be VfdItemLocation, " +
							"BaylineLocation, FramePlacement or RackPlacement, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	// ********************************************************************************************************************
	// Cables
	// ********************************************************************************************************************

	@QueryFindAll(parentClass=DetachedCable.class)
	public Collection<DetachedCable> allCables() {
		// Every stored cable.
		return makeSet(cableFacade.findAll());
	}

	/** lifeCycleState of this cable*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedCable.class)
	public Collection<DetachedEntity> getLifeCycleStateForCable(Object entity) {
		// Lifecycle state of the managed cable.
		entity = editEntity((DetachedEntity)entity);
		Cable cable = (Cable) entity;
		return makeSet(cable.getLifeCycleState());
	}
	
	/** model of this cable*/
	@QueryRelationship(name="model", parentClass=DetachedCable.class)
	public Collection<DetachedCableModel> getModelForCable(Object entity) {
		// The cable model, from the reloaded entity.
		entity = editEntity((DetachedEntity)entity);
		Cable cable = (Cable) entity;
		return makeSet(cable.getModel());
	}
	
	/** get All DevicePort(s) for this cable*/
	@QueryRelationship(name="devicePorts", parentClass=DetachedCable.class)
	public Collection<DetachedDevicePort> getPortsForCable(Object detachedCable){
		// Inverse of getCablesForPort. For each DeviceCableMating on the cable, the end that is
		// not this cable is cast to Device and paired with the mating's port description to build
		// a DevicePort in memory. For example, a cable mated to device D on P1 and to device E on
		// P2 yields ports D/P1 and E/P2. Other mating kinds are skipped.
		Cable cable = (Cable) editEntity((DetachedCable)detachedCable);
		Set<DetachedDevicePort> ports = new HashSet<DetachedDevicePort>();
		for (Mating m: cable.getAllMatings()){
			if (m instanceof DeviceCableMating){
				DeviceCableMating dcm = (DeviceCableMating)m;
				DevicePort dp;
				if (dcm.getAEquipment().equals(cable))
					dp = new DevicePort((Device)dcm.getZEquipment(), dcm.getPortDescription());
				else
					dp = new DevicePort((Device)dcm.getAEquipment(), dcm.getPortDescription());  
				dp.getLifeCycleState();
				dp.isOutOfService();
				ports.add(dp);
			}
		}
		return makeSet(ports);
	}

	// ********************************************************************************************************************
	// Wallplates
	// ********************************************************************************************************************	
	@QueryFindAll(parentClass=DetachedWallplate.class)
	public Collection<DetachedWallplate> allWallplates() {
		// Every stored wallplate.
		return makeSet(wallplateFacade.findAll());
	}
	
	/** lifeCycleState of this wallplate*/
	@QueryRelationship(name="lifeCycleState", parentClass=DetachedWallplate.class)
	public Collection<DetachedEntity> getLifeCycleStateForWallplate(Object entity) {
		// Lifecycle state of the reloaded wallplate.
		entity = editEntity((DetachedEntity)entity);
		Wallplate wallplate = (Wallplate) entity;
		return makeSet(wallplate.getLifeCycleState());
	}
	
	/** model of this wallplate*/
	@QueryRelationship(name="model", parentClass=DetachedWallplate.class)
	public Collection<DetachedWallplateModel> getModelForWallplate(Object entity) {
		// The wallplate model, from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		Wallplate wallplate = (Wallplate) entity;
		return makeSet(wallplate.getModel());
	}
	
	/** parent of this wallplate*/
	@QueryRelationship(name="parent", parentClass=DetachedWallplate.class)
	public Collection<DetachedVfdContainer> getWallplateParent(Object entity){
		// A wallplate must have one placement of type VfdItemLocation; its container is returned.
		// Any other count or placement type logs a warning and returns null.
		entity = editEntity((DetachedEntity)entity);
		Wallplate wallplate = (Wallplate) entity;
		Set<VfdItemPlacement> containers = wallplate.getContainers();
		if (containers.size()!=1) {
			log.warn("getWallplateParent: Wallplate expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();

		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getWallplateParent: Wallplate expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement.getContainer());
	}
	
	/** Placement in parent for this wallplate*/
	@QueryRelationship(name="placementInParent", parentClass=DetachedWallplate.class)
	public Collection<DetachedVfdItemPlacement> getPlacementInParentForWallplate(Object entity){
		// Same checks as getWallplateParent, returning the VfdItemLocation instead of its
		// container.
		entity = editEntity((DetachedEntity)entity);
		Wallplate patchPlate = (Wallplate) entity;
		Set<VfdItemPlacement> containers = patchPlate.getContainers();
		if (containers.size()!=1) {
			log.warn("getPlacementInParentForWallplate: Wallplate expects 1 container - it has "+containers.size());
			return null;
		}
		VfdItemPlacement placement = containers.iterator().next();
		
		if (!(placement instanceof VfdItemLocation)) {
			log.warn("getPlacementInParentForWallplate: Wallplate expects placement to be VfdItemLocation, it is "+
				placement.getClass().getSimpleName());
			return null;
		}
		return makeSet(placement);
	}
	
	// ********************************************************************************************************************
	// Rack Models
	// ********************************************************************************************************************	
	@QueryFindAll(parentClass=DetachedRackModel.class)
	public Collection<DetachedRackModel> allRackModels() {
		// Every stored rack model. The rack model criteria fields are name, height, width and
		// depth.
		return makeSet(rackModelFacade.findAll());
	}
	
	// ********************************************************************************************************************
	// Frame Models
	// ********************************************************************************************************************	
	@QueryFindAll(parentClass=DetachedFrameModel.class)
	public Collection<DetachedFrameModel> allFrameModels() {
		// Every stored frame model.
		return makeSet(frameModelFacade.findAll());
	}

	// ********************************************************************************************************************
	// Raceway Models
	// ********************************************************************************************************************	
	@QueryFindAll(parentClass=DetachedRacewayModel.class)
	public Collection<DetachedRacewayModel> allRacewayModels() {
		// Every stored raceway model.
		return makeSet(racewayModelFacade.findAll());
	}
	
	/**
	 * Vertical raceway models have their own facade and a smaller alias set (name, depth, width)
	 * than plain raceway models.
	 */
	@QueryFindAll(parentClass=DetachedVerticalRacewayModel.class)
	public Collection<DetachedVerticalRacewayModel> allVerticalRacewayModels() {
		return makeSet(verticalRacewayModelFacade.findAll());
	}
	// ********************************************************************************************************************
	// Equipment
	// ********************************************************************************************************************

	@QueryFindAll(parentClass=DetachedEquipment.class)
	public Collection<DetachedEquipment> allEquipment() {
		// Lists stored equipment of every kind through one facade. DetachedEquipment has no entry
		// of its own in fieldAliases, so criteria on it depend on the supertype search in
		// getFieldAliasesFor, which falls back to an empty map.
		return makeSet(equipmentFacade.findAll());
	}	

	// ********************************************************************************************************************
	// Equipment
	// ********************************************************************************************************************

	/** ALL Matings for this equipment*/
	@QueryRelationship(name="matings", parentClass=DetachedEquipment.class)
	public Collection<DetachedMating> getMatingsForEquipment(Object entity) {
		// Every mating the reloaded equipment takes part in, whatever kind of equipment sits at
		// the other end.
		entity = editEntity((DetachedEntity)entity);
		Equipment equipment = (Equipment) entity;
		return makeSet(equipment.getAllMatings());
	}
	
	/** ALL PathInfos for this equipment*/
	@QueryRelationship(name="pathInfos", parentClass=DetachedEquipment.class)
	public Collection<DetachedMating> getPathInfosForEquipment(Object entity) {
		// Reads every path info held by the reloaded equipment and passes them to makeSet
		// unchanged.
		entity = editEntity((DetachedEntity)entity);
		Equipment equipment = (Equipment) entity;
		return makeSet(equipment.getAllPathInfos());
	}
	
	/** ALL cable attachments for this equipment*/
	@QueryRelationship(name="cableAttachments", parentClass=DetachedEquipment.class)
	public Collection<DetachedCableAttachment> getCablesAttachedForEquipment(Object entity) {
		// Copies the equipment's attachments into a new HashSet before calling makeSet, so makeSet
		// receives a separate set rather than the entity's own collection object.
		entity = editEntity((DetachedEntity)entity);
		Equipment equipment = (Equipment) entity;
		Set<DetachedCableAttachment> cableAttachments = new HashSet<DetachedCableAttachment>(equipment.getCableAttachments());
		return makeSet(cableAttachments);
	}

	// ********************************************************************************************************************
	// Cable Attachment
	// ********************************************************************************************************************
	
	/** equipment for this cable attachment*/
	@QueryRelationship(name="equipment", parentClass=DetachedCableAttachment.class)
	public Collection<DetachedEquipment> getEquipmentForCableAttachment(Object entity) {
		// The argument is cast to DetachedCableAttachment before the lookup. The attachment's
		// equipment end is then returned.
		CableAttachment cableAttachment = (CableAttachment)editEntity((DetachedCableAttachment)entity);
		return makeSet(cableAttachment.getEquipment());
	}

	/** Cable for this cable attachment*/
	@QueryRelationship(name="cable", parentClass=DetachedCableAttachment.class)
	public Collection<DetachedCable> getCableForCableAttachment(Object entity) {
		// Same reload as for the equipment side; this returns the cable end of the attachment.
		CableAttachment cableAttachment = (CableAttachment)editEntity((DetachedCableAttachment)entity);
		return makeSet(cableAttachment.getCable());
	}

	// ********************************************************************************************************************
	// Device Models
	// ********************************************************************************************************************	
	/** Slots directly on this device model.*/
	@QueryRelationship(name = "slots", parentClass = DetachedDeviceModel.class)
	public Collection<DetachedSlotDescription> getSlotsOnDeviceModel(Object entity) {
		// Any device model DTO is accepted; it is reloaded and cast to DeviceModel, and its slot
		// descriptions are returned.
		entity = editEntity((DetachedEntity)entity);
		DeviceModel model = (DeviceModel) entity;
		return makeSet(model.getSlots());
	}
	
	/** Ports directly on this device model.*/
	@QueryRelationship(name = "ports", parentClass = DetachedDeviceModel.class)
	public Collection<DetachedPortDescription> getPortsOnDeviceModel(Object entity) {
		// Port descriptions of the model. getPortsForDevice builds one DevicePort from each of
		// these.
		entity = editEntity((DetachedEntity)entity);
		DeviceModel model = (DeviceModel) entity;
		return makeSet(model.getPorts());
	}

	// ********************************************************************************************************************
	// Slot Types
	// ********************************************************************************************************************	
    @QueryFindAll(parentClass=DetachedSlotType.class)
	public Collection<DetachedSlotType> allSlotTypes(){
		// Every stored slot type.
		return makeSet(slotTypeFacade.findAll());
	}
    
	/** Slot Type for this slot*/
	@QueryRelationship(name = "type", parentClass = DetachedSlotDescription.class)
	public Collection<DetachedSlotType> getSlotTypeForSlotDescription(Object entity) {
		// The single type of a slot description, as a one-element collection.
		entity = editEntity((DetachedEntity)entity);
		SlotDescription slot = (SlotDescription) entity;
		return makeSet(slot.getType());
	}
	
	// ********************************************************************************************************************
	// Port Types
	// ********************************************************************************************************************	
    @QueryFindAll(parentClass=DetachedPortType.class)
	public Collection<DetachedPortType> allPortTypes(){
		// Every stored port type.
		return makeSet(portTypeFacade.findAll());
	}
    
	/** Port Types for this port*/
	@QueryRelationship(name = "type", parentClass = DetachedPortDescription.class)
	public Collection<DetachedPortType> getPortTypeForPortDescription(Object entity) {
		// A port description may carry several port types, and all of them are returned.
		entity = editEntity((DetachedEntity)entity);
		PortDescription port = (PortDescription) entity;
		return makeSet(port.getPortTypes());
	}
	
	/** PortConnectorAsgs for this port*/
	@QueryRelationship(name = "connectors", parentClass = DetachedPortDescription.class)
	public Collection<DetachedPortConnector> getPortConnectorsForPortDescription(Object entity) {
		// Each PortConnectorAsg links this description to one connector; only the connector side
		// is kept. Two assignments to the same connector yield it once.
		entity = editEntity((DetachedEntity)entity);
		PortDescription port = (PortDescription) entity;
		
		Set<DetachedPortConnector> connectors = new HashSet<DetachedPortConnector>();
		for (PortConnectorAsg asg:port.getPortConnectorAsgs()){
			connectors.add(asg.getPortConnector());
		}
		return makeSet(connectors);
	}

	// ********************************************************************************************************************
	// Connector Types
	// ********************************************************************************************************************	
    @QueryFindAll(parentClass=DetachedConnectorType.class)
	public Collection<DetachedConnectorType> allConnectorTypes(){
		// Every stored connector type.
		return makeSet(connectorTypeFacade.findAll());
	}

	// ********************************************************************************************************************
	// Cable Models
	// ********************************************************************************************************************
    @QueryFindAll(parentClass=DetachedCableModel.class)
	public Collection<DetachedCableModel> allCableModels(){
		// Every stored cable model, including those that the fiber-specific methods below list
		// again.
		return makeSet(cableModelFacade.findAll());
	}

	/** Connectors for this cable model.*/
	@QueryRelationship(name = "connectors", parentClass = DetachedCableModel.class)
	public Collection<DetachedCableConnector> getConnectorsForCableModel(Object entity) {
		// The connectors defined on the reloaded cable model.
		entity = editEntity((DetachedEntity)entity);
		CableModel cable = (CableModel) entity;
		return makeSet(cable.getConnectors());
	}

	
	/**
	 * Fiber bundle and fiber patch cable models each have their own facade and their own, larger
	 * alias maps.
	 */
	@QueryFindAll(parentClass=DetachedFiberBundleCableModel.class)
	public Collection<DetachedFiberBundleCableModel> allFiberBundleCableModels(){
		return makeSet(fiberBundleCableModelFacade.findAll());
	}
	@QueryFindAll(parentClass=DetachedFiberPatchCableModel.class)
	public Collection<DetachedFiberPatchCableModel> allFiberPatchCableModels(){
		return makeSet(fiberPatchCableModelFacade.findAll());
	}
	
	/**
	 * Connector type of any connector DTO; the managed entity is cast to Connector.
	 */
	@QueryRelationship(name = "type", parentClass = DetachedConnector.class)
	public Collection<DetachedConnectorType> getConnctorType(Object entity) {
		entity = editEntity((DetachedEntity)entity);
		Connector connector = (Connector) entity;
		return makeSet(connector.getConnectorType());
	}
	
	/**
	 * Every stored chassis model.
	 */
	@QueryFindAll(parentClass=DetachedChassisModel.class)
	public Collection<DetachedChassisModel> allChassisModels(){
		return makeSet(chassisModelFacade.findAll());
	}
	
	/**
	 * Optical chassis models come from their own facade; their alias map adds dbLoss to the
	 * chassis model fields.
	 */
	@QueryFindAll(parentClass = DetachedOpticalChassisModel.class)
	public Collection<DetachedChassisModel> allOpticalChassisModels() {
		return makeSet(opticalChassisModelFacade.findAll());
	}
	
	/**
	 * Every stored card model.
	 */
	@QueryFindAll(parentClass=DetachedCardModel.class)
	public Collection<DetachedCardModel> allCardModels(){
		return makeSet(cardModelFacade.findAll());
	}
	
	/**
	 * Optical card models come from their own facade; their alias map adds dbLoss to the card
	 * model fields.
	 */
	@QueryFindAll(parentClass = DetachedOpticalCardModel.class)
	public Collection<DetachedCardModel> allOpticalCardModels() {
		return makeSet(opticalCardModelFacade.findAll());
	}
	
	// ********************************************************************************************************************
	// Junction Array Models
	// ********************************************************************************************************************

	/** ALL Junctions for this Junction Array Model*/
	@QueryRelationship(name = "junctions", parentClass = DetachedJunctionArrayModel.class)
	public Collection<DetachedJunction> getJunctionsOnJunctionArrayModel(Object entity) {
		// The junctions defined on the reloaded junction array model.
		entity = editEntity((DetachedEntity)entity);
		JunctionArrayModel model = (JunctionArrayModel) entity;
		return makeSet(model.getJunctions());
	}
	
	// ********************************************************************************************************************
	// Juntion
	// ********************************************************************************************************************

	/** ALL Connectors for this Junction*/
	@QueryRelationship(name = "connectors", parentClass = DetachedJunction.class)
	public Collection<DetachedJunctionConnector> getConnectorsOnJunction(Object entity) {
		// The connectors of one junction, read from the managed entity.
		entity = editEntity((DetachedEntity)entity);
		Junction junction = (Junction) entity;
		return makeSet(junction.getJunctionConnectors());
	}
	
	// ********************************************************************************************************************
	// Adapter Models
	// ********************************************************************************************************************
	
	@QueryFindAll(parentClass=DetachedAdapterModel.class)
	public Collection<DetachedAdapterModel> allAdapterModels() {
		// Every stored adapter model.
		return makeSet(adapterModelFacade.findAll());
	}

	// ********************************************************************************************************************
	// Patch Panel Models
	// ********************************************************************************************************************
	@QueryFindAll(parentClass=DetachedPatchPanelModel.class)
	public Collection<DetachedPatchPanelModel> allPatchPanelModels() {
		// Every stored patch panel model.
		return makeSet(patchPanelModelFacade.findAll());
	}
	
	// ********************************************************************************************************************
	// WallPlate Models
	// ********************************************************************************************************************
    @QueryFindAll(parentClass=DetachedWallplateModel.class)
	public Collection<DetachedWallplateModel> allWallplateModels(){
		// Every stored wallplate model.
		return makeSet(wallplateModelFacade.findAll());
	}

	// ********************************************************************************************************************
	// Elevation
	// ********************************************************************************************************************

    @QueryFindAll(parentClass=DetachedElevation.class)
	public Collection<DetachedElevation> allElevations(){
		// Every stored elevation.
		return makeSet(elevationFacade.findAll());
	}
	
	/** The Plan that this Elevation refers to*/
	@QueryRelationship(name="plan", parentClass=DetachedElevation.class)
	public Collection<DetachedPlan> getPlanForElevation(Object entity) {
		// The plan comes from the elevation's own reference, not from placements, so no container
		// count check applies. This is the reverse of getElevationsForPlan.
		entity = editEntity((DetachedEntity)entity);
		Elevation elevation = (Elevation) entity;
		return makeSet(elevation.getPlan());
	}
	
    
	// Helper Methods *****************************************************************************************************
	
	/**
	 * Helper method to return the managed entity corresponding to the detached
	 * entity passed in, looked up by its ID through the facade registered for
	 * its type.
	 * 
	 * @param entity
	 *            - entity to return managed variant of
	 * @return entity - managed variant of the entity passed in
	 */
	private DetachedEntity editEntity(DetachedEntity entity) {
		// The facade is chosen by the runtime class of the object passed, so a Rack instance picks
		// the facade registered for that class. The row is then found by the object's ID. Every
		// relationship result is therefore based on stored state, and unsaved changes on the
		// detached argument are not seen. A null argument fails at getClass with
		// NullPointerException.
		EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
		return (DetachedEntity)facade.find(entity.getId());
	}
	
	// dto -> alias names
    private Map<String, String> populateAliasesForFacilityMap(HashMap<String, String> aliases) {
    	// Each populate method fills the map it is given and returns that same instance. This lets
    	// derived types call the base method first and then add their own keys to one map.
    	aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForMapModel(HashMap<String, String> aliases) {
		// Criteria on a map model's "type" are applied to its "name" property. "name" is not
		// itself a key here, so it is not offered as a field.
		aliases.put("type", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForPlan(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForRegistrationMark(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		// Three fields: name and the two position fields. Each maps to a property of the same
		// name.
		aliases.put("horizontal", "horizontal");
		aliases.put("vertical", "vertical");
		return aliases;
	}
	private Map<String, String> populateAliasesForGlobalCoordinate(HashMap<String, String> aliases) {
		// Four identity mappings, so a global coordinate reports name, latitude, longitude and
		// altitude as its criteria fields.
		aliases.put("name", "name");
		aliases.put("latitude", "latitude");
		aliases.put("longitude", "longitude");
		aliases.put("altitude", "altitude");
		return aliases;
	}
	private Map<String, String> populateAliasesForRegion(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForRaceway(HashMap<String, String> aliases) {
		// Raceways and vertical raceways offer the same two fields, name and outOfService.
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForVerticalRaceway(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForBayline(HashMap<String, String> aliases) {
		// Five fields describe how a bayline lays out what it holds: spacing, length, the leftHand
		// and frontAligned flags, plus its name.
		aliases.put("name", "name");
		aliases.put("spacing", "spacing");
		aliases.put("length", "length");
		aliases.put("leftHand", "leftHand");
		aliases.put("frontAligned", "frontAligned");
		return aliases;
	}
	private Map<String, String> populateAliasesForCard(HashMap<String, String> aliases) {
		// Cards offer seven fields: the name, four clearances, ncmElementKey and outOfService.
		aliases.put("name", "name");
		aliases.put("leftClearance", "leftClearance");
		aliases.put("rightClearance", "rightClearance");
		aliases.put("topClearance", "topClearance");
		aliases.put("bottomClearance", "bottomClearance");
		aliases.put("ncmElementKey", "ncmElementKey");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForChassis(HashMap<String, String> aliases) {
		// Chassis offer the same clearances as cards, but ncmDeviceKey takes the place of
		// ncmElementKey.
		aliases.put("name", "name");
		aliases.put("leftClearance", "leftClearance");
		aliases.put("rightClearance", "rightClearance");
		aliases.put("topClearance", "topClearance");
		aliases.put("bottomClearance", "bottomClearance");
		aliases.put("ncmDeviceKey", "ncmDeviceKey");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForStack(HashMap<String, String> aliases) {
		// Stacks offer only name.
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForDevicePort(HashMap<String, String> aliases) {
		// Returns the map untouched, so DevicePort is listed as supported while offering no
		// criteria fields.
		return aliases;
	}
	private Map<String, String> populateAliasesForAdapter(HashMap<String, String> aliases) {
		// Adapters, patch panels and wallplates each offer the same two fields: name and
		// outOfService.
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForPatchPanel(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForWallplate(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForRack(HashMap<String, String> aliases) {
		// Racks and frames share six fields: the name, the four clearances and outOfService.
		aliases.put("name", "name");
		aliases.put("leftClearance", "leftClearance");
		aliases.put("rightClearance", "rightClearance");
		aliases.put("topClearance", "topClearance");
		aliases.put("bottomClearance", "bottomClearance");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForFrame(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("leftClearance", "leftClearance");
		aliases.put("rightClearance", "rightClearance");
		aliases.put("topClearance", "topClearance");
		aliases.put("bottomClearance", "bottomClearance");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForRackModel(HashMap<String, String> aliases) {
		// Rack models offer name plus the three dimensions.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		return aliases;
	}
	private Map<String, String> populateAliasesForFrameModel(HashMap<String, String> aliases) {
		// Frame models add mounting layout fields to the dimensions, nine keys in all.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		aliases.put("columns", "columns");
		aliases.put("mountPositionsPerColumn", "mountPositionsPerColumn");
		aliases.put("verticalSpacing", "verticalSpacing");
		aliases.put("verticalDisplacement", "verticalDisplacement");
		aliases.put("mountWidth", "mountWidth");
		return aliases;
	}
	private Map<String, String> populateAliasesForCableModel(HashMap<String, String> aliases) {
		// Base cable-model fields. The two fiber models below start from these three keys.
		aliases.put("name", "name");
		aliases.put("diameter", "diameter");
		aliases.put("density", "density");
		return aliases;
	}
	private Map<String, String> populateAliasesForFiberBundleCableModel(HashMap<String, String> aliases) {
		// The base cable aliases (name, diameter, density) go in first and four fiber keys follow,
		// giving 7 keys. A later put with a key the base already holds would overwrite it.
		populateAliasesForCableModel(aliases);
		aliases.put("mode", "mode");
		aliases.put("classification", "classification");
		aliases.put("qualityStandard", "qualityStandard");
		aliases.put("numberStrands", "numberStrands");
		return aliases;
	}
	private Map<String, String> populateAliasesForFiberPatchCableModel(HashMap<String, String> aliases) {
		// Same base as the fiber bundle model, with dbLoss in place of numberStrands; the map also
		// ends with 7 keys.
		populateAliasesForCableModel(aliases);
		aliases.put("mode", "mode");
		aliases.put("classification", "classification");
		aliases.put("qualityStandard", "qualityStandard");
		aliases.put("dbLoss", "dbLoss");
		return aliases;
	}
	private Map<String, String> populateAliasesForCable(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("length", "length");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	private Map<String, String> populateAliasesForCableAttachment(HashMap<String, String> aliases) {
		// A cable attachment offers only cableEnd as a criteria field.
		aliases.put("cableEnd", "cableEnd");
		return aliases;
	}
	private Map<String, String> populateAliasesForPortType(HashMap<String, String> aliases) {
		// Port types, slot types and connector types each offer just name.
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForPortDescription(HashMap<String, String> aliases) {
		// Port descriptions offer name, number and label. The optical port description builds on
		// these three keys.
		aliases.put("name", "name");
		aliases.put("number", "number");
		aliases.put("label", "label");
		return aliases;
	}
	private Map<String, String> populateAliasesForOpticalPortDescription(HashMap<String, String> aliases) {
		// The three base port-description keys plus two optical ones give 5 keys.
		populateAliasesForPortDescription(aliases);
		aliases.put("inputSensitivity", "inputSensitivity");
		aliases.put("outputPower", "outputPower");
		return aliases;
	}
	private Map<String, String> populateAliasesForSlotType(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForSlotDescription(HashMap<String, String> aliases) {
		// Seven slot-description fields, each mapped to a property of the same name.
		aliases.put("name", "name");
		aliases.put("number", "number");
		aliases.put("busType", "busType");
		aliases.put("label", "label");
		aliases.put("width", "width");
		aliases.put("height", "height");
		aliases.put("face", "face");
		return aliases;
	}
	private Map<String, String> populateAliasesForConnectorType(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		return aliases;
	}
	private Map<String, String> populateAliasesForRacewayModel(HashMap<String, String> aliases) {
		// Raceway models offer five fields, including innerRadius and weightCapacity.
		aliases.put("name", "name");
		aliases.put("depth", "depth");
		aliases.put("width", "width");
		aliases.put("innerRadius", "innerRadius");
		aliases.put("weightCapacity", "weightCapacity");
		return aliases;
	}
	private Map<String, String> populateAliasesForVerticalRacewayModel(HashMap<String, String> aliases) {
		// Vertical raceway models offer only name, depth and width.
		aliases.put("name", "name");
		aliases.put("depth", "depth");
		aliases.put("width", "width");
		return aliases;
	}
	private Map<String, String> populateAliasesForCardModel(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		// Both "type" and "busType" resolve to the busType property, so either name works in
		// criteria on a card model. The key set reports 7 fields: name, type, busType,
		// twoSlotsRequired, height, width and depth.
		aliases.put("type", "busType");
		aliases.put("busType", "busType");
		aliases.put("twoSlotsRequired", "twoSlotsRequired");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		return aliases;
	}
	private Map<String, String> populateAliasesForOpticalCardModel(HashMap<String, String> aliases) {
		// The card model's 7 keys plus dbLoss give 8 keys, including the "type" alias for busType.
		populateAliasesForCardModel(aliases);
		aliases.put("dbLoss", "dbLoss");
		return aliases;
	}
	private Map<String, String> populateAliasesForChassisModel(HashMap<String, String> aliases) {
		// Chassis models offer name plus the three dimensions.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		return aliases;
	}
	private Map<String, String> populateAliasesForOpticalChassisModel(HashMap<String, String> aliases) {
		// The four chassis-model keys plus dbLoss give 5 keys.
		populateAliasesForChassisModel(aliases);
		aliases.put("dbLoss", "dbLoss");
		return aliases;
	}
	private Map<String, String> populateAliasesForStackModel(HashMap<String, String> aliases) {
		// Stack models offer name and the three dimensions.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		return aliases;
	}
	private Map<String, String> populateAliasesForAdapterModel(HashMap<String, String> aliases) {
		// Adapter, patch panel and wallplate models share one shape: name, the three dimensions,
		// and the row and column counts, 6 keys each.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		aliases.put("numRows", "numRows");
		aliases.put("numColumns", "numColumns");
		return aliases;
	}
	private Map<String, String> populateAliasesForPatchPanelModel(HashMap<String, String> aliases) {
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		aliases.put("numRows", "numRows");
		aliases.put("numColumns", "numColumns");
		return aliases;
	}
	private Map<String, String> populateAliasesForWallplateModel(HashMap<String, String> aliases) {
		aliases.put("name", "name"); 
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		aliases.put("numRows", "numRows");
		aliases.put("numColumns", "numColumns");
		return aliases;
	}
	private Map<String, String> populateAliasesForElevation(HashMap<String, String> aliases) {
		// Elevations offer name and z.
		aliases.put("name", "name");
		aliases.put("z", "z");
		return aliases;
	}
	private Map<String, String> populateAliasesForOpticalPathInfo(HashMap<String,String> aliases){
		// Optical path info offers only dbLoss.
		aliases.put("dbLoss", "dbLoss");
		return aliases;
	}
	private Map<String, String> populateAliasesForSiteEntry(HashMap<String,String> aliases){
		// Site entries offer name and outOfService.
		aliases.put("name", "name");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	
	private Map<String, String> populateAliasesForMast(HashMap<String, String> aliases) {
		// Masts offer name, their three dimensions and outOfService.
		aliases.put("name", "name");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		aliases.put("height", "height");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	
	private Map<String, String> populateAliasesForAntennaModel(HashMap<String, String> aliases) {
		// Antenna models offer name and the three dimensions.
		aliases.put("name", "name");
		aliases.put("height", "height");
		aliases.put("width", "width");
		aliases.put("depth", "depth");
		return aliases;
	}
	private Map<String, String> populateAliasesForAntenna(HashMap<String, String> aliases) {
		// Antennas offer five fields: name, direction, tilt, twist and outOfService.
		aliases.put("name", "name");
		aliases.put("direction", "direction");
		aliases.put("tilt", "tilt");
		aliases.put("twist", "twist");
		aliases.put("outOfService", "outOfService");
		return aliases;
	}
	
	@Override
    public Set<String> getFieldsSupportedForApplyCriteria(Class<? extends DetachedEntity> entityType) {
        // Returns the key set of the chosen alias map, which is a view backed by that map rather
        // than a copy. For example, DetachedRaceway gives {name, outOfService}. A class with
        // neither an exact nor a supertype entry gives an empty set.
        return getFieldAliasesFor(entityType).keySet();
	}

	@Override
    public Set<Class> getTypesSupportedForApplyCriteria() {
        // Returns the internal set itself. Its contents are the classes added in the constructor,
        // DetachedDevicePort among them even though it has no fields.
        return supportedTypes;
	}

	/**
	 * A key equal to entityType is used first. Otherwise the alias map is chosen by assignability:
	 * the first key in HashMap iteration order that is a supertype of entityType wins. If entityType is
	 * assignable to more than one registered class, registration order in the constructor does not
	 * decide which map is used. Putting the exact class first in the constructor does not change
	 * that.
	 */
	private Map<String, String> getFieldAliasesFor(Class<? extends DetachedEntity> entityType) {
		// An exact entry wins outright, so a registered class never falls through to the
		// assignability search.
		Map<String, String> exact = fieldAliases.get(entityType);
		if (exact != null)
			return exact;
		for (Map.Entry<Class<? extends DetachedEntity>, Map<String, String>> entry:
			fieldAliases.entrySet()){
			// isAssignableFrom is called on the registered key, so a key matches when it is the
			// same as entityType or one of its supertypes, never a subtype.
			if (entry.getKey().isAssignableFrom(entityType))
				return entry.getValue();
		}
		// When nothing matches, a new empty map is made on each call. Its key set is empty and is
		// not tied to fieldAliases.
		return new HashMap<String, String>(0);
	}
}
