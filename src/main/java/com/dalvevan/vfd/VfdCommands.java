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
	 * 1.75 inches x 0.0254 = 0.04445 m. The trailing digits are only the nearest double to that
	 * value. Rack Z moves snap to multiples of this size.
	 */
	private static final double U_SIZE_METERS = 0.044449999999999996; // one standard U

	/*
	 * ========================= MAP =========================
	 */
	@Override
	public List<NamedKey> findMapsByName(String name, int maxItems, boolean ignoreCase) {
		// The result keeps the facade's order and count, and each map is reduced to its key and
		// current name.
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
        // The no-argument version always uses the "Default Map" model and does not add default
        // classifications.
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
        MapModel mapModel = mapModelFacade.findByTypeName(mapType);
        FacilityMap map = facilityMapFacade.create().with(mapModel);
		renameRulebase.autoName(map);

        NamedKey key = new NamedKey(map.getKey(), map.getName());
		// The key is built after auto-naming, so it carries the generated name.
		addDefaultClassifications(key);

        return key;
    }
	
    @Override
    public DetachedFacilityMap createSubmap(String mapType, String parentStr) {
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
		// The parent key may point at a placement rather than the map itself. In that case the
		// placed item is used as the parent and must be a FacilityMap, or the cast throws.
		if (parentKeyed instanceof VfdItemPlacement) {
			VfdItemPlacement origPlacement = (VfdItemPlacement)parentKeyed;
			parentMap = (FacilityMap)origPlacement.getItem();			
		} else {
			parentMap = (FacilityMap)parentKeyed;
		}
		
		// If adding to the parent fails, the error is only printed and the new map is still
		// returned.
		try {
			facilityApi.addItemToFacilityMap(map, parentMap, 0, 0);
			// Auto-naming runs again once the map sits inside its parent.
			renameRulebase.autoName(map);
		} catch (VndPersistenceException e) {
			e.printStackTrace();
		}

        return map;
    }
	
	@Override
	public void deleteMap(Key key) {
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
        Plan plan = planFacade.create().with(name);
		renameRulebase.autoName(plan);
        // Every new plan starts with a "Base" elevation at height 0.0.
        elevationFacade.create().with("Base", plan, 0.0);
        return new NamedKey(plan.getKey(), plan.getName());
    }

    @Override
    public NamedKey createPlan() {
        Plan plan = planFacade.create();
		renameRulebase.autoName(plan);
        // The "Base" elevation at 0.0 is created here too, as in the named variant.
        elevationFacade.create().with("Base", plan, 0.0);
        return new NamedKey(plan.getKey(), plan.getName());
    }

	/*
	 * ============== MAP-MAP =========================
	 */

	@Override
	public void removeFromMap(Key childKey, Key parentKey) {
		// A failure here, including a key of the wrong type, is logged and swallowed. The caller
		// gets no signal.
		try {
			VfdItem symbol = (VfdItem) elementDesignerBean.findEntity(childKey);
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			facilityApi.removeItemfromFacilityMap(symbol, map);
		} catch (Exception e) {
			log.warn("Unable to remove " + childKey + " from map " + parentKey, e);
		}
	}

	@Override
	public Key addMapToMap(Key childMapKey, Key parentKey, double x, double y) {
		// Any failure, including a ClassCastException from a key of the wrong type, is logged and
		// returns null instead of a key.
		try {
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
		// A null lookup and a non-map VfdItem both end in "Map not found".
		if (mapItem != null && mapItem instanceof FacilityMap) {
			FacilityMap map = (FacilityMap)mapItem;
			MapModel mm = map.getMapModel();
			// The map model decides whether equipment is allowed on this map at all. This is
			// checked before the item type.
			if (!mm.getContainEquipment()) {
				String message = "map '" + map.getName() + "' of type '" + mm.getName() + "' is not defined to hold equipment.";
				log.debug(message);
				throw new Exception(message);
			}
			// Only Equipment subtypes are accepted. Site entries, raceways, cards and cables are
			// rejected even though some may be Equipment.
			if (!(vfdItem instanceof Equipment) || vfdItem instanceof SiteEntry || vfdItem instanceof Raceway || vfdItem instanceof Card || vfdItem instanceof Cable) {
				String message = "Can't add a "+vfdItem.getClass().getSimpleName()+" to a map of type "+mm.getName()+".";
				log.debug(message);
				throw new Exception(message);
			}
			
			try {
				// Existing container placements are cleared first, so the item is not left in a
				// previous container alongside this map.
				vfdItemFacade.removeAllContainerPlacements(vfdItem);
				VfdItemPlacement placement = vfdItemContainmentFacade.create().with(vfdItem, map);
				// Naming runs after the new placement exists.
				renameRulebase.autoName(vfdItem);
				return placement.getKey();
			} catch (Exception e) {
				// Only the message is kept when rethrowing, and the original exception and stack
				// are dropped.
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
			FacilityMap map = (FacilityMap) elementDesignerBean.findEntity(parentKey);
			LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(imageKey);
			// The image is wrapped in a new symbol before placing, so the LibraryImage itself is
			// not placed.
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
			Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
			LibraryImage image = (LibraryImage) elementDesignerBean.findEntity(imageKey);
			DetachedImageSymbol imageSymbol = facilityApi.createImageSymbol(image);
			// Same image wrapping as for maps, but the item is placed with a z coordinate on a
			// plan.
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
			Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
			RegistrationMark regMark = (RegistrationMark) elementDesignerBean.findEntity(regMarkKey);
			// The registration mark entity is placed directly, with no symbol wrapper.
			VfdItemLocation loc = (VfdItemLocation) facilityApi.addItemToPlan(regMark, plan, x, y, z);
			return loc.getKey();
		} catch (Exception e) {
			log.warn("Unable to add reg mark " + regMarkKey + " to plan " + parentKey, e);
			return null;
		}
	}

	@Override
	public List<FacilityMap> findUnplacedMaps(int maxItems) {
		List<FacilityMap> maps = facilityMapFacade.findAllUnplaced();
		return maps;
	}
	
	@Override
	public List<NamedKey> findAllUnplacedMapKeys(int maxItems) {
		return facilityMapFacade.findAllUnplacedMapKeys(maxItems);
	}

	@Override
	public List<NamedKey> findUnplacedPlans(int maxItems) {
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
		// The parent is cast to FacilityMap before the query. A key for another entity type throws
		// rather than returning an empty list.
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
		boolean moveCallout = false;
		// "callout-" is 8 characters, so substring(8) leaves the plain entity type. The caller's
		// Key is changed in place, and it keeps the stripped type after this returns.
		if (key.getType().startsWith("callout-")) {
			String t = key.getType().substring(8);
			key.setType(t);
			moveCallout = true;
		}
		Keyed ent = elementDesignerBean.findEntity(key);
		log.debug("moveSymbolInstance " + key + " dx=" + dx + " dy=" + dy);
		// A missing entity, or any type not handled below, makes the move a silent no-op.
		if (ent != null) {
			// When the key carried the callout prefix, VfdItemLocation still moves its position.
			// The callout offset is only applied to a MapLocation.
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
				// Only dz is used here. Rack placements ignore dx and dy.
				RackPlacement loc = (RackPlacement) ent;
				// rack placements can only be moved in the Z direction
				// and will snap to a standard U-position if the cursor is
				// close enough
				double z = loc.getZ() + dz;
				// compute the number of U's relative to an arbitrary origin
				double numUs = z / U_SIZE_METERS;

				// round to nearest integer
				numUs = Math.round(numUs);
				// Math.round gives a long, so z2 is always a whole number of U. For example, z =
				// 0.49 gives 11.02 U, which rounds to 11, so z2 = 0.48895.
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
		for (Key key : keys) {
			// Each key goes through the same single-item rules. A rack placement in the batch
			// therefore takes only dz and may snap.
			moveVfdItemPlacement(key, dx, dy, dz);
		}
	}

    /**
     * Returns the x, y centre of the item in plan coordinates, or null when neither strategy
     * yields a point.
     */
    private double[] getCenterInPlan(VfdItem item, Plan viewObj) {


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

			if (pts != null && pts.length > 0) {
				// now average all the coordinate points
				double x = pts[0];
				double y = pts[1];
				// Only whole pairs are summed. An odd trailing value is never read by the loop.
				for (int i = 2; i + 1 < pts.length; i += 2) {
					x += pts[i];
					y += pts[i + 1];
				}
				// The result is the mean of the vertices, not the area centroid. For example, a
				// square (0,0),(2,0),(2,2),(0,2) gives 8 values, sums of 4 and 4, divided by 4
				// pairs, so (1, 1). A repeated closing vertex would pull the mean toward that
				// corner.
				x = x / (pts.length / 2);
				y = y / (pts.length / 2);

				return new double[] { x, y };
			}
		}
		return null;
	}

}
