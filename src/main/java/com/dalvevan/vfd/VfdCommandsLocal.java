package com.dalvevan.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.api.vfd.dto.equipment.DetachedMating;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.api.vfd.summary.AntennaSummary;
import com.dalvevan.api.vfd.summary.BriefDeviceConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefEquipmentConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefJunctionArrayConnectorSummary;
import com.dalvevan.api.vfd.summary.CableEndSummary;
import com.dalvevan.api.vfd.summary.CardSummary;
import com.dalvevan.api.vfd.summary.ChassisSummary;
import com.dalvevan.api.vfd.summary.DeviceSummary;
import com.dalvevan.api.vfd.summary.JunctionArraySummary;
import com.dalvevan.api.vfd.summary.MastSummary;
import com.dalvevan.api.vfd.summary.VfdModelSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.security.SecurityVetoException;
import com.dalvevan.security.Who;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.PolylineTransition;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateMoveException;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.vecmath.Point3d;

/**
 * Local EJB view, so it is called only from inside the same application. Under the EJB rules for
 * local views, arguments and results are passed by reference, not copied. A caller that changes a
 * list or DTO after passing it, or changes one it got back, shares that change with the bean.
 * Several methods take or return entity types such as VfdModel, Cable, Stack and VfdItemPlacement
 * next to the Detached DTOs.
 */
@Local
@SuppressWarnings({"EjbProhibitedPackageUsageInspection"})
public interface VfdCommandsLocal {
	
	/**
   * Find facility maps
   *
   * @param fragment the tested name fragment
   * @param maxResults the maximum number of maps to return
   * @param placedOnly only return maps that have placements
   * @return a list of maps in alpha name order
   */
	public List<NamedKey> findMapsByName(String fragment, int maxResults, boolean placedOnly);
	
  /**
   * Create a new unbound map
   *
   *
   * @return the new map
   */
	public DetachedFacilityMap createMap();
	
	/**
	 * Create a new unbound map in the default view
	 *
	 * @param name the name for the new map
	 * @return the new map unique key
	 */
	public NamedKey createMap(String name);
	
	/**
	 * Create a new sub-map within another map
	 *
	 * @param name the name for the new map
	 * @param description the description of the new map
	 * @return the new map
	 */
	public DetachedFacilityMap createSubmap(String name, String description);
	
	/**
	 * Delete a map, recursively deleting all its children
	 *
	 * @param oid the map key
	 */
	public void deleteMap(Key oid);
	
	/**
	 * Renames a map
	 *
	 * @param mapKey the map key
	 * @param name the new name
	 */
	public void renameMap(Key mapKey, String name);
	
	/**
	 * Gets a list of all unbound plans
	 *
	 * @param fragment the tested name fragment
	 * @param maxResults the maximum number of facility plans to return
	 * @param placedOnly only return plans that have placements
	 * @return a list of plans in alpha name order
	 */
	public List<NamedKey> findPlansByName(String fragment, int maxResults, boolean placedOnly);
	
	/**
	 * Create a new facility plan
	 *
	 * @param name the name for the plan
	 * @return the key of the new facility plan
	 */
	public NamedKey createPlan(String name);
	
	/**
	 * Create a new facility plan in the default view
	 *
	 * @return the key of the new facility plan
	 */
	public NamedKey createPlan();
	
	/**
	 * Creates a new rectangular region with a specified size
	 *
	 * @param name the name for the region
	 * @param width the width of the region
	 * @param height the height of the region
	 * @return the key of the new region
	 */
	public NamedKey createRectRegion(String name, double width, double height);

	/**
	 * Creates a new rectangular region with a specified size
	 *
	 * @param name the name for the region (an empty name causes a default name to be assigned)
	 * @param width the width of the region
	 * @param height the height of the region
	 * @return the key of the new region
	 */
	public NamedKey createRectRegion(SuggestedName name, double width, double height);
	
	/**
	 * Removes an object from a map. The passed object must be either a
	 * map or a plan that has a direct placement in the map. No action is
	 * taken if the target of the removal has no direct placement in the
	 * map.
	 *
	 * @param targetKey the object to remove
	 * @param mapKey    the map containing the object
	 */
	public void removeFromMap(Key mapKey, Key targetKey);

	/**
	 * Add an existing map as a sub-map of another map
	 *
	 * @param mapKey       the map to add to the map
	 * @param targetMapKey the map to add to
	 * @param xLoc         the x location within the map
	 * @param yLoc         the y location within the map
	 * @return the placement key
	 */
	public Key addMapToMap(Key mapKey, Key targetMapKey, double xLoc, double yLoc);

	
	/**
	 * Add an existing plan to an existing map
	 *
	 * @param planKey   the plan to add
	 * @param mapKey    the map to add the plan to
	 * @param xLoc      the x location within the map
	 * @param yLoc      the y location within the map
	 * @return the placement key
	 */
	public Key addPlanToMap(Key mapKey, Key planKey, double xLoc, double yLoc);
	
	/**
	 * Add an existing image to an existing map
	 *
	 * @param imageKey   the image to add
	 * @param mapKey    the map to add the image to
	 * @param xLoc      the x location within the map
	 * @param yLoc      the y location within the map
	 * @return the placement key
	 */
	public Key addImageToMap(Key imageKey, Key mapKey, double xLoc, double yLoc);

	/**
	 * Add an existing Image to a plan
	 *
	 * @param imageKey   the image to add
	 * @param planKey   the plan to add the image to
	 * @param locX      the x location within the plan
	 * @param locY      the y location within the plan
	 * @param locZ      the z location within the plan
	 * @return the placement key
	 */
	public Key addImageToPlan(Key imageKey, Key planKey, double locX, double locY, double locZ);
	
	/**
	 * Add an existing region to a plan
	 *
	 * @param regionKey the region to add
	 * @param planKey   the plan to add the region to
	 * @param locX      the x location within the plan
	 * @param locY      the y location within the plan
	 * @param locZ      the z location within the plan
	 * @return the placement key
	 */
	public Key addRegionToPlan(Key regionKey, Key planKey, double locX, double locY, double locZ);

