/*
 * Implements the facility-designer command layer: each public method takes keys, resolves them to
 * entities through elementDesignerBean or pluginRegistry, and then creates, places, moves, queries
 * or summarizes maps, plans, elevations, baylines, racks, frames, stacks, masts, equipment and
 * cables. Most results go back as Key or NamedKey values, so callers never hold the entities
 * themselves. Moves work out target coordinates, snap rack positions to whole rack units, and for
 * plan drags hit-test for a container, then check security and life-cycle vetoes before inserting.
 * Summary methods walk device models, ports, slots, junctions and matings into summary objects.
 * Cable-path reporting joins routed geometry, region transitions and raceway paths into text.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedImageSymbol;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.lifecycle.LifeCycleLogicLocal;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vfd.entity.placement.MapLocation;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vfd.polygon.HitTest;
import com.dalvevan.vfd.polygon.PolygonCalc;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.SymbolManagerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.AdapterFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.FacilityMapFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.FramePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.GlobalCoordinateFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.PathFacadeLocal;
import com.dalvevan.vnd.entity.facility.PlanFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegistrationMarkFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.VerticalRacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemContainmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;
import org.apache.log4j.Logger;
import com.dalvevan.api.geodesy.Calculator;
import com.dalvevan.api.geodesy.GlobalPosition;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.equipment.DetachedStack;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.security.Action;
import com.dalvevan.security.SecurityVetoException;
import com.dalvevan.security.Veto;
import com.dalvevan.security.Who;
import com.dalvevan.security.actions.AddAction;
import com.dalvevan.security.actions.RemoveAction;
import com.dalvevan.security.whos.SpringWho;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoFrameException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoRackException;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveIntoStackException;
import java.util.HashSet;
import java.util.Set;
import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedRegion;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;
import java.util.Collections;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.StackModel;
import java.util.HashMap;
import java.util.Map;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.vfd.entity.model.AdapterModel;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.PatchPanelModel;
import com.dalvevan.vfd.entity.model.SiteEntryModel;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.api.vfd.summary.DeviceModelSummary;
import com.dalvevan.api.vfd.summary.JunctionArrayModelSummary;
import com.dalvevan.api.vfd.summary.JunctionSummary;
import com.dalvevan.api.vfd.summary.PortConnectorSummary;
import com.dalvevan.api.vfd.summary.VfdModelSummary;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.summary.AntennaSummary;
import com.dalvevan.api.vfd.summary.BriefCardSummary;
import com.dalvevan.api.vfd.summary.BriefDeviceConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefEquipmentConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefJunctionArrayConnectorSummary;
import com.dalvevan.api.vfd.summary.CableSummary;
import com.dalvevan.api.vfd.summary.CardSummary;
import com.dalvevan.api.vfd.summary.ChassisSummary;
import com.dalvevan.api.vfd.summary.DeviceSummary;
import com.dalvevan.api.vfd.summary.JunctionArraySummary;
import com.dalvevan.api.vfd.summary.JunctionConnectorSummary;
import com.dalvevan.api.vfd.summary.MastSummary;
import com.dalvevan.api.vfd.summary.PortSummary;
import com.dalvevan.api.vfd.summary.SlotSummary;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.api.vfd.dto.equipment.DetachedMating;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.summary.CableEndSummary;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;
import com.dalvevan.vfd.entity.equipment.Path;
import com.dalvevan.vfd.entity.equipment.RacewayPath;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.polygon.PolylineTransition;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTie;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import java.util.Iterator;
import com.dalvevan.api.vfd.library.FilterItem;
import com.dalvevan.api.vfd.library.GuidFilterItem;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.security.SecurityCommands;
import com.dalvevan.security.entity.SecurityObject;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;


/**
 * Container-managed stateless bean. Its instance fields hold only injected references and the
 * class keeps no per-caller state, so any pooled instance can serve any call; the only static
 * state is the logger, the rack-unit constant and the type-name set filled in the static block.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal {
	private static final Logger log = Logger.getLogger(VfdCommands.class);

	@EJB
	private FacilityMapFacadeLocal facilityMapFacade;
	@EJB
	private PlanFacadeLocal planFacade;
	@EJB
	private GlobalCoordinateFacadeLocal globalCoordinateFacade;
	@EJB
	private FacilityApiLocal facilityApi;
	@EJB
	private VfdItemFacadeLocal vfdItemFacade;
	@EJB
	private VfdItemLocationFacadeLocal vfdItemLocationFacade;
	@EJB
	private RegionFacadeLocal regionFacade;
	@EJB
	private RacewayFacadeLocal racewayFacade;
	@EJB
	private VerticalRacewayFacadeLocal verticalRacewayFacade;
	@EJB
	private ElementDesignerLocal elementDesignerBean;
	@EJB
	private SymbolManagerLocal symbolManager;
	@EJB
	private ElevationFacadeLocal elevationFacade;
	@EJB
	private RackFacadeLocal rackFacade;
	@EJB
	private FrameFacadeLocal frameFacade;
	@EJB
	private MastFacadeLocal mastFacade;
	@EJB
	private AntennaFacadeLocal antennaFacade;
	@EJB
	private ChassisFacadeLocal chassisFacade;
	@EJB
	private CardFacadeLocal cardFacade;
	@EJB
	private AdapterFacadeLocal adapterFacade;
	@EJB
	private PatchPanelFacadeLocal patchPanelFacade;
	@EJB
	private WallplateFacadeLocal wallplateFacade;
	@EJB
	private VfdModelFacadeLocal vfdModelFacade;
	@EJB
	private SiteEntryModelFacadeLocal siteEntryModelFacade;
	@EJB
	private SiteEntryFacadeLocal siteEntryFacade;
	@EJB
	private VinnyLocal vinny;
	@EJB
	private LibraryLocal library;
	@EJB
	private RackPlacementFacadeLocal rackPlacementFacade;
	@EJB
	private FramePlacementFacadeLocal framePlacementFacade;
	@EJB
	private DevicePlacementFacadeLocal devicePlacementFacade;
	@EJB
	private BaylineFacadeLocal baylineFacade;
	@EJB
	private PluginRegistryLocal pluginRegistry;
	@EJB
	private VfdClonerLocal vfdCloner;
	@EJB
	private RegistrationMarkFacadeLocal registrationMarkFacade;
	@EJB
	private JunctionArrayFacadeLocal junctionArrayFacade;
	@EJB
	private DeviceFacadeLocal deviceFacade;
	/**
	 * Injected through its bean interface. It supplies plan hit tests for containers, baylines and
	 * raceways, and the outline points that getCenterInPlan averages.
	 */
	@EJB(beanInterface = HitTest.class)
	private HitTest hitTest;
	@EJB
	private RenameRulebaseLocal renameRulebase;
	@EJB
	private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
	@EJB
	private CableRouterLocal cableRouter;
	@EJB
	private RacewayAnalysisLocal racewayAnalysis;
	@EJB
	private PolygonCalc polygonCalc;
	@EJB
	private PathFacadeLocal pathFacade;
	@EJB
	private VfdItemLocatorLocal vfdItemLocator;
	@EJB
	private EquipmentFacadeLocal equipmentFacade;
	@EJB
	private MirrorReconLocal mirrorRecon;
	@EJB
	private LifeCycleLogicLocal lifeCycleLogic;
	@EJB
	private SecurityCommandsLocal securityCommands;
	@EJB
	private StackFacadeLocal stackFacade;
	@EJB
	private StackPlacementFacadeLocal stackPlacementFacade;
	@EJB
	private MapModelFacadeLocal mapModelFacade;
	@EJB
	private VfdItemContainmentFacadeLocal vfdItemContainmentFacade;

	/**
	 * Height of one rack unit in meters. moveVfdItemPlacement and moveVfdItemPlacementsInRack
	 * divide z by it, round, and multiply back, so rack positions land on whole multiples of about
	 * 0.04445 m.
	 */
	private static final double U_SIZE_METERS = 0.044449999999999996; // one standard U

	/*
	 * ========================= MAP =========================
	 */
	@Override
	public List<NamedKey> findMapsByName(String name, int maxItems, boolean ignoreCase) {
		// Converts facade results one-for-one into NamedKey pairs of key and current name, keeping
		// the facade's order; the list is pre-sized to the result count.
		List<FacilityMap> maps = facilityMapFacade.findByName(name, maxItems, ignoreCase);
		List<NamedKey> keys = new ArrayList<NamedKey>(maps.size());
		for (FacilityMap map : maps) {
			keys.add(new NamedKey(map.getKey(), map.getName()));
		}
		return keys;
	}

    /**
     * Create a new map.
     * @return the map
     */
    @Override
    public DetachedFacilityMap createMap() {
        // Uses the map model registered under the fixed type name "Default Map" and names the map
        // through the rulebase. Unlike createMap(String), it applies no default classifications
        // and returns the entity itself as its detached interface.
        MapModel mapModel = mapModelFacade.findByTypeName("Default Map");
        FacilityMap map = facilityMapFacade.create().with(mapModel);
		renameRulebase.autoName(map);
        return map;
    }

    /**
     * Create a new map.
     * @return the map
     */
    @Override
    public NamedKey createMap(String mapType) {
        // The map is auto-named before its NamedKey is built, so the key carries the
        // rule-generated name. addDefaultClassifications(Key) then reads the HTTP session through
        // FacesContext, so this overload depends on a current JSF request.
        MapModel mapModel = mapModelFacade.findByTypeName(mapType);
        FacilityMap map = facilityMapFacade.create().with(mapModel);
		renameRulebase.autoName(map);

        NamedKey key = new NamedKey(map.getKey(), map.getName());
		addDefaultClassifications(key);

        return key;
    }
	
    @Override
    public DetachedFacilityMap createSubmap(String mapType, String parentStr) {
        // The new map is created and named before the parent is resolved. If the parent lookup
        // fails, the method returns null, but the map created here has already been made.
        MapModel mapModel = mapModelFacade.findByTypeName(mapType);
        FacilityMap map = facilityMapFacade.create().with(mapModel);
		renameRulebase.autoName(map);
		Key parentKey = parentStr == null ? null : Key.fromString(parentStr);
		Keyed parentKeyed = elementDesignerBean.findEntity(parentKey);
		if (parentKeyed == null) {
			log.error("Could not retrieve parent key from hierarchy");
			return null;
		} 
		
		FacilityMap parentMap = null;
		// The parent key may point at a placement rather than at a map; in that case the placed
		// item is taken as the parent map. Either way the result is cast to FacilityMap, so any
		// other item type fails with a ClassCastException.
		if (parentKeyed instanceof VfdItemPlacement) {
			VfdItemPlacement origPlacement = (VfdItemPlacement)parentKeyed;
			parentMap = (FacilityMap)origPlacement.getItem();			
		} else {
			parentMap = (FacilityMap)parentKeyed;
		}
		
		try {
			// The submap is placed at the parent's origin (0, 0) and named a second time once it
			// has a container; the first naming ran before any parent was known.
			facilityApi.addItemToFacilityMap(map, parentMap, 0, 0);
			renameRulebase.autoName(map);
		} catch (VndPersistenceException e) {
			e.printStackTrace();
		}

        return map;
    }
	
	@Override
	public void deleteMap(Key key) {
		// Looks the map up by the numeric id in the key (the key type is not checked) and hands it
		// to vinny.whack.
		FacilityMap map = facilityMapFacade.find(key.getId());
		vinny.whack(map);
	}

	@Override
	public void renameMap(Key key, String name) {
		FacilityMap map = facilityMapFacade.find(key.getId());
		map.setUserDisplayName(name);
	}

	/*
	 * =========================== PLANS ==========================
	 */
	@Override
	public List<NamedKey> findPlansByName(String name, int maxItems, boolean ignoreCase) {
		List<Plan> plans = planFacade.findByName(name, maxItems, ignoreCase);
		List<NamedKey> keys = new ArrayList<NamedKey>(plans.size());
		for (Plan plan : plans) {
			keys.add(new NamedKey(plan.getKey(), plan.getName()));
		}
		return keys;
	}

    @Override
    public NamedKey createPlan(String name) {
        // Every new plan gets an elevation named "Base" at z 0.0, so later lookups such as
        // getElevationContainingZ and testCreateElevation always find at least one level on a
        // fresh plan.
        Plan plan = planFacade.create().with(name);
		renameRulebase.autoName(plan);
        elevationFacade.create().with("Base", plan, 0.0);
        return new NamedKey(plan.getKey(), plan.getName());
    }

    @Override
    public NamedKey createPlan() {
        // Same as createPlan(String) except the plan starts with no explicit name and relies only
        // on autoName.
        Plan plan = planFacade.create();
		renameRulebase.autoName(plan);
        elevationFacade.create().with("Base", plan, 0.0);
        return new NamedKey(plan.getKey(), plan.getName());
    }

	/*
	 * ============== MAP-MAP =========================
	 */

	@Override
	public void removeFromMap(Key childKey, Key parentKey) {
		try {
			// Any failure, including a ClassCastException when a key resolves to the wrong type,
			// is logged as a warning and swallowed; the caller gets no signal that nothing was
			// removed.
			VfdItem symbol = (VfdItem) elementDesignerBean.findEntity(childKey);
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			facilityApi.removeItemfromFacilityMap(symbol, map);
		} catch (Exception e) {
			log.warn("Unable to remove " + childKey + " from map " + parentKey, e);
		}
	}

	@Override
	public Key addMapToMap(Key childMapKey, Key parentKey, double x, double y) {
		try {
			// Returns the key of the new VfdItemLocation that ties the child map to the parent at
			// (x, y), or null after logging when lookup, casting or placement fails.
			FacilityMap symbol = (FacilityMap) elementDesignerBean.findEntity(childMapKey);
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToFacilityMap(symbol, map, x, y);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add map " + childMapKey + " to map " + parentKey, e);
			return null;
		}
	}

	@Override
	public Key addPlanToMap(Key planKey, Key parentKey, double x, double y) {
		try {
			Plan symbol = (Plan) elementDesignerBean.findEntity(planKey);
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToFacilityMap(symbol, map, x, y);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add plan " + planKey + " to map " + parentKey, e);
			return null;
		}
	}
	
	@Override
	public Key addEquipmentToMap(Key itemKey, Key mapKey) throws Exception {
		// Null keys, a missing item, a missing or non-map container, a map model that refuses
		// equipment, and a disallowed item type each raise a plain Exception whose message is
		// meant for the caller.
		if (itemKey == null || mapKey == null) {
			log.warn("addEquipmentToMap: called with null key: item key = "+ itemKey + ", map key = " + mapKey);
			throw new Exception("Item or map key is null!");
		}
		VfdItem vfdItem = (VfdItem)elementDesignerBean.findEntity(itemKey);
		if (vfdItem == null) {
			log.warn(itemKey.getType() + " " + itemKey.getId() + " not found.");
			throw new Exception("Item " + itemKey.getType() + " not found.");
		}
		
		VfdItem mapItem = (VfdItem)elementDesignerBean.findEntity(mapKey);
		// The instanceof test also covers a null lookup, so a missing map and a key that points to
		// a non-map item both end in "Map not found".
		if (mapItem != null && mapItem instanceof FacilityMap) {
			FacilityMap map = (FacilityMap)mapItem;
			MapModel mm = map.getMapModel();
			// The map's model decides whether it may hold equipment at all; only maps whose model
			// has containEquipment set accept items here.
			if (!mm.getContainEquipment()) {
				String message = "map '" + map.getName() + "' of type '" + mm.getName() + "' is not defined to hold equipment.";
				log.debug(message);
				throw new Exception(message);
			}
			// Only Equipment may go on a map, and within it site entries, raceways, cards and
			// cables are excluded. For example, a chassis passes while a card is rejected with
			// "Can't add a Card to a map of type ...".
			if (!(vfdItem instanceof Equipment) || vfdItem instanceof SiteEntry || vfdItem instanceof Raceway || vfdItem instanceof Card || vfdItem instanceof Cable) {
				String message = "Can't add a "+vfdItem.getClass().getSimpleName()+" to a map of type "+mm.getName()+".";
				log.debug(message);
				throw new Exception(message);
			}
			
			try {
				// All existing container placements are dropped first, so after success the item
				// has exactly one placement, in this map. If creating the new placement then
				// fails, the item is left with no placement.
				vfdItemFacade.removeAllContainerPlacements(vfdItem);
				VfdItemPlacement placement = vfdItemContainmentFacade.create().with(vfdItem, map);
				renameRulebase.autoName(vfdItem);
				return placement.getKey();
			} catch (Exception e) {
				// The failure is rethrown as a new Exception that keeps only the message text; the
				// original stack trace is logged at warn level only through the message.
				String message = "Error adding item to a map: " + e.getMessage();
				log.warn(message);
				throw new Exception(message);
			}
		} else {
			log.warn(mapKey.getType() + " " + mapKey.getId() + " not found.");
			throw new Exception("Map not found");
		}
	}

	/*
	 * ============== IMAGES ==============
	 */
	@Override
	public Key addImageToMap(Key imageKey, Key parentKey, double x, double y) {
		try {
			// A library image is not placed directly. facilityApi first wraps it in an image
			// symbol, and that symbol is what gets the location at (x, y) on the map.
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(imageKey);
			DetachedImageSymbol imageSymbol = facilityApi.createImageSymbol(image);
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToFacilityMap(imageSymbol, map, x, y);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add image " + imageKey + " to map " + parentKey, e);
			return null;
		}
	}

	@Override
	public Key addImageToPlan(Key imageKey, Key parentKey, double x, double y, double z) {
		try {
			// Same as addImageToMap, but the symbol goes onto a plan with a z coordinate as well.
			Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
			LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(imageKey);
			DetachedImageSymbol imageSymbol = facilityApi.createImageSymbol(image);
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(imageSymbol, plan, x, y, z);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add image " + imageKey + " to plan " + parentKey, e);
			return null;
		}
	}

	/*
	 * ============== REGISTRATION MARKS ==============
	 */
	@Override
	public Key addRegistrationMarkToPlan(Key regMarkKey, Key parentKey, double x, double y, double z) {
		try {
			// The mark is placed as it is, with no wrapping symbol, at (x, y, z) on the plan.
			Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
			RegistrationMark regMark = (RegistrationMark) elementDesignerBean.findEntity(regMarkKey);
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(regMark, plan, x, y, z);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add reg mark " + regMarkKey + " to plan " + parentKey, e);
			return null;
		}
	}

	@Override
	public List<FacilityMap> findUnplacedMaps(int maxItems) {
		// Returns the unplaced map entities exactly as the facade lists them.
		List<FacilityMap> maps = facilityMapFacade.findAllUnplaced();
		return maps;
	}
	
	@Override
	public List<NamedKey> findAllUnplacedMapKeys(int maxItems) {
		return facilityMapFacade.findAllUnplacedMapKeys(maxItems);
	}

	@Override
	public List<NamedKey> findUnplacedPlans(int maxItems) {
		// Same conversion as findPlansByName, applied to every plan that has no placement.
		List<Plan> plans = planFacade.findAllUnplaced();
		List<NamedKey> keys = new ArrayList<NamedKey>(plans.size());
		for (Plan plan : plans) {
			keys.add(new NamedKey(plan.getKey(), plan.getName()));
		}
		return keys;
	}

	@Override
	public List<NamedKey> findMapsInMap(Key parentKey) {
		List<NamedKey> list = new ArrayList<NamedKey>();
		// The parent is cast to FacilityMap, so a key for a placement or for another item type
		// fails here instead of being unwrapped.
		for (FacilityMap m : facilityMapFacade.findOnMap((FacilityMap) elementDesignerBean.findEntity(parentKey), 0)) {
			list.add(new NamedKey(m.getKey(), m.getName()));
		}
		return list;
	}

	@Override
	public List<NamedKey> findPlansInMap(Key parentKey) {
		List<NamedKey> list = new ArrayList<NamedKey>();
		for (Plan p : planFacade.findOnMap((FacilityMap) elementDesignerBean.findEntity(parentKey), 0)) {
			list.add(new NamedKey(p.getKey(), p.getName()));
		}
		return list;
	}

	/*
	 * ============== VFD GEOMETRY
	 */
	@Override
	public void moveVfdItemPlacement(Key key, double dx, double dy, double dz) {
		// A key type starting with "callout-" asks to move a MapLocation's callout instead of the
		// location. The 8-character prefix is cut from the caller's Key object in place, so
		// "callout-X" becomes "X" for the lookup and stays changed after the call.
		boolean moveCallout = false;
		if (key.getType().startsWith("callout-")) {
			String t = key.getType().substring(8);
			key.setType(t);
			moveCallout = true;
		}
		// The lookup runs after the prefix is removed, so the entity found is the location that
		// owns the callout.
		Keyed ent = elementDesignerBean.findEntity(key);
		log.debug("moveSymbolInstance " + key + " dx=" + dx + " dy=" + dy);
		// An entity that is none of the three handled placement kinds, or a missing one, is
		// silently ignored.
		if (ent != null) {
			// Plan locations take the full delta on all three axes; the position object is changed
			// in place.
			if (ent instanceof VfdItemLocation) {
				log.debug("move VfdItemLocation " + key + " dx=" + dx + " dy=" + dy);
				VfdItemLocation loc = (VfdItemLocation) ent;
				Vector3D pos = loc.getPosition();
				pos.setX(pos.getX() + dx);
				pos.setY(pos.getY() + dy);
				pos.setZ(pos.getZ() + dz);
			} else if (ent instanceof MapLocation) {
				log.debug("move MapLocation " + (moveCallout ? "callout " : "") + key + " dx=" + dx + " dy=" + dy);
				MapLocation loc = (MapLocation) ent;
				// A callout move shifts only the callout's x and y offsets and leaves the
				// location's position alone, so dz is ignored.
				if (moveCallout) {
					loc.setCalloutX(loc.getCalloutX() + dx);
					loc.setCalloutY(loc.getCalloutY() + dy);
				} else {
					Vector3D pos = loc.getPosition();
					pos.setX(pos.getX() + dx);
					pos.setY(pos.getY() + dy);
					pos.setZ(pos.getZ() + dz);
				}
			} else if (ent instanceof RackPlacement) {
				// Rack placements ignore dx and dy completely.
				RackPlacement loc = (RackPlacement) ent;
				// rack placements can only be moved in the Z direction
				// and will snap to a standard U-position if the cursor is
				// close enough
				double z = loc.getZ() + dz;
				// compute the number of U's relative to an arbitrary origin
				double numUs = z / U_SIZE_METERS;

				// round to nearest integer
				numUs = Math.round(numUs);
				// Worked examples: z = 0.095 gives 0.095 / 0.04445 ≈ 2.14, rounded to 2, so z2 =
				// 0.0889; the gap of 0.0061 is under 0.01, so z snaps to 0.0889. With z = 0.1, the
				// rounded value is again 0.0889 but the gap of 0.0111 is too large, so z stays
				// 0.1.
				double z2 = numUs * U_SIZE_METERS;

				// if we are close enough to the gridded position, snap
				// to that position
				if (Math.abs(z2 - z) < 0.01) {
					z = z2;
				}
				loc.setZ(z);

			}
		}
	}

	@Override
	public void moveVfdItemPlacements(Collection<Key> keys, double dx, double dy, double dz) {
		// Applies the same delta to each key in turn. Callout keys in the collection have their
		// prefix stripped in place by moveVfdItemPlacement.
		for (Key key : keys) {
			moveVfdItemPlacement(key, dx, dy, dz);
		}
	}

    /**
     * Finds the item's centre in plan coordinates as an {x, y} pair. Volumetric items use their
     * own mid-footprint anchor; other items fall back to the mean of their outline points in this
     * plan. Returns null when neither is available.
     */
    private double[] getCenterInPlan(VfdItem item, Plan viewObj) {


		// The parametric point (0.5, 0.5, 0.0) is the middle of the footprint in the item's own
		// frame; vfdItemLocator then converts it to plan coordinates through the item's
		// placements.
		if (item instanceof IVolumetric) {
			// start out with something that should exactly be the center of the
			// thing
			Point3d center = new Point3d(((IVolumetric) item).getParametricAnchorPoint(0.5, 0.5, 0.0));
			center = vfdItemLocator.locationOnPlan(item, center);
			return new double[] { center.x, center.y };
		} else {
			// if it has no clue what its real center is, by golly we'll have to
			// guess by averaging the outline locations
			double[] pts = hitTest.getOutlineInPlan(item, viewObj);

			// The outline comes back as flat x, y pairs. For a 2 by 2 square {0,0, 2,0, 2,2, 0,2},
			// x sums to 4 and y to 4 over 8 / 2 = 4 points, giving the centre (1, 1).
			if (pts != null && pts.length > 0) {
				// now average all the coordinate points
				double x = pts[0];
				double y = pts[1];
				for (int i = 2; i + 1 < pts.length; i += 2) {
					x += pts[i];
					y += pts[i + 1];
				}
				x = x / (pts.length / 2);
				y = y / (pts.length / 2);

				return new double[] { x, y };
			}
		}
		return null;
	}

	/**
	 * Canonical class names of the item types that count as having their own views; the static
	 * block at the end fills it, and countChildrenWithViews and getChildrenWithViews pass it to
	 * the facade. The local Set<Class> named types inside moveVfdItemPlacementsInPlan is a
	 * different variable.
	 */
	private static Set<String> types = new HashSet<String>();


	/**
	 * Drops items onto a plan view and decides where each one lands. For each key it works out a
	 * target point, hit-tests the plan near that point for a rack, frame, stack or bayline, and
	 * inserts the item into whatever it hits; with no hit, the item is repositioned on or added to
	 * the plan. Security vetoes and life-cycle impacts are checked before any container change.
	 */
	@Override
	public void moveVfdItemPlacementsInPlan( Collection<Key> keys, Key viewKey,
											 boolean areDeltas, double dx, double dy, double dz, 
											 Who who )
	throws LifeCycleStateMoveException, SecurityVetoException
	{
		// use the current user if one wasn't provided
		if ( who == null )
		{
			// Without an explicit user, the permission checks below run for the user SpringWho
			// reports as current.
			who = SpringWho.getCurrentUser();
		}

		// The view key must resolve to a Plan; any other type fails here before any key is
		// processed.
		Plan viewObj = (Plan) elementDesignerBean.findEntity( viewKey );

		// Keys are handled one at a time and changes to earlier keys are not undone. A veto or
		// life-cycle exception stops the loop, and a null placement from a rack, frame or bayline
		// insert returns from the whole method, so later keys are skipped.
		for ( Key key : keys )
		{
			log.debug( "finding entity to move" );
			Keyed keyObj = elementDesignerBean.findEntity( key );

			// the original placement and container stay null for an unplaced item
			VfdItemPlacement origPlacement = null;
			VfdItem origContainer = null;
			VfdItem item;
			// Unresolvable keys are skipped with a warning instead of failing the batch.
			if ( keyObj == null )
			{
				log.warn( "moveVfdItemPlacementsInPlan: key was null." );
				continue;
			}

			log.debug( "found entity to move:" +keyObj.toString());

			// ignore cable moves
			if ( keyObj instanceof VfdItemPlacement )
			{
				if ( keyObj instanceof CablePlacement )
				{
					log.warn( "moveVfdItemPlacementsInPlan: ignoring cable move: " + keyObj );
					continue;
				}
				else
				{
					// A placement key gives both the item and the container it is being dragged
					// out of.
					origPlacement = (VfdItemPlacement)keyObj;
					item = origPlacement.getItem();
					origContainer = origPlacement.getContainer();
				}
			}
			else if ( keyObj instanceof VfdItem )
			{
				// A bare item key has no particular placement. Cables are skipped, and an item
				// with no containers is treated as unplaced, with origPlacement and origContainer
				// left null.
				item = (VfdItem)keyObj;
				if ( item instanceof Cable )
				{
					log.warn( "moveVfdItemPlacementsInPlan: ignoring cable move: " + item );
					continue;
				}
				else if ( !item.getContainers().isEmpty() )
				{
					// the item has at least one placement; use the first one found
					origPlacement = (VfdItemPlacement)item.getContainers().iterator().next();
					origContainer = origPlacement.getContainer();
				}
			}
			else
			{
				// Keys that resolve to neither a placement nor an item are skipped with a warning.
				log.warn( "moveVfdItemPlacementsInPlan: cannot move, unrecognized item: " + keyObj );
				continue;
			}

			// These flags classify the item by the detached API types. Racks, stacks, frames,
			// chassis and patch panels count as bayline equipment; only chassis and patch panels
			// are also searched against racks and frames.
			boolean isChassis = (item instanceof DetachedChassis);
			boolean isPatchPanel = (item instanceof DetachedPatchPanel);
			boolean isRaceway = (item instanceof DetachedRaceway);
			boolean isBaylineEquipment = false;
			if ( item instanceof DetachedRack ||
					 item instanceof DetachedStack ||
					 item instanceof DetachedFrame ||
					 isChassis ||
					 isPatchPanel )
			{
				isBaylineEquipment = true;
			}

			boolean isOnPlan = false;

			double objX = 0d;
			double objY = 0d;
			double objZ = 0d;
			// In delta mode the target is the item's current centre on this plan plus (dx, dy).
			// For example, centre (3, 4) with dx = 1 and dy = -2 gives (4, 2). This relies on
			// getCenterInPlan returning a centre.
			if ( areDeltas )
			{
				double[] origCenter = getCenterInPlan( item, viewObj );
				objX = origCenter[0] + dx;
				objY = origCenter[1] + dy;

				log.debug( "finding placement in container" );
				// a[0] is the placement that sits directly in this plan, possibly belonging to an
				// outer container. Its z is used only when it is a plan location; otherwise objZ
				// stays 0.
				VfdItemPlacement[] a = findPlacementInContainer( item, viewObj );
				log.debug( "found placement in container" );
				if ((a != null) && (a[0] instanceof VfdItemLocation))
				{
					objZ = ((VfdItemLocation) a[0]).getPosition().getZ();
				}

				log.debug( "Move " + origCenter[0] + "," + origCenter[1] + "," + objZ + " to " + objX + "," + objY );
			}
			else
			{
				// In absolute mode the three "delta" arguments are the target coordinates
				// themselves.
				objX = dx;
				objY = dy;
				objZ = dz;
				log.debug( "Place at " + objX + "," + objY + "," + objZ );
			}

			if ( origPlacement == null )
			{
				// dragging an unplaced item
				log.debug( "moveVfdItemPlacementsInPlan: Dragging unplaced item." );
			}
			else if ( origPlacement instanceof VfdItemLocation )
			{
				// isOnPlan is true only when the item's own placement is a location directly on
				// this plan. The bayline and rack cases below just log and leave it false.
				isOnPlan = origPlacement.getContainer().equals( viewObj );
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a plan." );
			}
			else if ( origPlacement instanceof BaylineLocation )
			{
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a bayline." );
			}
			else if ( origPlacement instanceof RackPlacement )
			{
				log.debug( "moveVfdItemPlacementsInPlan: Dragging from a rack to a plan." );
			}

			// get drilldown anywhere in the range of the elevation
			double[] hiLo = elevationFacade.getViewRange( elevationFacade.getElevationContainingZ( viewObj, objZ ) );

			// hiLo, computed just above, is the z range of the elevation that holds objZ; the hit
			// tests only look at things within it. Exactly one of these four flags becomes true,
			// and only when the hit test finds that container type.
			boolean moveToBayline = false;
			boolean moveToRack = false;
			boolean moveToFrame = false;
			boolean moveToStack = false;
			// This is the set of classes to hit-test for. If it stays empty, no container search
			// happens and the item falls through to the plan branch.
			Set<Class> types = new HashSet<Class>();

			// if the item is a bayline item, we should consider baylines as a potential container
			if ( isBaylineEquipment )
			{
				log.debug( "Adding Baylines to types to search." );
				types.add( Bayline.class );
			}

			//If it's either a patch panel or a chassis pay attention to racks and frames, and for a chassis also stacks
			if ( isChassis ||
					 isPatchPanel )
			{
				log.debug( "Adding Racks and Frames to types to search." );
				types.add( Rack.class );
				types.add( Frame.class );
				if ( isChassis )
				{
					types.add( Stack.class );
				}

				// For chassis and patch panels, a bayline under the point also adds
				// BaylineLocation to the search set; Bayline.class is already present because both
				// types count as bayline equipment.
				Bayline bayline = hitTest.hitTestPlanForBaylines( viewObj, hiLo[0], hiLo[1], objX, objY );
				if ( bayline != null )
				{
					types.add( Bayline.class );
					types.add( BaylineLocation.class );
				}
			}

			VfdItem container = null;

			if ( !types.isEmpty() )
			{
				// The hit test returns a single container. The checks below go in the order rack,
				// frame, bayline, stack, and any other kind of hit leaves every flag false.
				container = hitTest.hitTestPlan( viewObj, hiLo[0], hiLo[1], objX, objY, types );

				// did we find a container?
				if ( ( container != null ) &&
						 ( container instanceof DetachedRack ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for rack was positive." );
					moveToRack = true;
				}
				else if ( ( container != null ) &&
						( container instanceof DetachedFrame ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for frame was positive." );
					moveToFrame = true;
				}
				else if ( ( container != null ) &&
								( container instanceof DetachedBayline ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for bayline was positive." );
					moveToBayline = true;
				}
				else if ( ( container != null ) &&
						( container instanceof DetachedStack ) )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Hit test for stack was positive." );
					moveToStack = true;
				}
			}


			if ( moveToRack )
			{
				// Permission is checked only when the item is changing containers. The action list
				// pairs "remove from old container" (if there is one) with "add to the rack", and
				// every action must be allowed or the whole move is refused.
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the rack", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					// A non-empty impact set means the move would affect life-cycle states. The
					// thrown exception carries the same rackFacade insertion (position -1, flag
					// true) that the code would otherwise run next.
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Rack)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						throw new LifeCycleStateMoveIntoRackException( (LifeCycleObject)item, (Rack)container, impact )
							.insertItem( (Rack)container, item, -1, true );
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Rack." );
				// Inserted with position -1 and flag true. A null result ends the method at once,
				// skipping any keys still to come.
				VfdItemPlacement placement = rackFacade.insertItem( (Rack)container, item, -1, true );
				if ( placement == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}
			}
			else if ( moveToFrame )
			{
				// Same security pattern as the rack branch, with the frame as the target.
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the frame", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					// Life-cycle check for frames; the exception records the same insertion as the
					// line below (position null, flag true).
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Frame)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						throw new LifeCycleStateMoveIntoFrameException( (LifeCycleObject)item, (Frame)container, impact )
							.insertItem( (Frame)container, item, null, true );
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Frame." );
				VfdItemPlacement placement = frameFacade.insertItem( (Frame)container, item, null, true );
				if ( placement == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}
			}
			else if ( moveToStack ) {
				// Stack branch: same security pattern, and the life-cycle exception records a
				// stack insertion at -1.0.
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the stack", veto );
					}
				}

				// check for life cycle veto
				if ( item instanceof LifeCycleObject )
				{
					Set<LifeCycleObject> impact = lifeCycleLogic.getLifeCycleMoveImpact( (LifeCycleObject)item, (Stack)container );
					if ( !impact.isEmpty() )
					{
						log.debug( "moveVfdItemPlacementsInPlan: impact list " + impact );
						throw new LifeCycleStateMoveIntoStackException( (LifeCycleObject)item, (Stack)container, impact )
								.insertItem( (Stack)container, item, -1.0);
					}
				}

				log.debug( "moveVfdItemPlacementsInPlan: Adding object to Stack." );
				// The Chassis cast holds because Stack is added to the search set only for
				// chassis. A StackException from a mismatched stack type is logged, and the loop
				// carries on to autoName without rethrowing.
				try {
					stackFacade.insertItem( (Stack)container, (Chassis)item, -1.0 );
				}catch(StackException e){
					log.error("stack does not match chassis stackType");
				}
			}
			else if ( moveToBayline )
			{
				// The bayline branch does the security check but no life-cycle check. The
				// insertion goes through addEquipmentToBayline with the computed plan coordinates.
				log.debug( "moveVfdItemPlacementsInPlan: Moving object to bayline" );
				//Container is the bayline here
				if ( ( origContainer == null ) ||
						 !origContainer.equals( container ) )
				{
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( container ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the bayline", veto );
					}
				}
				// The NamedKey carries the item's key type in its name slot. addEquipmentToBayline
				// only logs the key and looks the entity up by it.
				NamedKey myKey = new NamedKey( item.getKey(), item.getKeyType() );
				Key placementKey = addEquipmentToBayline( myKey, container.getKey(), objX, objY );

				if ( placementKey == null )
				{
					log.error( "Could not create placement for " + item.getName() );
					return;
				}

			}
			else
			{
				// No container was hit. The item either moves where it already sits on this plan,
				// or is added to the plan from wherever it was.
				if ( isOnPlan )
				{
					log.debug( "moveVfdItemPlacementsInPlan: Reponsitioning on plan." );
					// if isOnPlan is true, then we know that origPlacement
					// is an instance of VfdItemLocation
					VfdItemLocation loc = (VfdItemLocation) origPlacement;
					// Delta mode adds dx and dy to the stored position and keeps z. Absolute mode
					// sets x and y, and sets z except for vertical raceways, whose z
					// changeVerRacewaySize ties to their start elevation.
					Vector3D pos = loc.getPosition();
					if ( areDeltas )
					{
						pos.setX( pos.getX() + dx );
						pos.setY( pos.getY() + dy );
					}
					else
					{
						pos.setX( objX );
						pos.setY( objY );
						if ( !( loc.getItem() instanceof VerticalRaceway ) )
						{
							pos.setZ( objZ );
						}
					}
				}
				else
				{
					// Unlike the container branches, permission is checked on every move onto the
					// plan, including moves of unplaced items, where the list holds only the add
					// action.
					log.debug( "moveVfdItemPlacementsInPlan: Moving object from somewhere to plan." );
					List<Action> actions = new ArrayList<Action>( 2 );
					if ( origContainer != null )
					{
						actions.add( new RemoveAction( item ).from( origContainer ) );
					}
					actions.add( new AddAction( item ).to( viewObj ) );

					Veto veto = securityCommands.areAllAllowed( who, actions );
					if ( !veto.isAllowed() )
					{
						throw new SecurityVetoException( "add this to the plan", veto );
					}

					// addEquipmentToPlan removes all the item's placements and shifts volumetric
					// items by their mid-footprint anchor, so objX and objY, which are centre
					// coordinates, become the centre of the footprint on the plan.
					addEquipmentToPlan( item.getKey(), viewObj.getKey(), objX, objY, objZ );

					// a raceway moved onto the plan gets its cables unrouted
					if ( isRaceway )
					{
						Raceway raceway = (Raceway)item;
						Set<Cable> cables = racewayAnalysis.findCablesInRaceway( raceway );
						for ( Cable cable : cables )
							cableRouter.unrouteCable( cable );
					}
				}
			}

			// Names are recomputed after each move, since the item's container may have changed.
			renameRulebase.autoName( item );
		}

	}

	/**
	 * Re-slots rack items in three passes over the same keys: detach every moved placement,
	 * compute new z values, then reattach them all. Because the moved placements are out of the
	 * rack's content during the middle pass, the space checks see only the items that stay put.
	 */
	@Override
	public void moveVfdItemPlacementsInRack( Collection<Key> keys,
																		Key viewKey, double dx, double dy, double dz )
	{
		//
		// remove all existing positions of each of the items from the rack prior to updating
		//
		Rack rack = (Rack)elementDesignerBean.findEntity( viewKey );
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;
				// Content removal and container clearing go together, keeping both sides of the
				// relation consistent while the placement is detached.
				rack.removeFromContent( loc );
				loc.setContainer( null );
			}
		}

		//
		// loop through all given keys and find new positions for each...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;

				// Only dz matters in a rack; dx and dy are ignored.
				double z = loc.getZ() + dz;
				// First try the insertion slot nearest the dragged z. If the item does not fit
				// there, take the facade's best-fit slot. If that still fails, the placement keeps
				// its old z.
				int insertPos = rackFacade.findNearestInsertPosition( rack, z );

				//If the item will not fit try finding it a new home
				if ( !rackFacade.hasEnoughSpace( rack, loc.getItem(), insertPos, false ) )
					insertPos = rackFacade.findBestFitInsertPosition( rack, loc.getItem(), false );

				if ( rackFacade.hasEnoughSpace( rack, loc.getItem(), insertPos, false ) )
				{
					// enough space, just adjust it!
					double[] zs = rackFacade.getInsertionSpace( rack, insertPos );
					// snap the upper limit and z to whole rack units (1.75 in = 0.04445 m)
					zs[1] = Math.floor( ( zs[1] - ((IVolumetric)loc.getItem()).getHeight() ) / U_SIZE_METERS ) * U_SIZE_METERS;

					// Worked example: insertion space [0.0, 1.0] and an item 0.1 high give an
					// upper limit of floor(0.9 / 0.04445) = 20 units, i.e. 0.889. A dragged z of
					// 0.3 is 6.75 units, rounded to 7, so 0.31115. That lies inside the limits and
					// is kept; anything at or above 0.889 clamps to 0.889.
					z = Math.round( z / U_SIZE_METERS ) * U_SIZE_METERS;
					// The lower bound zs[0] is used as given and is not snapped to a unit.
					if ( z < zs[0] )
						z = zs[0];
					else if ( z >= zs[1] )
						z = zs[1];
					loc.setZ( z );
				}
			}
		}
		//
		// now add all items back to the rack with updated positions...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof RackPlacement ) )
			{
				RackPlacement loc = (RackPlacement)ent;
				// Every detached placement is reattached, including ones that found no space, so
				// nothing is left without a container.
				rack.addToContent( loc );
				loc.setContainer( rack );
			}
		}


	}

	@Override
	public void moveVfdItemPlacementsInStack( List<Key> keys, Key Viewkey, double dx, double dy, double dz )
	{
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof StackPlacement ) )
			{
				StackPlacement loc = (StackPlacement)ent;
					// Stack moves only shift z by dz. There is no snapping, no space check and no
					// change of container; non-StackPlacement keys are ignored.
					loc.setZ( loc.getZ() + dz );
			}
		}
	}

	/**
	 * Same three-pass detach, reposition and reattach scheme as moveVfdItemPlacementsInRack, but
	 * positions in a frame have both a column (x) and a height (z).
	 */
	@Override
	public void moveVfdItemPlacementsInFrame( Collection<Key> keys,
			Key viewKey, double dx, double dy, double dz )
	{
		//
		// remove all existing positions of each of the items from the frame prior to updating
		//
		Frame frame = (Frame)elementDesignerBean.findEntity( viewKey );
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				frame.removeFromContent( loc );
				loc.setContainer( null );
			}
		}

		//
		// loop through all given keys and find new positions for each...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				// The dragged point is the old position plus the delta. For a frame with four
				// columns, x also gains 1 / (2 × 4) = 0.125.
				double z = loc.getZ() + dz;
				//move it to the middle of the column
				double x = loc.getX()+ dx + 1.0/(2*frame.getNumColumns()) ;
				log.debug( "move item in frame::"+loc.getZ()+"::"+loc.getX()+"::"+dz+"::"+dx );
				// If the nearest FramePosition lacks room, the facade's best fit is used instead.
				// With no room at either, x and z stay as they were.
				FramePosition insertPos = frameFacade.findNearestInsertPosition( frame, x, z );

				//If the item will not fit try finding it a new home
				if ( !frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					insertPos = frameFacade.findBestFitInsertPosition( frame, loc.getItem(), false );

				// regular frame code (zero platforms per col)
				if ( ((FrameModel) frame.getModel()).getMountPositionsPerColumn() == 0 )
				{
					// In both the zero-platform and the platform case, x takes bounds[0][0] and z
					// takes bounds[1][1] of the chosen insertion space, so the item snaps to that
					// space instead of keeping the dragged values.
					if ( frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					{
						// enough space, just adjust it!
						FramePosition frameInsertPos = insertPos;
						double[][] bounds = frameFacade.getInsertionSpace( frame, frameInsertPos );
						double xs = bounds[0][0];
						double zs = bounds[1][1];
						loc.setX( xs );
						loc.setZ( zs );
					}
				}
				// frame w/ platforms
				else
				{
					if ( frameFacade.hasEnoughSpace( frame, loc.getItem(), insertPos, false ) )
					{
						// enough space, just adjust it!
						FramePosition frameInsertPos = insertPos;
						double[][] bounds = frameFacade.getInsertionSpace( frame, frameInsertPos );
						double xs = bounds[0][0];
						double zs = bounds[1][1];
						loc.setX( xs );
						loc.setZ( zs );
					}
				}
			}
		}
		//
		// now add all items back to the frame with updated positions...
		//
		for ( Key key : keys )
		{
			Keyed ent = elementDesignerBean.findEntity( key );
			if ( ( ent != null ) && ( ent instanceof FramePlacement ) )
			{
				FramePlacement loc = (FramePlacement)ent;
				// All detached placements rejoin the frame, whether or not they moved.
				frame.addToContent( loc );
				loc.setContainer( frame );
			}
		}

	}

	/**
	 * Move a graphic coordinate location on its plan; the containers are not modified.
	 *
	 * @param key key of the location to move
	 * @param dx change in x
	 * @param dy change in y
	 * @param dz change in z
	 * @param adjustLatLong whether the associated item should have its latitude and longitude reset according to the coordinates changes
	 */
	@Override
	public void moveGraphicCoordinate( Key key, double dx, double dy, double dz,
			boolean adjustLatLong )
	{
		Keyed ent = elementDesignerBean.findEntity( key );
		if ( ent instanceof VfdItemLocation )
		{
			// The location moves by the full delta in plan units. Which item it holds is checked
			// only when adjustLatLong asks for the geographic update.
			VfdItemLocation loc = (VfdItemLocation)ent;
			Vector3D pos = loc.getPosition();
			pos.setX( pos.getX() + dx );
			pos.setY( pos.getY() + dy );
			pos.setZ( pos.getZ() + dz );

			// With adjustLatLong set, the location must hold a GlobalCoordinate and sit on a Plan;
			// both casts fail for anything else.
			if ( adjustLatLong )
			{
				GlobalCoordinate gc = (GlobalCoordinate)loc.getItem();

				Plan plan = (Plan)loc.getContainer();

				Calculator calc = new Calculator();
				// The geographic update converts the plan-space move into a bearing and a
				// distance. Calculator gives the bearing of the (dx, dy) vector; subtracting the
				// plan's own bearing turns that plan-relative angle into the one used from the
				// coordinate.
				double bearing = calc.calculateBearing( dx, dy );

				bearing = bearing - plan.getBearing();
				// Distance is the horizontal length of the move; dx = 3 and dy = 4 give 5 in plan
				// units.
				double distance = Math.sqrt( dx * dx + dy * dy );

				// The new latitude and longitude are the geodesic end point from the coordinate's
				// current position along that bearing and distance. Altitude simply gains dz.
				GlobalPosition gp = calc.calculateEndingGlobalPosition( gc, bearing, distance );
				gc.setLatitude( gp.getLatitude() );
				gc.setLongitude( gp.getLongitude() );
				gc.setAltitude( gc.getAltitude() + dz );
			}
		}
	}

	@Override
	public void setVfdItemLocation( Key key, double dx, double dy, double dz )
	{
		// Despite their names, dx, dy and dz are absolute coordinates here; the position is
		// overwritten, not offset. Anything other than a VfdItemLocation is ignored.
		Keyed ent = elementDesignerBean.findEntity( key );
		log.debug( "moveSymbolInstance " + key + " dx=" + dx + " dy=" + dy );
		if ( ( ent != null ) && ( ent instanceof VfdItemLocation ) )
		{
			VfdItemLocation symbolLocation = (VfdItemLocation)ent;
			Vector3D pos = symbolLocation.getPosition();
			pos.setX( dx );
			pos.setY( dy );
			pos.setZ( dz );
		}
	}

