package com.dalvevan.vfd;

import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedRegion;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.MapLocation;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.FramePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * Stateless editing commands that resolve keys through elementDesignerBean. Most methods ignore,
 * or return null or 0 for, keys of an unexpected type.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal
{

private static final Logger log = Logger.getLogger(VfdCommands.class);

@EJB
private FacilityApiLocal facilityApi;
@EJB
private VfdItemFacadeLocal vfdItemFacade;
@EJB
private VfdItemLocationFacadeLocal vfdItemLocationFacade;
@EJB
private RegionFacadeLocal regionFacade;
@EJB
private ElementDesignerLocal elementDesignerBean;
@EJB
private RackFacadeLocal rackFacade;
@EJB
private FrameFacadeLocal frameFacade;
@EJB
private ChassisFacadeLocal chassisFacade;
@EJB
private PatchPanelFacadeLocal patchPanelFacade;
@EJB
private VfdModelFacadeLocal vfdModelFacade;
@EJB
private SiteEntryModelFacadeLocal siteEntryModelFacade;
@EJB
private RackPlacementFacadeLocal rackPlacementFacade;
@EJB
private FramePlacementFacadeLocal framePlacementFacade;
@EJB
private RenameRulebaseLocal renameRulebase;
@EJB
private StackFacadeLocal stackFacade;

/**
 * The values replace the position rather than being added to it. A key that is not a MapLocation
 * is ignored.
 */
@Override
public void setMapLocation(Key key, double dx, double dy, double dz)
{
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
    MapLocation loc = (MapLocation) elementDesignerBean.findEntity(key);
    return loc.getCalloutContent();
}


/**
 * Accepts either an item key or a placement key, and a placement resolves to its item. Unknown or
 * other keys give null.
 */
@Override
public DetachedVfdItem getVfdItem(Key key)
{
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
    // ret[0] is the equipment type, ret[1] the library reference and ret[2] the version. A key
    // that cannot be parsed yields null.
    String[] ret = SpecDescriptionKey.parseKey(key);
    if (ret == null)
    {
        log.debug("getVfdModelFromLibraryKey; parseKey returned null");
        return null;
    }
    String equipmentType = ret[0];

    // This is tested before ret[1] and ret[2] are read. Any site_entry key maps to the one
    // instance from siteEntryModelFacade, whatever its other parts.
    if (ret[0].equals("site_entry")) {
        return siteEntryModelFacade.findOrCreateInstance();
    }

    String libraryReference = ret[1];
    String version = ret[2];
    log.debug(String.format("getVfdModelFromLibraryKey: key %s, libref %s  %s", key.getType(), libraryReference, version));

    Keyed ent = vfdModelFacade.findOrCreate(libraryReference, version);

    return (DetachedVfdModel)ent;
}

@Override
public Key createBayline(double length)
{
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
    Bayline bl = (Bayline) facilityApi.createBayline(length);
    // The auto names are set before the update so that the update writes them too.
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
    Keyed ent = elementDesignerBean.findEntity(key);
    if (ent != null && ent instanceof DetachedBayline)
    {
        facilityApi.deleteBayline((DetachedBayline) ent);
    }
}

@Override
public Key addBaylineToPlan(Key baylineKey, Key planKey, double x, double y, double z)
{
    // Any failure, including a key of the wrong type, is logged and returns null.
    try
    {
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
    Bayline bl = (Bayline) elementDesignerBean.findEntity(bayline.getKey());
    bl.with(bayline);
    return bl.getKey();
}

/**
 * Rotates and scales a placed bayline so that the vector (sx, sy) lands on (tx, ty). For example,
 * s = (1, 0) and t = (0, 2) give a +90° turn and scale 2, so a bayline of length 3 becomes 6. (sx,
 * sy) must be non-zero, because its length is the divisor of the scale.
 */
@Override
public Key rotateBayline(Key k, double sx, double sy, double tx, double ty, double dx, double dy)
{
    log.debug("\npoints:" + sx + ":" + sy + ":" + tx + ":" + ty);
    // The origin shift by (dx, dy) happens before the location is read, so the rotation is applied
    // to the moved placement.
    if (dx != 0 || dy != 0)
    {
        log.debug("doing move origin bayline");
        moveVfdItemPlacement(k, dx, dy, 0.0);
    }
    // k must be the key of a VfdItemLocation whose item is a Bayline, not the bayline's own key.
    VfdItemLocation sl = vfdItemLocationFacade.find(k.getId());
    Transform3D xform = sl.getXform();
    log.debug("\norig xform:\n" + xform);
    sl.getPosition();

    Vector3d v1 = new Vector3d(sx, sy, 0.0);
    log.debug("\nv1\n" + v1);
    Vector3d v2 = new Vector3d(tx, ty, 0.0);
    log.debug("\nv2\n" + v2);
    // Vector3d.angle is unsigned, in the range 0 to pi. The turn direction has to come from the
    // cross product below.
    double angle = v1.angle(v2);
    // the z component of the cross product gives the direction of the rotation
    Vector3d crossV = new Vector3d();
    crossV.cross(v1, v2);
    if (crossV.z < 0)
    {
        angle = -angle;
    }
    log.debug(angle);
    double scale = v2.length() / v1.length();
    Transform3D newXform = new Transform3D();
    newXform.setIdentity();
    newXform.rotZ(angle);
    log.debug("\nnewXform:\n" + newXform);
    // This post-multiplies, so the result is old xform × rotZ. The turn is about the location's
    // own origin, and its existing translation is kept.
    xform.mul(newXform);
    log.debug("\nxform:\n" + xform);
    sl.setXform(xform);
    Bayline bayline = (Bayline) sl.getItem();
    // The length is stored on the Bayline itself, so every placement of it sees the new length.
    bayline.setLength(bayline.getLength() * scale);
    log.debug("rotated bayline");
    return bayline.getKey();
}

@Override
public int countItemsInContainer(Key key)
{
    // A placement key is resolved to its placed item, so callers may pass either the container or
    // one of its placements. Anything else counts as 0.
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

/**
 * Returns null, not an empty list, when the key is neither a container nor a placement of one. An
 * empty container gives an empty list.
 */
@Override
public List<NamedKey> getItemsInContainer(Key key)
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
            list.add(new NamedKey(placement.getItem().getKey(), placement.getItem().getName()));
        }
        return list;
    }
    return null;
}