	/**
	 * Add an existing equipment to a plan
	 *
	 * @param planKey      the plan key
	 * @param equipmentKey the equipment key
	 * @param locX         the x location within the plan
	 * @param locY         the y location within the plan
	 * @param locZ         the z location within the plan
	 * @return the placement key
	 */
	public Key addEquipmentToPlan(Key planKey, Key equipmentKey, double locX, double locY, double locZ);

	/**
	 * Add an existing mast to a plan
	 *
	 * @param planKey the plan key
	 * @param mastKey the mast key
	 * @param locX    the x location within the plan
	 * @param locY    the y location within the plan
	 * @param locZ    the z location within the plan
	 * @return the new placement key
	 */
	public Key addMastToPlan(Key planKey, Key mastKey, double locX, double locY, double locZ);

	
	/**
	 * Add an existing global coordinate to a plan
	 *
	 * @param planKey the plan key
	 * @param globalCoordinateKey the global coordinate key
	 * @param locX    the x location within the plan
	 * @param locY    the y location within the plan
	 * @param locZ    the z location within the plan
	 * @return the new placement key
	 */
	public Key addGlobalCoordinateToPlan(Key planKey, Key globalCoordinateKey, double locX, double locY, double locZ);
	
	/**
	 * Add an existing equipment to a mast
	 *
	 * @param mastKey      the mast key
	 * @param equipmentKey the equipment key
	 * @param locX         the x location within the mast
	 * @param locY         the y location within the mast
	 * @param locZ         the z location within the mast
	 * @return the new placement key
	 */
	public Key addEquipmentToMast(Key mastKey, Key equipmentKey, double locX, double locY, double locZ);
	
	/**
	 * Add an existing chassis into a rack
	 *
	 * @param equipmentKey the equipment to add
	 * @param rackKey      the rack to add to
	 * @param locX         the x location within the rack
	 * @param locY         the y location within the rack
	 * @param locZ         the z location within the rack
	 * @return the placement key
	 */
	public Key addChassisToRack(Key rackKey, Key equipmentKey, double locX, double locY, double locZ);

	/**
	 * Add an existing chassis into a frame
	 *
	 * @param equipmentKey the equipment to add
	 * @param frameKey     the frame to add to
	 * @param mapX         the x location within the frame
	 * @param mapY         the y location within the frame
	 * @param mapZ         the z location within the frame
	 * @return the placement key
	 */
	public Key addChassisToFrame(Key frameKey, Key equipmentKey, double mapX, double mapY, double mapZ);

	/**
	 * Add an existing PatchPanel to a Rack
	 *
	 * @param equipmentKey the equipment to add
	 * @param rackKey      the rack to add to
	 * @param locX         the x location within the rack
	 * @param locY         the y location within the rack
	 * @param locZ         the z location within the rack
	 * @return the placement key
	 */
	public Key addPatchPanelToRack(Key rackKey, Key equipmentKey, double locX, double locY, double locZ);

	/**
	 * Add an existing PatchPanel to a Frame
	 *
	 * @param equipmentKey the equipment to add
	 * @param frameKey     the frame to add to
	 * @param mapX         the x location within the frame
	 * @param mapY         the y location within the frame
	 * @param mapZ         the z location within the frame
	 * @return the placement key
	 */
	public Key addPatchPanelToFrame(Key frameKey, Key equipmentKey, double mapX, double mapY, double mapZ);

	/**
	 * Gets a list of all maps that are unplaced in other maps. Note that
	 * unplaced maps may not represent orphans in the range of a facility.
	 *
	 * @param maxResults the maximum number to return
	 * @return the list of unplaced maps
	 */
	public List<FacilityMap> findUnplacedMaps(int maxResults);

	/**
	 * Gets a list of all unbound plans
	 *
	 * @param maxResults the maximum number of facility plans to return
	 * @return a list of plans in alpha name order
	 */
  public List<NamedKey> findUnplacedPlans(int maxResults);

	/**
	 * Get a list of placements for a map
	 *
	 * @param mapKey the map key
	 * @return a list of placement keys
	 */
  public List<NamedKey> findMapsInMap(Key mapKey);

	/**
	 * Get a list of placements for a map
	 *
	 * @param mapKey the map key
	 * @return a list of placement keys
	 */
  public List<NamedKey> findPlansInMap(Key mapKey);

	/**
	 * Moves a placement by a specified amount
	 *
	 * @param placeKey the placement key
	 * @param moveX how much to move in X
	 * @param moveY how much to move in Y
	 * @param moveZ how much to move in Z
	 */
	public void moveVfdItemPlacement(Key placeKey, double moveX, double moveY, double moveZ);
	
	/**
	 * Moves a set of placements by a specified amount
	 *
	 * @param vfdItemPlacements a list of VfdItemPlacement keys to move
	 * @param dx the delta along the x axis to move each VfdItemPlacement
	 * @param dy the delta along the y axis to move each VfdItemPlacement
	 * @param dz the delta along the z axis to move each VfdItemPlacement
	 */
	public void moveVfdItemPlacements(Collection<Key> vfdItemPlacements, double dx, double dy, double dz);
	
	/**
	 * Transform a set of VfdItemPlacements
	 *
	 * @param vfdItemPlacements a list of VfdItemPlacement keys to move
	 * @param planKey the destination plan key
	 * @param userInitiated whether this change was user-initiated
	 * @param x the delta along the x axis to move each VfdItemPlacement
	 * @param y the delta along the y axis to move each VfdItemPlacement
	 * @param z the delta along the z axis to move each VfdItemPlacement
	 * @param who the person asked to accept responsibility for the move
	 * @throws LifeCycleStateMoveException if the move is not allowed in this direction
	 * @throws com.dalvevan.security.SecurityVetoException if the move is denied
	 */
	public void moveVfdItemPlacementsInPlan(Collection<Key> vfdItemPlacements, Key planKey, boolean userInitiated,  double x, double y, double z, Who who)
				 throws LifeCycleStateMoveException, SecurityVetoException;