@Override
public void setMapLocation(Key key, double dx, double dy, double dz)
{
    // The map counterpart of setVfdItemLocation: it overwrites the MapLocation's position with the
    // given absolute values.
    Keyed ent = elementDesignerBean.findEntity(key);
    log.debug("moveSymbolInstance " + key + " dx=" + dx + " dy=" + dy);
    if (ent != null && ent instanceof MapLocation)
    {
        MapLocation loc = (MapLocation) ent;
        Vector3D pos = loc.getPosition();
        pos.setX(dx);
        pos.setY(dy);
        pos.setZ(dz);
    }
}

@Override
public void setMapLocationCallout(Key key, String content)
{
    // Replaces the callout text of a map location; other entity types and unknown keys are
    // ignored.
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof MapLocation)
    {
        MapLocation loc = (MapLocation) ent;
        loc.setCalloutContent(content);
    }
}

@Override
public String getMapLocationCallout(Key key)
{
    // The key must resolve to a MapLocation. A missing entity gives a NullPointerException and
    // another type a ClassCastException.
    MapLocation loc = (MapLocation) elementDesignerBean.findEntity(key);
    return loc.getCalloutContent();
}


@Override
public DetachedVfdItem getVfdItem(Key key)
{
    // Accepts either an item key or a placement key; a placement yields its item. Anything else,
    // or nothing, gives null.
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent == null)
    {
        return null;
    }
    if (ent instanceof DetachedVfdItem)
    {
        return (DetachedVfdItem) ent;
    }
    if (ent instanceof VfdItemPlacement)
    {
        return ((VfdItemPlacement) ent).getItem();
    }
    return null;
}