@Override
public int countItemsInContainer(Key key, VfdItemFilter itemFilter)
{
    List<NamedKey> list = getItemsInContainer(key, itemFilter);
    // A null list from a non-container key counts as 0.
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
            // The filter is given the placed item, not the placement.
            if (itemFilter.accept(placement.getItem()))
            {
                list.add(new NamedKey(placement.getItem().getKey(), placement.getItem().getName()));
            }
        }
        return list;
    }
    return null;
}


/**
 * key must be the location of a Region. The first polygon point is kept and the opposite corner is
 * set from it: p1 = (2, 3) with width 10 and height 5 gives (12, 8, 0). The polygon must have at
 * least one point. Other keys are ignored.
 */
@Override
public void setRectangleRegionSize(Key key, double width, double height)
{
    Keyed ent = elementDesignerBean.findEntity(key);
    log.debug("set rect size");
    if (ent != null && ent instanceof VfdItemLocation)
    {
        log.debug("found rect");
        VfdItemLocation il = (VfdItemLocation) ent;
        Region r = (Region) il.getItem();
         List<Point3d> polygon = r.getPolygon();

        Point3d p1 = polygon.get(0);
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

        // Only x and y of the plan position change; z keeps its value.
        Vector3D pos = il.getPosition();
        pos.setX(x);
        pos.setY(y);
    }
}