	/**
	 * Moves a set of placements in a rack by a specified amount
	 *
	 * @param vfdItemPlacements a list of Keys to move
	 * @param dx the delta along the x axis to move each VfdItemPlacement
	 * @param dy the delta along the y axis to move each VfdItemPlacement
	 * @param dz the delta along the z axis to move each VfdItemPlacement
	 * @param rackKey the rack key that the placements are in.
	 */
	public void moveVfdItemPlacementsInRack(Collection<Key> vfdItemPlacements, Key rackKey, double dx, double dy, double dz);
	/**
	 * Moves a set of placements in a frame by a specified amount
	 *
	 * @param vfdItemPlacements a list of Keys to move
	 * @param dx the delta along the x axis to move each VfdItemPlacement
	 * @param dy the delta along the y axis to move each VfdItemPlacement
	 * @param dz the delta along the z axis to move each VfdItemPlacement
	 * @param rackKey the frame key that the placements are in.
	 */
	public void moveVfdItemPlacementsInFrame(Collection<Key> vfdItemPlacements, Key rackKey, double dx, double dy, double dz);
  /**
   * Moves a facility map placed object picture by a specified amount
   *
   * @param mapPlacementKey the placement key
   * @param moveX           how much to move in X
   * @param moveY           how much to move in Y
   * @param moveZ           how much to move in Z
   * @param userInitiated   whether this change was user-initiated
   */
	public void moveGraphicCoordinate(Key mapPlacementKey, double moveX, double moveY, double moveZ, boolean userInitiated);

	/**
	 * Set the x,y,z location of a VfdItemLocation
	 *
	 * @param itemLocKey    the placed object key
	 * @param mapPlOx           the x location
	 * @param mapPlOy           the y location
	 * @param mapPlOz           the z location
	 */
	public void setVfdItemLocation(Key itemLocKey, double mapPlOx, double mapPlOy, double mapPlOz);

	/**
	 * Set the x,y,z location of a map placement
	 *
	 * @param mapPlKey    the placement key
	 * @param mapPlOx           the x location
	 * @param mapPlOy           the y location
	 * @param mapPlOz           the z location
	 */
	public void setMapLocation(Key mapPlKey, double mapPlOx, double mapPlOy, double mapPlOz);

  // Stores callout text on a map location. getMapLocationCallout reads it back by the same key.
  void setMapLocationCallout(Key location, String callout);

  // Returns the text last stored by setMapLocationCallout for this location.
  String getMapLocationCallout(Key location);

	/**
	 * Gets a Vfd item
	 *
	 * @param key the item's key
	 *
	 * @return the Vfd item
	 */
	public DetachedVfdItem getVfdItem(Key key);

	/**
	 * Allocates a model for a library description. Numeric IDs are not allowed for vendor
	 * or model in the description. The library key inside the model description MUST
	 * match the key parameter.
	 *
	 * @param lk a library key of the form vendor:model[:revision]
	 *
	 * @return a model, never null
	 */
	public DetachedVfdModel getVfdModelFromLibraryKey(Key lk);

	/**
	 * Gets the specification, either fully expanded or normalized, for a library spec. All
	 * vendor and model identifiers MUST be text. The returned value may be an identical
	 * spec or may have substituted values for IDs.
	 */
	public SpecDto getLibrarySpec(Key lk);

	/**
	 * Create a bare bayline
	 *
	 * @param y the y value
	 * @return the bayline key
	 */
	public Key createBayline(double y);

	/**
	 * Create a bare bayline
	 *
	 * @param name the name
	 * @param y the y value
	 * @return the bayline key
	 */
	public Key createBayline(SuggestedName name, double y);

	/**
	 * Delete a bayline
	 *
	 * @param baylineKey the bayline key
	 */
	public void deleteBayline(Key baylineKey);

	/**
	 * Add a bayline to a plan
	 *
	 * @param planKey    the plan to which to add the bayline
	 * @param baylineKey the bayline to add
	 * @param x          the x location
	 * @param y          the y location
	 * @param z          the z location
	 * @return the key for the bayline placement
	 */
	public Key addBaylineToPlan(Key planKey, Key baylineKey, double x, double y, double z);

	/**
	 * Update the bayline
	 *
	 * @param bayline the bayline to be updated
	 */
	public Key updateBayline(DetachedBayline bayline);

	/**
	 * Rotate a bayline
	 *
	 * @param baylineKey the bayline to rotate
	 * @param raceOffsetX the X origin of the race
	 * @param raceOffsetY the Y origin of the race
	 * @param raceOffsetZ the Z origin of the race
	 * @param dx the x component of the rotation
	 * @param dy the y component of the rotation
   * @param dz the z component of the rotation
	 */
	Key rotateBayline(Key baylineKey, double raceOffsetX, double raceOffsetY, double raceOffsetZ, double dx, double dy, double dz);

	/**
	 * Count the number of items in a VfdContainer
	 *
	 * @param containerKey the VfdContainer
	 * @return the number of items in the container
	 */
	public int countItemsInContainer(Key containerKey);

	/**
	 * List the items in a VfdContainer
	 *
	 * @param containerKey the VfdContainer
	 * @return the items in the container
	 */
	public List<NamedKey> getItemsInContainer(Key containerKey);


	/**
	 * Count the number of items in a VfdContainer
	 *
	 * @param containerKey the VfdContainer
	 * @param options      the item filter options
	 * @return the number of items in the container
	 */
	public int countItemsInContainer(Key containerKey, VfdItemFilter options);

	/**
	 * List the items in a VfdContainer
	 *
	 * @param containerKey the VfdContainer
	 * @param options      the item filter options
	 * @return the items in the container
	 */
	public List<NamedKey> getItemsInContainer(Key containerKey, VfdItemFilter options);

	// Changes width and height only. Use setRectangleRegionSizeAndPos to set the position in the
	// same call.
	void setRectangleRegionSize(Key regionKey, double width, double height);