@Override
public DetachedVfdModel getVfdModelFromLibraryKey(Key key) {

    log.debug("getVfdModelFromLibraryKey: " + key);
    // parseKey splits a library key into [equipment type, library reference, version], or returns
    // null when the key is not in library form.
    String[] ret = SpecDescriptionKey.parseKey(key);
    if (ret == null)
    {
        log.debug("getVfdModelFromLibraryKey; parseKey returned null");
        return null;
    }
    String equipmentType = ret[0];

    // Site entries have a single shared model that findOrCreateInstance supplies, so the reference
    // and version parts are not read for them.
    if (ret[0].equals("site_entry")) {
        return siteEntryModelFacade.findOrCreateInstance();
    }

    String libraryReference = ret[1];
    String version = ret[2];
    log.debug(String.format("getVfdModelFromLibraryKey: key %s, libref %s  %s", key.getType(), libraryReference, version));

    // Any other model is looked up by library reference and version and created when absent; the
    // caller casts the result to the concrete model class it expects.
    Keyed ent = vfdModelFacade.findOrCreate(libraryReference, version);

    return (DetachedVfdModel)ent;
}

@Override
public Key createBayline(double length)
{
    // The bayline is created with the given length and then pushed through updateBayline. A
    // persistence failure is logged at info level and the key is still returned.
    Bayline bl = (Bayline) facilityApi.createBayline(length);
    try
    {
        facilityApi.updateBayline(bl);
    }
    catch (VndPersistenceException e)
    {
        log.info("Unable to update Bayline.  id: " + bl.getId());
    }
    return bl.getKey();
}

@Override
public Key createBayline(final SuggestedName suggestedName, double length)
{
    // The suggested names are set before the update so that they are saved with the bayline.
    Bayline bl = (Bayline) facilityApi.createBayline(length);
    bl.setAutoDisplayName(suggestedName.getName());
    bl.setAutoPartialName(suggestedName.getShortName());
    try
    {
        facilityApi.updateBayline(bl);
    }
    catch (VndPersistenceException e)
    {
        log.info("Unable to update Bayline.  id: " + bl.getId());
    }
    return bl.getKey();
}

@Override
public void deleteBayline(Key key)
{
    // Keys that do not resolve to a bayline are ignored.
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof DetachedBayline)
    {
        facilityApi.deleteBayline((DetachedBayline) ent);
    }
}

@Override
public Key addBaylineToPlan(Key baylineKey, Key planKey, double x, double y, double z)
{
    try
    {
        // Places the bayline on the plan at (x, y, z) and returns its location key, or null after
        // logging any failure.
        Plan plan = (Plan) elementDesignerBean.findEntity(planKey);
        Bayline bl = (Bayline) elementDesignerBean.findEntity(baylineKey);
        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(bl, plan, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add bayline " + baylineKey + " to plan " + planKey, e);
        return null;
    }
}

@Override
public Key updateBayline(DetachedBayline bayline)
{
    // The detached bayline's values are copied onto the managed entity by Bayline.with; the key
    // must resolve to a Bayline.
    Bayline bl = (Bayline) elementDesignerBean.findEntity(bayline.getKey());
    bl.with(bayline);
    return bl.getKey();
}

@Override
public Key rotateBayline(Key k, double sx, double sy, double tx, double ty, double dx, double dy)
{
    // Rotates and stretches a bayline so that the vector from its origin to s becomes the vector
    // to t. The optional (dx, dy) first moves the origin through moveVfdItemPlacement with dz = 0.
    log.debug("\npoints:" + sx + ":" + sy + ":" + tx + ":" + ty);
    if (dx != 0 || dy != 0)
    {
        log.debug("doing move origin bayline");
        moveVfdItemPlacement(k, dx, dy, 0.0);
    }
    // k must be the key of the bayline's VfdItemLocation, since it is looked up by id in the
    // location facade and its item is cast to Bayline.
    VfdItemLocation sl = vfdItemLocationFacade.find(k.getId());
    Transform3D xform = sl.getXform();
    log.debug("\norig xform:\n" + xform);
    sl.getPosition();

    Vector3d v1 = new Vector3d(sx, sy, 0.0);
    log.debug("\nv1\n" + v1);
    Vector3d v2 = new Vector3d(tx, ty, 0.0);
    log.debug("\nv2\n" + v2);
    // Vector3d.angle is unsigned (0 to π); the sign comes from the z of the cross product below.
    double angle = v1.angle(v2);
    // the z component of the cross product gives the direction of the rotation
    Vector3d crossV = new Vector3d();
    // Worked example: s = (1, 0) and t = (0, 2) give angle π/2, and the cross product's z is 1·2 −
    // 0·0 = 2 > 0, so the rotation stays positive (counter-clockwise).
    crossV.cross(v1, v2);
    if (crossV.z < 0)
    {
        angle = -angle;
    }
    log.debug(angle);
    // The length ratio is the stretch factor: in the example above, 2 / 1 = 2 doubles the bayline
    // length. An s of zero length would divide by zero.
    double scale = v2.length() / v1.length();
    Transform3D newXform = new Transform3D();
    newXform.setIdentity();
    newXform.rotZ(angle);
    log.debug("\nnewXform:\n" + newXform);
    // The rotation is multiplied on the right of the existing transform, so it applies in the
    // location's own frame, about its origin, before the stored transform.
    xform.mul(newXform);
    log.debug("\nxform:\n" + xform);
    sl.setXform(xform);
    Bayline bayline = (Bayline) sl.getItem();
    bayline.setLength(bayline.getLength() * scale);
    log.debug("rotated bayline");
    return bayline.getKey();
}

@Override
public int countItemsInContainer(Key key)
{
    // A placement key is unwrapped to its item first. Non-containers and unknown keys count as 0.
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof VfdItemPlacement)
    {
        ent = ((VfdItemPlacement) ent).getItem();
    }
    if (ent != null && ent instanceof VfdContainer)
    {
        return ((VfdContainer) ent).getContent().size();
    }
    return 0;
}

@Override
public List<NamedKey> getItemsInContainer(Key key)
{
    // Unlike the counting method, this returns null, not an empty list, for non-containers. There
    // is one entry per content placement.
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof VfdItemPlacement)
    {
        ent = ((VfdItemPlacement) ent).getItem();
    }
    if (ent != null && ent instanceof VfdContainer)
    {
        List<NamedKey> list = new ArrayList<NamedKey>();
        for (VfdItemPlacement placement : ((VfdContainer) ent).getContent())
        {
            list.add(new NamedKey(placement.getItem().getKey(), placement.getItem().getName()));
        }
        return list;
    }
    return null;
}


@Override
public int countItemsInContainer(Key key, VfdItemFilter itemFilter)
{
    // Counts through the filtered list, so null from a non-container becomes 0.
    List<NamedKey> list = getItemsInContainer(key, itemFilter);
    return list == null ? 0 : list.size();
}

@Override
public List<NamedKey> getItemsInContainer(Key key, VfdItemFilter itemFilter)
{
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof VfdItemPlacement)
    {
        ent = ((VfdItemPlacement) ent).getItem();
    }
    if (ent != null && ent instanceof VfdContainer)
    {
        List<NamedKey> list = new ArrayList<NamedKey>();
        for (VfdItemPlacement placement : ((VfdContainer) ent).getContent())
        {
            // The filter sees each placed item. Items it rejects are left out, but the container's
            // content itself is unchanged.
            if (itemFilter.accept(placement.getItem()))
            {
                list.add(new NamedKey(placement.getItem().getKey(), placement.getItem().getName()));
            }
        }
        return list;
    }
    return null;
}


@Override
public void setRectangleRegionSize(Key key, double width, double height)
{
    // Resizes a rectangular region while keeping its first polygon vertex as the fixed corner.
    // Non-location keys are ignored.
    Keyed ent = elementDesignerBean.findEntity(key);
    log.debug("set rect size");
    if (ent != null && ent instanceof VfdItemLocation)
    {
        log.debug("found rect");
        VfdItemLocation il = (VfdItemLocation) ent;
        Region r = (Region) il.getItem();
         List<Point3d> polygon = r.getPolygon();

        Point3d p1 = polygon.get(0);
        // The opposite corner is offset by width and height. For example, a first vertex at (2, 3)
        // with width 4 and height 1 gives (6, 4); the z of the new corner is always 0.
        Point3d p2 = new Point3d(p1.x + width, p1.y + height, 0);
        r.setRectangle(p1, p2);
    }
}

@Override
public void setRectangleRegionSizeAndPos(Key key, double width, double height, double x, double y)
{
    Keyed ent = elementDesignerBean.findEntity(key);
    log.debug("set rect size & pos");
    if (ent != null && ent instanceof VfdItemLocation)
    {
        log.debug("found rect");
        VfdItemLocation il = (VfdItemLocation) ent;
        Region r = (Region) il.getItem();
         List<Point3d> polygon = r.getPolygon();

        Point3d p1 = polygon.get(0);
        Point3d p2 = new Point3d(p1.x + width, p1.y + height, 0);
        r.setRectangle(p1, p2);

        // This variant also moves the region's location on the plan to (x, y); its z stays.
        Vector3D pos = il.getPosition();
        pos.setX(x);
        pos.setY(y);
    }
}