@Override
public Key addRegionToPlan(Key regionKey, Key parentKey, double x, double y, double z)
{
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
    VfdItem vfdItem = (VfdItem) elementDesignerBean.findEntity(itemKey);
    // A type other than Equipment or Mast is only logged, and the add still goes ahead.
    if (!(vfdItem instanceof Equipment) && !(vfdItem instanceof Mast))
    {
        log.warn("Unexpected item type = "+vfdItem.getClass().getSimpleName());
    }
    Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
    try
    {
        // This runs inside the try, so a failure while clearing old container placements is logged
        // and returns null, like a failed add.
        vfdItemFacade.removeAllContainerPlacements(vfdItem);

        // shift the position so that the item's footprint is centred on the given point
        if (vfdItem instanceof IVolumetric) {
            IVolumetric vol = ( IVolumetric)vfdItem;
            // Shifts the drop point by the footprint's mid anchor. If the anchor is (300, 400), a
            // drop at (1000, 2000) is stored at (700, 1600).
            Vector3d anch = vol.getParametricAnchorPoint(0.5,0.5,0.0);
            x -= anch.x;
            y -= anch.y;
        }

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
    GlobalCoordinate gc = (GlobalCoordinate)elementDesignerBean.findEntity(gcKey);
    Plan plan = (Plan) elementDesignerBean.findEntity(parentKey);
    try
    {
        // There is no anchor shift here, so the coordinate is stored at exactly (x, y, z).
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
    Chassis chassis = chassisFacade.find(chassisKey.getId());
    Rack rack = rackFacade.find(parentKey.getId());

    try
    {
        // Rack placements carry only a height. x and y do not reach the placement.
        RackPlacement loc = rackPlacementFacade.create().with(z);
        loc.with(chassis, rack);
        // autoName runs after the placement links the chassis to the rack, so it sees the chassis
        // in this rack.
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
    Chassis chassis = chassisFacade.find(chassisKey.getId());
    Frame frame = frameFacade.find(parentKey.getId());

    try
    {
        // Frame placements carry a horizontal offset x and a height z.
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
    // The returned name is the one passed in, and it is not re-read from the region.
    DetachedRegion rectRegion = regionFacade.create().with(name, width, height);
    return new NamedKey(rectRegion.getKey(), name);
}


@Override
public NamedKey createRectRegion(final SuggestedName suggestedName, double width, double height)
{
    Region rectRegion = regionFacade.create().with(suggestedName.getName(), width, height);
    // The full name goes in through with(). Only the short name is set as the auto partial name.
    rectRegion.setAutoPartialName(suggestedName.getShortName());
    return new NamedKey(rectRegion.getKey(), suggestedName.getName());
}

@Override
public List<DetachedElevation> getElevations(Key viewKey)
{
    try
    {
        Keyed ent = elementDesignerBean.findEntity(viewKey);
        if (ent == null || !(ent instanceof Plan))
        {
            return null;
        }
        // Sorts a copy by Elevation's natural order, so the plan's own collection is not
        // reordered.
        List<Elevation> list = new ArrayList<Elevation>(((Plan) ent).getElevations());
        Collections.sort(list);
        // The double cast only changes the static type; the elements are the Elevation entities
        // themselves. The method returns null for a non-plan key or on any error.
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
    List<NamedKey> keys = new ArrayList<NamedKey>();
    try
    {
        Keyed ent = elementDesignerBean.findEntity(viewKey);
        if (ent != null && ent instanceof Plan)
        {
            // Iterates over a copy of the plan's content, not the collection itself.
            List<VfdItemPlacement> list = new ArrayList<VfdItemPlacement>(((Plan) ent).getContent());
            for(VfdItemPlacement e : list) {
                if (e.getItem() instanceof IRaceway ) {
                   // Inserting at index 0 returns the raceways in reverse content order. The
                   // result is never null: a non-plan key or an error gives an empty or partial
                   // list.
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

}