	// Sets the new position and the new size together in one call.
	public void setRectangleRegionSizeAndPos(Key regionKey, double newX, double newY, double width, double height);

	/**
	 * Get a list of elevations in a plan
	 *
	 * @param planKey the facility key
	 *
	 * @return a list of elevations
	 */
	public List<DetachedElevation> getElevations(Key planKey);

	/**
	 * Find raceways in a plan
	 *
	 * @param planKey the facility key
	 * @return a list of raceways
	 */
	public List<NamedKey> getRaceways(Key planKey);

	/**
	 * Test the creation of an elevation
	 *
	 * @param name   the new elevation name (must be unique within the plan)
	 * @param z      the elevation height
	 * @param planKey the plan in which to create the elevation
	 * @return null if allowed, safe text explaining the problem if not
	 */
	public String testCreateElevation(String name, double z, Key planKey);

	/**
	 * Create an elevation
	 *
	 * @param name   the elevation name (must be unique within the plan)
	 * @param z      the elevation height
	 * @param planKey the plan in which to create the elevation
	 * @return a key for the newly created elevation
	 */
	public NamedKey createElevation(String name, double z, Key planKey);

	/**
	 * Get an elevation for a key
	 *
	 * @param elevationKey the elevation key
	 * @return the elevation
	 */
	public DetachedElevation getElevation(Key elevationKey);

	/**
	 * Delete an elevation
	 *
	 * @param elevationKey the elevation key to delete
	 */
	public void deleteElevation(Key elevationKey);

	/**
	 * Test the update of an elevation
	 *
	 * @param elevation the elevation to be updated
	 * @return null if allowed, safe text explaining the problem if not
	 */
	public String testUpdateElevation(DetachedElevation elevation);

	/**
	 * Update an elevation
	 *
	 * @param elevation the new elevation value
	 */
	public NamedKey updateElevation(DetachedElevation elevation);

	// Deletes a single location by its key. deleteElement removes every placement of an item in a
	// container.
	public void deleteVfdItemLocation(Key oid);

	/**
	 * Delete all placements of a given Vfd item in a container.
	 *
	 * @param itemKey      the item key
	 * @param containerKey the container key
	 */
	public void deleteElement(Key itemKey, Key containerKey);

	// URL of the icon for the item. getVfdItemTreeIconUrl gives the tree-view icon.
	public String getVfdItemIconUrl(Key vfdItemKey);

	// Tree-view counterpart of getVfdItemIconUrl.
	public String getVfdItemTreeIconUrl(Key vfdItemKey);

	/**
	 * Find existing racks by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of racks to return
	 * @param placedOnly  only return racks that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findRacksByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing frames by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of frames to return
	 * @param placedOnly  only return frames that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findFramesByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing masts by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of masts to return
	 * @param placedOnly  only return masts that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findMastsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing antennas by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of antennas to return
	 * @param placedOnly  only return antennas that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findAntennasByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing chassis by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of chassis to return
	 * @param placedOnly  only return chassis that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findChassisByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing cards by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of cards to return
	 * @param placedOnly  only return cards that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findCardsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing adapters by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of adapters to return
	 * @param placedOnly  only return adapters that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findAdaptersByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing patch panels by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of patch panels to return
	 * @param placedOnly  only return patch panels that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findPatchPanelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing wall plates by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of wall plates to return
	 * @param placedOnly  only return wallplates that have placements
	 * @return a list of named keys
	 */
	public List<NamedKey> findWallplatesByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing rack models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of rack models to return
	 * @param placedOnly  only return racks that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findRackModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing frame models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of frame models to return
	 * @param placedOnly  only return frames that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findFrameModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing raceway models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of raceway models to return
	 * @param placedOnly  only return raceways that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findRacewayModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing chassis models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of chassis models to return
	 * @param placedOnly  only return chassis models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findChassisModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing card models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of card models to return
	 * @param placedOnly  only return card models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findCardModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing adapter models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of adapter models to return
	 * @param placedOnly  only return adapter models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findAdapterModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing patch panel models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of patch panel models to return
	 * @param placedOnly  only return patch panel models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findPatchPanelModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing wall plate models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of wall plate models to return
	 * @param placedOnly  only return wall plate models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findWallplateModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Find existing cable models by name
	 *
	 * @param fragment    the tested name fragment
	 * @param maxResults  the maximum number of cable models to return
	 * @param placedOnly  only return cable models that have placements
	 * @return a list of named keys
	 */
	List<NamedKey> findCableModelsByName(String fragment, int maxResults, boolean placedOnly);

	/**
	 * Create a rack
	 *
	 * @param name       the name
	 * @param planKey the location for the rack model
	 *
	 * @return the key
	 */
	public NamedKey createRack(String name, Key planKey);

	/**
	 * Create a frame
	 *
	 * @param name       the name
	 * @param planKey the location for the frame model
	 *
	 * @return the key
	 */
	public NamedKey createFrame(String name, Key planKey);


	/**
	 * Create a rack
	 *
	 * @param name       the name
	 * @param planKey the location for the rack model
	 *
	 * @return the key
	 */
	public NamedKey createRack(SuggestedName name, Key planKey);

	/**
	 * Create a frame
	 *
	 * @param name       the name
	 * @param planKey the location for the frame model
	 *
	 * @return the key
	 */
	public NamedKey createFrame(SuggestedName name, Key planKey);


	/**
	 * Create a chassis
	 *
	 * @param name       the name
	 * @param planKey the location for the chassis model
   *
	 * @return the key
	 */
	public NamedKey createChassis(String name, Key planKey);

	/**
	 * Create a chassis
	 *
	 * @param name the name
	 * @param planKey the location for the chassis model
   *
	 * @return the key
	 */
	public NamedKey createChassis(SuggestedName name, Key planKey);

	/**
	 * Add the equipment to a bayline placement
	 *
	 * @param elementKey the element to add to the placement
	 * @param mapPlKey   the map placement where the Element is to be added
	 * @param mapPlOx    an optional X location
	 * @param mapPlOy    an optional Y location
	 */
	public Key addEquipmentToBayline(NamedKey elementKey, Key mapPlKey, double mapPlOx, double mapPlOy);