@Override
public Key addRegionToPlan(Key regionKey, Key parentKey, double x, double y, double z)
{
    // Both keys are cast to detached types before the try, so a wrong key type throws
    // ClassCastException instead of returning null.
    DetachedRegion rectRegion = (DetachedRegion) elementDesignerBean.findEntity(regionKey);

    DetachedPlan plan = (DetachedPlan) elementDesignerBean.findEntity(parentKey);
    try
    {
        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(rectRegion, plan, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add region " + regionKey + " to map " + parentKey, e);
        return null;
    }
}

@Override
public Key addEquipmentToPlan(Key itemKey, Key parentKey, double x, double y, double z)
{
    // A non-equipment, non-mast item only produces a warning; placement still goes ahead.
    VfdItem vfdItem = (VfdItem) elementDesignerBean.findEntity(itemKey);
    if (!(vfdItem instanceof Equipment) && !(vfdItem instanceof Mast))
    {
        log.warn("Unexpected item type = "+vfdItem.getClass().getSimpleName());
    }
    Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
    try
    {
        // Any previous placement, on any container, is removed first, so the item ends up only on
        // this plan.
        vfdItemFacade.removeAllContainerPlacements(vfdItem);

        // shift the position so that the item's footprint is centred on the given point
        if (vfdItem instanceof IVolumetric) {
            // Worked example: an item whose mid-footprint anchor is (0.3, 0.5), dropped at (10,
            // 10), is placed at (9.7, 9.5) so that its centre lands on the drop point.
            IVolumetric vol = ( IVolumetric)vfdItem;
            Vector3d anch = vol.getParametricAnchorPoint(0.5,0.5,0.0);
            x -= anch.x;
            y -= anch.y;
        }

        // Returns the new location key, or null after logging any failure; the earlier removal of
        // placements is not undone.
        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(vfdItem, plan, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add item " + vfdItem + " to plan " + parentKey, e);
        return null;
    }
}

@Override
public Key addMastToPlan(Key mastKey, Key parentKey, double x, double y, double z)
{
    // Same sequence as addEquipmentToPlan for a mast: old placements dropped, position shifted by
    // the mid-footprint anchor, then placed.
    Mast mast = (Mast)elementDesignerBean.findEntity(mastKey);
    Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
    try
    {
        vfdItemFacade.removeAllContainerPlacements(mast);

        // shift the position so that the mast's footprint is centred on the given point
        if (mast instanceof IVolumetric) {
            IVolumetric vol = mast;
            Vector3d anch = vol.getParametricAnchorPoint(0.5,0.5,0.0);
            x -= anch.x;
            y -= anch.y;
        }

        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(mast, plan, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add mast " + mast + " to plan " + parentKey, e);
        return null;
    }
}

@Override
public Key addGlobalCoordinateToPlan(Key gcKey, Key parentKey, double x, double y, double z)
{
    // Global coordinates are placed at exactly (x, y, z) with no anchor shift, after their earlier
    // placements are removed.
    GlobalCoordinate gc = (GlobalCoordinate)elementDesignerBean.findEntity(gcKey);
    Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
    try
    {
        vfdItemFacade.removeAllContainerPlacements(gc);

        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(gc, plan, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add global coordinate " + gc + " to plan " + parentKey, e);
        return null;
    }
}

@Override
public Key addEquipmentToMast(Key equipmentKey, Key parentKey, double x, double y, double z)
{

    // Unlike the plan methods, existing placements of the equipment are not removed before it is
    // added to the mast.
    Equipment equipment = (Equipment) elementDesignerBean.findEntity(equipmentKey);
    Mast mast = (Mast) elementDesignerBean.findEntity(parentKey);

    try
    {
        VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToMast(equipment, mast, x, y, z);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add equipment " + equipment + " to mast " + parentKey, e);
        return null;
    }
}

@Override
public Key addChassisToRack(Key chassisKey, Key parentKey, double x, double y, double z)
{
    // Binds a chassis into a rack at height z. x and y are not used. No space check is made and
    // earlier placements are kept; moveVfdItemPlacementsInPlan goes through rackFacade.insertItem
    // instead.
    Chassis chassis = chassisFacade.find(chassisKey.getId());
    Rack rack = rackFacade.find(parentKey.getId());

    try
    {
        // The placement gets its z first and is then tied to chassis and rack by with(chassis,
        // rack); the chassis is auto-named once it has its new container.
        RackPlacement loc = rackPlacementFacade.create().with(z);
        loc.with(chassis, rack);
        renameRulebase.autoName(chassis);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add chassis " + chassis + " in rack " + parentKey, e);
        return null;
    }
}



@Override
public Key addStackToRack(Key stackKey, Key parentKey, double z)
{
    // Same direct rack placement as addChassisToRack, but for a stack.
    Stack stack = stackFacade.find(stackKey.getId());
    Rack rack = rackFacade.find(parentKey.getId());

    try
    {
        RackPlacement loc = rackPlacementFacade.create().with(z);
        loc.with(stack, rack);
        renameRulebase.autoName(stack);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add stack " + stack + " in rack " + parentKey, e);
        return null;
    }
}

@Override
public Key addChassisToFrame(Key chassisKey, Key parentKey, double x, double y, double z)
{
    // Frame placements carry both a column x and a height z; y is not used.
    Chassis chassis = chassisFacade.find(chassisKey.getId());
    Frame frame = frameFacade.find(parentKey.getId());

    try
    {
        FramePlacement loc = framePlacementFacade.create().with(x, z);
        loc.with(chassis, frame);
        renameRulebase.autoName(chassis);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add chassis " + chassis + " in frame " + parentKey, e);
        return null;
    }
}

@Override
public Key addStackToFrame(Key stackKey, Key parentKey, double x, double z)
{
    Stack stack = stackFacade.find(stackKey.getId());
    Frame frame = frameFacade.find(parentKey.getId());

    try
    {
        FramePlacement loc = framePlacementFacade.create().with(x, z);
        loc.with(stack, frame);
        renameRulebase.autoName(stack);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add stack " + stack + " in rack " + parentKey, e);
        return null;
    }
}

@Override
public Key addPatchPanelToRack(Key patchPanelKey, Key parentKey, double x, double y, double z)
{

    // Builds the rack placement in separate steps, setting z before binding, and otherwise matches
    // addChassisToRack.
    PatchPanel patchPanel = patchPanelFacade.find(patchPanelKey.getId());
    Rack rack = rackFacade.find(parentKey.getId());

    try
    {
        RackPlacement loc = rackPlacementFacade.create();
        loc.setZ(z);
        loc.with(patchPanel, rack);
        renameRulebase.autoName(patchPanel);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add patch panel " + patchPanel + " in rack " + parentKey, e);
        return null;
    }
}

@Override
public Key addPatchPanelToFrame(Key patchPanelKey, Key parentKey, double x, double y, double z)
{

    // Frame counterpart for patch panels: x and z are set on the new placement before it is bound
    // to the frame.
    PatchPanel patchPanel = patchPanelFacade.find(patchPanelKey.getId());
    Frame rack = frameFacade.find(parentKey.getId());

    try
    {
        FramePlacement loc = framePlacementFacade.create();
        loc.setX(x);
        loc.setZ(z);
        loc.with(patchPanel, rack);
        renameRulebase.autoName(patchPanel);
        return loc.getKey();
    }
    catch (Exception e)
    {
        log.warn("Unable to add patch panel " + patchPanel + " in rack " + parentKey, e);
        return null;
    }
}


@Override
public NamedKey createRectRegion(String name, double width, double height)
{
    // The returned NamedKey carries the name passed in, not a name read back from the entity.
    DetachedRegion rectRegion = regionFacade.create().with(name, width, height);
    return new NamedKey(rectRegion.getKey(), name);
}


@Override
public NamedKey createRectRegion(final SuggestedName suggestedName, double width, double height)
{
    // The suggested short name becomes the region's auto partial name; the returned name is the
    // suggested full name.
    Region rectRegion = regionFacade.create().with(suggestedName.getName(), width, height);
    rectRegion.setAutoPartialName(suggestedName.getShortName());
    return new NamedKey(rectRegion.getKey(), suggestedName.getName());
}

@Override
public List<DetachedElevation> getElevations(Key viewKey)
{
    try
    {
        // Returns null for non-plan keys and also for any exception, which is logged.
        Keyed ent = elementDesignerBean.findEntity(viewKey);
        if (ent == null || !(ent instanceof Plan))
        {
            return null;
        }
        // Copied into a new list and sorted by Elevation's natural order, so the plan's own set is
        // left unchanged. The double cast exposes the sorted entities through their detached
        // interface.
        List<Elevation> list = new ArrayList<Elevation>(((Plan) ent).getElevations());
        Collections.sort(list);
        return (List<DetachedElevation>)(List<?>)list;
    }
    catch (Exception e)
    {
        log.warn("Unable to find elevations for " + viewKey, e);
        return null;
    }
}

@Override
public List<NamedKey> getRaceways(Key viewKey)
{
    // Collects every item directly on the plan that implements IRaceway. Each one is inserted at
    // index 0, so the result is in reverse content-iteration order.
    List<NamedKey> keys = new ArrayList<NamedKey>();
    try
    {
        Keyed ent = elementDesignerBean.findEntity(viewKey);
        if (ent != null && ent instanceof Plan)
        {
            List<VfdItemPlacement> list = new ArrayList<VfdItemPlacement>(((Plan) ent).getContent());
            for(VfdItemPlacement e : list) {
                if (e.getItem() instanceof IRaceway ) {
                   keys.add(0, new NamedKey(e.getItem().getKey(), e.getItem().getName()));
                }
            }
        }
    }
    catch (Exception e)
    {
        log.warn("Unable to find elevations for " + viewKey, e);
    }
    return keys;
}
    
    @Override
    public String testCreateElevation(String name, double elevation, Key planKey)
    {
        // Checks a proposed elevation before it is created. It returns "name" or "height" for the
        // first clash met, or null when the plan has none.
        Plan plan = (Plan)elementDesignerBean.findEntity(planKey);
        
        for (Elevation e : plan.getElevations())
        {
            // For each existing elevation the name is tested before the height, so an elevation
            // that clashes on both reports "name".
            if (e.getName().equals(name))
            {
                return "name";
            }
            else if (Math.abs(e.getZ() - elevation) < 0.001)
            {
                // Heights clash when they are within 0.001 of each other; for example, an existing
                // 3.0 and a proposed 3.0005 give "height".
                return "height";
            }
        }
        
        return null;
    }
    
    @Override
    public NamedKey createElevation(String name, double elevation, Key planKey)
    {
        // Runs the same clash tests as testCreateElevation, but logs and returns null instead of a
        // reason code. Otherwise it creates the elevation.
        Plan plan = (Plan)elementDesignerBean.findEntity(planKey);
        
        for (Elevation e : plan.getElevations())
        {
            if (e.getName().equals(name))
            {
                log.warn( "Duplicate elevation name " + name);
                return null;
            }
            else if (Math.abs(e.getZ() - elevation) < 0.001)
            {
                log.warn( "Duplicate elevation height " + elevation);
                return null;
            }
        }
        
        Elevation elev = elevationFacade.create().with(name, plan, elevation);
        return new NamedKey(elev.getKey(), elev.getName());
    }
    
    @Override
    public DetachedElevation getElevation(Key key)
    {
        // Casts without checking, so a key for another type fails with ClassCastException.
        return (DetachedElevation)elementDesignerBean.findEntity(key);
    }

    @Override
    public double[] getElevationViewRange(DetachedElevation elev)
    {        
        // The entity is re-read by key so the range reflects the stored elevation, not the
        // detached copy's fields; null means it no longer exists.
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        if(e == null)
        {
            return null;
        }
        else
        {
            return elevationFacade.getViewRange(e);
        }
        
    }

    @Override
    public Map<DetachedVfdItem, DetachedVfdItemLocation> getVfdItemsForElevation(DetachedElevation elev,
                                                                                    NamedKey planKey)
    {
        // Finds the items shown on one elevation of a plan by filtering the plan's direct
        // locations on their z coordinate.
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        Plan view = (Plan)elementDesignerBean.findEntity(planKey);
        Map<DetachedVfdItem, DetachedVfdItemLocation> items = new HashMap<DetachedVfdItem, DetachedVfdItemLocation>();
        
        // An elevation or plan that no longer resolves gives an empty map, not null.
        if (e == null || view == null)
        {
            return items;
        }
        
        double[] hiLo = elevationFacade.getViewRange(e);
        if(log.isDebugEnabled())
            {
            log.debug("vfdCommands - getVfdItemsForElevation: ["+hiLo[0]+","+hiLo[1]+"]" );
        }
        for (VfdItemPlacement p : view.getContent())
        {
            if (p instanceof VfdItemLocation)
            {
                double z = ((VfdItemLocation)p).getPosition().getZ();
                if(log.isDebugEnabled())
                    {    
                    log.debug("vfdCommands - getVfdItemsForElevation: "+ p.getItem().getName() 
                                + "(z = "+((VfdItemLocation)p).getPosition().getZ()+")" );
                }
                // The range is inclusive at both ends: with hiLo = [0, 3], z = 3 is included and z
                // = 3.01 is not.
                if (z >= hiLo[0] && z <= hiLo[1])
                {
                    if(log.isDebugEnabled())
                    {    
                        log.debug("vfdCommands - getVfdItemsForElevation: adding "+ p.getItem().getName());
                    }
                    // The map is keyed by item, so an item with two locations directly on the plan
                    // keeps only the one visited last.
                    items.put(p.getItem(), (VfdItemLocation)p);
                }
            }
        }
        return items;
    }

    @Override
    public void adjustZValues(Set<DetachedVfdItemLocation> items)
    {
        // Only z is copied from each detached location back onto the managed entity; x and y are
        // untouched.
        for(DetachedVfdItemLocation dloc : items)
        {
            VfdItemLocation loc = (VfdItemLocation) elementDesignerBean.findEntity(dloc.getKey());
            loc.getPosition().setZ(dloc.getPosition().getZ());
        }
    }

    @Override
    public String testUpdateElevation(DetachedElevation elev)
    {
        // Same clash tests as testCreateElevation, except the elevation being edited is skipped by
        // identity so it does not clash with itself.
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        
        for (Elevation item : e.getPlan().getElevations())
        {
            if (item == e)
            {
                continue;
            }
            else if (item.getName().equals(elev.getName()))
            {
                return "name";
            }
            else if (Math.abs(item.getZ() - elev.getZ()) < 0.001)
            {
                return "height";
            }
        }
        
        return null;
    }
    
    
    @Override
    public NamedKey updateElevation(DetachedElevation elev)
    {
        // Validates exactly as testUpdateElevation does, then writes the new name and z; null
        // signals a clash and nothing is changed.
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        
        for (Elevation item : e.getPlan().getElevations())
        {
            if (item == e)
            {
                continue;
            }
            else if (item.getName().equals(elev.getName()))
            {
                log.warn("Duplicate elevation name " + elev.getName());
                return null;
            }
            else if (Math.abs(item.getZ() - elev.getZ()) < 0.001)
            {
                log.warn("Duplicate elevation height " + elev.getZ());
                return null;
            }
        }
        
        log.debug("VfdCommands: Update Elevation: " + e.getName() + "(z: " + e.getZ() + ")"
                    + " TO "+elev.getName() + "(z: " + elev.getZ() );
        
        e.setName(elev.getName());
        e.setZ(elev.getZ());
        return new NamedKey(e.getKey(), e.getName());
    }
    
    /**
     * Command to delete an elevation entity.
     * @param key 
     */
    @Override
    public void deleteElevation(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        // Delete if it exists and is actually an elevation
        if (ent != null && ent instanceof Elevation)
        {
            vinny.whack(ent);
        }
    }

    
    /**
     * Command to delete an item location
     * @param key 
     */
    @Override
    public void deleteVfdItemLocation(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        
        // Delete if it exists and is actually an item location
        if (ent != null && ent instanceof VfdItemLocation)
        {
            vinny.whack(ent);
        }
    }
    
    @Override
    public void deleteElement(Key key, Key viewKey) 
    {
        // Find the named entity
        Keyed entItem = elementDesignerBean.findEntity(key);
        // The view lookup's result is not used.
        elementDesignerBean.findEntity(viewKey);
        
        log.debug("Entering VfdCommands.deleteElement(...)");
        
        VfdItem item = null;
        // Only a placement key leads to the cable cleanup. A bare item key leaves item null, so
        // only the element itself is deleted.
        if (entItem instanceof VfdItemPlacement) {
            item = ((VfdItemPlacement)entItem).getItem();
        }
        
        //Delete any applicable matings and connected cables
        if (item != null && item instanceof Equipment) {
            
            log.debug("VfdCommands.deleteElement: Is instance of equipment");
            Equipment eq = (Equipment)item;
            Set<Mating> matings = eq.getAllMatings();
            for (Mating m: matings) {
                log.debug("VfdCommands.deleteElement: processing mating: " + m.toString());
                // One end of each mating is expected to be a Cable: when the A end is not one, the
                // Z end is cast to Cable. Each attached cable is deleted before the equipment, so
                // a cable attached through several matings is deleted several times.
                Cable cable = (m.getAEquipment() instanceof Cable) ? (Cable)m.getAEquipment() : (Cable) m.getZEquipment();
                elementDesignerBean.deleteElement(cable.getKey());
            }
        }
        elementDesignerBean.deleteElement(key);
    }

    @Override
    public String getVfdItemIconUrl(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement)ent).getItem();
        
        // Determine its icon URL
        if (ent instanceof VfdItem)
        {
            // The item names its icon symbol; only IconSymbol instances carry an image URI.
            Symbol symbol = symbolManager.getSymbolFrom(((VfdItem)ent).getIconSymbolName());
            // Symbols of any other kind give null.
            if (symbol instanceof IconSymbol)
                return ((IconSymbol) symbol).getImageUri();
        }

        return null;
    }
    
    /**
     * Command to retrieve the tree icon url for an entity, or null.
     * @param key
     * @return 
     */
    @Override
    public String getVfdItemTreeIconUrl(Key key)
    {
        // Keys of type "document:" never reach an entity lookup and always get the fixed message
        // icon path.
        if(key.getType().equals("document:"))
        {
            return "/CorePlugin/images/message.png";
        }

        Keyed ent = elementDesignerBean.findEntity(key);
        if (ent == null)
            return null;
        // If entity is a VfdItemPlacement get the VfdItem from it
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement)ent).getItem();
        // Placement keys resolve to their item's icon, and every VfdItem supplies its own tree
        // icon URL.
        if (ent instanceof VfdItem)
        {
            return ((VfdItem)ent).getTreeIconUrl();
        }
        // Otherwise try a getTreeIconUrl method by reflection.
        try
        {
            log.debug("getVfdItemTreeIconUrl(" + key +") testing getTreeIconUrl in " + ent.getClass().getCanonicalName());
            // Other entity types are tried by reflection. A missing method, a failing call, or a
            // null return (whose toString throws) all end in the catch and give null.
            return ent.getClass().getMethod("getTreeIconUrl").invoke(ent).toString();
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    @Override
    public List<NamedKey> findRacksByName(String name, int maxItems, boolean ignoreCase)
    {
        // Same shape as the other find*ByName methods below: query the facade by name with the
        // limit and case flag, then build one NamedKey per entity in the facade's order.
        List<Rack> racks = rackFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(racks.size());
        for (Rack rack : racks)
        {
            keys.add(new NamedKey(rack.getKey(), rack.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findStacksByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Stack> stacks = stackFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(stacks.size());
        for (Stack stack : stacks)
        {
            keys.add(new NamedKey(stack.getKey(), stack.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findFramesByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Frame> frames = frameFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(frames.size());
        for (Frame frame : frames)
        {
            keys.add(new NamedKey(frame.getKey(), frame.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findMastsByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Mast> masts = mastFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(masts.size());
        for (Mast mast : masts)
        {
            keys.add(new NamedKey(mast.getKey(), mast.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findAntennasByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Antenna> antennas = antennaFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(antennas.size());
        for (Antenna ant : antennas)
        {
            keys.add(new NamedKey(ant.getKey(), ant.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findChassisByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Chassis> chassis = chassisFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(chassis.size());
        for (Chassis chas : chassis)
        {
            keys.add(new NamedKey(chas.getKey(), chas.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findChassisByNameNStackType(String name, StackModel stackType, int maxItems, boolean ignoreCase) {
        // Like findChassisByName, but the facade also restricts results to chassis of the given
        // stack model.
        List<Chassis> chassis = chassisFacade.findByNameNStackType(name, stackType, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(chassis.size());
        for (Chassis chas : chassis)
        {
            keys.add(new NamedKey(chas.getKey(), chas.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findCardsByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Card> cards = cardFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(cards.size());
        for (Card card: cards) 
        {
            keys.add(new NamedKey(card.getKey(), card.getName()));
        }        
        return keys;
    }
    
    @Override
    public List<NamedKey> findAdaptersByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Adapter> adapters = adapterFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(adapters.size());
        for (Adapter adapter : adapters) 
        {
            keys.add(new NamedKey(adapter.getKey(), adapter.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findPatchPanelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<PatchPanel> patchPanels = patchPanelFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(patchPanels.size());
        for (PatchPanel patchPanel : patchPanels) 
        {
            keys.add(new NamedKey(patchPanel.getKey(), patchPanel.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findWallplatesByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Wallplate> wallplates = wallplateFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(wallplates.size());
        for (Wallplate wallplate : wallplates) 
        {
            keys.add(new NamedKey(wallplate.getKey(), wallplate.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findRackModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findRackModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        // Model searches go to the library, not the entity facades. The result is re-typed through
        // a raw List, so the elements are the SpecDescriptionKey objects listSpecDescriptions
        // returns.
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createRackFilter(name));
    }

    @Override
    public List<NamedKey> findFrameModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findFramekModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createFrameFilter(name));
    }

    @Override
    public List<NamedKey> findChassisModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findChassisModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createChassisFilter(name));
    }


    @Override
    public List<NamedKey> findCardModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findCardModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createCardFilter(name));
    }

    @Override
    public List<NamedKey> findAdapterModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findAdapterModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createAdapterFilter(name));
    }

    @Override
    public List<NamedKey> findPatchPanelModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findPatchPanelModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createPatchPanelFilter(name));
    }

    @Override
    public List<NamedKey> findWallplateModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findWallplateModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createWallplateFilter(name));
    }

    @Override
    public List<NamedKey> findRacewayModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findRacewayModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createRacewayFilter(name));
    }

    @Override
    public List<NamedKey> findCableModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findCableModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));

        // Unlike the other model searches in this group, the cable search applies maxItems as a
        // limit; the filter returned by withLimit is the one used.
        LibrarySearchFilter createCableFilter = LibrarySearchFilter.createCableFilter( name );
        createCableFilter = createCableFilter.withLimit( maxItems );
        return (List<NamedKey>) (List) library.listSpecDescriptions(createCableFilter);
    }
    
    /**
     * Registration Mark Methods
     */
    @Override
    public List<NamedKey> findRegistrationMarksByName(String name, int maxItems, boolean ignoreCase)
    {
        List<RegistrationMark> marks = registrationMarkFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(marks.size());
        for (RegistrationMark mark : marks)
        {
            keys.add(new NamedKey(mark.getKey(), mark.getName()));
        }
        return keys;
    }
    
    @Override
    public NamedKey createRack(String rackName, Key libKey)
    {
        // The plain-name overload wraps the name in a SuggestedName with no short name set and
        // delegates.
        SuggestedName sn = new SuggestedName();
        sn.setName(rackName);
        return createRack( sn, libKey);        
    }
    
    @Override
    public NamedKey createRack(SuggestedName suggestedName, Key model)
    {
        // The key must resolve to a RackModel; a key for another model kind fails the cast.
        RackModel r = (RackModel) getVfdModelFromLibraryKey(model);

        
        Rack newRack = rackFacade.create().with(r, suggestedName.getName());
        newRack.setAutoPartialName(suggestedName.getShortName());

        return new NamedKey(newRack.getKey(), newRack.getName());
    }
    
    
    @Override
    public NamedKey createFrame(String frameName, Key libKey)
    {
        SuggestedName sn = new SuggestedName();
        sn.setName(frameName);
        return createFrame(sn, libKey);
    }
    
    @Override
    public NamedKey createFrame(SuggestedName suggestedName, Key model)
    {
        // A key for any other model kind fails at runtime.
        FrameModel r = (FrameModel) getVfdModelFromLibraryKey(model);

        Frame newFrame = frameFacade.create().with(r, suggestedName.getName());
        newFrame.setAutoPartialName(suggestedName.getShortName());

        return new NamedKey(newFrame.getKey(), newFrame.getName());
    }
    
    @Override
    public NamedKey createChassis(String chassisName, Key libKey)
    {
        // Unlike the SuggestedName overload, this one sets no auto partial name.
        ChassisModel c = (ChassisModel) getVfdModelFromLibraryKey(libKey);

        Chassis newChassis = chassisFacade.create().with(c, chassisName);
        return new NamedKey(newChassis.getKey(), newChassis.getName());
    }

    @Override 
    public NamedKey createChassis(SuggestedName suggestedName, Key libKey)
    {
        ChassisModel c = (ChassisModel) getVfdModelFromLibraryKey(libKey);

        Chassis newChassis = chassisFacade.create().with(c, suggestedName.getName());
        newChassis.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(newChassis.getKey(), newChassis.getName());
    }

	@Override
	public NamedKey createCard(String cardName, Key model) {
		// Same pattern for cards: resolve the library model, create the card under that name, and
		// return its key with the entity's name.
		CardModel c = (CardModel) getVfdModelFromLibraryKey(model);
		Card newCard = cardFacade.create().with(c, cardName);
		return new NamedKey(newCard.getKey(), newCard.getName());
	}

	@Override
	public NamedKey createCard(SuggestedName suggestedName, Key model) {
		CardModel c = (CardModel) getVfdModelFromLibraryKey(model);
		Card newCard = cardFacade.create().with(c, suggestedName.getName());
		newCard.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newCard.getKey(), newCard.getName());
	}

	@Override
	public NamedKey createAdapter(String adapterName, Key libKey) {
		// A key for another model kind fails at run time with ClassCastException.
		AdapterModel m = (AdapterModel) getVfdModelFromLibraryKey(libKey);
		Adapter newAdapter = adapterFacade.create().with(m, adapterName);
		return new NamedKey(newAdapter.getKey(), newAdapter.getName());
	}
	
	@Override
	public NamedKey createPatchPanel(String patchPanelName, Key libKey) {
		// Same cast as in createAdapter.
		PatchPanelModel m = (PatchPanelModel) getVfdModelFromLibraryKey(libKey);
		PatchPanel newPatchPanel = patchPanelFacade.create().with(m, patchPanelName);
		return new NamedKey(newPatchPanel.getKey(), newPatchPanel.getName());
	}
	
	@Override
	public NamedKey createPatchPanel(SuggestedName suggestedName, Key libKey) {
		PatchPanelModel m = (PatchPanelModel) getVfdModelFromLibraryKey(libKey);
		PatchPanel newPatchPanel = patchPanelFacade.create().with(m, suggestedName.getName());
		newPatchPanel.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newPatchPanel.getKey(), newPatchPanel.getName());
	}
	
	@Override
	public NamedKey createWallplate(String wallplateName, Key model) {
		// Same cast as in createAdapter.
		WallplateModel m = (WallplateModel) getVfdModelFromLibraryKey(model);
		Wallplate newWallplate = wallplateFacade.create().with(m, wallplateName);
		return new NamedKey(newWallplate.getKey(), newWallplate.getName());
	}
	
	@Override
	public NamedKey createWallplate(SuggestedName suggestedName, Key model) {
		WallplateModel wallplateModel = (WallplateModel) getVfdModelFromLibraryKey(model);
		Wallplate wp = wallplateFacade.create().with(wallplateModel, suggestedName.getName());
		wp.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(wp.getKey(), wp.getName());
	}
	
	@Override
	public NamedKey createSiteEntry(String siteEntryName, Key model) {
		SiteEntryModel m = (SiteEntryModel) getVfdModelFromLibraryKey(model);
		SiteEntry newSiteEntry = siteEntryFacade.create().with(m, siteEntryName);
		return new NamedKey(newSiteEntry.getKey(), newSiteEntry.getName());
	}
	
	@Override
	public NamedKey createSiteEntry(SuggestedName suggestedName, Key model) {
		SiteEntryModel siteEntryModel = (SiteEntryModel) getVfdModelFromLibraryKey(model);
		SiteEntry se = siteEntryFacade.create().with(siteEntryModel, suggestedName.getName());
		se.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(se.getKey(), se.getName());
	}
	
	@Override
	public NamedKey createMast(String mastName) {
		// New masts get fixed default dimensions: width 1.0, depth 1.0 and height 10.0; updateMast
		// can change them later.
		Mast newMast = mastFacade.create().with(mastName);
		newMast.setWidth(1.0);
		newMast.setDepth(1.0);
		newMast.setHeight(10.0);
		return new NamedKey(newMast.getKey(), newMast.getName());
	}

	@Override
	public NamedKey createMast(SuggestedName suggestedName) {
		Mast newMast = mastFacade.create().with(suggestedName.getName());
		newMast.setAutoPartialName(suggestedName.getShortName());
		newMast.setWidth(1.0);
		newMast.setDepth(1.0);
		newMast.setHeight(10.0);
		return new NamedKey(newMast.getKey(), newMast.getName());
	}

	@Override
	public NamedKey createGlobalCoordinate(String name, double latitude,
			double longitude, double altitude) {
		// Creates the coordinate with its name, latitude, longitude and altitude all set at once.
		GlobalCoordinate gc = globalCoordinateFacade.create().with(name, latitude, longitude, altitude);
        return new NamedKey(gc.getKey(), gc.getName());
    }
	
	@Override
	public NamedKey createGlobalCoordinate(SuggestedName suggestedName, double latitude,
			double longitude, double altitude) {
		GlobalCoordinate gc = globalCoordinateFacade.create().with(suggestedName.getName(), latitude, longitude, altitude);
		gc.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(gc.getKey(), gc.getName());
    }
	
	@Override
	public NamedKey createAntenna(String antennaName, Key libKey) {
		AntennaModel c = (AntennaModel) getVfdModelFromLibraryKey(libKey);
		Antenna newAntenna = antennaFacade.create().with(c, antennaName);
		return new NamedKey(newAntenna.getKey(), newAntenna.getName());
	}
	
	@Override
	public NamedKey createAntenna(SuggestedName suggestedName, Key libKey) {
		AntennaModel c = (AntennaModel) getVfdModelFromLibraryKey(libKey);
		Antenna newAntenna = antennaFacade.create().with(c, suggestedName.getName());
		newAntenna.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newAntenna.getKey(), newAntenna.getName());
	}
	
	@Override 
	public NamedKey createRegistrationMark(String markName, boolean horizontal) {
		// The orientation is set before the name is applied.
		RegistrationMark newMark = registrationMarkFacade.create();
		
		if (horizontal) {
			newMark.toHorizontal();
		} else {
			newMark.toVertical();
		}
		
		newMark.with(markName);
		
		return new NamedKey(newMark.getKey(), newMark.getName());
		
	}
	
	@Override
	public SpecDto getLibrarySpec(Key key) {
		log.debug("getLibrarySpec: " + key.getType());
		// Index 1 of the parsed key is the library reference and index 2 the version; the spec is
		// looked up in the library with those two values.
		String[] ret = SpecDescriptionKey.parseKey(key);
		String libraryReference = ret[1];
		String version = ret[2];
        return library.findSpec(libraryReference, version);
    }
	
	@Override
	public String[] parseLibraryKey(Key key) {
		return SpecDescriptionKey.parseKey(key);
	}
	
	@Override
	public String[] parseLibraryKey(String keyType) {
		return SpecDescriptionKey.parseKeyType(keyType);
	}

	@Override
	public Key addEquipmentToBayline(NamedKey key, Key baylineKey, double x, double y) {
		log.debug("addEquipmentToBayline. \nequipKey:" + key.getAsString() + "\nbaylineKey: " + baylineKey.getAsString() + "\nat: (" + x + ", " + y + ")");
		
		// Places equipment on a bayline. It first tries the slot nearest to (x, y), then falls
		// back to the bayline's best-fit slot, and returns the new BaylineLocation key or null.
		Equipment equipment = (Equipment) elementDesignerBean.findEntity(key);
		Bayline bayline = (Bayline) elementDesignerBean.findEntity(baylineKey);
		try {
			// A non-negative result means the equipment is already on this bayline. Its placements
			// are removed first so it does not count against the space checks below.
			int currentOrdPosition = baylineFacade.findItemPosition(bayline, equipment);
			
			if (currentOrdPosition >= 0) {
				// Already on the bayline: drop all its current container placements
				vfdItemFacade.removeAllContainerPlacements(equipment);
			}
			
			// Use the bayline's first container to find the insert position
			VfdItemLocation slLocation = (VfdItemLocation) bayline.getContainers().iterator().next();
			
			// The nearest ordinal slot is found from (x, y) through the bayline's first location.
			// If the equipment fits there, it is inserted at the given coordinates.
			int insertOrdPosition = baylineFacade.findNearestInsertPosition(bayline, slLocation, x, y);
			if (baylineFacade.hasEnoughSpace(bayline, equipment, insertOrdPosition, true)) {
				vfdItemFacade.removeAllContainerPlacements(equipment);
				BaylineLocation loc = baylineFacade.insertItem(bayline, equipment, x, y);
				renameRulebase.autoName(equipment);
				return loc.getKey();
			}
			
			// With no room near the drop point, the facade's best fit is tried instead.
			insertOrdPosition = baylineFacade.findBestFitInsertPosition(bayline, equipment, false);

			// A negative best fit means no room anywhere, and null is returned. Equipment that was
			// already on this bayline has by now lost its placements and stays unplaced.
			if (insertOrdPosition < 0)
				return null;

			vfdItemFacade.removeAllContainerPlacements(equipment);
			// The fallback inserts by ordinal position with flag true, not by coordinates.
			BaylineLocation loc = baylineFacade.insertItem(bayline, equipment, insertOrdPosition, true);
			renameRulebase.autoName(equipment);
			
			return loc.getKey();
			
			
		} catch (Exception e) {
			log.warn("Unable to add equipment " + equipment + " to bayline " + baylineKey, e);
			return null;
		}
	}
	
	@Override
	public List<NamedKey> findChassisInPlan(Key parentKey, int maxItems) {
		// The plain overload lists every chassis nested anywhere in the plan, up to maxItems,
		// through the facade's nested query.
		List<NamedKey> list = new ArrayList<>();
		for (Chassis c : chassisFacade.findNestedInPlan(
				(Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}
	
	@Override
	public List<NamedKey> findChassisInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (Chassis c : chassisFacade.findNestedInPlanByName(
					(Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) 
			{
				list.add(new NamedKey(c.getKey(), c.getName()));
			}
			return list;
		}
		
		return findChassisInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findAdaptersInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Adapter a : adapterFacade.findOnPlan((Plan)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(a.getKey(), a.getName()));
		}
		
		return list;
	}

	@Override
	public List<NamedKey> findAdaptersInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase)
	{
		// A null, empty or "%" name is treated as no filter and delegates to the unfiltered
		// overload; the same rule applies to every name-filtered find*In* method in this class.
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Adapter a : adapterFacade.findOnPlanByName((Plan)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(a.getKey(), a.getName()));
			}
			
			return list;
		}
		
		return findAdaptersInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		
		for (PatchPanel pp : patchPanelFacade.findNestedInPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findNestedInPlanByName(
					(Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) 
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		
		return findPatchPanelsInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findWallplatesInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Wallplate wp : wallplateFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(wp.getKey(), wp.getName()));
		}

		return list;
	}

	@Override
	public List<NamedKey> findWallplatesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<NamedKey>();
			for(Wallplate wp : wallplateFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(wp.getKey(), wp.getName()));
			}
			return list;
		}
		
		return findWallplatesInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findSiteEntriesInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(SiteEntry se : siteEntryFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(se.getKey(), se.getName()));
		}
		return list;
	}

	@Override
	public List<NamedKey> findSiteEntriesInPlan(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<NamedKey>();
			for(SiteEntry se : siteEntryFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(se.getKey(), se.getName()));
			}
			return list;
		}
		
		return findSiteEntriesInPlan(parentKey, maxItems);
	}

	@Override
	public List<NamedKey> findChassisInRack(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Chassis c : chassisFacade.findOnRack((Rack)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}
	
	@Override
	public List<NamedKey> findChassisInFrame(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Chassis c : chassisFacade.findOnFrame((Frame)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}

	@Override
	public List<NamedKey> findChassisInRack(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Chassis c : chassisFacade.findOnRackByName((Rack)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(c.getKey(), c.getName()));
			}
			return list;
		}
		
		return findChassisInRack(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findChassisInFrame(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Chassis c : chassisFacade.findOnFrameByName((Frame)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(c.getKey(), c.getName()));
			}

			return list;
		}

		return findChassisInFrame(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInRack(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (PatchPanel pp : patchPanelFacade.findOnRack((Rack) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInFrame(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (PatchPanel pp : patchPanelFacade.findOnFrame((Frame) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}

	@Override
	public List<NamedKey> findPatchPanelsInRack(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findOnRackByName((Rack)elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		return findPatchPanelsInRack(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInFrame(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findOnFrameByName((Frame)elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		return findPatchPanelsInFrame(parentKey, maxItems);
	}

	@Override
	public List<NamedKey> findMapsInMap(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (FacilityMap m : facilityMapFacade.findOnMapByName((FacilityMap) elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(m.getKey(), m.getName()));
			}
			return list;
		}
		return findMapsInMap(parentKey);
	}

	@Override
	public List<NamedKey> findPlansInMap(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (Plan p : planFacade.findOnMapByName((FacilityMap) elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(p.getKey(), p.getName()));
			}
			return list;
		}
		return findPlansInMap(parentKey);
	}

    @Override
    public List<NamedKey> findRacksInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Rack r : rackFacade.findNestedInPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findFramesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Frame f : frameFacade.findNestedInPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(f.getKey(), f.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRacksInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        // Same null, empty or "%" fallback as above, written as an early return.
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRacksInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Rack r : rackFacade.findNestedInPlanByName( (Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findFramesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findFramesInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Frame f : frameFacade.findNestedInPlanByName( (Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(f.getKey(), f.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegionsInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Region r : regionFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegionsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRegionsInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Region r : regionFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findBaylinesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Bayline r : baylineFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findBaylinesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findBaylinesInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Bayline r : baylineFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findGlobalCoordinatesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (GlobalCoordinate gc : globalCoordinateFacade.findOnPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(gc.getKey(), gc.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegistrationMarksInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (RegistrationMark r : registrationMarkFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findAntennasInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Antenna a : antennaFacade.findNestedInPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(a.getKey(), a.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findAntennasInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findAntennasInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Antenna a : antennaFacade.findNestedInPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(a.getKey(), a.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findMastsInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Mast m : mastFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(m.getKey(), m.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findMastsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findMastsInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Mast m : mastFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(m.getKey(), m.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findRegistrationMarksInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRegistrationMarksInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (RegistrationMark r : registrationMarkFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    // Returns {placement in the container, placement of the item itself}, searching up through nested containers.
    private VfdItemPlacement[] findPlacementInContainer(VfdItem item, VfdContainer container) {
        // The first pass looks for a placement directly in the target container, compared by
        // identity, and returns it twice.
        for (VfdItemPlacement placement : item.getContainers()) {
            if (placement.getContainer() == container)
                return new VfdItemPlacement[] {placement, placement};
        }

        // The second pass recurses into each container as an item and walks outward, depth-first.
        // Worked example: a card in a chassis in a rack on plan P gives [the rack's location on P,
        // the card's own placement in the chassis].
        for (VfdItemPlacement placement: item.getContainers()) {
            VfdItemPlacement[] p = findPlacementInContainer(placement.getContainer(), container);
            if (p != null)
                return new VfdItemPlacement[] {p[0], placement};
        }

        // Null means the item is not in the container at any depth.
        return null;
    }

    /**
     * Same two-pass search as the private overload, but any container the filter accepts ends it.
     * Element 0 is the placement inside the matching container and element 1 is the item's own
     * placement on that path.
     */
    @Override
    public VfdItemPlacement[] findPlacementInContainer(VfdItem item, VfdItemFilter containerFilter) {
        for (VfdItemPlacement placement : item.getContainers()) {
            if (containerFilter.accept(placement.getContainer()))
                return new VfdItemPlacement[] {placement, placement};
        }

        for (VfdItemPlacement placement: item.getContainers()) {
            VfdItemPlacement[] p = findPlacementInContainer(placement.getContainer(), containerFilter);
            if (p != null)
                return new VfdItemPlacement[] {p[0], placement};
        }

        return null;
    }
    
    @Override
    public NamedKey findElevationInPlan(Key planKey, Key itemKey) {
        // The item's elevation is found from the z of whichever placement sits directly on the
        // plan, which may belong to an outer container. Only a VfdItemLocation there has a z to
        // use.
        Plan plan = (Plan) elementDesignerBean.findEntity(planKey);
        Keyed ent = elementDesignerBean.findEntity(itemKey);
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement) ent).getItem();
        if (!(ent instanceof VfdItem))
            return null;
        
        VfdItemPlacement placement = null;
        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, plan);
        if (a != null) {
            placement = a[0];
        }
        
        if (placement != null && placement instanceof VfdItemLocation) {
            Elevation elev = elevationFacade.getElevationContainingZ(plan, ((VfdItemLocation) placement).getPosition().getZ());
            return elev == null ? null : new NamedKey(elev.getKey(), elev.getName());
        }
        
        return null;
    }

    @Override
    public Key findInnermostPlacementInView(Key itemKey, Key viewKey) {
        Keyed viewEnt = elementDesignerBean.findEntity(viewKey);
        if (!(viewEnt instanceof VfdContainer))
            return null;
        VfdContainer view = (VfdContainer) viewEnt;
        
        Keyed ent = elementDesignerBean.findEntity(itemKey);
        // Placement keys are returned as they are, without checking that they lie in the view.
        if (ent instanceof VfdItemPlacement)
            return ent.getKey();
        if (!(ent instanceof VfdItem))
            return null;
        
        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, view);
        if (a != null) {
            // Element 1 of the path is the item's own placement, the innermost level between the
            // item and the view.
            return a[1].getKey();
        }
        
        return null;
    }
    
    @Override
    public Key findOutermostPlacementInView(Key itemKey, Key viewKey) {
        Keyed viewEnt = elementDesignerBean.findEntity(viewKey);
        if (!(viewEnt instanceof VfdContainer))
            return null;
        VfdContainer view = (VfdContainer) viewEnt;

        Keyed ent = elementDesignerBean.findEntity(itemKey);
        // Unlike the innermost lookup, a placement key is unwrapped to its item here, so the
        // result is always the placement directly inside the view.
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement) ent).getItem();
        if (!(ent instanceof VfdItem))
            return null;

        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, view);
        if (a != null) {
            return a[0].getKey();
        }

        return null;
    }

    /**
     * Null keys are dropped. Keys with no placement in the view are passed through unchanged, so
     * the list never gets shorter for other reasons.
     */
    @Override
    public List<Key> getPlacementKeysForItems(Collection<Key> keys, Key viewKey) {
        List<Key> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            if (key != null) {
                Key k = findInnermostPlacementInView(key, viewKey);
                list.add(k == null ? key : k);
            }
        }
        return list;
    }
    
    @Override
    public Key getPlacementKeyForItem(Key itemKey, Key viewKey) {
        return findInnermostPlacementInView(itemKey, viewKey);
    }
    
    @Override
    public List<NamedKey> getItemKeysForPlacements(Collection<Key> keys) {
        List<NamedKey> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            NamedKey k = getItemKeyForPlacement(key);
            // Fallback order: the item's NamedKey; else the key itself when it is already a
            // NamedKey; else the key wrapped with an empty name.
            list.add(k == null ? key instanceof NamedKey ? (NamedKey) key : new NamedKey(key, "") : k);
        }
        return list;
    }
    
    @Override
    public List<NamedKey> getItemKeysForPlacements(Collection<Key> keys, VfdItemFilter filter) {
        List<NamedKey> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            // Keys that do not resolve are skipped, and items (direct or behind placements) that
            // the filter rejects are left out.
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null)
                continue;
            if (ent instanceof VfdItem) {
                if (filter.accept((VfdItem) ent))
                    list.add(new NamedKey(ent.getKey(), ((VfdItem) ent).getName()));
            } else if (ent instanceof VfdItemPlacement) {
                VfdItem item = ((VfdItemPlacement) ent).getItem();
                if (filter.accept(item))
                    list.add(new NamedKey(item.getKey(), item.getName()));
            }
        }
        return list;
    }

    @Override
    public NamedKey getItemKeyForPlacement(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof VfdItem) {
            return new NamedKey(ent.getKey(), ((VfdItem) ent).getName());
        } else if (ent instanceof VfdItemPlacement) {
            VfdItem item = ((VfdItemPlacement) ent).getItem();
            return new NamedKey(item.getKey(), item.getName());
        } else {
            return null;
        }
    }
    
    @Override
    public NamedKey getContainerKeyForPlacement(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (!(ent instanceof VfdItemPlacement))
            return null;
        // Non-placements give null; for a placement, the container's key and name are returned.
        VfdContainer container = ((VfdItemPlacement) ent).getContainer();
        return new NamedKey(container.getKey(), container.getName());
    }
    
    /**
     * Builds the URL of a library resource. urlType is "picture", "thumbnail" or "tiny"; those
     * three return null when the library has no such resource.
     */
    private String getLibraryUrl(String equipmentType, String libraryReference, String version, String urlType) {
        if (equipmentType.equals("site_entry")) {
            if (urlType.equals("tiny")) {
                // Site entries have no library resources. The tiny form is the tree icon of a
                // fresh SiteEntry, and other forms use the SiteEntryIcon symbol or a fixed image.
                return new SiteEntry().getTreeIconUrl();
            } else {
                Symbol s = symbolManager.getSymbolFrom("SiteEntryIcon");
                if (s instanceof IconSymbol)
                    return ((IconSymbol) s).getImageUri();
                return "/CorePlugin/images/siteentry.png";
            }
        }
        
        if (urlType.equals("picture") && !library.hasPrettyPicture(libraryReference, version))
            return null;
        if (urlType.equals("thumbnail") && !library.hasThumbnail(libraryReference, version))
            return null;
        if (urlType.equals("tiny") && !library.hasTinyPicture(libraryReference, version))
            return null;
        // For example, equipment type "rack", reference "R1", version "2" and type "thumbnail"
        // give /nrm/LibraryResource?key=libraryreference_rack:R1:2&thumbnail.
        return String.format("/nrm/LibraryResource?key=libraryreference_%s:%s:%s&%s", equipmentType, libraryReference, version, urlType);
    }
    
    @Override
    public String getLibraryImageUrl(Key key) {
        // "vfd_item" keys name a placed piece of equipment, whose model supplies the reference and
        // version. Any other key is parsed as a library spec key.
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "picture");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "picture");
            return null;
        }
    }

    /**
     * Same resolution as getLibraryImageUrl, asking for the "thumbnail" resource.
     */
    @Override
    public String getLibraryThumbnailUrl(Key key) {
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "thumbnail");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "thumbnail");
            return null;
        }
    }

    /**
     * Same resolution as getLibraryImageUrl, asking for the "tiny" resource.
     */
    @Override
    public String getLibraryTinyUrl(Key key) {
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "tiny");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "tiny");
            return null;
        }
    }
    
    @Override
    public VfdModel getModelForEquipment(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return null;
        // A key that already names a model returns that model; equipment keys give their model,
        // which may be null.
        if (ent instanceof VfdModel)
            return (VfdModel) ent;
        if (!(ent instanceof Equipment))
            return null;        
        return ((Equipment) ent).getModel();
    }

    @Override
    public Set<VfdModel> getModelsForEquipment(Collection<Key> keys) {
        return getModelsForEquipment(keys, null);
    }

    @Override
    public Set<VfdModel> getModelsForEquipment(Collection<Key> keys, Map<Key, Integer> counts) {
        Set<VfdModel> models = new HashSet<>();
        
        for (Key key : keys) {
            VfdModel model = getModelForEquipment(key);
            
            if (model != null) {
                models.add(model);
                
                if (counts != null) {
                    // counts is keyed by model key: keys for chassis of model M1, M1 and M2 give
                    // {M1: 2, M2: 1} and a set of two models. Keys with no model are not counted.
                    Integer cnt = counts.get(model.getKey());
                    cnt = cnt == null ? 1 : cnt+1;
                    counts.put(model.getKey(), cnt);
                }
            }
        }
        
        return models;
    }

    private VfdModelSummary getVfdModelSummary(VfdModel model, Map<Object, Object> cache) {
        // A summary already in the cache map is reused.
        if (cache.containsKey(model))
            return (VfdModelSummary) cache.get(model);
        
        // Junction-array models are summarized junction by junction. No array instance is given,
        // so the connector summaries describe the model alone.
        if ((Object) model instanceof JunctionArrayModel) {
            JunctionArrayModelSummary sum = new JunctionArrayModelSummary();
            sum.setModel(model);
            Set<JunctionSummary> junctions = new HashSet<>();
            sum.setJunctions(junctions);
            for (Junction j : ((JunctionArrayModel) model).getJunctions())
                junctions.add(getJunctionSummary(j, cache));
            return sum;
        } else if (model instanceof DeviceModel || model instanceof AntennaModel) {
            DeviceModelSummary sum = new DeviceModelSummary();
            sum.setModel(model);
            Set<PortConnectorSummary> connectors = new HashSet<>();
            sum.setConnectors(connectors);
            for (PortDescription p : ((DeviceModel) model).getPorts()) {
                for (PortConnectorAsg pa : p.getPortConnectorAsgs())
                    connectors.add(new PortConnectorSummary(pa.getPortConnector()));
            }
            return sum;
        } else {
            // Every other model kind gets a bare summary holding only the model.
            VfdModelSummary sum = new VfdModelSummary();
            sum.setModel(model);
            return sum;
        }
    }

	private JunctionSummary getJunctionSummary(Junction junction, Map<Object, Object> cache) {
		return getJunctionSummary(junction, null, cache);
	}

	/**
	 * One summary per junction, holding one connector summary per junction connector; passing a
	 * null array gives model-level summaries.
	 */
	private JunctionSummary getJunctionSummary(Junction junction, JunctionArray junctionArray,
			Map<Object, Object> cache) {
		if (cache.containsKey(junction)) {
			return (JunctionSummary) cache.get(junction);
		}
		JunctionSummary sum = new JunctionSummary();
		sum.setJunction(junction);
		Set<JunctionConnectorSummary> connectors = new HashSet<>();
		sum.setConnectors(connectors);
		for (JunctionConnector con : junction.getJunctionConnectors()) {
			connectors.add(getJunctionConnectorSummary(con, junctionArray, cache));
		}
		return sum;
	}

	private JunctionConnectorSummary getJunctionConnectorSummary(JunctionConnector con, Map<Object, Object> cache) {
		return getJunctionConnectorSummary(con, null, cache);
	}

	private JunctionConnectorSummary getJunctionConnectorSummary(JunctionConnector con, JunctionArray junctionArray,
			Map<Object, Object> cache) {
		if (cache.containsKey(con)) {
			return (JunctionConnectorSummary) cache.get(con);
		}
		JunctionConnectorSummary sum = new JunctionConnectorSummary();
		sum.setConnector(con);
		sum.setConnectorType(con.getConnectorType());
		// A connector counts as used when the facade finds equipment on it; only a Cable there
		// adds a cable summary.
		Equipment eq = junctionArrayFacade.getConnectedEquipment(junctionArray, con);
		sum.setUsed(eq != null);
		if (eq != null && eq instanceof Cable) {
			sum.setConnectedCable(getCableSummary((Cable) eq));
		}
		return sum;
	}

	/**
	 * Each call starts with its own empty cache.
	 */
	@Override
	public VfdModelSummary getVfdModelSummaryForEquipment(Key key) {
		VfdModel model = getModelForEquipment(key);
		if (model == null) {
			return null;
		}
		return getVfdModelSummary(model, new HashMap<Object, Object>());
	}

	@Override
	public Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> keys) {
		return getVfdModelSummariesForEquipment(keys, null);
	}

	@Override
	public Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> keys, Map<Key, Integer> counts) {
		// One cache is shared across all models in the call, and counts is filled as a side
		// effect, as in getModelsForEquipment.
		Map<Object, Object> cache = new HashMap<>();
		Set<VfdModel> models = getModelsForEquipment(keys, counts);
		Set<VfdModelSummary> summaries = new HashSet<>();
		for (VfdModel model : models) {
			VfdModelSummary summary = getVfdModelSummary(model, cache);
			if (summary != null) {
				summaries.add(summary);
			}
		}
		return summaries;
	}

	@Override
	public List<NamedKey> findCardsInDevice(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (Card c : cardFacade.findOnDevice((Device) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		return list;
	}

	@Override
	public List<NamedKey> findCardsInDevice(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name == null || name.isEmpty() || name.equals("%")) {
			return findCardsInDevice(parentKey, maxItems);
		}
		List<NamedKey> list = new ArrayList<>();
		for (Card c : cardFacade.findOnDeviceByName((Device) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		return list;
	}

	/**
	 * Slot descriptions sorted by their natural order, or null when the key is not a device model.
	 */
	@Override
	public List<DetachedSlotDescription> getSlotsForDeviceModel(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof DeviceModel)) {
			return null;
		}
		List<DetachedSlotDescription> list = new ArrayList<>(((DeviceModel) ent).getSlots());
		Collections.sort(list);
		return list;
	}

	@Override
	public List<DetachedPortDescription> getPortsForDeviceModel(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof DeviceModel)) {
			return null;
		}
		List<DetachedPortDescription> list = new ArrayList<>(((DeviceModel) ent).getPorts());
		Collections.sort(list);
		return list;
	}

	/**
	 * Lists every slot in the device's model, in sorted order, with any card that fills it. A
	 * two-slot card appears on both its slots; its second slot is flagged secondSlot.
	 */
	private List<SlotSummary> getSlotSummaries(Device dev, DeviceModel model, Set<Long> expandedCardIds) {
		Map<SlotDescription, DevicePlacement> cardMap = new HashMap<>();
		Map<SlotDescription, DevicePlacement> cardMapSecond = new HashMap<>();
		for (VfdItemPlacement placement : dev.getContent()) {
			if (placement instanceof DevicePlacement && placement.getItem() instanceof Card) {
				DevicePlacement dp = (DevicePlacement) placement;
				cardMap.put(dp.getFirstSlot(), dp);
				// The second-slot map lets a card in slots 3 and 4 show up on slot 4 too, with the
				// same placement.
				if (dp.getSecondSlot() != null) {
					cardMapSecond.put(dp.getSecondSlot(), dp);
				}
			}
		}
		List<SlotSummary> slots = new ArrayList<>(model.getSlots().size());
		List<SlotDescription> slist = new ArrayList<>(model.getSlots());
		Collections.sort(slist);
		for (SlotDescription sd : slist) {
			SlotSummary ssum = new SlotSummary(sd);
			// A slot filled as a first slot takes priority; only empty first slots are checked
			// against the second-slot map.
			DevicePlacement placement = cardMap.get(sd);
			if (placement != null) {
				ssum.setPlacement(placement);
				// Nested cards recurse through getCardSummary with the same expandedCardIds, so
				// expansion is controlled at every depth.
				ssum.setCard(getCardSummary((Card) placement.getItem(), expandedCardIds));
			} else {
				placement = cardMapSecond.get(sd);
				if (placement != null) {
					ssum.setSecondSlot(true);
					ssum.setPlacement(placement);
					ssum.setCard(getCardSummary((Card) placement.getItem(), expandedCardIds));
				}
			}
			slots.add(ssum);
		}
		return slots;
	}

	private ChassisSummary getChassisSummary(Chassis chassis, Set<Long> expandedCardIds) {
		ChassisModel model = (ChassisModel) chassis.getModel();
		ChassisSummary summary = new ChassisSummary(chassis, model);
		summary.setPorts(getPortSummaries(chassis));
		summary.setSlots(getSlotSummaries(chassis, model, expandedCardIds));
		return summary;
	}

	private AntennaSummary getAntennaSummary(Antenna antenna, Set<Long> expandedCardIds) {
		AntennaModel model = (AntennaModel) antenna.getModel();
		AntennaSummary summary = new AntennaSummary(antenna, model);
		summary.setPorts(getPortSummaries(antenna));
		summary.setSlots(getSlotSummaries(antenna, model, expandedCardIds));
		return summary;
	}

	/**
	 * A null expandedCardIds expands every card. Otherwise only cards whose ids are in the set get
	 * ports and slots; the rest carry just the card and its model.
	 */
	private CardSummary getCardSummary(Card card, Set<Long> expandedCardIds) {
		CardModel model = (CardModel) card.getModel();
		CardSummary summary = new CardSummary(card, model);
		if (expandedCardIds == null || expandedCardIds.contains(card.getId())) {
			summary.setPorts(getPortSummaries(card));
			summary.setSlots(getSlotSummaries(card, model, expandedCardIds));
		}
		return summary;
	}

	/**
	 * One PortSummary per port of the device's model, in sorted order; a device without a model
	 * gives an empty list.
	 */
	private List<PortSummary> getPortSummaries(Device device) {
		DeviceModel model = (DeviceModel) device.getModel();
		if (model == null) {
			return new ArrayList<>();
		}
		List<PortSummary> ports = new ArrayList<>(model.getPorts().size());
		List<PortDescription> plist = new ArrayList<>(model.getPorts());
		Collections.sort(plist);
		for (PortDescription pd : plist) {
			PortSummary psum = new PortSummary(pd);
			// DevicePort pairs this device with one port description; it is stored as the port's
			// life-cycle object.
			DevicePort dp = new DevicePort(device, pd);
			dp.getLifeCycleState();
			dp.isOutOfService();
			psum.setLifeCycleObject(dp);
			Set<PortConnectorAsg> asgs = pd.getPortConnectorAsgs();
			List<PortConnector> pc = new ArrayList<>(asgs.size());
			List<PortConnectorSummary> connectors = new ArrayList<>(pc.size());
			List<DetachedPortConnectorAsg> pcAsg = new ArrayList<>(asgs.size());
			for (PortConnectorAsg asg : asgs) {
				pc.add(asg.getPortConnector());
				pcAsg.add(asg);
			}
			for (PortConnector c : pc) {
				PortConnectorSummary csum = new PortConnectorSummary(c);
				csum.setConnectorType(c.getConnectorType());
				// Each port connector is marked used when the device facade finds equipment on it,
				// and a cable summary is added when that equipment is a Cable.
				Equipment eq = deviceFacade.getConnectedEquipment(device, c);
				csum.setUsed(eq != null);
				if (eq != null && eq instanceof Cable) {
					csum.setConnectedCable(getCableSummary((Cable) eq));
				}
				connectors.add(csum);
			}
			psum.setAsg(pcAsg);
			psum.setPortConnectors(connectors);
			List<DetachedPortType> portTypes = new ArrayList<>();
			for (PortType pt : pd.getPortTypes()) {
				portTypes.add(pt);
			}
			psum.setPortTypes(portTypes);
			ports.add(psum);
		}
		return ports;
	}

	private CableSummary getCableSummary(Cable cable) {
		CableModel model = cable.getModel();
		CableSummary summary = new CableSummary(cable, model);
		return summary;
	}

	/**
	 * A mast summary lists the antennas mounted on it.
	 */
	private MastSummary getMastSummary(Mast mast) {
		MastSummary summary = new MastSummary(mast);
		summary.setAntennas(getAntennaSummaries(mast));
		return summary;
	}

	@Override
	public AntennaSummary getAntennaSummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Antenna)) {
			return null;
		}
		return getAntennaSummary((Antenna) ent);
	}

	private AntennaSummary getAntennaSummary(Antenna antenna) {
		AntennaModel model = (AntennaModel) antenna.getModel();
		AntennaSummary summary = new AntennaSummary(antenna, model);
		return summary;
	}

	private List<AntennaSummary> getAntennaSummaries(Mast mast) {
		List<AntennaSummary> antennas = new ArrayList<>(mast.getContent().size());
		for (VfdItemPlacement placement : mast.getContent()) {
			// Only antennas held by VfdItemLocation placements count; the list is sorted by
			// AntennaSummary's natural order.
			if (placement instanceof VfdItemLocation && placement.getItem() instanceof Antenna) {
				Antenna ant = (Antenna) placement.getItem();
				antennas.add(new AntennaSummary(ant, (AntennaModel) ant.getModel(), (VfdItemLocation) placement));
			}
		}
		Collections.sort(antennas);
		return antennas;
	}

	private JunctionArraySummary getJunctionArraySummary(JunctionArray junctionArray) {
		JunctionArrayModel model = junctionArray.getModel();
		JunctionArraySummary summary = new JunctionArraySummary(junctionArray, model);
		Set<JunctionSummary> junctions = new HashSet<>(model.getJunctions().size());
		// A junction-array summary uses the actual array, so each connector reports whether it is
		// used.
		Map<Object, Object> cache = new HashMap<>();
		for (Junction j : model.getJunctions()) {
			junctions.add(getJunctionSummary(j, junctionArray, cache));
		}
		summary.setJunctions(junctions);
		return summary;
	}

	@Override
	public MastSummary getMastSummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Mast)) {
			return null;
		}
		return getMastSummary((Mast) ent);
	}

	/**
	 * Dispatches by entity type to the key-based summary methods, which resolve the key again;
	 * other types give null.
	 */
	@Override
	public DeviceSummary getDeviceSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent instanceof Chassis) {
			return getChassisSummary(key, expandedCardIds);
		} else if (ent instanceof Card) {
			return getCardSummary(key, expandedCardIds);
		} else if (ent instanceof Antenna) {
			return getAntennaSummary(key, expandedCardIds);
		}
		return null;
	}

	@Override
	public ChassisSummary getChassisSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Chassis)) {
			return null;
		}
		// An empty set means "expand just this entity": it is replaced with a set holding this
		// key's id. For a chassis the cards in its slots are then summarized without their ports,
		// while null still expands everything.
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getChassisSummary((Chassis) ent, expandedCardIds);
	}

	@Override
	public AntennaSummary getAntennaSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Antenna)) {
			return null;
		}
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getAntennaSummary((Antenna) ent, expandedCardIds);
	}

	@Override
	public CardSummary getCardSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Card)) {
			return null;
		}
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getCardSummary((Card) ent, expandedCardIds);
	}

	@Override
	public JunctionArraySummary getJunctionArraySummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof JunctionArray)) {
			return null;
		}
		return getJunctionArraySummary((JunctionArray) ent);
	}

	@Override
	public BriefJunctionArrayConnectorSummary getBriefJunctionArrayConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(conKey);
		Keyed ent = pluginRegistry.findEntity(equipKey);
		if (!(ent instanceof JunctionArray) || !(con instanceof JunctionConnector)) {
			return null;
		}
		return getBriefJunctionArrayConnectorSummary((JunctionArray) ent, (JunctionConnector) con);
	}

	/**
	 * Describes one junction-array connector: its array, junction and connector type.
	 */
	protected BriefJunctionArrayConnectorSummary getBriefJunctionArrayConnectorSummary(JunctionArray junctionArray,
			JunctionConnector con) {
		BriefJunctionArrayConnectorSummary sum = new BriefJunctionArrayConnectorSummary();
		sum.setEquipment(junctionArray);
		sum.setConnector(con);
		sum.setJunction(con.getJunction());
		sum.setConnectorType(con.getConnectorType());
		return sum;
	}

	@Override
	public BriefDeviceConnectorSummary getBriefDeviceConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(conKey);
		Keyed ent = pluginRegistry.findEntity(equipKey);
		if (!(ent instanceof Device) || !(con instanceof PortConnector)) {
			return null;
		}
		return getBriefDeviceConnectorSummary((Device) ent, (PortConnector) con);
	}

	/**
	 * Describes a device connector with the ports it serves. For a card, it also names the chain
	 * of card slots up to the outermost device.
	 */
	protected BriefDeviceConnectorSummary getBriefDeviceConnectorSummary(Device device, PortConnector con) {
		BriefDeviceConnectorSummary sum = new BriefDeviceConnectorSummary();
		sum.setConnector(con);
		sum.setConnectorType(con.getConnectorType());
		List<DetachedPortConnectorAsg> asgs = new ArrayList<>(con.getPortConnectorAsgs().size());
		List<DetachedPortDescription> ports = new ArrayList<>(con.getPortConnectorAsgs().size());
		List<DetachedPortType> portTypes = new ArrayList<>();
		// Each port assignment contributes its port and all of that port's types; a type shared by
		// two ports is listed twice.
		for (PortConnectorAsg asg : con.getPortConnectorAsgs()) {
			asgs.add(asg);
			ports.add(asg.getPortDescription());
			portTypes.addAll(asg.getPortDescription().getPortTypes());
		}
		sum.setAsgs(asgs);
		sum.setPorts(ports);
		sum.setPortTypes(portTypes);

		// Walk up from nested cards to the outermost device, outermost card first
		List<BriefCardSummary> cards = null;
		// Worked example: card C2 in slot 2 of card C1, in slot 5 of chassis H, gives cards [C1 at
		// 5, C2 at 2] and equipment H. The walk stops early, without recording that card, if a
		// card has no container or its placement is not a DevicePlacement.
		while (device instanceof Card) {
			if (cards == null) {
				cards = new ArrayList<>();
			}
			BriefCardSummary bcs = new BriefCardSummary();
			bcs.setCard((Card) device);
			if (device.getContainers().isEmpty()) {
				break;
			}
			VfdItemPlacement placement = (VfdItemPlacement) device.getContainers().iterator().next();
			if (!(placement instanceof DevicePlacement)) {
				break;
			}
			DevicePlacement dp = (DevicePlacement) placement;
			bcs.setSlot(dp.getFirstSlot());
			bcs.setSlotType(dp.getFirstSlot().getType());
			if (dp.getSecondSlot() != null) {
				bcs.setSlot2(dp.getSecondSlot());
				bcs.setSlot2Type(dp.getSecondSlot().getType());
			}
			cards.add(0, bcs);
			device = (Device) dp.getContainer();
		}
		if (cards != null) {
			sum.setCards(cards);
		}

		sum.setEquipment(device);
		return sum;
	}

	@Override
	public BriefEquipmentConnectorSummary getBriefEquipmentConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(conKey);
		Keyed ent = pluginRegistry.findEntity(equipKey);
		if (ent instanceof JunctionArray
				&& con instanceof JunctionConnector) {
			return getBriefJunctionArrayConnectorSummary((JunctionArray) ent, (JunctionConnector) con);
		} else if (ent instanceof Device
				&& con instanceof PortConnector) {
			return getBriefDeviceConnectorSummary((Device) ent, (PortConnector) con);
		}
		return null;
	}

	/**
	 * Picks the brief summary that fits the equipment and connector kinds; other pairs give null.
	 */
	protected BriefEquipmentConnectorSummary getBriefEquipmentConnectorSummary(Equipment equip, Connector con) {
		if (equip instanceof JunctionArray
				&& con instanceof JunctionConnector) {
			return getBriefJunctionArrayConnectorSummary((JunctionArray) equip, (JunctionConnector) con);
		} else if (equip instanceof Device
				&& con instanceof PortConnector) {
			return getBriefDeviceConnectorSummary((Device) equip, (PortConnector) con);
		}
		return null;
	}
	
	@Override
	public BriefEquipmentConnectorSummary getOtherEndOfCable(Key equipKey, Key conKey) {
		try
		{
			Keyed ent = pluginRegistry.findEntity(equipKey);
			if(!(ent instanceof Equipment))
				return null;
			Equipment equip = (Equipment)ent;
			
			ent = pluginRegistry.findEntity(conKey);
			if(!(ent instanceof Connector))
				return null;
			Connector con = (Connector)ent;
			
			log.debug("----- getOtherEndOfCable " + equip + ":" + con);
			// The mating on the given connector leads to the cable plugged in there.
			Mating m = equip.getMatingOnConnector(con);
			log.debug("----- mating = " + m);
			
			if(m==null)
				return null;
			// The cable's mating at the other end; its non-cable side is the equipment reported.
			Mating m2 = m.getFirstCable().getOppositeMating(m, true);
			log.debug("----- mating2 = " + m2);
			if(m2==null)
				return null;
	
			if(m2.getAEquipment() instanceof Cable)
				return getBriefEquipmentConnectorSummary(m2.getZEquipment(), m2.getZConnector());
			return getBriefEquipmentConnectorSummary(m2.getAEquipment(), m2.getAConnector());
		}
		catch(RuntimeException ex){
			// Runtime exceptions are printed and rethrown unchanged.
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public List<CableEndSummary> getCableBundleEnds(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(!(ent instanceof Cable))
			return null;
		Cable cable = (Cable)ent;
		CableSummary csum = getCableSummary(cable);
		
		Map<Integer, CableEndSummary> map = new HashMap<Integer, CableEndSummary>();
		// Groups the cable's matings by cable end and collects the equipment connector on the far
		// side of each.
		for(Mating m : cable.getAllMatings())
		{
			// When the cable is the A side, the far side is Z, and the other way round.
			if(m.getAEquipment().equals(cable))
			{
				int end = getZMating_cableEnd(m);
				CableEndSummary ces = map.get(end);
				if(ces==null)
				{
					ces = new CableEndSummary(csum, end);
					ces.setEquipmentConnectors(new ArrayList<BriefEquipmentConnectorSummary>());
					map.put(end, ces);
				}
				ces.getEquipmentConnectors().add(getBriefEquipmentConnectorSummary(m.getZEquipment(), m.getZConnector()));
			}
			else
			{
				int end = getAMating_cableEnd(m);
				CableEndSummary ces = map.get(end);
				if(ces==null)
				{
					ces = new CableEndSummary(csum, end);
					ces.setEquipmentConnectors(new ArrayList<BriefEquipmentConnectorSummary>());
					map.put(end, ces);
				}
				ces.getEquipmentConnectors().add(getBriefEquipmentConnectorSummary(m.getAEquipment(), m.getAConnector()));
			}
		}
		
		return new ArrayList<CableEndSummary>(map.values());
	}

	private int getAMating_cableEnd(Mating m) {
		return 0;
	}

	private int getZMating_cableEnd(Mating m) {
		return 0;
	}

	@Override
	public void getConnectorPairSummaries(
		List<ConnectorPair> connections,
		List<BriefEquipmentConnectorSummary> aList,
		List<BriefEquipmentConnectorSummary> zList) {
		for(ConnectorPair cp : connections)
		{
			// The two output lists are filled in step, so index i in aList and zList describes the
			// same pair.
			aList.add(getBriefEquipmentConnectorSummary(cp.getaEquipment(), cp.getaConnector()));
			zList.add(getBriefEquipmentConnectorSummary(cp.getzEquipment(), cp.getzConnector()));
		}
	}

	@Override
	public void cloneEquipment(Key key, int numberOfClones, Key placementKey)
	{
		// The facade is flushed before and after cloning; non-equipment keys are ignored, and a
		// null placementKey gives the cloner a null placement.
		vfdItemFacade.flush();
		VfdItemPlacement placement = null;
		if(placementKey != null)
			placement = (VfdItemPlacement)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Equipment)
		{
			Equipment equipment = (Equipment)ent;
			vfdCloner.cloneEquipmentInContainer(equipment, numberOfClones, placement);
		}
		vfdItemFacade.flush();
	}
	
	@Override
	public void cloneEquipment(Key key, int numberOfClones, Key placementKey, boolean deepCopy)
	{
		vfdItemFacade.flush();
		VfdItemPlacement placement = null;
		if(placementKey != null)
			placement = (VfdItemPlacement)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Equipment)
		{
			Equipment equipment = (Equipment)ent;
			vfdCloner.cloneEquipmentInContainer(equipment, numberOfClones, placement, deepCopy);
		}
		// This overload also clones masts, passing the same deep-copy flag.
		if(ent instanceof Mast){
			Mast mast = (Mast)ent;
			vfdCloner.cloneMast(mast, numberOfClones, placement, deepCopy);
		}
		vfdItemFacade.flush();
	}
	
	@Override
	public void cloneAntennaInMast(Key key, int numberOfClones, double spacing, Key placementKey)
	{
		vfdItemFacade.flush();
		VfdItemLocation placement = null;
		if(placementKey != null)
			placement = (VfdItemLocation)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Antenna)
		{
			Antenna equipment = (Antenna)ent;
			// Antennas are cloned into their mast with the given spacing; the last argument is
			// always false.
			vfdCloner.cloneAntennaInMast(equipment, numberOfClones, spacing, placement, false);
		}
		vfdItemFacade.flush();
	}
	
	@Override
	public Key addCardToSlot(Key cardKey, Key deviceKey, Key slotKey) {
 
		Device device = (Device)elementDesignerBean.findEntity(deviceKey);
		Card card = (Card)elementDesignerBean.findEntity(cardKey);
		SlotDescription slot = (SlotDescription)elementDesignerBean.findEntity(slotKey);
		try {
			SlotDescription slot2 = null;
			// A card whose model needs two slots must take the next-numbered slot of the same
			// type. For example, a card dropped on type-X slot 3 also needs type-X slot 4; without
			// one, null is returned.
			if(((CardModel)card.getModel()).isTwoSlotsRequired())
			{
				for(SlotDescription sd : ((DeviceModel)device.getModel()).getSlots())
				{
					if(sd.getType().equals(slot.getType()) && sd.getNumber()==slot.getNumber()+1)
					{
						slot2 = sd;
						break;
					}
				}
				if(slot2 == null)
				{
					log.warn("Card "+cardKey+" requires 2 slots, but there is no " + slot.getType() + " slot #" + (slot.getNumber()+1) + " in device "+deviceKey);
					return null;
				}
			}
			// Both slots must be free; an occupied slot gives null with a warning and nothing is
			// changed.
			DevicePlacement placement = devicePlacementFacade.findByDeviceAndSlot(device, slot);
			if(placement != null)
			{
				log.warn("Slot "+slot.getLabel()+ " in device "+deviceKey+" is already in use" );
				return null;
			}
			if(slot2 != null)
			{
				placement = devicePlacementFacade.findByDeviceAndSlot(device, slot2);
				if(placement != null)
				{
					log.warn("Slot "+slot.getLabel()+ " in device "+deviceKey+" is already in use" );
					return null;
				}
			}
			// The card's old device placements are copied into an array before being passed to
			// vinny.whack, so the container set is not iterated while it changes.
			for(VfdItemPlacement p : card.getContainers().toArray(new VfdItemPlacement[0])) {
				if(p instanceof DevicePlacement)
					vinny.whack(p);
			}
			// The new placement records the first slot and binds card and device; the card is then
			// auto-named for its new place.
			placement = (DevicePlacement)devicePlacementFacade.create().with(slot)
	                .with(card, device);
			renameRulebase.autoName(card);
			return placement.getKey();
			
		}catch(Exception e)
		{
			log.warn("Unable to add card "+cardKey+" to slot "+slotKey+" in device "+deviceKey, e);
			return null;
		}
	}

	@Override
	public Key createPolyRegion(String name, ArrayList<Point3d> points) {
		DetachedRegion polyRegion = regionFacade.create().with(name, points);
		return new NamedKey(polyRegion.getKey(), name);
	}

	@Override
	public Key createPolyRegion(SuggestedName suggestedName, ArrayList<Point3d> points) {
		Region polyRegion = regionFacade.create().with(suggestedName.getName(), points);
		polyRegion.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(polyRegion.getKey(), suggestedName.getName());
	}

	/**
	 * The key must be the region's plan location; its polygon is replaced by the given points.
	 */
	@Override
	public void updatePolyRegion(Key key, ArrayList<Point3d> xformedPoints) {
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent != null && ent  instanceof VfdItemLocation)
		{
			log.debug("found rect");
			VfdItemLocation il = (VfdItemLocation)ent;
			Region r = (Region)il.getItem();
			r.setPolygon(xformedPoints);
		}
	}

	/**
	 * Racks and frames report their own utilization; any other key gives null.
	 */
	@Override
	public Double getSpaceUsage(Key rackOrFrameKey) {

		Keyed ent = elementDesignerBean.findEntity(rackOrFrameKey);
		if(ent instanceof Rack){
			return rackFacade.rackUtilization((Rack)ent);
		}
		if(ent instanceof Frame){
			return frameFacade.frameUtilization((Frame)ent);
		}					
		return null;
	}

	@Override
	public Double getSlotUsage(Key deviceKey) {
		Keyed ent = elementDesignerBean.findEntity(deviceKey);
		if(ent instanceof Device){
			return deviceFacade.slotUtilization((Device)ent);
		}					
		return null;
		
	}

	@Override
	public Double getPortUsage(Key deviceKey) {
		Keyed ent = elementDesignerBean.findEntity(deviceKey);
		if(ent instanceof Device){
			return deviceFacade.portUtilization((Device)ent);
		}					
		return null;
	}

	@Override
	public Double getJunctionArrayUsage(Key junctionKey, Face face) {
		Keyed ent = elementDesignerBean.findEntity(junctionKey);
		// Wallplates are excluded even though they are junction arrays. FRONT and BACK choose the
		// face, and any other face value gives null.
		if(ent instanceof JunctionArray && !(ent instanceof Wallplate)){
			if(face==Face.FRONT){
				return junctionArrayFacade.FrontPortUtilization((JunctionArray)ent);
			}else if(face == Face.BACK){
				return junctionArrayFacade.BackPortUtilization((JunctionArray)ent);
			}
		}					
		return null;
		
	}

	@Override
	public Key addRacewayToPlan(Key racewayKey, Key parentKey, double x, double y, double z) {

		DetachedRaceway rectRaceway  = (DetachedRaceway)elementDesignerBean.findEntity(racewayKey);
		DetachedPlan plan = (DetachedPlan)elementDesignerBean.findEntity(parentKey);
		try {
			VfdItemLocation loc = (VfdItemLocation)facilityApi.addItemToPlan(rectRaceway, plan, x, y, z);
			return loc.getKey();
		}catch(Exception e)
		{
			log.warn("Unable to add raceway "+racewayKey+" to map "+parentKey, e);
			return null;
		}
	}

	@Override
	public List<NamedKey> findRacewaysInPlan(Key parentKey, int maxItems) {

		List<NamedKey> list = new ArrayList<NamedKey>();
		for(Raceway r : racewayFacade.findOnPlan((Plan)elementDesignerBean.findEntity(parentKey), maxItems))
			list.add(new NamedKey(r.getKey(), r.getName()));
		return list;
	}

	@Override
	public List<NamedKey> findRacewaysInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		
		// Same null, empty or "%" fallback as the other name filters.
		if(name==null || name.isEmpty() || name.equals("%"))
			return findRacewaysInPlan(parentKey, maxItems);

		List<NamedKey> list = new ArrayList<NamedKey>();
		for(Raceway r : racewayFacade.findOnPlanByName((Plan)elementDesignerBean.findEntity(parentKey), name, maxItems))
			list.add(new NamedKey(r.getKey(), r.getName()));
		return list;
	}

	/**
	 * The model is re-cast through Object to RacewayModel. The polygon is set after creation, and
	 * the returned name is the one passed in.
	 */
	@Override
	public Key createRaceway(String name, Key libraryKey, ArrayList<Point3d> points) {
		RacewayModel r = (RacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);

		DetachedRaceway raceway = racewayFacade.create().with(r, name );
		raceway.setPolygon(points);
		return new NamedKey(raceway.getKey(), name);
	}
	
	@Override
	public Key createRaceway(SuggestedName suggestedName, Key libraryKey, ArrayList<Point3d> points) {
		RacewayModel r = (RacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);
		Raceway raceway = racewayFacade.create().with(r, suggestedName.getName());
		raceway.setPolygon(points);
		raceway.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(raceway.getKey(), suggestedName.getName());
	}

	@Override
	public void updateRaceway(Key key, ArrayList<Point3d> xformedPoints)
	{
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent != null && ent  instanceof VfdItemLocation)
		{
			log.debug("found rect");
			VfdItemLocation il = (VfdItemLocation)ent;
			Raceway r = (Raceway)il.getItem();
			r.setPolygon(xformedPoints);
		}
	}

	@Override
	public Key createVerticalRaceway(String name, Key libraryKey, List<Point3d> points) {
		VerticalRacewayModel r = (VerticalRacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);
		VerticalRaceway vRaceway = verticalRacewayFacade.create().with(r, name);
		vRaceway.setPolygon(points);
		// For vertical raceways the auto partial name is the full name given.
		vRaceway.setAutoPartialName(name);
		return new NamedKey(vRaceway.getKey(), name);
	}
	
	/**
	 * Groups the cable matings of all given junction arrays by the key of the array-side
	 * connector, in one map shared across arrays.
	 */
	@Override
	public Map<Key, Set<DetachedMating>> getCableMatingsMapForJunctionArrays(List<Key> junctionArrayKeys){
		Map<Key, Set<DetachedMating>> map = new HashMap<Key, Set<DetachedMating>>();
		
		for(Key jaKey: junctionArrayKeys){
			Keyed ent = elementDesignerBean.findEntity(jaKey);
			
			if(ent != null && ent  instanceof JunctionArray){
				JunctionArray ja = (JunctionArray)ent;
				for(Mating m : ja.getAllMatings()){
					if((Object)m instanceof CableJunctionArrayMating){
						Connector c;
						// The array side is Z when the Z equipment is a junction array, otherwise
						// A.
						if(m.getZEquipment() instanceof JunctionArray){
							c = m.getZConnector();
						}else{ 
							c = m.getAConnector();	
						}
						Set<DetachedMating> matings = map.get(c.getKey());
						if(matings == null){
							matings = new HashSet<DetachedMating>();
							map.put(c.getKey(), matings);					
						}
						((Set)matings).add(m);
					}				
				}			
			}
		}
		return map;
	}
	
	/**
	 * Device counterpart: every mating of each device is grouped by its device-side connector key.
	 */
	@Override
	public Map<Key, Set<DetachedMating>> getCableMatingsMapForDevice(List<Key> DeviceKeys){
		Map<Key, Set<DetachedMating>> map = new HashMap<Key, Set<DetachedMating>>();
		
		for(Key devKey: DeviceKeys){
			Keyed ent = elementDesignerBean.findEntity(devKey);
			
			if(ent != null && ent  instanceof Device){
				Device dev = (Device)ent;
				for(Mating m : dev.getAllMatings()){
					if(m instanceof Mating){
						Connector c;
						if(m.getZEquipment() instanceof Device){
							c = m.getZConnector();
						}else{ 
							c = m.getAConnector();	
						}
						Set<DetachedMating> matings = map.get(c.getKey());
						if(matings == null){
							matings = new HashSet<DetachedMating>();
							map.put(c.getKey(), matings);					
						}
						((Set)matings).add(m);
					}				
				}			
			}
		}
		return map;
	}
	
	@Override
	public NamedKey[] findContainerForItem(Key itemKey, VfdItemFilter containerFilter)
	{
		Keyed ent = pluginRegistry.findEntity(itemKey);
		if(!(ent instanceof VfdItem))
			return null;
		VfdItemPlacement[] p = findPlacementInContainer((VfdItem)ent, containerFilter);
		if(p==null)
			return null;
		// Returns [the first container the filter accepts, the item directly inside it]. For a
		// card in a chassis in a rack, a Rack filter gives [rack, chassis], not the card.
		return new NamedKey[]{new NamedKey(p[0].getContainer().getKey(), p[0].getContainer().getName()), new NamedKey(p[0].getItem().getKey(), p[0].getItem().getName())};
	}
	
	@Override
	public NamedKey[] getEquipmentParentKeys(Key key)
	{
		// The accepted parent types: masts, chassis, cards, racks, frames, plans and stacks.
		NamedKey[] keys =  findContainerForItem(key, new VfdItemFilter(){
			@Override
			public boolean accept(VfdItem item) {
				return (item instanceof Mast) ||
					   (item instanceof Chassis) ||
					   (item instanceof Card) ||
					   (item instanceof Rack) || 
					   (item instanceof Frame) ||
					   (item instanceof Plan) ||
					   (item instanceof Stack)
				;
			}
		});	
		
		return keys;
	}

	@Override
	public void updateCablePolyPaths(Key key, List<List<Point3d>> polyPaths, List<Long> ids) {
		Keyed ent = pluginRegistry.findEntity(key);
		// A cable placement key is unwrapped to its cable; anything else is logged and ignored.
		if(ent instanceof CablePlacement)
			ent = ((CablePlacement)ent).getItem();		
		
		if(!(ent instanceof Cable))
		{
			log.warn(ent + " is not a Cable");
			return;
		}
		
		Cable cable = (Cable)ent;
		
		// The current geometry is read with raceway routes suppressed, the mode that matches
		// hand-drawn paths; the router then reconciles old and new.
		CableGeometry oldGeometry = cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.SUPPRESS_RACEWAY_ROUTE, 0.02);
		CableGeometry newGeometry = new CableGeometry(polyPaths, ids);
				
		cableRouter.updateCablePaths(cable, oldGeometry, newGeometry);
	}
	
	@Override
	public CableGeometry getCableFullGeometry(Keyed entity) {
		// Always re-resolved by key, so a detached entity argument is fine; the key must name a
		// Cable.
		Cable cable = (Cable)pluginRegistry.findEntity(entity.getKey());
		return cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.02);
	}

	@Override
	public List<NamedKey> findViewPath(Key key) {
		return findViewPath(key, new HashMap<Key, Key>());
	}
	
	@Override
	public List<NamedKey> findViewPath(Key key, Map<Key, Key> preferredParents) {
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent instanceof VfdItemPlacement)
		{
			final VfdItemPlacement placement = (VfdItemPlacement)ent;
			// A placement key records its container as the preferred parent of its item, so the
			// path follows the branch the caller clicked.
			preferredParents.put(placement.getItem().getKey(), placement.getContainer().getKey());
			ent = placement.getItem();
		}
		if(ent instanceof VfdItem)
			return findViewPath((VfdItem)ent, preferredParents);
		return null;
	}

	/**
	 * Builds the path from the root outward. Items hidden from the views tree are left out, but
	 * the walk still passes through them.
	 */
	private List<NamedKey> findViewPath(VfdItem item, Map<Key, Key> preferredParents) {
		if(item.getContainers().isEmpty()) {
			List<NamedKey> list = new ArrayList<>();
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;			
		}
		Key pkey = preferredParents.get(item.getKey());
		// With one container, or no preference, the first container in iteration order is
		// followed.
		if(item.getContainers().size() == 1 || pkey == null) {
			VfdItem parent = item.getContainers().iterator().next().getContainer();
			List<NamedKey> list = findViewPath(parent, preferredParents);
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;
		}
		else {
			// With several containers, the preferred parent wins. If it is not among them, the
			// first container seen is used. For example, plan P holding rack R holding chassis C
			// gives [P, R, C].
			VfdItem parent0 = null;
			for(VfdItemPlacement placement : item.getContainers()) {
				VfdItem parent = placement.getContainer();
				if(pkey.equals(parent.getKey())) {
					List<NamedKey> list = findViewPath(parent, preferredParents);
					if(item.showInViewsTree()) {
						list.add(new NamedKey(item.getKey(), item.getPartialName()));
					}
					return list;
				}
				else if(parent0 == null) {
					parent0 = parent;
				}
			}
			List<NamedKey> list = findViewPath(parent0, preferredParents);
			if(item.showInViewsTree()) {
				list.add(new NamedKey(item.getKey(), item.getPartialName()));
			}
			return list;
		}
	}
	
	@java.lang.Override
	public RacewayAnalysis.RacewayAnalysisResults getRacewaySpaceUtilization(Key key, Point3d point) {
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent instanceof VfdItemPlacement) {
			ent = ((VfdItemPlacement)ent).getItem();			
		}
		// Accepts a raceway or vertical raceway key, or a placement of one; anything else is
		// logged and gives null.
		if(!(ent instanceof Raceway) && !(ent instanceof VerticalRaceway)) {
			log.warn(ent + " is not a Raceway");
			return null;
		}
		IRaceway r = (IRaceway) ent;
		RacewayAnalysis.RacewayAnalysisResults results = racewayAnalysis.getResults(r, point);
		log.debug(results);
		return results;
	}
	
	/**
	 * The key must resolve to equipment, since it is cast without checking; the result is the set
	 * of mating keys.
	 */
	@java.lang.Override
	public Set<Key> getAllMatings(Key equipment) {
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getAllMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}
	
	@java.lang.Override
	public Set<Key> getAMatings(Key equipment) {
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getAMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}
	
	@java.lang.Override
	public Set<Key> getZMatings(Key equipment) {
		Equipment eq = (Equipment) pluginRegistry.findEntity(equipment);
		Set<Key> keys = new HashSet<>(20);
		Set<Mating> matings = eq.getZMatings();
		for(Mating m : matings) {
			keys.add(m.getKey());
		}
		return keys;
	}

	@java.lang.Override
	public List<PolylineTransition> getTransitionsAlongCable(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent != null && ent instanceof Cable) {
			return getTransitionsAlongCable((Cable)ent);
		}
		else {
			return null;
		}
	}
	
	@java.lang.Override
	public List<PolylineTransition> getTransitionsAlongCable(Cable cable) {
	    // Lists where a cable's route crosses region boundaries and where it enters and leaves
	    // raceways, as transitions ordered by position along the route. Only cables with exactly
	    // two endpoint items are handled.
	    if(cable.getEndpointEquipment().size() != 2) {
	        return null;
	    }
	    Plan plan = null;
	    VfdItem placedItem = null;
	    // The plan is the one holding the first endpoint found placed on any plan, at any depth;
	    // no placed endpoint gives null.
	    for(Equipment eq : cable.getEndpointEquipment().values()) {
	        VfdItemPlacement[] p = findPlacementInContainer(eq, new VfdItemFilter.ByClass(Plan.class));
	        if(p != null) {
	            plan = (Plan) p[0].getContainer();
	            placedItem = p[0].getItem();
	            break;
	        }
	    }
	    if (plan == null) {
	        return null;
	    }
		CableGeometry geom = cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.020);
		if(geom.getAllSegments().size() < 1) {
		    return null;
		}
		// The z of the route's first point picks the elevation, and only regions in that
		// elevation's range are used. With no range, every region on the plan is used.
		double z = geom.getAllSegments().get(0).get(0).z;
		double[] hiLo = elevationFacade.getViewRange(elevationFacade.getElevationContainingZ(plan, z));
		List<Point3d> poly = geom.getAllSegments().get(0);
		List<Region> regions = (hiLo == null ? regionFacade.findOnPlan(plan, 0) : regionFacade.findByPlanAndElevation(plan, hiLo[0], hiLo[1]));
		
		log.debug("Plan " + plan + " has " + regions.size() + " regions:");
		
		for(Region r : regions) {
		    log.debug("    " + r);
		}

		// Each transition carries a region and a parameter along the first route segment.
		List<PolylineTransition> list = polygonCalc.findRegionsAlongPolyline(regions, poly, 0.05);
		
		log.debug("Found " + list.size() + " transitions:");
		for(PolylineTransition tr : list) {
            log.debug("    " + tr.getPoint() + " p=" + tr.getParameter() + " r=" + tr.getRegion());
        }
		
		if(geom.getPathDetails() == null) {
            log.debug("Found no paths:");
        }
		else {
    		log.debug("Found " + geom.getPathDetails().size() + " paths:");
   		
    		for(CableGeometry.PathDetail detail : geom.getPathDetails()) {
    		    // Only raceway paths add transitions. A path without a horizontal raceway falls
    		    // back to its vertical one.
    		    Path path = pathFacade.find(detail.getPathId());
    		    if(!(path instanceof RacewayPath)) {
                    continue;
                }
    		    VfdItem raceway = ((RacewayPath)path).getRaceway();
    		    if(raceway == null) {
    		        raceway = ((RacewayPath)path).getVerticalRaceway();
    		    }
    		    Point3d ptA = poly.get(detail.getEnter());
    		    Point3d ptZ = poly.get(detail.getExit());
    		    
    		    // The path's entry and exit are indices into the route polyline, turned into
    		    // parameters so they can be merged with the region transitions.
    		    double paramA = polygonCalc.findParameterForPointAlongPolyline(poly, ptA);
                double paramZ = polygonCalc.findParameterForPointAlongPolyline(poly, ptZ);
                
                log.debug(String.format("    raceway %s from %s [%.2f] to %s [%.2f]", raceway, ptA, paramA, ptZ, paramZ));
    		    
    		    // first add start point
    		    int t = 1;
    		    // Scan from index 1 to the first transition at or beyond the entry. This relies on
    		    // the list holding at least one transition, because the entry point copies the
    		    // region of the one before it.
    		    while(t < list.size()) {
                    if(list.get(t).getParameter() >= paramA) {
                        break;
                    }
                    ++t;
                }
    		    PolylineTransition newPt = new PolylineTransition(list.get(t-1).getRegion(), ptA, paramA);
    		    newPt.setRaceway((IRaceway)raceway);
    		    list.add(t, newPt);
                t += 1;
                
                while(t < list.size()) {
                    if(list.get(t).getParameter() >= paramZ) {
                        break;
                    }
                    // Transitions inside the raceway stretch are marked as carried by it.
                    list.get(t).setRaceway((IRaceway)raceway);
                    ++t;
                }
                // The exit point copies the region of the transition before it and has no raceway,
                // so the route after it counts as outside the raceway.
                newPt = new PolylineTransition(list.get(t-1).getRegion(), ptZ, paramZ);
                list.add(t, newPt);
    		}
		}
		   
		// remove duplicates
	    for(int i = 1; i < list.size(); ++i) {
	        PolylineTransition pt1 = list.get(i-1);
	        PolylineTransition pt2 = list.get(i);
	        // A neighbour with the same region and raceway, both compared by identity, adds
	        // nothing and is removed; i steps back so the new neighbour is checked too.
	        if(pt1.getRegion() == pt2.getRegion() && pt1.getRaceway() == pt2.getRaceway()) {
	            list.remove(i);
	            --i;
	        }
	    }
	    return list;
	}

	@java.lang.Override
	public String describeCablePath(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent != null && ent instanceof Cable) {
			return describeCablePath((Cable)ent);
		}
		return "N/A";
	}
	
	@java.lang.Override
	public String describeCablePath(Cable cable) {
		// Turns the transitions along a cable into sentences. Cables with other than two connected
		// items, or without transitions, give "N/A".
		if(cable.getConnectedEquipment().size() != 2) {
			return "N/A";
		}
		// Which item is "A" and which is "Z" follows the iteration order of the
		// connected-equipment collection.
		Iterator<Equipment> iter = cable.getConnectedEquipment().iterator();
		Equipment equipA = iter.next();
		Equipment equipZ = iter.next();
		
		List<PolylineTransition> list = getTransitionsAlongCable(cable);
		if(list == null) {
			return "N/A";
		}
		
		StringBuilder buf = new StringBuilder();
		// A single transition gives a one-line summary with at most one region.
		if(list.size() == 1) {
			PolylineTransition trans = list.get(0);
			buf.append("Starts at ");
			buf.append(equipA.getName());
			buf.append(" and ends at ");
			buf.append(equipZ.getName());
			if(trans.getRegion() != null) {
				buf.append(", in region ");
				buf.append(trans.getRegion().getName());
			}
			buf.append(".");
			return buf.toString();
		}
		
		PolylineTransition first = list.get(0);
		PolylineTransition last = list.get(list.size()-1);
		// curRw and curRegList hold the raceway run in progress and the distinct regions it
		// crosses; a change of raceway writes out the finished run.
		IRaceway curRw = null;
		List<Region> curRegList = new ArrayList<>();
		
		for(PolylineTransition trans : list) {
			if(trans == first) {
				buf.append("Starts at ");
				buf.append(equipA.getName());
				if(trans.getRegion() != null) {
					buf.append(" in region ");
					buf.append(trans.getRegion().getName());
				}
				buf.append(".\n");
			}
			else if(trans == last) {
				// Worked example: transitions start in R1, raceway W in R1 and R2, no raceway in
				// R2, end in R3 give "Starts at A in region R1. / Carried by raceway W through
				// regions R1 and R2. / Passes through region R2. / Ends at Z in region R3.", one
				// per line.
				if(curRw != null) {
					buf.append("Carried by raceway ");
					buf.append(((VfdItem)curRw).getName());
					if(!curRegList.isEmpty()) {
						buf.append(" through ");
						buf.append(nameRegions(curRegList));
					}
					buf.append(".\n");
				}
				else if(!curRegList.isEmpty()) {
					buf.append("Passes through ");
					buf.append(nameRegions(curRegList));
					buf.append(".\n");
				}
				buf.append("Ends at ");
				buf.append(equipZ.getName());
				if(trans.getRegion() != null) {
					buf.append(" in region ");
					buf.append(trans.getRegion().getName());
				}
				buf.append(".\n");
			}
			else {
				if(trans.getRaceway() != curRw) {
					if(curRw != null) {
						buf.append("Carried by raceway ");
						buf.append(((VfdItem)curRw).getName());
						if(!curRegList.isEmpty()) {
							buf.append(" through ");
							buf.append(nameRegions(curRegList));
						}
						buf.append(".\n");
					}
					else if(!curRegList.isEmpty()) {
						buf.append("Passes through ");
						buf.append(nameRegions(curRegList));
						buf.append(".\n");
					}
					curRw = trans.getRaceway();
					curRegList.clear();
				}
				// Regions are recorded once per run, in order of first appearance.
				if(trans.getRegion() != null && !curRegList.contains(trans.getRegion())) {
					curRegList.add(trans.getRegion());
				}
			}
		}
		
		return buf.toString().trim();
	}
	
	/**
	 * Joins region names for the path text. An empty list gives "no regions", one region gives
	 * "region R1" and two give "regions R1 and R2".
	 */
	private String nameRegions(List<Region> list) {
		if(list.isEmpty()) {
			return "no regions";
		}
		else if(list.size() == 1) {
			return "region " + list.get(0).getName();
		}
		else if(list.size() == 2) {
			return "regions " + list.get(0).getName() + " and " + list.get(1).getName();
		}
		else {
			StringBuilder buf = new StringBuilder("regions ");
			Region last = list.get(list.size()-1);
			for(Region r : list) {
				if(r == last) {
					buf.append(" and ");
				}
				buf.append(r.getName());
				if(r != last) {
					buf.append(", ");
				}
			}
			return buf.toString();
		}
	}

	@java.lang.Override
	public NamedKey getCableAEnd(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
			Set<Mating> aMatings = cable.getAMatings();
			// Uses the first A-side mating whose other side is not the cable, in set iteration
			// order, and returns that other end.
			for(Mating m : aMatings) {
				Equipment aEnd = m.getAEquipment();
				Equipment zEnd = m.getZEquipment();
				if(!aEnd.getKey().equals(cable.getKey())) {
				    return new NamedKey(aEnd.getKey(), aEnd.getName());
				}
				if(!zEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(zEnd.getKey(), zEnd.getName());
                }
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getCableZEnd(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
            Cable cable = (Cable)entity;
            Set<Mating> zMatings = cable.getZMatings();
            for(Mating m : zMatings) {
                Equipment aEnd = m.getAEquipment();
                Equipment zEnd = m.getZEquipment();
                if(!aEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(aEnd.getKey(), aEnd.getName());
                }
                if(!zEnd.getKey().equals(cable.getKey())) {
                    return new NamedKey(zEnd.getKey(), zEnd.getName());
                }
            }
        }
		return null;
	}
	
	/**
	 * Names the connection point at the far end of the cable. A device gives "label : number" of
	 * its first assigned port (for example "Eth : 2"), a junction array gives "label [row :
	 * column]" with the junction's key, and a cable gives its connector label.
	 */
	private NamedKey getPortInfo(Cable cable, Set<Mating> matings) {
		for(Mating m : matings) {
			Equipment aEnd = m.getAEquipment();
			Equipment zEnd = m.getZEquipment();
			if(!aEnd.getKey().equals(cable.getKey())) {
				Connector aConn = m.getAConnector();
				if(aEnd instanceof Device) {
					if(aConn  instanceof PortConnector) {
						List<PortConnectorAsg> pcAsgs = new ArrayList<>(((PortConnector)aConn).getPortConnectorAsgs());
						if(!pcAsgs.isEmpty()) {
							PortDescription port = pcAsgs.get(0).getPortDescription();
							return new NamedKey(port.getKey(), port.getLabel() + " : " + Integer.toString(port.getNumber()));								
						}
					}					
				}
				else if(aEnd instanceof JunctionArray) {
					if(aConn instanceof JunctionConnector) {
						JunctionConnector jc = (JunctionConnector)aConn;					
						Junction junction = ((JunctionConnector)aConn).getJunction();
						if(junction != null) {
							String name = jc.getLabel() + " [" + Integer.toString(junction.getRow()) + " : " + Integer.toString(junction.getColumn()) + "]";
							return new NamedKey(junction.getKey(), name);																		
						}
					}
				}
				else if(aEnd instanceof Cable && aConn instanceof CableConnector) {
					CableConnector cc = (CableConnector)aConn;
					return new NamedKey(cc.getKey(), cc.getLabel());
				}
				// When the A side is not the cable but nothing matched, the Z side of that mating
				// is not checked and the next mating is tried.
				continue;
			}
			if(!zEnd.getKey().equals(cable.getKey())) {
				Connector zConn = m.getZConnector();
				if(zEnd instanceof Device) {
					if(zConn  instanceof PortConnector) {
						List<PortConnectorAsg> pcAsgs = new ArrayList<>(((PortConnector)zConn).getPortConnectorAsgs());
						if(!pcAsgs.isEmpty()) {
							PortDescription port = pcAsgs.get(0).getPortDescription();
							return new NamedKey(port.getKey(), port.getLabel() + " : " + Integer.toString(port.getNumber()));								
						}
					}					
				}
				else if(zEnd instanceof JunctionArray) {
					if(zConn instanceof JunctionConnector) {
						JunctionConnector jc = (JunctionConnector)zConn;					
						Junction junction = ((JunctionConnector)zConn).getJunction();
						if(junction != null) {
							String name = jc.getLabel() + " [" + Integer.toString(junction.getRow()) + " : " + Integer.toString(junction.getColumn()) + "]";
							return new NamedKey(junction.getKey(), name);												
						}
					}
				}
				else if(zEnd instanceof Cable && zConn instanceof CableConnector) {
					CableConnector cc = (CableConnector)zConn;
					return new NamedKey(cc.getKey(), cc.getLabel());
				}
			}
		}
		return null;
	}
	
	@java.lang.Override
	public NamedKey getCableAPort(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
		    return getPortInfo(cable, cable.getAMatings());
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getCableZPort(Key cableKey) {
		Keyed entity = elementDesignerBean.findEntity(cableKey);
		if(entity instanceof Cable) {
		    Cable cable = (Cable)entity;
		    return getPortInfo(cable, cable.getZMatings());
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getNodeForDevice(Key devKey, Key portDescKey) {
		Keyed devEntity = elementDesignerBean.findEntity(devKey);
		Keyed portEntity = elementDesignerBean.findEntity(portDescKey);
		if(devEntity instanceof Device && portEntity instanceof PortDescription) {			
			Device dev = (Device)devEntity;
			Set<IfDeviceTie> ties = dev.getIfDeviceTies();
			// The tie must be on this device and this port; the node comes from the tie's network
			// interface.
			for(IfDeviceTie tie : ties) {
				if(tie.getDevice().getKey().equals(devKey)) {
					if(tie.getPortDescription().getKey().equals(portDescKey)) {
						return new NamedKey(tie.getNetworkInterface().getNode().getKey(), tie.getNetworkInterface().getNode().getName());
					}
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getNetworkInterface(Key deviceKey, Key portDescriptionKey) {
		Keyed devEntity = elementDesignerBean.findEntity(deviceKey);
		Keyed portEntity = elementDesignerBean.findEntity(portDescriptionKey);
		if(devEntity instanceof Device) {			
			Device device = (Device)devEntity;
			if(portEntity instanceof PortDescription) {
				PortDescription port = (PortDescription) portEntity;				
				Set<IfDeviceTie> ties = device.getIfDeviceTies();
				log.debug("VfdCommands: getNetworkInterface(" + device.getName() + ", " + port.getLabel() + ") -> ties: " + ties.size());				
				for(IfDeviceTie tie : ties) {
					// Ties are matched on port description only, since they all come from this
					// device.
					if(tie.getPortDescription().getKey().equals(port.getKey())) {
						return new NamedKey(tie.getNetworkInterface().getKey(), tie.getNetworkInterface().getName());
					}
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public NamedKey getLinkForCable(Key cableKey, Key aIfKey, Key zIfKey) {
		Keyed cableEntity = elementDesignerBean.findEntity(cableKey);
		Keyed aIfEntity = elementDesignerBean.findEntity(aIfKey);
		Keyed zIfEntity = elementDesignerBean.findEntity(zIfKey);
		if(cableEntity instanceof Cable && aIfEntity instanceof NetworkInterface && zIfEntity instanceof NetworkInterface) {
		    Cable cable = (Cable)cableEntity;
			Set<LinkCableTie> ties = cable.getLinkCableTies();
			for(LinkCableTie tie : ties) {
				Link link = tie.getLink();
				// A link matches the two interfaces in either order, so (a, z) and (z, a) find the
				// same link.
				if(link.getFirstInterface().getKey().equals(aIfKey) && link.getLastInterface().getKey().equals(zIfKey)) {
					return new NamedKey(link.getKey(), link.getName());
				}
				if(link.getLastInterface().getKey().equals(aIfKey) && link.getFirstInterface().getKey().equals(zIfKey)) {
					return new NamedKey(link.getKey(), link.getName());
				}
			}
		}
		return null;
	}

	@java.lang.Override
	public void createRacewayPathInCablePaths(int pathIndex, int pointIndex, Key cableKey, Key racewayKey) {
		Keyed ent = pluginRegistry.findEntity(cableKey);
		if(ent instanceof CablePlacement) {
			// Cable placement keys are unwrapped to their cable, and the raceway key must resolve
			// to a Raceway.
			ent = ((CablePlacement)ent).getItem();
		}
		if(!(ent instanceof Cable)) {
			log.warn(ent + " is not a Cable");
			return;
		}
		Cable cable = (Cable)ent;		
		Raceway racewayEntity = (Raceway)elementDesignerBean.findEntity(racewayKey);
		cableRouter.createRacewayPathInCablePaths(pathIndex, pointIndex, cable, racewayEntity);		
	}
	
	@java.lang.Override
	public double[] getViewRange(NamedKey elevationKey) {
		Elevation elevation = (Elevation) elementDesignerBean.findEntity(elevationKey);
		// The key must resolve to an Elevation; the range comes from the elevation facade.
		return elevationFacade.getViewRange(elevation);
	}
	
	@Override
	public Raceway hitTestPlanForRaceways(NamedKey viewKey, double elevationLowerBound, double elevationUpperBound, double x, double y)
	{
		// Resolves the plan and asks the hit test for the raceway at (x, y) within the given z
		// bounds.
		Plan plan = (Plan)elementDesignerBean.findEntity(viewKey);
		return hitTest.hitTestPlanForRaceways(plan, elevationLowerBound, elevationUpperBound, x, y);
	}

	/**
	 * The vendor and subtype lists below pass straight through to the library.
	 */
	@Override
	public List<String> getAllVendors()
	{
		return library.listVendors();
	}
	
	@Override
	public List<String> listChassisVendors()
	{
		return library.listChassisVendors();
	}
	
	@Override
	public List<String> listCardVendors()
	{
		return library.listCardVendors();
	}
	
	@Override
	public List<String> listPatchPanelVendors()
	{
		return library.listPatchPanelVendors();
	}
	
	@Override
	public List<String> listAdapterVendors()
	{
		return library.listAdapterVendors();
	}
	
	@Override
	public List<String> listAntennaVendors()
	{
		return library.listAntennaVendors();
	}

	@Override
	public List<String> listWallplateVendors()
	{
		return library.listWallplateVendors();
	}
	
	@Override
	public List<String> listRackVendors()
	{
		return library.listRackVendors();
	}

	@Override
	public List<String> listFrameVendors()
	{
		return library.listFrameVendors();
	}

	@Override
	public List<String> listStackVendors()
	{
		return library.listStackVendors();
	}

	@Override
	public List<String> listCableVendors()
	{
		return library.listCableVendors();
	}
	
	@Override
	public List<String> listRacewayVendors()
	{
		return library.listRacewayVendors();
	}
	
	@Override
	public List<String> listVerticalRacewayVendors()
	{
		return library.listVerticalRacewayVendors();
	}
	
	@Override
	public List<String> getChassisSubtypes()
	{
		List<String> subtypes = library.listChassisSubtypes();
		return subtypes;
	}

	@Override
	public List<String> getCardSubtypes()
	{
		return library.listCardSubtypes();
	}

	@Override
	public List<String> getAdapterSubtypes()
	{
		return library.listAdapterSubtypes();
	}
	
	@Override
	public List<String> getPatchPanelSubtypes()
	{
		return library.listPatchPanelSubtypes();
	}
	
	@Override
	public List<String> getRacewaySubtypes()
	{
		return library.listRacewaySubtypes();
	}
	
	@Override
	public List<String> getVerticalRacewaySubtypes()
	{
		return library.listVerticalRacewaySubtypes();
	}
	
	@Override
	public List<String> getRackSubtypes()
	{
		return library.listRackSubtypes();
	}

	@Override
	public List<String> getFrameSubtypes()
	{
		return library.listFrameSubtypes();
	}

	@Override
	public List<String> getStackSubtypes()
	{
		return library.listStackSubtypes();
	}

	@Override
	public List<String> getAntennaSubtypes()
	{
		return library.listAntennaSubtypes();
	}
	
	@Override
	public List<String> getWallplateSubtypes()
	{
		return library.listWallplateSubtypes();
	}
	
	/**
	 * Optional criteria are added only when given: empty vendor or subtype strings are skipped,
	 * and maxItems of 0 or less sets no limit.
	 */
	@Override
	public List<SpecDescriptionKey> findAntennaModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createAntennaFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findChassisModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createChassisFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findChassisModels(String name, String vendorName, String subtype, String stackType, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createChassisFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (stackType != null && !stackType.isEmpty())
			filter.withStackType(stackType);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}

	/**
	 * The card search also carries a device and slot number as context, passed on to the library
	 * filter.
	 */
	@Override
	public List<SpecDescriptionKey> findCardModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib, Device deviceContext, Integer slotNumberContext)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCardFilter(name).withWhichLib(whichLib).withCardContext(deviceContext, slotNumberContext);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	/**
	 * Same as findCardModels with the chassis and a fixed slot number as context.
	 */
	@Override
	public List<SpecDescriptionKey> findCardModelsForSlot(String name, String vendorName, String subtype, DetachedChassis chassis, int slotNumber, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCardFilter(name).withWhichLib(whichLib).withCardContext(chassis, slotNumber);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	

	@Override
	public List<SpecDescriptionKey> findAdapterModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createAdapterFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findPatchPanelModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createPatchPanelFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	

	@Override
	public List<SpecDescriptionKey> findWallplateModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createWallplateFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findRackModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createRackFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findStackModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createStackFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findFrameModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createFrameFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findRacewayModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createRacewayFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findVerticalRacewayModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createVerticalRacewayFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findCableModels(String name, String vendorName, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCableFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	
	@Override
	public List<Key> getPortDescriptions(Key connectorKey)
	{
		// Port description keys served by a port connector; other connector kinds give an empty
		// list.
		Keyed connectorEntity = elementDesignerBean.findEntity(connectorKey);
		List<Key> retVal = new ArrayList<>();
		if (connectorEntity instanceof PortConnector)
		{
			PortConnector pc = (PortConnector)connectorEntity;
			for (PortConnectorAsg asg : pc.getPortConnectorAsgs())
				retVal.add(asg.getPortDescription().getKey());
		}
		return retVal;
	}

	@Override
	public List<NamedKey> getTiedDevicesForNode(Key nodeKey)
	{		
		Keyed ent = pluginRegistry.findEntity(nodeKey);
		if (!(ent instanceof Node))
			return null;
		List<NamedKey> list = new ArrayList<>();
		for (NodeDeviceTie tie : ((Node)ent).getNodeDeviceTies())
		{
			Device dev = tie.getDevice();
			// Device names come from getEquipmentName, so cards include their slot path.
			list.add(new NamedKey(dev.getKey(), getEquipmentName(dev)));
		}
		return list;
	}

	@Override
	public List<NamedKey> getTiedNodesForDevice(Key devKey)
	{
		Keyed ent = pluginRegistry.findEntity(devKey);
		if (!(ent instanceof Device))
			return null;
		List<NamedKey> list = new ArrayList<>();
		for (NodeDeviceTie tie : ((Device)ent).getNodeDeviceTies())
		{
			Node node = tie.getNode();
			String name = node.getName();
			// Nodes with an empty name are shown as "Node #" and their id.
			if (name.isEmpty())
				name = "Node #" + node.getId();
			list.add(new NamedKey(node.getKey(), name));
		}
		return list;
	}

	/**
	 * Makes the node's device ties match the given list. Existing ties to listed devices stay,
	 * ties to other devices go to vinny.whack, and listed devices without a tie get a new one. The
	 * caller's list is changed and must be mutable.
	 */
	@Override
	public void setTiedDevicesForNode(Key nodeKey, List<Key> devices) throws CorrelationConflictException
	{		
		Keyed ent = pluginRegistry.findEntity(nodeKey);
		if (!(ent instanceof Node))
			return;
		Node node = (Node)ent;
		// A node correlated with the mirror (non-null NCM device key) may be tied to at most one
		// device; this is checked before any tie changes.
		if (node.getNcmDeviceKey() != null && devices.size() > 1)
			throw new CorrelationConflictException("The node is correlated with the mirror, so cannot be tied to multiple equipment items.");
		// Example: existing ties {D1, D2} and requested [D2, D3] remove D1, keep D2 and create D3.
		// The array copy lets ties be removed during the loop.
		for (NodeDeviceTie tie : node.getNodeDeviceTies().toArray(new NodeDeviceTie[0]))
		{
			Device dev = tie.getDevice();
			if (devices.contains(dev.getKey()))
				devices.remove(dev.getKey());
			else
				vinny.whack(tie);  // not in set, kill it
		}
		// Non-device keys left in the list are skipped. Each new tie is cleared with mirrorRecon
		// before it is created.
		for (Key key : devices)
		{
			ent = pluginRegistry.findEntity(key);
			if (!(ent instanceof Device))
				continue;
			Device dev = (Device)ent;  // anything left in the set is a tie to be created
			mirrorRecon.completeCorrelationForTie(node, dev);  // ensures the mirror and fd can be tied 
			nodeDeviceTieFacade.create().with(node, dev);
		}
	}

	@Override
	public void setTiedNodesForDevice(Key devKey, List<Key> nodes) throws CorrelationConflictException
	{
		Keyed ent = pluginRegistry.findEntity(devKey);
		if (!(ent instanceof Device))
			return;
		Device dev = (Device)ent;
		// Only an ICorrelatable device with an NCM key is limited to one node; the sync then
		// mirrors setTiedDevicesForNode.
		if (dev instanceof ICorrelatable && ((ICorrelatable)dev).getNcmDeviceKey() != null && nodes.size() > 1)
			throw new CorrelationConflictException("The chassis or stack is correlated with the mirror, so cannot be tied to multiple nodes.");
		for (NodeDeviceTie tie : dev.getNodeDeviceTies().toArray(new NodeDeviceTie[0]))
		{
			Node node = tie.getNode();
			if (nodes.contains(node.getKey()))
				nodes.remove(node.getKey());
			else
				vinny.whack(tie);  // not in set, destroy the tie
		}
		for (Key key : nodes)
		{
			ent = pluginRegistry.findEntity(key);
			if (!(ent instanceof Node))
				continue;
			Node node = (Node)ent;  // anything left in the set is a tie to be created
			mirrorRecon.completeCorrelationForTie(node, dev);  // ensures the mirror and fd can be tied 
			nodeDeviceTieFacade.create().with(node, dev);
		}
	}
	
	@Override
	public String getEquipmentName(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent instanceof Equipment)
			return getEquipmentName((Equipment)ent);
		return null;
	}

	/**
	 * Builds a readable equipment name. A card is named after its outermost device, followed by
	 * each slot on the way down. For example, a card in slot 3 of chassis H1, slot type S, gives
	 * "H1, Slot S #3".
	 */
	protected String getEquipmentName(Equipment equip)
	{
		String name;
		List<BriefCardSummary> cards = null;
		while (equip instanceof Card)
		{
			if (cards == null)
				cards = new ArrayList<>();
			BriefCardSummary bcs = new BriefCardSummary();
			// A card with no container, or one held by a non-device placement, stops the walk and
			// names itself.
			if (equip.getContainers().isEmpty())
				break;
			VfdItemPlacement placement = equip.getContainers().iterator().next();
			if (!(placement instanceof DevicePlacement))
				break;
			DevicePlacement dp = (DevicePlacement)placement;
			bcs.setSlot(dp.getFirstSlot());
			bcs.setSlotType(dp.getFirstSlot().getType());
			cards.add(0, bcs);
			equip = (Device)dp.getContainer();
		}
		name = equip.getName();
		// An empty name falls back to the class name and id, for example "Chassis #12".
		if (name.isEmpty())
			name = equip.getClass().getSimpleName() + " #" + equip.getId();
		if (cards != null)
		for (BriefCardSummary bcs : cards)
		{
			name += ", Slot " + bcs.getSlotType().getName() + " #" + bcs.getSlot().getNumber();
		}
		return name;
	}


	@Override
	public LibraryFilter getLibraryFilter()
	{
		try
		{
			// The caller gets a clone, not the library's filter. Each GUID item's reference is
			// expanded to a full spec key when the library knows it, and left as it is otherwise.
			LibraryFilter filter = library.getFilter().clone();
			for (FilterItem item : filter.getList())
			{
				if (!(item instanceof GuidFilterItem))
					continue;
				GuidFilterItem gfi = (GuidFilterItem)item;
				SpecDescriptionKey key = library.expandLibraryReference(gfi.getKey().getLibraryReference(), null);
				if (key != null)
					gfi.setKey(key);
			}
			return filter;
		}
		catch (CloneNotSupportedException ex)
		{
			log.warn("Exception cloning library filter", ex);
			return null;
		}
	}


	@Override
	public void setLibraryFilter(LibraryFilter filter)
	{
		try
		{
			// The library stores a clone, not the caller's instance; a clone failure is logged and
			// the filter is left as it was.
			library.setFilter(filter.clone());
		}
		catch (CloneNotSupportedException ex)
		{
			log.warn("Exception cloning library filter", ex);
		}
	}


	@Override
	public SpecDescriptionKey expandSpecKey(Key specKey)
	{
		return library.expandSpecKey(specKey);
	}


	@Override
	public NamedKey getPortType(String type)
	{
		// The port type is obtained through facilityApi.createPortType for the given name, and its
		// key and name are returned.
		DetachedPortType pt = facilityApi.createPortType(type);
		return new NamedKey(pt.getKey(),pt.getName());
	}


	@Override
	public boolean isModelUsed(Key modelKey)
	{
		VfdModel model = (VfdModel)pluginRegistry.findEntity(modelKey);
		// A model key that does not resolve counts as used (true).
		if (model == null)
			return true;
		return equipmentFacade.isUsed(model.getLibraryReference(),model.getVersion());
	}

    static {
        // Types whose placed children count as having their own views, for countChildrenWithViews
        // and getChildrenWithViews.
        types.add(FacilityMap.class.getCanonicalName());
        types.add(Plan.class.getCanonicalName());
        types.add(Bayline.class.getCanonicalName());
        types.add(Chassis.class.getCanonicalName());
        types.add(PatchPanel.class.getCanonicalName());
        types.add(Adapter.class.getCanonicalName());
        types.add(Rack.class.getCanonicalName());
        types.add(Mast.class.getCanonicalName());
        types.add(Frame.class.getCanonicalName());
        types.add(Card.class.getCanonicalName());
        types.add(Antenna.class.getCanonicalName());
        types.add(Wallplate.class.getCanonicalName());
        types.add(Stack.class.getCanonicalName());
        types.add(VerticalRaceway.class.getCanonicalName());
    }

    @Override
    public int countChildrenWithViews(VfdContainer ent) {
        return vfdItemFacade.countChildrenByType(ent, types);
    }

    @Override
    public List<VfdItemPlacement> getChildrenWithViews(VfdContainer ent) {
        return vfdItemFacade.getChildrenByType(ent, types);
    }

    @Override
    public List<VfdItemPlacement> getChildrenByTypes(VfdContainer ent, Set<String> types) {
        // The types parameter hides the static field, so callers supply their own set.
        return vfdItemFacade.getChildrenByType(ent, types);
    }


    private void getAttachedCableBundles(Equipment equip, List<CableEndSummary> cableEnds) {


        // A card is first replaced by the chassis holding it, at any depth.
        if (equip instanceof Card) {
            VfdItemPlacement[] p = findPlacementInContainer(equip, new VfdItemFilter.ByClass(Chassis.class));
            if (p != null)
                equip = (Chassis) p[0].getContainer();
        }
        if (equip instanceof Chassis) {
        }
        if (equip instanceof JunctionArray) {
        }
        if (equip instanceof Device || equip instanceof JunctionArray) {
            for (VfdItemPlacement p : equip.getContainers()) {
                if (p.getContainer() instanceof Rack)
                    getAttachedCableBundles(((Rack) p.getContainer()), cableEnds);
                if (p.getContainer() instanceof Frame)
                    getAttachedCableBundles(((Frame) p.getContainer()), cableEnds);
            }
        }
    }

    @Override
    public List<CableEndSummary> getAttachedCableBundles(Key equipKey) {
        Keyed entity = elementDesignerBean.findEntity(equipKey);
        if (entity instanceof Equipment) {
            List<CableEndSummary> cableEnds = new ArrayList<CableEndSummary>();
            getAttachedCableBundles((Equipment) entity, cableEnds);
            return cableEnds;
        }
        return null;
    }

    @Override
    public Pair<NamedKey, String> getTopEquipmentAndPath(Key equipKey) {
        Keyed entity = elementDesignerBean.findEntity(equipKey);
        if (!(entity instanceof Equipment))
            return null;

        Equipment e = (Equipment) entity;
        String path = "";
        // Walks from a card out to its top device, building a slot path from the outside in. Each
        // slot is shown as "number-label", or just the number when the label is null, empty or
        // "null". Example: card in slot 2 ("A") of a card in slot 5 of chassis H gives (H,
        // "5/2-A/").
        while (e instanceof Card) {
            // Each card on the way must have a container; a non-device placement ends the walk at
            // that card.
            VfdItemPlacement p = e.getContainers().iterator().next();
            if (p instanceof DevicePlacement) {
                SlotDescription slot = ((DevicePlacement) p).getFirstSlot();

                String name;
                if (slot.getLabel() != null &&
                        !slot.getLabel().isEmpty() &&
                        !slot.getLabel().equals("null"))
                    name = slot.getNumber() + "-" + slot.getLabel();
                else
                    name = slot.getNumber() + "";

                path = name + "/" + path;
                e = (Equipment) p.getContainer();
            } else {
                break;
            }
        }
        NamedKey topParentKey = new NamedKey(e.getKey(), e.getName());
        return new Pair<NamedKey, String>(topParentKey, path);
    }

    @Override
    public Key updateMast(DetachedMast dmast) {
        Mast mast = (Mast) elementDesignerBean.findEntity(dmast.getKey());
        // Copies size and user names from the detached mast, then saves through facilityApi. A
        // persistence failure is logged at info level and the key is still returned.
        mast.setHeight(dmast.getHeight());
        mast.setWidth(dmast.getWidth());
        mast.setDepth(dmast.getDepth());
        mast.setUserDisplayName(dmast.getUserDisplayName());
        mast.setUserPartialName(dmast.getUserPartialName());
        try {
            facilityApi.updateMast(mast);
        } catch (VndPersistenceException e) {
            log.info("Unable to update mast.  id: " + mast.getId());
        }
        return mast.getKey();
    }

    @Override
    public Key updateAntenna(DetachedAntenna dantenna) {
        Antenna ant = (Antenna) elementDesignerBean.findEntity(dantenna.getKey());
        // Copies orientation (direction, tilt, twist) and user names, with the same logging on
        // failure as updateMast.
        ant.setDirection(dantenna.getDirection());
        ant.setTilt(dantenna.getTilt());
        ant.setTwist(dantenna.getTwist());
        ant.setUserDisplayName(dantenna.getUserDisplayName());
        ant.setUserPartialName(dantenna.getUserPartialName());
        try {
            facilityApi.updateAntenna(ant);
        } catch (VndPersistenceException e) {
            log.info("Unable to update antenna.  id: " + ant.getId());
        }
        return ant.getKey();
    }


    @Override
    public NamedKey createStack(String stackName, Key libKey) {

        // Wraps the plain name in a SuggestedName and delegates.
        SuggestedName sn = new com.dalvevan.vnd.rulebase.facts.SuggestedName();
        sn.setName(stackName);
        return createStack(sn, libKey);
    }

    @Override
    public NamedKey createStack(SuggestedName suggestedName, Key model) {
        // A key that does not resolve to a StackModel fails at run time with a ClassCastException.
        StackModel r = (StackModel) getVfdModelFromLibraryKey(model);
        Stack newStack = stackFacade.create().with(r, suggestedName.getName());

        newStack.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(newStack.getKey(), newStack.getName());
    }

    @Override
    public NamedKey createStack(String suggestedName, StackModel stackModel, List<Key> chassisKeys) {
        Stack newStack = stackFacade.create().with(stackModel, suggestedName);
        for (Key key : chassisKeys) {
            Chassis c = chassisFacade.find(key.getId());
            try {
                // Each chassis is inserted at z 0.0 and stackFacade decides its final slot;
                // chassis it rejects are logged and skipped.
                stackFacade.insertItem(newStack, c, 0.0);
            } catch (StackException e) {
                log.warn("vfdCommand.createStack:: cannot add chassis:" + c.getName() + "to stack:" + newStack.getName());
            }
        }
        return new NamedKey(newStack.getKey(), newStack.getName());

    }

    @Override
    public void addDefaultClassifications(Key key) {
        Keyed ent = elementDesignerBean.findEntity(key);
        // Only security objects get classifications; they are the default names stored in the JSF
        // session, which is created when absent.
        if (ent != null && ent instanceof SecurityObject) {
            HttpSession session = (HttpSession) (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
            List<String> classifications = SecurityCommands.getDefaultClassificationNames(session);
            securityCommands.setClassificationsByName((SecurityObject) ent, classifications);
        }
    }

    @Override
    public void addDefaultClassifications(SecurityObject so) {
        try {
            HttpSession session = (HttpSession) (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
            List<String> classifications = SecurityCommands.getDefaultClassificationNames(session);
            securityCommands.setClassificationsByName(so, classifications);
        } catch (Exception e) {
            // ignored, e.g. when no FacesContext is available
        }
    }

    @Override
    public NamedKey extendStack(Key stackKey, List<Key> chassisKeys) throws StackException {
        Keyed entity = elementDesignerBean.findEntity(stackKey);
        // A missing stack falls through to the error at the end of the method, which gives the
        // same "is not a Stack" exception.
        if (entity == null) {
            // not found
        } else if (entity instanceof Stack) {
            Stack stack = (Stack) entity;
            StackModel stackModel = (StackModel) stack.getModel();
            List<Chassis> chassisList = new ArrayList<Chassis>(chassisKeys.size());
            // Every chassis is checked before any insertion. It must be a chassis, stackable, and
            // of the stack's own StackModel, so one bad key leaves the stack unchanged.
            for (Key key : chassisKeys) {
                entity = elementDesignerBean.findEntity(key);
                if (!(entity instanceof Chassis)) {
                    log.error("extendStack: key " + key.toString() + " is not a Chassis");
                    throw new StackException("key " + key.toString() + " is not a Chassis");
                }
                Chassis chassis = (Chassis) entity;
                ChassisModel model = (ChassisModel) chassis.getModel();
                StackModel stM = model.getStackModel();
                if (stM == null) {
                    log.error("extendStack: chassis " + chassis.toString() + ", model " + model.toString() + " is not a stackable");
                    throw new StackException("chassis " + chassis.toString() + ", model " + model.toString() + " is not a stackable");
                }
                if (!stackModel.equals(stM)) {
                    log.error("extendStack: chassis " + chassis.toString() + ", model " + model.toString() + ", stack type = " + stM.getName()
                            + " is incompatible with " + stackModel.getName());
                    throw new StackException("chassis " + chassis.toString() + ", model " + model.toString() + ", stack type = " + stM.getName()
                            + " is incompatible with " + stackModel.getName());
                }
                chassisList.add(chassis);
            }
            // Inserts start at the stack's current height and step by 1.0 each time. A stack 0.2
            // high receiving three chassis asks for z 0.2, 1.2 and 2.2. Insertion failures are
            // logged and those chassis skipped.
            double zLoc = stack.getHeight();
            for (Chassis chassis : chassisList) {
            	try{
            		stackFacade.insertItem(stack, chassis, zLoc++);
            	} catch(StackException e){
            		log.warn("vfdCommand.extendStack:: cannot add chassis:" + chassis.getName() + "to stack:"+ stack.getName() + "and will be skipped");
            	}
            }
            return new NamedKey(stack.getKey(), stack.getName());

        } else {
            log.error("extendStack: key " + stackKey.toString() + " is not a Stack");
            throw new StackException("key " + stackKey.toString() + " is not a Stack");
        }
        log.error("extendStack: key " + stackKey.toString() + " is not a Stack");
        throw new StackException("key " + stackKey.toString() + " is not a Stack");
    }

    @Override
    public void removeFromStack(List<Key> chassisKeys) throws StackException {
        Stack stack = null;
        List<Chassis> chassisList = new ArrayList<Chassis>(chassisKeys.size());
        // Every chassis must be in a stack, and all in the same one, the first Stack container
        // found for each; any breach throws before anything is removed.
        for (Key key : chassisKeys) {

            Keyed entity = elementDesignerBean.findEntity(key);
            if (!(entity instanceof Chassis)) {
                log.error("removeFromStack: key " + key.toString() + " is not a Chassis");
                throw new StackException("key " + key.toString() + " is not a Chassis");
            }
            Chassis chassis = (Chassis) entity;
            Stack s = null;
            for (VfdItemPlacement p : chassis.getContainers()) {
                if (p.getContainer() instanceof Stack) {
                    s = (Stack) p.getContainer();
                    break;
                }
            }
            if (s == null) {
                log.error("removeFromStack: chassis : " + chassis.toString() + " is not in a stack");
                throw new StackException("chassis : " + chassis.toString() + " is not in a stack");
            }
            if (stack == null) {
                stack = s;
            }
            else if (!stack.equals(s)) {
                log.error("removeFromStack: chassis in list are in multiple stacks");
                throw new StackException("chassis in list are in multiple stacks");
            }
            chassisList.add(chassis);
        }
        // all chassis checked and in the same stack: delete them
        vinny.whackAll(chassisList);
        // The remaining chassis are then packed and the stack's size recalculated.
        if (stack != null)
            updateStackAndItsItem(stack.getKey());
    }


    @Override
    public List<NamedKey> getStackContents(Key stackKey) {
        Keyed keyed = elementDesignerBean.findEntity(stackKey);
        if (keyed instanceof Stack) {
            Stack s = (Stack) keyed;
            List<NamedKey> result = new ArrayList<NamedKey>();
            // Assumes every item the facade lists is a Chassis.
            List<VfdItem> ItemsInStack = stackFacade.listAllItemInStack(s);
            for (VfdItem c : ItemsInStack) {
                Chassis chassis = (Chassis) c;
                result.add(new NamedKey(chassis.getKey(), chassis.getName()));
            }
            return result;
        } else
            return null;
    }

    @Override
    public String getStackForEntity(Key entKey) {
        Keyed ent = pluginRegistry.findEntity(entKey);
        if (ent == null) {
            log.debug("getStackForEntity: no entity found");
            return null;
        }
        if (ent instanceof Chassis) {
            for (VfdItemPlacement p : ((Chassis) ent).getContainers()) {
                if (p.getContainer() instanceof Stack) {
                    Stack s = (Stack) p.getContainer();
                    return s.getName();
                }
            }
            // A chassis outside any stack gives an empty string, while a non-chassis gives null.
            return "";
        }
        return null;
    }

    @Override
    public List<String> getStacksForView(Key viewKey) {
        Set<Stack> stacks = new HashSet<Stack>();
        Keyed ent = pluginRegistry.findEntity(viewKey);
        if (ent == null) {
            log.debug("getStacksForView: no view entity found");
            return null;
        }

        // Only stacks directly in the plan, rack or frame count. Names are de-duplicated by stack
        // and sorted alphanumerically; other view types give null.
        if (ent instanceof Plan) {
            Plan plan = (Plan) ent;
            for (VfdItemPlacement placement : plan.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else if (ent instanceof Rack) {
            Rack rack = (Rack) ent;
            for (VfdItemPlacement placement : rack.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else if (ent instanceof Frame) {
            Frame frame = (Frame) ent;
            for (VfdItemPlacement placement : frame.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else {
            log.warn("getStacksForView: unsupported view type: " + ent.getClass().getSimpleName());
            return null;
        }

        List<String> result = new ArrayList<String>(stacks.size());
        for (Stack s : stacks) {
            result.add(s.getName());
        }
        Collections.sort(result, new AlphaNumericComparator(false));
        return result;
    }

    @Override
    public List<VfdItem> findAllChassisInStack(Stack stack) {
        return stackFacade.listAllItemInStack(stack);
    }

    @Override
    public void updateStackAndItsItem(Key stackKey) {
        if (stackKey == null)
            return;
        Stack stack = (Stack) vfdItemFacade.find(stackKey.getId());
        // Packs the stack bottom-up in its current z order, then sets its size. Example: chassis
        // heights 0.1, 0.05 and 0.2 get z 0, 0.1 and 0.15; the stack is 0.35 high and as wide and
        // deep as its largest chassis.
        List<StackPlacement> itemsInStack = stackFacade.listStackPlacementInStackOrderByZ(stack);
        double z = 0;
        for (int i = 0; i < itemsInStack.size(); i++) {
            itemsInStack.get(i).setZ(z);
            z = z + ((Chassis) itemsInStack.get(i).getItem()).getHeight();
        }

        double ht = 0;
        double depth = 0;
        double width = 0;
        for (StackPlacement chassisPlacement : itemsInStack) {
            Chassis c = (Chassis) chassisPlacement.getItem();
            ht = ht + c.getHeight();
            if (c.getWidth() > width) {
                width = c.getWidth();
            }
            if (c.getDepth() > depth) {
                depth = c.getDepth();
            }
        }
        stack.setHeight(ht);
        stack.setWidth(width);
        stack.setDepth(depth);
        stackFacade.edit(stack);
    }

    @Override
    public List<Point3d> generateVerRacewayPoly(Elevation startElev, Elevation endElev, Set<Elevation> elevSet) {
        List<Elevation> elevList = new ArrayList<Elevation>();
        ArrayList<Point3d> polygon = new ArrayList<Point3d>();
        for (Elevation elevation : elevSet) {
            elevList.add(elevation);
        }
        // Elevations are sorted by natural order. A null end means the highest elevation.
        Collections.sort(elevList);

        if (endElev == null) {
            endElev = elevList.get(elevList.size() - 1);
        }
        // Fewer than two elevations, or a start above the end, gives an empty polygon.
        if (elevList.size() < 2) {
            return polygon;
        }

        if (startElev.getZ() > endElev.getZ()) {
            return polygon;
        }

        // Emits one point per elevation from the start through the end, matched by id, with z
        // relative to the start. Elevations 0, 3, 6 and 9 with start 3 and end 9 give z 0, 3 and
        // 6. A start not in the set gives an empty polygon.
        boolean haveHitCurElev = false;
        for (Elevation elevation : elevList) {
            if (startElev.getId() == elevation.getId()) {
                haveHitCurElev = true;
            }
            if (haveHitCurElev) {
                Point3d p = new Point3d();
                p.x = 0.0;
                p.y = 0.0;
                p.z = elevation.getZ() - startElev.getZ();
                polygon.add(p);
            }
            if (endElev.getId() == elevation.getId()) {
                break;
            }
        }
        return polygon;
    }


    @Override
    public List<Elevation> getAvailableElevations(Key verRacewayKey) {
        VfdItem vRaceway = vfdItemFacade.find(verRacewayKey.getId());
        if (!(vRaceway instanceof VerticalRaceway)) {
            return null;
        }

        //there really should be only one container; if there is 0, this would throw a exception.
        Plan plan = (Plan) vRaceway.getContainers().iterator().next().getContainer();
        // Returns every elevation of the plan that holds the vertical raceway through its first
        // container.
        Set<Elevation> elevations = plan.getElevations();
        List<Elevation> elevationList = new ArrayList<Elevation>();

        for (Elevation elevation : elevations) {
            elevationList.add(elevation);
        }
        return elevationList;
    }

    @Override
    public void changeVerRacewaySize(Key key, Elevation startElev, Elevation endElev) {
        VerticalRaceway vRaceway = (VerticalRaceway) elementDesignerBean.findEntity(key);
        VfdItemLocation vRacewayPlacement = null;
        //there really should be only one container; if there is 0, this would throw a exception.
        Plan plan = (Plan) vRaceway.getContainers().iterator().next().getContainer();

        Set<VfdItemPlacement> planContents = plan.getContent();
        // Finds the raceway's location on the plan by comparing item ids.
        for (VfdItemPlacement p : planContents) {
            if (p.getItemId() == vRaceway.getId()) {
                vRacewayPlacement = (VfdItemLocation) p;
            }
        }

        double sZ = startElev.getZ();
        // The location moves to the start elevation. The polygon is rebuilt relative to it, so
        // start 3 and end 9 over elevations 0, 3, 6 and 9 give z 3 with points at 0, 3 and 6.
        vRacewayPlacement.getPosition().setZ(sZ);
        vRacewayPlacement.getPosition().getX();
        vRacewayPlacement.getPosition().getY();

        List<Point3d> polygon = generateVerRacewayPoly(startElev, endElev, plan.getElevations());

        vRaceway.setPolygon(polygon);

    }
}