	// The short find...InPlan forms take only a plan and a cap. The longer overloads add a name
	// fragment and the placedOnly flag used by find...ByName.
	public List<NamedKey> findRacksInPlan(Key planKey, int max);

	public List<NamedKey> findFramesInPlan(Key planKey, int max);

	public List<NamedKey> findChassisInPlan(Key planKey, int max);

	public List<NamedKey> findAdaptersInPlan(Key planKey, int max);

	public List<NamedKey> findPatchPanelsInPlan(Key planKey, int max);

	public List<NamedKey> findWallplatesInPlan(Key planKey, int max);

	public List<NamedKey> findRegionsInPlan(Key planKey, int max);

	public List<NamedKey> findBaylinesInPlan(Key planKey, int max);

	public List<NamedKey> findAntennasInPlan(Key planKey, int max);

	public List<NamedKey> findMastsInPlan(Key planKey, int max);

	// Plan-scoped form of findRacksByName, with the same fragment, cap and placedOnly meaning.
	public List<NamedKey> findRacksInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findFramesInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findChassisInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findAdaptersInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findPatchPanelsInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findWallplatesInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findRegionsInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findBaylinesInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findAntennasInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findMastsInPlan(Key planKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findChassisInRack(Key rackKey, int max);

	// Searches the given frame for chassis, even though the parameter is named rackKey.
	public List<NamedKey> findChassisInFrame(Key rackKey, int max);

	public List<NamedKey> findChassisInRack(Key rackKey, String fragment, int max, boolean placedOnly);

	// Frame search with a fragment and placedOnly. The parameter name rackKey is shared with the
	// rack variant.
	public List<NamedKey> findChassisInFrame(Key rackKey, String fragment, int max, boolean placedOnly);

	public List<NamedKey> findPatchPanelsInRack(Key rackKey, int max);

	public List<NamedKey> findPatchPanelsInFrame(Key frameKey, int max);

	public List<NamedKey> findPatchPanelsInRack(Key rackKey, String fragment, int max, boolean placedOnly);

	// Frame search. The parameter name rackKey is shared with the rack variant.
	public List<NamedKey> findPatchPanelsInFrame(Key rackKey, String fragment, int max, boolean placedOnly);

	// Filtered overload of findMapsInMap(Key).
	public List<NamedKey> findMapsInMap(Key mapKey, String fragment, int max, boolean placedOnly);

	// Filtered overload of findPlansInMap(Key).
	public List<NamedKey> findPlansInMap(Key mapKey, String fragment, int max, boolean placedOnly);

	public NamedKey findElevationInPlan(Key planKey, Key targetKey);

	// An item can be placed at more than one depth in a view. This returns the innermost of those
	// placements.
	public Key findInnermostPlacementInView(Key viewKey, Key itemKey);

	// Counterpart of findInnermostPlacementInView that returns the outermost placement.
	public Key findOutermostPlacementInView(Key viewKey, Key itemKey);

	// Plural form of getPlacementKeyForItem for one view.
	public List<Key> getPlacementKeysForItems(Collection<Key> itemKeys, Key viewKey);

	public Key getPlacementKeyForItem(Key itemKey, Key viewKey);

	// Reverse of getPlacementKeysForItems: from placements to the items they place.
	public List<NamedKey> getItemKeysForPlacements(Collection<Key> placementKeys);

	public NamedKey getItemKeyForPlacement(Key placementKey);

	// Same as the unfiltered overload, with a VfdItemFilter applied to the items.
	public List<NamedKey> getItemKeysForPlacements(Collection<Key> placementKeys, VfdItemFilter filter);

	// Returns the container holding the placement, where getItemKeyForPlacement returns the placed
	// item.
	public NamedKey getContainerKeyForPlacement(Key placementKey);

	// Library keys have the form vendor:model[:revision], as noted on getVfdModelFromLibraryKey.
	// The revision part is optional, so do not assume the array always holds it; vendor:model has
	// no revision, vendor:model:rev has one.
	public String[] parseLibraryKey(Key libraryKey);

	// String form of parseLibraryKey(Key), for text such as vendor:model:rev.
	public String[] parseLibraryKey(String libraryKey);

	// Full-size image URL for a library entry. The two methods below give smaller renderings of
	// the same entry.
	public String getLibraryImageUrl(Key libraryKey);
	
	// Thumbnail-size URL for the same library entry as getLibraryImageUrl.
	public String getLibraryThumbnailUrl(Key libraryKey);

	// Smallest image URL for the same library entry.
	public String getLibraryTinyUrl(Key libraryKey);
	/**
	 * Search for cards placed in a device
	 * @param deviceKey the device
	 * @param limit the maximum number to return
	 * @return the list of names
	 */
	List<NamedKey> findCardsInDevice(Key deviceKey, int limit);

	/**
	 * Search for cards placed in a device
	 * @param deviceKey the device
	 * @param fragment the name fragment
	 * @param limit the maximum number to return
	 * @param isName the name fragment matches by name, not just prefix
	 * @return the list of names
	 */
	List<NamedKey> findCardsInDevice(Key deviceKey, String fragment, int limit, boolean isName);

	/**
	 * Get the free slots available in a model
	 *
	 * @param modelKey the model
	 * @return the available slots
	 */
	List<DetachedSlotDescription> getSlotsForDeviceModel(Key modelKey);

	/**
	 * Get the free ports available in a model
	 *
	 * @param modelKey the model
	 * @return the available ports
	 */
	List<DetachedPortDescription> getPortsForDeviceModel(Key modelKey);

	// count is the number of copies to make. The overload below adds the parents flag.
	void cloneEquipment(Key elementKey, int count, Key itemKey);

	void cloneEquipment(Key elementKey, int count, Key itemKey, boolean parents);

	// Same copy count as cloneEquipment, plus a double offset for placing the copies within the
	// mast.
	void cloneAntennaInMast(Key elementKey, int count, double offset, Key itemKey);

	// slotRefs is a Set of Long, so duplicate references collapse.
	ChassisSummary getChassisSummary(Key chassisKey, Set<Long> slotRefs);

	AntennaSummary getAntennaSummary(Key antennaKey, Set<Long> slotRefs);

	CardSummary getCardSummary(Key cardKey, Set<Long> slotRefs);

	DeviceSummary getDeviceSummary(Key chassisKey, Set<Long> slotRefs);

	MastSummary getMastSummary(Key mastKey);

	JunctionArraySummary getJunctionArraySummary(Key junctionArrayKey);

	// Cards are created in a chassis, while adapters, patch panels and wallplates take a general
	// container key. Each comes in String and SuggestedName forms. For SuggestedName,
	// createRectRegion documents that an empty name gets a default name.
	NamedKey createCard(String name, Key chassisKey);

	NamedKey createCard(SuggestedName name, Key chassisKey);

	NamedKey createAdapter(String name, Key containerKey);

	NamedKey createPatchPanel(String name, Key containerKey);

	NamedKey createPatchPanel(SuggestedName name, Key containerKey);

	NamedKey createWallplate(String name, Key containerKey);

	NamedKey createWallplate(SuggestedName name, Key containerKey);

	NamedKey createSiteEntry(String name, Key planKey);

	NamedKey createSiteEntry(SuggestedName name, Key planKey);

	// Masts are created with no container. addMastToPlan places them afterwards.
	NamedKey createMast(String name);

	NamedKey createMast(SuggestedName name);

	// Coordinates are given as latitude, then longitude, then altitude. Like masts, the point has
	// no container until addGlobalCoordinateToPlan places it.
	NamedKey createGlobalCoordinate(String name, double latitude, double longitude, double altitude);

	NamedKey createGlobalCoordinate(SuggestedName name, double latitude, double longitude, double altitude);

	NamedKey createAntenna(String name, Key chassisKey);

	NamedKey createAntenna(SuggestedName name, Key chassisKey);

	// The card key comes first, then the device, then the slot. The addChassisTo... methods take
	// the container first.
	Key addCardToSlot(Key cardKey, Key deviceKey, Key slotKey);
	
	// Returns the entity model, not a summary. getVfdModelSummaryForEquipment gives the summary
	// form.
	VfdModel getModelForEquipment(Key equipmentKey);

	// Results come back as a Set, so equipment sharing one model gives a single entry, as decided
	// by VfdModel equality.
	Set<VfdModel> getModelsForEquipment(Collection<Key> equipmentKeys);

	// Same Set result as the single-collection overload, with a Key-to-Integer map for model
	// quantities passed as well.
	Set<VfdModel> getModelsForEquipment(Collection<Key> equipmentKeys, Map<Key, Integer> modelQuantities);

	// Takes the concrete ArrayList, not List, so a caller holding another List type must copy it
	// into an ArrayList first. The two overloads differ only in how the name is given.
	Key createPolyRegion(String name, ArrayList<Point3d> coordList);

	Key createPolyRegion(SuggestedName name, ArrayList<Point3d> coordList);

	// Like createPolyRegion, this needs an ArrayList of points, not just any List.
	void updatePolyRegion(Key regionKey, ArrayList<Point3d> pts);

	// The item key comes before the plan key here, as in addRegionToPlan. addEquipmentToPlan and
	// addMastToPlan take the plan first. Swapping the two Key arguments still compiles, so check
	// the order at each call.
	Key addRegistrationMarkToPlan(Key regMarkKey, Key planKey, double x, double y, double z);

	NamedKey createRegistrationMark(String name, boolean filled);

	List<NamedKey> findRegistrationMarksByName(String name, int limit, boolean placed);

	List<NamedKey> findGlobalCoordinatesInPlan(Key planKey, int limit);

	List<NamedKey> findRegistrationMarksInPlan(Key planKey, int limit);

	List<NamedKey> findRegistrationMarksInPlan(Key planKey, String name, int limit, boolean placed);

	// The result is a boxed Double, so it can be null. Check it before unboxing, or the
	// auto-unboxing throws a NullPointerException.
	Double getSpaceUsage(Key framePlacementKey);

	// Boxed Double like getSpaceUsage, so null is a possible result and must be checked before
	// unboxing.
	Double getSlotUsage(Key placementKey);

	// Boxed Double like getSpaceUsage, so null is a possible result and must be checked before
	// unboxing.
	Double getPortUsage(Key placementKey);

	// Boxed Double, measured for one Face of the junction array. Check for null before unboxing.
	Double getJunctionArrayUsage(Key placementKey, Face face);

	// The raceway key comes first and the plan second, the reverse of addEquipmentToPlan. Both are
	// Key, so a swap is not caught at compile time.
	public Key addRacewayToPlan(Key racewayKey, Key planKey, double x, double y, double z);

	List<NamedKey> findRacewaysInPlan(Key planKey, int limit);

	List<NamedKey> findRacewaysInPlan(Key planKey, String name, int limit, boolean placed);

	// Needs an ArrayList of points and the plan the raceway belongs to. The SuggestedName overload
	// below takes the same arguments.
	Key createRaceway(String name, Key planKey, ArrayList<Point3d> coordList);

	Key createRaceway(SuggestedName name, Key planKey, ArrayList<Point3d> coordList);

	// Point list for an existing raceway, again a concrete ArrayList as in createRaceway.
	void updateRaceway(Key raceKey, ArrayList<Point3d> pts);

	// Summary counterpart of getModelForEquipment.
	VfdModelSummary getVfdModelSummaryForEquipment(Key equipmentKey);

	// Set result, so equal summaries collapse into one entry.
	Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> equipmentKeys);

	// Summary counterpart of getModelsForEquipment with the quantity map.
	Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> equipmentKeys, Map<Key, Integer> modelQuantities);

	// Matings come back grouped per Key in a map, each value a Set, so a mating appears once per
	// key.
	Map<Key, Set<DetachedMating>> getCableMatingsMapForJunctionArrays(List<Key> junctionArrayKeys);

	// Device-key form of getCableMatingsMapForJunctionArrays.
	Map<Key, Set<DetachedMating>> getCableMatingsMapForDevice(List<Key> deviceKeys);

	NamedKey[] findContainerForItem(Key itemKey, VfdItemFilter filter);

	void updateCablePolyPaths(Key cableKey,List<List<Point3d>> correctedPolyPaths, List<Long> lengthList);

	// Takes any Keyed object, not only a Key.
	CableGeometry getCableFullGeometry(Keyed cable);

	public List<NamedKey> findViewPath(Key childKey);

	public List<NamedKey> findViewPath(Key childKey, Map<Key, Key> parents);

	public RacewayAnalysis.RacewayAnalysisResults getRacewaySpaceUtilization(Key racewayKey, Point3d closestPointOnPolyLine);

	// Set results, so each mating appears once. getAMatings and getZMatings give the two ends
	// separately.
	public Set<Key> getAllMatings(Key routingObjectKey);

	public Set<Key> getAMatings(Key routingObjectKey);

	public Set<Key> getZMatings(Key routingObjectKey);

	// Entity form. The overload below accepts a cable key.
	public List<PolylineTransition> getTransitionsAlongCable(Cable cable);

	public List<PolylineTransition>  getTransitionsAlongCable(Key cableKey);

	// Entity form. The overload below accepts a key.
	public String describeCablePath(Cable cable);

	String describeCablePath(Key routingObjectKey);

	public NamedKey getCableAEnd(Key routingObjectKey);

	public NamedKey getCableZEnd(Key routingObjectKey);

	public NamedKey getCableAPort(Key routingObjectKey);

	public NamedKey getCableZPort(Key routingObjectKey);

	public NamedKey getNodeForDevice(Key deviceKey, Key portDescriptionKey);

	public NamedKey getNetworkInterface(Key deviceKey, Key portDescriptionKey);

	NamedKey getLinkForCable(Key cableKey, Key aIfKey, Key zIfKey);

	public void createRacewayPathInCablePaths(int pathIndex, int pointIndex, Key cableKey, Key racewayKey);

	// Returns a raw double array. getElevationViewRange returns the same shape for an elevation.
	double[] getViewRange(NamedKey viewKey);

	// Returns the Raceway entity that was hit, not a key.
	Raceway hitTestPlanForRaceways(NamedKey planKey, double elevationLowerBound, double elevationUpperBound, double x, double y);

	List<String> getAllVendors();

	List<String> getChassisSubtypes();

	List<String> getCardSubtypes();

	List<String> getAdapterSubtypes();

	List<String> getPatchPanelSubtypes();

	List<String> getRacewaySubtypes();

	List<String> getRackSubtypes();

	List<String> getAntennaSubtypes();

	List<String> getWallplateSubtypes();

	List<SpecDescriptionKey> findAntennaModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findChassisModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findAdapterModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	// Has no subtype argument, unlike the other find...Models methods. Do not shift the later
	// arguments when copying a call.
	List<SpecDescriptionKey> findCableModels(String name, String vendor, int maxsize, WhichLib lib);

	// side is a boxed Integer, so null can be passed. device is an entity, not a key.
	List<SpecDescriptionKey> findCardModels(String name, String vendor, String subtype, int maxsize, WhichLib lib, Device device, Integer side);

	// The argument order differs from findCardModels: the chassis and slot come before maxsize and
	// lib. A slot number and maxsize are both int, so a swap compiles silently.
	List<SpecDescriptionKey> findCardModelsForSlot(String name, String vendor, String subtype, DetachedChassis chassis, int slot, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findPatchPanelModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findRacewayModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findRackModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findFrameModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<SpecDescriptionKey> findWallplateModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	// Maps each item at the elevation to its location in the given plan.
	Map<DetachedVfdItem, DetachedVfdItemLocation> getVfdItemsForElevation(DetachedElevation elevation, NamedKey planKey);

	void adjustZValues(Set<DetachedVfdItemLocation> locations);

	/**
	 * Port Description APIs
	 */
	public List<Key> getPortDescriptions(Key modelKey);

	double[] getElevationViewRange(DetachedElevation elevation);

	List<String> listChassisVendors();

	List<String> listCardVendors();

	List<String> listPatchPanelVendors();

	List<String> listAdapterVendors();

	List<String> listAntennaVendors();

	List<String> listWallplateVendors();

	List<String> listRackVendors();

	List<String> listFrameVendors();

	List<String> listCableVendors();

	List<String> listRacewayVendors();

	/**
	 * Cable APIs
	 */
	public List<CableEndSummary> getCableBundleEnds(Key cableKey);

	// The connector summary is looked up from a cable key and a registration key. The device and
	// junction-array variants below take the same pair.
	BriefEquipmentConnectorSummary getBriefEquipmentConnectorSummary(Key cableKey, Key registrationKey);

	BriefDeviceConnectorSummary getBriefDeviceConnectorSummary(Key cableKey, Key registrationKey);

	BriefJunctionArrayConnectorSummary getBriefJunctionArrayConnectorSummary(Key cableKey, Key registrationKey);

	// Returns void, so the A and Z summaries can reach the caller only through the two lists
	// passed in. Pass mutable lists, never unmodifiable or shared ones.
	void getConnectorPairSummaries(List<ConnectorPair> connectorPairs, List<BriefEquipmentConnectorSummary> connectorSummariesA,
																 List<BriefEquipmentConnectorSummary> connectorSummariesZ);

	// Read side of setTiedDevicesForNode.
	List<NamedKey> getTiedDevicesForNode(Key nodeKey);

	// Read side of setTiedNodesForDevice.
	List<NamedKey> getTiedNodesForDevice(Key deviceKey);

	// Takes the complete list of device keys for the node. It may throw
	// CorrelationConflictException, which callers must handle.
	void setTiedDevicesForNode(Key nodeKey, List<Key> deviceKeys) throws CorrelationConflictException;

	// Takes the complete list of node keys for the device. It may throw
	// CorrelationConflictException, which callers must handle.
	void setTiedNodesForDevice(Key deviceKey, List<Key> nodeKeys) throws CorrelationConflictException;

	String getEquipmentName(Key equipmentKey);

	LibraryFilter getLibraryFilter();

	void setLibraryFilter(LibraryFilter newFilter);

	SpecDescriptionKey expandSpecKey(Key modelKey);

	NamedKey getPortType(String portTypeName);

	boolean isModelUsed(Key modelKey);

	// Takes the container entity, not a key. getChildrenWithViews returns the matching placements.
	int countChildrenWithViews(VfdContainer container);

	// Key form of findUnplacedMaps, which returns map entities.
	List<NamedKey> findAllUnplacedMapKeys(int limit);

	List<VfdItemPlacement> getChildrenWithViews(VfdContainer container);

	List<VfdItemPlacement> getChildrenByTypes(VfdContainer container, Set<String> types);

	List<CableEndSummary> getAttachedCableBundles(Key equipmentKey);

	// Overload without slotRefs.
	AntennaSummary getAntennaSummary(Key antennaKey);

  /**
   * Returns the list of key/name pairs for the site entries in this container
   * @param planKey the plan to check
   * @param filter    a filter name prefix
   * @param maxName the maximum number to return
   * @return the list of key/name pairs for the site entries in this container
   */
  List<NamedKey> findSiteEntriesInPlan(Key planKey, String filter, int maxName, boolean distinctNames);

  /**
     * Returns the list of key/name pairs for the site entries in this container
     * @param planKey the plan to check
     * @param max the maximum number to return
     * @return the list of key/name pairs for the site entries in this container
     */
	List<NamedKey> findSiteEntriesInPlan(Key planKey, int max);
	// Returns an array, since an item can have several placements matching the filter.
	VfdItemPlacement[] findPlacementInContainer(VfdItem vfdItem, VfdItemFilter vfdItemFilter);

	BriefEquipmentConnectorSummary getOtherEndOfCable(Key cableKey, Key connKey);

  // The Pair holds the top equipment key with a path string.
  Pair<NamedKey, String> getTopEquipmentAndPath(Key placementKey);

	Key updateAntenna(DetachedAntenna detachedAntenna);

	Key updateMast(DetachedMast detachedMast);

	// May throw StackException, which is checked, so the caller must handle it. keysForRemoval is
	// a List of keys.
	NamedKey extendStack(Key stackKey, List<Key> keysForRemoval) throws StackException;

	// Throws the checked StackException, so callers must handle it.
	void removeFromStack(List<Key> keysForRemoval) throws StackException;

	String getStackForEntity(Key entityKey);

	List<String> getStacksForView(Key viewKey);

	List<NamedKey> getStackContents(Key stackKey);

	// Key form. The overload below takes the SecurityObject directly.
	void addDefaultClassifications(Key equipmentKey);
	
	void addDefaultClassifications(SecurityObject equipment);

	List<String> getFrameSubtypes();

	// Only a Z destination is taken for a rack. addStackToFrame also takes X.
	Key addStackToRack(Key equipmentKey, Key stackItemKey, double destZ);

	// Takes both X and Z for a frame, where addStackToRack takes only Z. The equipment key leads,
	// then the stack item.
	Key addStackToFrame(Key equipmentKey, Key stackItemKey, double destX, double destZ);

	NamedKey[] getEquipmentParentKeys(Key eKey);

	List<VfdItem> findAllChassisInStack(Stack container);

	// Overload of findChassisModels with an extra series filter, placed between subtype and
	// maxsize.
	List<SpecDescriptionKey> findChassisModels(String name, String vendor, String subtype, String series, int maxsize, WhichLib lib);

	// Takes a List, not a Collection like the other move methods, plus the parent key of the
	// stack.
	void moveVfdItemPlacementsInStack(List<Key> vfdItemPlacementKeys, Key parentKey, double moveX, double moveY, double moveZ);

	List<NamedKey> findStacksByName(String fragment, int maxResults, boolean placedOnly);

  void updateStackAndItsItem(Key keyForStackClientRepresentation);

	// Declares plain Exception, so every caller has to catch or rethrow Exception itself, not a
	// narrower type.
	Key addEquipmentToMap(Key mapKey, Key equipmentKey) throws Exception;

	List<SpecDescriptionKey> findStackModels(String name, String vendor, String subtype, int maxsize, WhichLib lib);

	List<String> getStackSubtypes();

	List<String> listStackVendors();

	// Same pair of name forms as the other create methods.
	NamedKey createStack(SuggestedName name, Key planKey);

	NamedKey createStack(String name, Key planKey);

	List<NamedKey> findChassisByNameNStackType(String vendor, StackModel stackModel, int maxResults, boolean placedOnly);

	// Unlike the other createStack overloads, this takes a StackModel entity and keys to remove,
	// and no plan key.
	NamedKey createStack(String name,  StackModel model, List<Key> keysForRemoval);

	/*
	  Getting vertical raceway related resources names
	 */

	List<String> listVerticalRacewayVendors();

	List<String> getVerticalRacewaySubtypes();

	List<SpecDescriptionKey> findVerticalRacewayModels(String name, String vendor, String subtypeFilter, int maxsize, WhichLib lib);

	// Takes any List of points, unlike createRaceway, which needs an ArrayList.
	Key createVerticalRaceway(String name, Key planKey,  List<Point3d>  points);

	// Builds the vertical raceway outline from a bottom and a top elevation chosen from the
	// available set.
	List<Point3d> generateVerRacewayPoly(Elevation selectedBottomElevation, Elevation selectedTopElevation, Set<Elevation> availableElevations);

	// Returns Elevation entities, where getElevations returns Detached DTOs.
	List<Elevation> getAvailableElevations(Key planKey);

	// Resizes between the same bottom and top elevation pair used by generateVerRacewayPoly.
	void changeVerRacewaySize(Key lineKey, Elevation selectedBottomElevation, Elevation selectedTopElevation);
}
