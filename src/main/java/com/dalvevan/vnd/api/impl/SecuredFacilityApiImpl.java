/*
 * Exposes the facility-model operations (maps, plans, placements, equipment instances and models,
 * connectors, matings, stacks, search and mixin data) behind a caller token, handing each call to
 * one injected FacilityApiLocal bean. Every public method takes a String marked @NrmAuthToken as
 * its first parameter. It passes all the remaining arguments, unchanged and in the same order, to
 * the delegate method of the same name, and returns that method's result as it is. Because of
 * @Interceptors, the EJB container runs SecuredApiInterceptor around each business method before
 * the body is reached; the bodies themselves never read the token. The only state is the injected
 * delegate reference, so an instance holds nothing per caller between invocations.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.SecuredFacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedAdapter;
import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.api.vfd.dto.equipment.DetachedCableAttachment;
import com.dalvevan.api.vfd.dto.equipment.DetachedCableCableMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedCableJunctionArrayMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDeviceCableMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedDeviceJunctionArrayMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedEquipment;
import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.api.vfd.dto.equipment.DetachedOpticalPathInfo;
import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.equipment.DetachedSiteEntry;
import com.dalvevan.api.vfd.dto.equipment.DetachedStack;
import com.dalvevan.api.vfd.dto.equipment.DetachedVerticalRaceway;
import com.dalvevan.api.vfd.dto.equipment.DetachedWallplate;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.DetachedBaylineLocation;
import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.api.vfd.dto.facility.DetachedGlobalCoordinate;
import com.dalvevan.api.vfd.dto.facility.DetachedImageSymbol;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedRegion;
import com.dalvevan.api.vfd.dto.facility.DetachedRegistrationMark;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.DetachedAdapterModel;
import com.dalvevan.api.vfd.dto.model.DetachedAntennaModel;
import com.dalvevan.api.vfd.dto.model.DetachedCableConnector;
import com.dalvevan.api.vfd.dto.model.DetachedCableConnectorAsg;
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
import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;
import com.dalvevan.api.vfd.dto.model.DetachedRacewayModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.dto.model.DetachedSlotType;
import com.dalvevan.api.vfd.dto.model.DetachedStackModel;
import com.dalvevan.api.vfd.dto.model.DetachedVerticalRacewayModel;
import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;
import com.dalvevan.api.vfd.dto.model.DetachedWallplateModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.dto.placement.DetachedDevicePlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedFramePlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedRackPlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedStackPlacement;
import com.dalvevan.api.vnd.exception.InconsistentMapModelException;
import com.dalvevan.api.vnd.exception.InvalidStateException;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Secured variant of {@code FacilityApi} whose methods take a caller token
 * marked with {@link NrmAuthToken} and are intercepted by {@code SecuredApiInterceptor}.
 * <p/>
 * Functionality is delegated to {@link FacilityApiLocal} implementation.
 */
@Stateless(name = "SecuredFacilityApi", mappedName = "com.dalvevan.api.vfd.SecuredFacilityApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredFacilityApiImpl implements SecuredApi, SecuredFacilityApiRemote {
    // Set by the container through @EJB, and never assigned anywhere in this class, so an instance
    // can serve calls only after injection has finished. Every method reads this one reference, so
    // replacing the delegate changes the behaviour of all operations at once.
    @EJB
    private FacilityApiLocal delegateForSecuredFacilityApiRemote;

    // Only facilityMapId reaches the delegate and the token stays behind, so any per-caller check
    // has to have happened in the interceptor before this line runs. The id is a primitive long
    // and cannot be null. Whatever the delegate returns for an unknown id, null included, goes
    // back to the caller unchanged.
    public DetachedFacilityMap getFacilityMap(@NrmAuthToken String tokenSet, long facilityMapId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getFacilityMap(facilityMapId);
    }

    // Hands the caller's detached map reference straight to the delegate. A
    // VndPersistenceException thrown while saving propagates to the caller as it is, with no
    // wrapping or retry here.
    public void updateFacilityMap(@NrmAuthToken String tokenSet, DetachedFacilityMap facilityMap) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateFacilityMap(facilityMap);
    }

    // Only NrmAuthenticationException is declared, so Java's checked-exception rules mean the
    // delegate's delete can raise no other checked exception through this method. Any other
    // failure reaches the caller unchecked.
    public void deleteFacilityMap(@NrmAuthToken String tokenSet, DetachedFacilityMap facilityMap) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteFacilityMap(facilityMap);
    }

    // The name string goes through with no trimming and no null or empty check. Rules about
    // acceptable names are therefore enforced only by the delegate, if anywhere.
    public DetachedFacilityMap createFacilityMap(@NrmAuthToken String tokenSet, String name) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createFacilityMap(name);
    }

    // Forwards name, map model and parent map in that order. InconsistentMapModelException from
    // the delegate reaches the caller as a checked exception, next to the persistence failure, so
    // callers must handle both.
    public DetachedFacilityMap createFacilityMapWithModelAndParent(@NrmAuthToken String tokenSet, String name, DetachedMapModel mapModel, DetachedFacilityMap parentFacilityMap) throws NrmAuthenticationException, InconsistentMapModelException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.createFacilityMapWithModelAndParent(name, mapModel, parentFacilityMap);
    }

    // Lookup by primitive id, the same pass-through pattern as getFacilityMap but for plans.
    public DetachedPlan getPlan(@NrmAuthToken String tokenSet, long planId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getPlan(planId);
    }

    // Saves the detached plan through the delegate. Persistence failures surface as
    // VndPersistenceException, which is declared here and not on deletePlan.
    public void updatePlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updatePlan(plan);
    }

    // Removal of a plan. The declared exceptions give it no checked persistence failure, in
    // contrast to updatePlan.
    public void deletePlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePlan(plan);
    }

    // Plans are created from a name alone, the same minimal shape as createFacilityMap. No map
    // model or parent is involved at this stage.
    public DetachedPlan createPlan(@NrmAuthToken String tokenSet, String name) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPlan(name);
    }

    // Fetches a global coordinate by its long id. The object returned is the one later passed to
    // the update and delete methods.
    public DetachedGlobalCoordinate getGlobalCoordinate(@NrmAuthToken String tokenSet, long globalCoordinateId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getGlobalCoordinate(globalCoordinateId);
    }

    // Persists changes to an existing coordinate object. The caller must already hold it, for
    // example from getGlobalCoordinate or createGlobalCoordinate.
    public void updateGlobalCoordinate(@NrmAuthToken String tokenSet, DetachedGlobalCoordinate globalCoordinate) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateGlobalCoordinate(globalCoordinate);
    }

    // Deletes the coordinate object supplied by the caller, with no lookup by id here.
    public void deleteGlobalCoordinate(@NrmAuthToken String tokenSet, DetachedGlobalCoordinate globalCoordinate) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteGlobalCoordinate(globalCoordinate);
    }

    // The order is longitude, then latitude, then altitude, and it is kept in the delegate call.
    // All three are plain doubles, so a caller who passes latitude first still compiles and
    // silently stores the two values swapped.
    public DetachedGlobalCoordinate createGlobalCoordinate(@NrmAuthToken String tokenSet, String name, double longitude, double latitude, double altitude) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createGlobalCoordinate(name, longitude, latitude, altitude);
    }

    // Site entries can be created, updated and deleted through this class, but it has no get-by-id
    // method for them. A caller must keep the returned object or reach the entry some other way,
    // such as find.
    public DetachedSiteEntry createSiteEntry(@NrmAuthToken String tokenSet, String name) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createSiteEntry(name);
    }

    // Saves a site entry, and the delegate's VndPersistenceException propagates unchanged.
    public void updateSiteEntry(@NrmAuthToken String tokenSet, DetachedSiteEntry siteEntry) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateSiteEntry(siteEntry);
    }

    // Deletes the given site entry. Only an authentication failure is declared as checked.
    public void deleteSiteEntry(@NrmAuthToken String tokenSet, DetachedSiteEntry siteEntry) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteSiteEntry(siteEntry);
    }

    // Retrieves a registration mark by long id for later update or delete.
    public DetachedRegistrationMark getRegistrationMark(@NrmAuthToken String tokenSet, long registrationMarkId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getRegistrationMark(registrationMarkId);
    }

    // Persists an edited registration mark, declaring the same persistence failure as the other
    // update methods.
    public void updateRegistrationMark(@NrmAuthToken String tokenSet, DetachedRegistrationMark registrationMark) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateRegistrationMark(registrationMark);
    }

    // Removes the registration mark object passed in.
    public void deleteRegistrationMark(@NrmAuthToken String tokenSet, DetachedRegistrationMark registrationMark) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRegistrationMark(registrationMark);
    }

    // The visibility flag is the only input. Unlike createFacilityMap and createPlan, no name or
    // position is passed at creation.
    public DetachedRegistrationMark createRegistrationMark(@NrmAuthToken String tokenSet, boolean isVisible) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createRegistrationMark(isVisible);
    }

    // The angle is forwarded exactly as given. No unit conversion or range normalisation happens
    // here, so whether it is in degrees or radians, and whether 370 is accepted, is up to the
    // delegate.
    public DetachedBayline createBayline(@NrmAuthToken String tokenSet, double angle) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createBayline(angle);
    }

    // Bayline lookup by long id.
    public DetachedBayline getBayline(@NrmAuthToken String tokenSet, long baylineId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getBayline(baylineId);
    }

    // Saves bayline changes such as a new angle. VndPersistenceException may propagate from the
    // delegate.
    public void updateBayline(@NrmAuthToken String tokenSet, DetachedBayline bayline) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateBayline(bayline);
    }

    // Removes the bayline. What becomes of the items placed on it is decided by the delegate, not
    // here.
    public void deleteBayline(@NrmAuthToken String tokenSet, DetachedBayline bayline) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteBayline(bayline);
    }

    // Placements have get, update and delete here but no factory of their own. Instances come back
    // from addItemToFacilityMap, whose return type is DetachedVfdItemPlacement.
    public void deleteVfdItemPlacement(@NrmAuthToken String tokenSet, DetachedVfdItemPlacement vfdItemPlacement) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteVfdItemPlacement(vfdItemPlacement);
    }

    // Looks up a placement by id, the same kind of object addItemToFacilityMap returns.
    public DetachedVfdItemPlacement getVfdItemPlacement(@NrmAuthToken String tokenSet, long vfdItemPlacementId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getVfdItemPlacement(vfdItemPlacementId);
    }

    // Persists an edited placement, declaring VndPersistenceException like the other updates.
    public void updateVfdItemPlacement(@NrmAuthToken String tokenSet, DetachedVfdItemPlacement vfdItemPlacement) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateVfdItemPlacement(vfdItemPlacement);
    }

    // Returns a DetachedBaylineLocation. Adding to a facility map returns a placement, and adding
    // to a plan or mast returns a DetachedVfdItemLocation. Position is a single double here,
    // against two coordinates for a map and three for a plan.
    public DetachedBaylineLocation addItemToBayline(@NrmAuthToken String tokenSet, DetachedVfdItem vfdItemToAdd, DetachedBayline parentBayline, double position) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.addItemToBayline(vfdItemToAdd, parentBayline, position);
    }

    // The token parameter is named token instead of tokenSet. It still sits first and carries
    // @NrmAuthToken. x and y are the only coordinates; there is no z as on plans.
    public DetachedVfdItemPlacement addItemToFacilityMap(@NrmAuthToken String token, DetachedVfdItem vfdItemToAdd, DetachedFacilityMap parentFacilityMap, double x, double y) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.addItemToFacilityMap(vfdItemToAdd, parentFacilityMap, x, y);
    }

    // The item parameter keeps the name vfdItemToAdd, but here it is the item passed for removal
    // together with its parent map. The method name has a lower-case f in "from", which callers
    // and the interface must match exactly.
    public void removeItemfromFacilityMap(@NrmAuthToken String token, DetachedVfdItem vfdItemToAdd, DetachedFacilityMap parentFacilityMap) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.removeItemfromFacilityMap(vfdItemToAdd, parentFacilityMap);
    }

    // Overload without orientation, forwarding only x, y and z. Java picks this one or the
    // seven-argument overload at compile time by the number of arguments.
    public DetachedVfdItemLocation addItemToPlan(@NrmAuthToken String tokenSet, DetachedVfdItem vfdItemToAdd, DetachedPlan parentPlan, double x, double y, double z) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.addItemToPlan(vfdItemToAdd, parentPlan, x, y, z);
    }

    // The double[][] reference is handed over as it is. Its dimensions are not checked here, so a
    // null, short or ragged array reaches the delegate unchanged.
    public DetachedVfdItemLocation addItemToPlan(@NrmAuthToken String tokenSet, DetachedVfdItem vfdItemToAdd, DetachedPlan parentPlan, double x, double y, double z, double[][] matrix) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.addItemToPlan(vfdItemToAdd,parentPlan, x, y, z, matrix);
    }

    // Takes an existing location rather than the item itself, such as the DetachedVfdItemLocation
    // returned by addItemToPlan. It returns the location that results from the move.
    public DetachedVfdItemLocation moveItemToPlan(@NrmAuthToken String tokenSet, DetachedVfdItemLocation planToItemLocation, DetachedPlan newParentPlan, double x, double y, double z) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.moveItemToPlan(planToItemLocation,newParentPlan, x, y, z);
    }

    // Matrix overload of moveItemToPlan. As with addItemToPlan, the array goes through unvalidated
    // and the coordinates keep their x, y, z order.
    public DetachedVfdItemLocation moveItemToPlan(@NrmAuthToken String tokenSet, DetachedVfdItemLocation planToItemLocation, DetachedPlan newParentPlan, double x, double y, double z, double[][] matrix) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.moveItemToPlan(planToItemLocation, newParentPlan, x, y, z, matrix);
    }

    // Here the parent plan comes last, after name and height, whereas the add-item methods put the
    // parent straight after the item. heightInRackUnits is a double, so fractional values such as
    // 1.5 pass through.
    public DetachedElevation addElevationToPlan(@NrmAuthToken String tokenSet, String name, double heightInRackUnits, DetachedPlan parentPlan) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.addElevationToPlan(name, heightInRackUnits, parentPlan);
    }

    // Same item, parent, x, y, z shape as the three-coordinate addItemToPlan, but with a mast as
    // the parent. This class offers no matrix overload for masts.
    public DetachedVfdItemLocation addItemToMast(@NrmAuthToken String tokenSet, DetachedVfdItem vfdItemToAdd, DetachedMast parentMast, double x, double y, double z) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.addItemToMast(vfdItemToAdd, parentMast, x, y, z);
    }

    // The location parameter is named routeExportEntryToItemLocation. It has the same position and
    // type as planToItemLocation in moveItemToPlan, and it is forwarded first.
    public DetachedVfdItemLocation moveItemToMast(@NrmAuthToken String tokenSet, DetachedVfdItemLocation routeExportEntryToItemLocation, DetachedMast newParentMast, double x, double y, double z) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.moveItemToMast(routeExportEntryToItemLocation, newParentMast, x, y, z);
    }

    // Rack variants take one rackUnit position and return DetachedRackPlacement, while the frame
    // variants take gridX and gridY and return DetachedFramePlacement. rackUnit is a double and is
    // not rounded here.
    public DetachedRackPlacement addChassisToRack(@NrmAuthToken String tokenSet, DetachedChassis chassisToExport, DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.addChassisToRack(chassisToExport, parentRack, rackUnit);
    }

    // Writing this. on the delegate field has the same effect as the bare field access used
    // elsewhere. gridX and gridY go through unrounded, so any choice of a nearby position is made
    // by the delegate.
    public DetachedFramePlacement addChassisToFrameNearLocation(@NrmAuthToken String tokenSet, DetachedChassis chassisToExport, DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException
    {
        return this.delegateForSecuredFacilityApiRemote.addChassisToFrameNearLocation(chassisToExport, parentFrame, gridX, gridY);
    }
    
    // Patch panel counterpart of addChassisToRack, with the same rackUnit handling and the same
    // return type.
    public DetachedRackPlacement addPatchPanelToRack(@NrmAuthToken String tokenSet, DetachedPatchPanel patchPanelToExport, DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.addPatchPanelToRack(patchPanelToExport, parentRack, rackUnit);
    }

    // Frame placement for a patch panel. Grid coordinates are forwarded untouched, exactly as for
    // chassis.
    public DetachedFramePlacement addPatchPanelToFrameNearLocation(@NrmAuthToken String tokenSet, DetachedPatchPanel patchPanel, DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException
    {
        return this.delegateForSecuredFacilityApiRemote.addPatchPanelToFrameNearLocation(patchPanel, parentFrame, gridX, gridY);
    }
    
    // Adds a whole stack to a rack at rackUnit, returning a rack placement in the same way as
    // single chassis and patch panels.
    public DetachedRackPlacement addStackToRack(@NrmAuthToken String tokenSet, DetachedStack stackToExport, DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.addStackToRack(stackToExport, parentRack, rackUnit);
    }

    // Frame placement for a stack, with the same grid arguments as the chassis and patch panel
    // frame variants.
    public DetachedFramePlacement addStackToFrameNearLocation(@NrmAuthToken String tokenSet, DetachedStack stackToExport, DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException
    {
        return this.delegateForSecuredFacilityApiRemote.addStackToFrameNearLocation(stackToExport, parentFrame, gridX, gridY);
    }
    
    // The slot description is passed next to the parent device, and nothing here checks that it is
    // one of that device's slots. A mismatch is detected only if the delegate checks for it. The
    // result is a DetachedDevicePlacement.
    public DetachedDevicePlacement addCardToDevice(@NrmAuthToken String tokenSet, DetachedCard cardToExport, DetachedDevice parentDevice, DetachedSlotDescription parentSlotDescription) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.addCardToDevice(cardToExport, parentDevice, parentSlotDescription);
    }

    // rowCount is an int forwarded as it is. Zero or negative counts reach the delegate
    // unfiltered, and the result is the assignment object, not the connector.
    public DetachedPortConnectorAsg assignConnectorToPort(@NrmAuthToken String tokenSet, DetachedPortConnector connector, DetachedPortDescription parentPortDescription, int rowCount) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.assignConnectorToPort(connector, parentPortDescription, rowCount);
    }

    // Cable-model counterpart of assignConnectorToPort. The connector, the parent cable model and
    // rowCount go through in that order.
    public DetachedCableConnectorAsg assignConnectorToCable(@NrmAuthToken String tokenSet, DetachedCableConnector connector, DetachedCableModel parentCableModel, int rowCount) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.assignConnectorToCable(connector, parentCableModel, rowCount);
    }

    // Symbols are built from a library image alone. The returned symbol is the handle that the
    // get, update and delete methods work with.
    public DetachedImageSymbol createImageSymbol(@NrmAuthToken String tokenSet, DetachedLibraryImage libraryImage) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createImageSymbol(libraryImage);
    }

    // Deletes the given image symbol. The library image it came from is not passed here.
    public void deleteImageSymbol(@NrmAuthToken String tokenSet, DetachedImageSymbol imageSymbol) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteImageSymbol(imageSymbol);
    }

    // Image symbol lookup by long id.
    public DetachedImageSymbol getImageSymbol(@NrmAuthToken String tokenSet, long imageSymbolId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getImageSymbol(imageSymbolId);
    }

    // Saves changes to an image symbol. The delegate's VndPersistenceException propagates as
    // declared.
    public void updateImageSymbol(@NrmAuthToken String tokenSet, DetachedImageSymbol imageSymbol) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateImageSymbol(imageSymbol);
    }

    // Rectangles are the only kind of region this class can create. width and height go through as
    // given, so zero or negative sizes are for the delegate to accept or reject.
    public DetachedRegion createRectRegion(@NrmAuthToken String tokenSet, double width, double height) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createRectRegion(width, height);
    }

    // Deletes the region object the caller holds.
    public void deleteRegion(@NrmAuthToken String tokenSet, DetachedRegion region) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRegion(region);
    }

    // Region lookup by long id.
    public DetachedRegion getRegion(@NrmAuthToken String tokenSet, long regionId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getRegion(regionId);
    }

    // Persists region changes, with the usual declared persistence failure.
    public void updateRegion(@NrmAuthToken String tokenSet, DetachedRegion region) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateRegion(region);
    }

    // Deletes a raceway instance. Its raceway model is left to the separate deleteRacewayModel.
    public void deleteRaceway(@NrmAuthToken String tokenSet, DetachedRaceway raceway) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRaceway(raceway);
    }

    // This method and updateRaceway call through this. and wrap their throws clause onto a second
    // line. Behaviour is the same as the other lookups.
    public DetachedRaceway getRaceway(@NrmAuthToken String tokenSet, long racewayId)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getRaceway(racewayId);
    }

    
    // Saves raceway changes. Like other updates it declares VndPersistenceException.
    public void updateRaceway(@NrmAuthToken String tokenSet, DetachedRaceway raceway)
        throws NrmAuthenticationException, VndPersistenceException {
        this.delegateForSecuredFacilityApiRemote.updateRaceway(raceway);
    }
    
    // An instance is made from a raceway model plus a label, the same model-then-label pattern as
    // createRack, createFrame, createCard and createChassis.
    public DetachedRaceway createRaceway(@NrmAuthToken String tokenSet, DetachedRacewayModel  racewayModel, String label) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.createRaceway(racewayModel, label);
    }
    
    // Adapter model lookup by long id.
    public DetachedAdapterModel getAdapterModel(@NrmAuthToken String tokenSet, long adapterModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getAdapterModel(adapterModelId);
    }

    // Persists adapter model edits and declares the persistence failure.
    public void updateAdapterModel(@NrmAuthToken String tokenSet, DetachedAdapterModel adapterModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateAdapterModel(adapterModel);
    }

    // Deletes the adapter model. Adapter instances built from it are handled by deleteAdapter, not
    // here.
    public void deleteAdapterModel(@NrmAuthToken String tokenSet, DetachedAdapterModel adapterModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteAdapterModel(adapterModel);
    }

    // The arguments are three dimensions, width, height and depth, then the front grid as rows
    // followed by columns. A 2-row by 12-column front is passed as 2, 12. The patch panel and
    // wallplate model factories repeat this six-argument shape.
    public DetachedAdapterModel createAdapterModel(@NrmAuthToken String tokenSet,
                                                   String modelName,
                                                   double width,
                                                   double height,
                                                   double depth,
                                                   int numFrontRows,
                                                   int numFrontColumns) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.createAdapterModel(modelName,
                                                                           width,
                                                                           height,
                                                                           depth,
                                                                           numFrontRows,
                                                                           numFrontColumns);
    }

    // Patch panel model lookup by long id.
    public DetachedPatchPanelModel getPatchPanelModel(@NrmAuthToken String tokenSet, long patchPanelModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getPatchPanelModel(patchPanelModelId);
    }

    // Saves patch panel model changes, declaring VndPersistenceException.
    public void updatePatchPanelModel(@NrmAuthToken String tokenSet, DetachedPatchPanelModel patchPanelModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updatePatchPanelModel(patchPanelModel);
    }

    // Deletes the patch panel model object passed in.
    public void deletePatchPanelModel(@NrmAuthToken String tokenSet, DetachedPatchPanelModel patchPanelModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePatchPanelModel(patchPanelModel);
    }

    // Same width, height, depth, rows, columns shape as createAdapterModel. Because all the
    // numbers are primitives, swapping rows and columns at the call site compiles.
    public DetachedPatchPanelModel createPatchPanelModel(@NrmAuthToken String tokenSet,
                                               String modelName,
                                               double width,
                                               double height,
                                               double depth,
                                               int numFrontRows,
                                               int numFrontColumns) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPatchPanelModel(modelName,
                                                                  width,
                                                                  height,
                                                                  depth,
                                                                  numFrontRows,
                                                                  numFrontColumns);
    }

    // Wallplate model lookup by long id.
    public DetachedWallplateModel getWallplateModel(@NrmAuthToken String tokenSet, long wallplateModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getWallplateModel(wallplateModelId);
    }

    // Persists wallplate model edits.
    public void updateWallplateModel(@NrmAuthToken String tokenSet, DetachedWallplateModel wallplateModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateWallplateModel(wallplateModel);
    }

    // Removes the wallplate model object.
    public void deleteWallplateModel(@NrmAuthToken String tokenSet, DetachedWallplateModel wallplateModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteWallplateModel(wallplateModel);
    }

    // Third factory with the adapter-model argument layout. Every value reaches the delegate in
    // declaration order.
    public DetachedWallplateModel createWallplateModel(@NrmAuthToken String tokenSet,
                                               String modelName,
                                               double width,
                                               double height,
                                               double depth,
                                               int numFrontRows,
                                               int numFrontColumns) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createWallplateModel(modelName,
                                                                  width,
                                                                  height,
                                                                  depth,
                                                                  numFrontRows,
                                                                  numFrontColumns);
    }

    // Cable lookup. The returned DetachedCable is the kind of object calculateCableLength and
    // autoRouteCables consume.
    public DetachedCable getCable(@NrmAuthToken String tokenSet, long cableId)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getCable(cableId);
    }

    
    // Saves cable changes, with VndPersistenceException declared.
    public void updateCable(@NrmAuthToken String tokenSet, DetachedCable cable)
        throws NrmAuthenticationException, VndPersistenceException {
        this.delegateForSecuredFacilityApiRemote.updateCable(cable);
    }
    
    // Deletes a cable instance. Its attachments and matings have their own delete methods in this
    // class.
    public void deleteCable(@NrmAuthToken String tokenSet, DetachedCable cable) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCable(cable);
    }

    // The label parameter is called modelLabel, but it sits in the same slot where the other
    // instance factories pass label.
    public DetachedCable createCable(@NrmAuthToken String tokenSet, DetachedCableModel cableModel, String modelLabel) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCable(cableModel, modelLabel);
    }
    
    // Cable model lookup by long id. Fiber subtypes have no getters of their own here.
    public DetachedCableModel getCableModel(@NrmAuthToken String tokenSet, long cableModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCableModel(cableModelId);
    }

    // Generic cable model save. Fiber bundle and fiber patch models have their own update entry
    // points below.
    public void updateCableModel(@NrmAuthToken String tokenSet, DetachedCableModel cableModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCableModel(cableModel);
    }

    // There is no dispatch on runtime type here. Which delegate method runs depends only on which
    // of the three cable-model update methods the caller names.
    public void updateFiberBundleCableModel(@NrmAuthToken String tokenSet, DetachedFiberBundleCableModel fiberBundleCableModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateFiberBundleCableModel(fiberBundleCableModel);
    }
    
    // Fiber patch counterpart of updateFiberBundleCableModel, forwarding the single model object.
    public void updateFiberPatchCableModel(@NrmAuthToken String tokenSet, DetachedFiberPatchCableModel fiberPatchCableModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateFiberPatchCableModel(fiberPatchCableModel);
    }

    // Generic cable model delete. As with update, the fiber variants have their own delete
    // methods, and the caller chooses which one applies.
    public void deleteCableModel(@NrmAuthToken String tokenSet, DetachedCableModel cableModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCableModel(cableModel);
    }

    // Delete entry point for fiber bundle models, separate from deleteCableModel.
    public void deleteFiberBundleCableModel(@NrmAuthToken String tokenSet, DetachedFiberBundleCableModel fiberBundleCableModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteFiberBundleCableModel(fiberBundleCableModel);
    }
    
    // Delete entry point for fiber patch models.
    public void deleteFiberPatchCableModel(@NrmAuthToken String tokenSet, DetachedFiberPatchCableModel fiberPatchCableModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteFiberPatchCableModel(fiberPatchCableModel);
    }

    // Single-diameter overload. A call with two diameters after the length binds at compile time
    // to the next overload instead.
    public DetachedCableModel createCableModel(@NrmAuthToken String tokenSet,
                                               String modelNumber,
                                               double length,
                                               double diameter) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableModel(modelNumber,
                                                                  length,
                                                                  diameter);
    }
    
    // Two-diameter overload. firstDiameter and secondDiameter are forwarded in that order, so
    // swapping them at the call site swaps them in the model.
    public DetachedCableModel createCableModel(@NrmAuthToken String tokenSet,
                                               String modelNumber,
                                               double length,
                                               double firstDiameter,
                                               double secondDiameter) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableModel(modelNumber,
                                                                  length,
                                                                  firstDiameter,
                                                                  secondDiameter);
    }

    // The target is typed as any DetachedEquipment. attachIndex is an int and is not range-checked
    // here, so a negative or oversized value is for the delegate to reject.
    public DetachedCableAttachment createCableAttachment(@NrmAuthToken String tokenSet, DetachedCable fromCable, DetachedEquipment toEquipment, int attachIndex) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableAttachment(fromCable, toEquipment, attachIndex);
    }

    // Attachments have no get or update method in this class. The object returned by
    // createCableAttachment is what a caller needs to keep in order to delete it later.
    public void deleteCableAttachment(@NrmAuthToken String tokenSet, DetachedCableAttachment cableAttachment) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCableAttachment(cableAttachment);
    }

    // Raceway model lookup by long id, written with this. and a wrapped throws clause.
    public DetachedRacewayModel getRacewayModel(@NrmAuthToken String tokenSet, long racewayModelId)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getRacewayModel(racewayModelId);
    }
    
    // The parameter is named raceway but is typed as a raceway model, and that model is what gets
    // saved.
    public void updateRacewayModel(@NrmAuthToken String tokenSet, 
                                   DetachedRacewayModel raceway)
        throws NrmAuthenticationException, VndPersistenceException {
        this.delegateForSecuredFacilityApiRemote.updateRacewayModel(raceway);
    }
    
    // Deletes the raceway model object.
    public void deleteRacewayModel(@NrmAuthToken String tokenSet, DetachedRacewayModel racewayModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRacewayModel(racewayModel);
    }

    // Unlike the other equipment model factories, this one takes a length as well as width, height
    // and depth, all four forwarded by position.
    public DetachedRacewayModel createRacewayModel(@NrmAuthToken String tokenSet,
                                               String modelLabel,
                                               double width,
                                               double height,
                                               double depth,
                                               double length) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createRacewayModel(modelLabel,
                                                                      width,
                                                                      height,
                                                                      depth,
                                                                      length);
    }

    // Rack model lookup by long id.
    public DetachedRackModel getRackModel(@NrmAuthToken String tokenSet, long rackModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getRackModel(rackModelId);
    }

    // Saves rack model changes.
    public void updateRackModel(@NrmAuthToken String tokenSet, DetachedRackModel rackModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateRackModel(rackModel);
    }

    // Deletes the rack model object.
    public void deleteRackModel(@NrmAuthToken String tokenSet, DetachedRackModel rackModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRackModel(rackModel);
    }

    // Rack models take a label and three dimensions but no front grid, in contrast to
    // createFrameModel.
    public DetachedRackModel createRackModel(@NrmAuthToken String tokenSet, String modelLabel, double width, double height, double depth) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createRackModel(modelLabel, width, height, depth);
    }

    // Frame model lookup by long id.
    public DetachedFrameModel getFrameModel(@NrmAuthToken String tokenSet, long frameModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getFrameModel(frameModelId);
    }

    // Persists frame model edits.
    public void updateFrameModel(@NrmAuthToken String tokenSet, DetachedFrameModel frameModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateFrameModel(frameModel);
    }

    // Deletes the frame model object.
    public void deleteFrameModel(@NrmAuthToken String tokenSet, DetachedFrameModel frameModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteFrameModel(frameModel);
    }

    // The longest model factory here: label, three dimensions, front rows and columns, an x, y, z
    // triple and a flag named boolean1, all forwarded in declaration order. Eight of the values
    // are primitive numbers, so a misordered call still compiles and stores the wrong values.
    public DetachedFrameModel createFrameModel(@NrmAuthToken String tokenSet, String modelLabel, double width, double height, double depth, int numberOfFrontRows, int numberOfFrontColumns, double x, double y, double z, boolean boolean1) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createFrameModel(modelLabel, width, height, depth, numberOfFrontRows, numberOfFrontColumns, x, y, z, boolean1);
    }

    // Port description lookup by long id. Optical port descriptions share this getter.
    public DetachedPortDescription getPortDescription(@NrmAuthToken String tokenSet, long portDescriptionId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getPortDescription(portDescriptionId);
    }

    // Generic port description save. Optical descriptions have their own update method below.
    public void updatePortDescription(@NrmAuthToken String tokenSet, DetachedPortDescription portDescription) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updatePortDescription(portDescription);
    }
    
    // Separate update for the optical subtype. Callers choose between this and
    // updatePortDescription themselves.
    public void updateOpticalPortDescription(@NrmAuthToken String tokenSet, DetachedOpticalPortDescription opticalPortDescription) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateOpticalPortDescription(opticalPortDescription);
    }

    // A single delete serves both plain and optical port descriptions, because this class has no
    // optical-specific delete.
    public void deletePortDescription(@NrmAuthToken String tokenSet, DetachedPortDescription portDescription) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePortDescription(portDescription);
    }

    // Lookup of a cable-to-cable mating by long id.
    public DetachedCableCableMating getCableCableMating(@NrmAuthToken String tokenSet, long cableCableMatingId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCableCableMating(cableCableMatingId);
    }

    // Saves a cable-cable mating, declaring VndPersistenceException.
    public void updateCableCableMating(@NrmAuthToken String tokenSet, DetachedCableCableMating cableCableMating) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCableCableMating(cableCableMating);
    }

    // Deletes the given cable-cable mating.
    public void deleteCableCableMating(@NrmAuthToken String tokenSet, DetachedCableCableMating cableCableMating) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCableCableMating(cableCableMating);
    }

    // Forwards equipment1, equipment2, connector1, connector2 in that order. Both sides are typed
    // as general DetachedEquipment, so nothing in this signature requires them to be cables.
    public DetachedCableCableMating createCableCableMating(@NrmAuthToken String tokenSet,
                                                           DetachedEquipment equipment1,
                                                           DetachedEquipment equipment2,
                                                           DetachedConnector connector1,
                                                           DetachedConnector connector2) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableCableMating(equipment1, equipment2,
                                                                          connector1, connector2);
    }

    // Lookup of a cable-to-junction-array mating by long id.
    public DetachedCableJunctionArrayMating getCableJunctionArrayMating(@NrmAuthToken String tokenSet, long cableJunctionArrayMatingId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCableJunctionArrayMating(cableJunctionArrayMatingId);
    }

    // Persists a cable-junction-array mating.
    public void updateCableJunctionArrayMating(@NrmAuthToken String tokenSet, DetachedCableJunctionArrayMating cableJunctionArrayMating) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCableJunctionArrayMating(cableJunctionArrayMating);
    }

    // Deletes the cable-junction-array mating object.
    public void deleteCableJunctionArrayMating(@NrmAuthToken String tokenSet, DetachedCableJunctionArrayMating cableJunctionArrayMating) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCableJunctionArrayMating(cableJunctionArrayMating);
    }

    // Same argument shape as createCableCableMating, forwarded to the junction-array variant of
    // the delegate.
    public DetachedCableJunctionArrayMating createCableJunctionArrayMating(@NrmAuthToken String tokenSet, DetachedEquipment equipment1, DetachedEquipment equipment2, DetachedConnector connector1, DetachedConnector connector2) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableJunctionArrayMating(equipment1, equipment2,
                                                                                  connector1, connector2);
    }

    // Device-cable mating lookup by long id.
    public DetachedDeviceCableMating getDeviceCableMating(@NrmAuthToken String tokenSet, long deviceCableMatingId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getDeviceCableMating(deviceCableMatingId);
    }

    // Saves a device-cable mating.
    public void updateDeviceCableMating(@NrmAuthToken String tokenSet, DetachedDeviceCableMating deviceCableMating) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateDeviceCableMating(deviceCableMating);
    }

    // Deletes the device-cable mating object.
    public void deleteDeviceCableMating(@NrmAuthToken String tokenSet, DetachedDeviceCableMating deviceCableMating) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteDeviceCableMating(deviceCableMating);
    }

    // Adds a port description between the two equipment objects and the two connectors.
    // portedDevice and cable are both DetachedEquipment, and portConnector and cableConnector are
    // both DetachedConnector, so the compiler cannot catch either pair being swapped.
    public DetachedDeviceCableMating createDeviceCableMating(@NrmAuthToken String tokenSet,
                                                             DetachedEquipment portedDevice,
                                                             DetachedEquipment cable,
                                                             DetachedPortDescription portDescription,
                                                             DetachedConnector portConnector,
                                                             DetachedConnector cableConnector) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createDeviceCableMating(portedDevice, cable,
                                                                           portDescription, portConnector, cableConnector);
    }

    // Optical path info lookup by long id.
    public DetachedOpticalPathInfo getOpticalPathInfo(@NrmAuthToken String tokenSet, long opticalPathInfoId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getOpticalPathInfo(opticalPathInfoId);
    }

    // Persists optical path info changes.
    public void updateOpticalPathInfo(@NrmAuthToken String tokenSet, DetachedOpticalPathInfo opticalPathInfo) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateOpticalPathInfo(opticalPathInfo);
    }

    // Deletes the optical path info object.
    public void deleteOpticalPathInfo(@NrmAuthToken String tokenSet, DetachedOpticalPathInfo opticalPathInfo) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteOpticalPathInfo(opticalPathInfo);
    }

    // fiberLength is a boxed Double, unlike the other numeric parameters in this class, so null is
    // a legal argument and reaches the delegate as null. The other arguments follow the
    // device-cable mating layout without the port description.
    public DetachedOpticalPathInfo createOpticalPathInfo(@NrmAuthToken String tokenSet,
                                                         DetachedEquipment portedDevice,
                                                         DetachedEquipment cable,
                                                         Double fiberLength,
                                                         DetachedConnector portConnector,
                                                         DetachedConnector cableConnector) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createOpticalPathInfo(portedDevice, cable,
                                                                         fiberLength,
                                                                         portConnector, cableConnector);
    }

    // Lookup of a device-to-junction-array mating by long id.
    public DetachedDeviceJunctionArrayMating getDeviceJunctionArrayMating(@NrmAuthToken String tokenSet, long deviceJunctionArrayMatingId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getDeviceJunctionArrayMating(deviceJunctionArrayMatingId);
    }

    // Saves a device-junction-array mating.
    public void updateDeviceJunctionArrayMating(@NrmAuthToken String tokenSet, DetachedDeviceJunctionArrayMating deviceJunctionArrayMating) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateDeviceJunctionArrayMating(deviceJunctionArrayMating);
    }

    // Deletes the device-junction-array mating object.
    public void deleteDeviceJunctionArrayMating(@NrmAuthToken String tokenSet, DetachedDeviceJunctionArrayMating deviceJunctionArrayMating) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteDeviceJunctionArrayMating(deviceJunctionArrayMating);
    }

    // Parameter list identical to createDeviceCableMating. The only difference is which delegate
    // method receives the five values.
    public DetachedDeviceJunctionArrayMating createDeviceJunctionArrayMating(@NrmAuthToken String tokenSet,
                                                                             DetachedEquipment portedDevice,
                                                                             DetachedEquipment cable,
                                                                             DetachedPortDescription portDescription,
                                                                             DetachedConnector portConnector,
                                                                             DetachedConnector cableConnector) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createDeviceJunctionArrayMating(portedDevice, cable,
                                                                                   portDescription, portConnector, cableConnector);
    }

    // Connector type lookup by long id. The type objects are inputs to the cable, junction and
    // port connector factories.
    public DetachedConnectorType getConnectorType(@NrmAuthToken String tokenSet, long connectorTypeId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getConnectorType(connectorTypeId);
    }

    // Persists connector type edits.
    public void updateConnectorType(@NrmAuthToken String tokenSet, DetachedConnectorType connectorType) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateConnectorType(connectorType);
    }

    // Deletes the connector type. Whether connectors still using it block the delete is decided by
    // the delegate.
    public void deleteConnectorType(@NrmAuthToken String tokenSet, DetachedConnectorType connectorType) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteConnectorType(connectorType);
    }

    // A connector type is made from its name string alone, forwarded unchecked.
    public DetachedConnectorType createConnectorType(@NrmAuthToken String tokenSet, String typeName) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createConnectorType(typeName);
    }

    // Cable connector lookup by long id.
    public DetachedCableConnector getCableConnector(@NrmAuthToken String tokenSet, long cableConnectorId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCableConnector(cableConnectorId);
    }

    // Saves cable connector changes.
    public void updateCableConnector(@NrmAuthToken String tokenSet, DetachedCableConnector cableConnector) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCableConnector(cableConnector);
    }

    // Deletes the cable connector object.
    public void deleteCableConnector(@NrmAuthToken String tokenSet, DetachedCableConnector cableConnector) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCableConnector(cableConnector);
    }

    // Takes connector type, Gender and description but no Face, whereas the port and junction
    // connector factories also take a Face.
    public DetachedCableConnector createCableConnector(@NrmAuthToken String tokenSet, DetachedConnectorType connectorType, Gender gender, String description) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCableConnector(connectorType, gender, description);
    }

    // Junction lookup by long id.
    public DetachedJunction getJunction(@NrmAuthToken String tokenSet, long junctionId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getJunction(junctionId);
    }

    // Persists junction edits.
    public void updateJunction(@NrmAuthToken String tokenSet, DetachedJunction junction) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateJunction(junction);
    }

    // Deletes the junction object.
    public void deleteJunction(@NrmAuthToken String tokenSet, DetachedJunction junction) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteJunction(junction);
    }

    // The junction belongs to a junction array model and has its own front rows and columns. Both
    // counts go through unchecked, so a request for zero rows reaches the delegate.
    public DetachedJunction createJunction(@NrmAuthToken String tokenSet,
                                           DetachedJunctionArrayModel junctionArrayModel,
                                           int numberOfFrontRows,
                                           int numberOfFrontColumns) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createJunction(junctionArrayModel,
                                                                  numberOfFrontRows, numberOfFrontColumns);
    }

    // Junction connector lookup by long id.
    public DetachedJunctionConnector getJunctionConnector(@NrmAuthToken String tokenSet, long junctionConnectorId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getJunctionConnector(junctionConnectorId);
    }

    // Saves junction connector changes.
    public void updateJunctionConnector(@NrmAuthToken String tokenSet, DetachedJunctionConnector junctionConnector) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateJunctionConnector(junctionConnector);
    }

    // Deletes the junction connector object.
    public void deleteJunctionConnector(@NrmAuthToken String tokenSet, DetachedJunctionConnector junctionConnector) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteJunctionConnector(junctionConnector);
    }

    // Needs the owning junction first, then type, gender, description and Face, in that order.
    public DetachedJunctionConnector createJunctionConnector(@NrmAuthToken String tokenSet, DetachedJunction junction,
                                                             DetachedConnectorType connectorType, Gender gender, String description,
                                                             Face face) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createJunctionConnector(junction, connectorType, gender, description, face);
    }
    
    // The id parameter is named simply id. It is forwarded like the other long lookups.
    public DetachedPortConnector getPortConnector(@NrmAuthToken String tokenSet, long id)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getPortConnector(id);
    }

    
    // Saves port connector edits, with this. on the delegate and a wrapped throws clause.
    public void updatePortConnector(@NrmAuthToken String tokenSet, DetachedPortConnector portConnector)
        throws NrmAuthenticationException, VndPersistenceException {
        this.delegateForSecuredFacilityApiRemote.updatePortConnector(portConnector);
    }
    
    // Deletes the port connector object.
    public void deletePortConnector(@NrmAuthToken String tokenSet, DetachedPortConnector portConnector) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePortConnector(portConnector);
    }

    // Like the junction connector factory but without an owning junction: type, gender,
    // description and Face.
    public DetachedPortConnector createPortConnector(@NrmAuthToken String tokenSet, DetachedConnectorType connectorType, Gender gender, String description, Face face) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPortConnector(connectorType, gender, description, face);
    }

    // Port type lookup by long id. findPortType further down looks one up by description string
    // instead.
    public DetachedPortType getPortType(@NrmAuthToken String tokenSet, long portTypeId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getPortType(portTypeId);
    }

    // Persists port type changes.
    public void updatePortType(@NrmAuthToken String tokenSet, DetachedPortType portType) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updatePortType(portType);
    }

    // Deletes the port type object.
    public void deletePortType(@NrmAuthToken String tokenSet, DetachedPortType portType) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePortType(portType);
    }

    // Port types are created from a name string only.
    public DetachedPortType createPortType(@NrmAuthToken String tokenSet, String name) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPortType(name);
    }

    // Adapter instance lookup by long id.
    public DetachedAdapter getAdapter(@NrmAuthToken String tokenSet, long adapterId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getAdapter(adapterId);
    }

    // Saves adapter instance changes.
    public void updateAdapter(@NrmAuthToken String tokenSet, DetachedAdapter adapter) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateAdapter(adapter);
    }

    // Deletes the adapter instance, leaving its model to deleteAdapterModel.
    public void deleteAdapter(@NrmAuthToken String tokenSet, DetachedAdapter adapter) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteAdapter(adapter);
    }

    // Model-plus-label factory for adapters.
    public DetachedAdapter createAdapter(@NrmAuthToken String tokenSet, DetachedAdapterModel adapterModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createAdapter(adapterModel, label);
    }
    
    // Patch panel instance lookup. The result can be placed with addPatchPanelToRack or
    // addPatchPanelToFrameNearLocation.
    public DetachedPatchPanel getPatchPanel(@NrmAuthToken String tokenSet, long patchPanelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getPatchPanel(patchPanelId);
    }

    // Saves patch panel changes.
    public void updatePatchPanel(@NrmAuthToken String tokenSet, DetachedPatchPanel patchPanel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updatePatchPanel(patchPanel);
    }

    // Deletes the patch panel instance.
    public void deletePatchPanel(@NrmAuthToken String tokenSet, DetachedPatchPanel patchPanel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deletePatchPanel(patchPanel);
    }

    // Model-plus-label factory for patch panels.
    public DetachedPatchPanel createPatchPanel(@NrmAuthToken String tokenSet, DetachedPatchPanelModel patchPanelModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPatchPanel(patchPanelModel, label);
    }

    // Wallplate instance lookup by long id.
    public DetachedWallplate getWallplate(@NrmAuthToken String tokenSet, long wallplateId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getWallplate(wallplateId);
    }

    // Saves wallplate changes.
    public void updateWallplate(@NrmAuthToken String tokenSet, DetachedWallplate wallplate) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateWallplate(wallplate);
    }

    // Deletes the wallplate instance.
    public void deleteWallplate(@NrmAuthToken String tokenSet, DetachedWallplate wallplate) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteWallplate(wallplate);
    }

    // Model-plus-label factory for wallplates.
    public DetachedWallplate createWallplate(@NrmAuthToken String tokenSet, DetachedWallplateModel wallplateModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createWallplate(wallplateModel, label);
    }

    // Adds portCount ports of one port type to a device model under a label. portCount is an int
    // passed without a bounds check, so zero or negative values are for the delegate to handle.
    public DetachedPortDescription createPortDescription(@NrmAuthToken String tokenSet, DetachedDeviceModel deviceModel, DetachedPortType portType, int portCount, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createPortDescription(deviceModel, portType, portCount, label);
    }

    // Same leading four arguments as createPortDescription, followed by height and transmitPower.
    // No unit conversion is applied to either value here.
    public DetachedOpticalPortDescription createOpticalPortDescription(@NrmAuthToken String tokenSet, DetachedDeviceModel deviceModel, DetachedPortType portType, int portCount, String label, double height, double transmitPower) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createOpticalPortDescription(deviceModel, portType, portCount, label, height, transmitPower);
    }

    // Slot description lookup by long id.
    public DetachedSlotDescription getSlotDescription(@NrmAuthToken String tokenSet, long slotDescriptionId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getSlotDescription(slotDescriptionId);
    }

    // Saves slot description changes.
    public void updateSlotDescription(@NrmAuthToken String tokenSet, DetachedSlotDescription slotDescription) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateSlotDescription(slotDescription);
    }

    // Deletes the slot description object.
    public void deleteSlotDescription(@NrmAuthToken String tokenSet, DetachedSlotDescription slotDescription) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteSlotDescription(slotDescription);
    }

    // Slot type lookup by long id.
    public DetachedSlotType getSlotType(@NrmAuthToken String tokenSet, long slotTypeId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getSlotType(slotTypeId);
    }

    // Persists slot type edits.
    public void updateSlotType(@NrmAuthToken String tokenSet, DetachedSlotType slotType) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateSlotType(slotType);
    }

    // Deletes the slot type object.
    public void deleteSlotType(@NrmAuthToken String tokenSet, DetachedSlotType slotType) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteSlotType(slotType);
    }

    // Slot types are created from a description string alone.
    public DetachedSlotType createSlotType(@NrmAuthToken String tokenSet, String slotTypeDescription) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createSlotType(slotTypeDescription);
    }

    // Takes eight values after the token: device model, slot type, slot count, a prefix and a
    // name, then height, width and Face. Height comes before width here, the reverse of most
    // factories in this class, so a call copied from createCardModel would swap the two.
    public DetachedSlotDescription createSlotDescription(@NrmAuthToken String tokenSet, DetachedDeviceModel deviceModel, DetachedSlotType deviceSlotType, int numberOfDeviceSlots, String slotDescriptionPrefix, String slotDescriptionName, double height, double width, Face face) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createSlotDescription(deviceModel, deviceSlotType, numberOfDeviceSlots, slotDescriptionPrefix, slotDescriptionName, height, width, face);
    }

    // Card model lookup by long id. Optical card models share this getter.
    public DetachedCardModel getCardModel(@NrmAuthToken String tokenSet, long cardModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCardModel(cardModelId);
    }

    // Generic card model save. The optical subtype has its own update method below.
    public void updateCardModel(@NrmAuthToken String tokenSet, DetachedCardModel cardModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCardModel(cardModel);
    }
    
    // Update for optical card models. The caller picks it explicitly, because nothing here
    // dispatches by runtime type.
    public void updateOpticalCardModel(@NrmAuthToken String tokenSet, DetachedOpticalCardModel opticalCardModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateOpticalCardModel(opticalCardModel);
    }

    // A single delete serves plain and optical card models alike.
    public void deleteCardModel(@NrmAuthToken String tokenSet, DetachedCardModel cardModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCardModel(cardModel);
    }

    // Plain card models take only width and height. The optical variant below adds depth.
    public DetachedCardModel createCardModel(@NrmAuthToken String tokenSet, String modelNumber, double width, double height) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCardModel(modelNumber, width, height);
    }
    
    // Optical card model factory: model number, width, height, depth.
    public DetachedOpticalCardModel createOpticalCardModel(@NrmAuthToken String tokenSet, String modelNumber, double width, double height,
                                             double depth) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createOpticalCardModel(modelNumber, width, height, depth);
    }

    // Chassis model lookup by long id, shared by the optical subtype.
    public DetachedChassisModel getChassisModel(@NrmAuthToken String tokenSet, long chassisModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getChassisModel(chassisModelId);
    }

    // Generic chassis model save.
    public void updateChassisModel(@NrmAuthToken String tokenSet, DetachedChassisModel chassisModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateChassisModel(chassisModel);
    }
    
    // Update for optical chassis models, chosen explicitly by the caller.
    public void updateOpticalChassisModel(@NrmAuthToken String tokenSet, DetachedOpticalChassisModel opticalChassisModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateOpticalChassisModel(opticalChassisModel);
    }

    // A single delete covers plain and optical chassis models.
    public void deleteChassisModel(@NrmAuthToken String tokenSet, DetachedChassisModel chassisModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteChassisModel(chassisModel);
    }

    // Three-dimension chassis model factory.
    public DetachedChassisModel createChassisModel(@NrmAuthToken String tokenSet, String modelNumber,
                                               double width,
                                               double height,
                                               double depth) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createChassisModel(modelNumber, width, height,
                                                                      depth);
    }
 
    // Adds a length after depth. The plain chassis model takes only width, height and depth.
    public DetachedOpticalChassisModel createOpticalChassisModel(@NrmAuthToken String tokenSet, String modelNumber,
                                                                 double width,
                                                                 double height,
                                                                 double depth, 
                                                                 double length) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createOpticalChassisModel(modelNumber, width, height,
                                                                      depth, length);
    }

    // Rack instance lookup by long id.
    public DetachedRack getRack(@NrmAuthToken String tokenSet, long rackId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getRack(rackId);
    }

    // Saves rack changes.
    public void updateRack(@NrmAuthToken String tokenSet, DetachedRack rack) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateRack(rack);
    }

    // Deletes a rack. Chassis, patch panels or stacks placed in it are not touched by this method
    // itself.
    public void deleteRack(@NrmAuthToken String tokenSet, DetachedRack rack) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteRack(rack);
    }

    // Model-plus-label factory for racks.
    public DetachedRack createRack(@NrmAuthToken String tokenSet, DetachedRackModel rackModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createRack(rackModel, label);
    }

    // Frame instance lookup by long id.
    public DetachedFrame getFrame(@NrmAuthToken String tokenSet, long frameId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getFrame(frameId);
    }

    // Saves frame changes.
    public void updateFrame(@NrmAuthToken String tokenSet, DetachedFrame frame) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateFrame(frame);
    }

    // Deletes the frame instance.
    public void deleteFrame(@NrmAuthToken String tokenSet, DetachedFrame frame) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteFrame(frame);
    }

    // Model-plus-label factory for frames.
    public DetachedFrame createFrame(@NrmAuthToken String tokenSet, DetachedFrameModel frameModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createFrame(frameModel, label);
    }

    // Card lookup. Its parameter is named id, unlike the descriptive names on most getters.
    public DetachedCard getCard(@NrmAuthToken String tokenSet, long id) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getCard(id);
    }

    // Saves card changes.
    public void updateCard(@NrmAuthToken String tokenSet, DetachedCard card) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateCard(card);
    }

    // Deletes the card instance.
    public void deleteCard(@NrmAuthToken String tokenSet, DetachedCard card) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteCard(card);
    }

    // Model-plus-label factory for cards. Placing the card into a device is a separate step
    // through addCardToDevice.
    public DetachedCard createCard(@NrmAuthToken String tokenSet, DetachedCardModel cardModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createCard(cardModel, label);
    }
    
    // Chassis lookup by long id.
    public DetachedChassis getChassis(@NrmAuthToken String tokenSet, long id) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getChassis(id);
    }

    // Saves chassis changes.
    public void updateChassis(@NrmAuthToken String tokenSet, DetachedChassis chassis) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateChassis(chassis);
    }

    // Deletes the chassis instance.
    public void deleteChassis(@NrmAuthToken String tokenSet, DetachedChassis chassis) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteChassis(chassis);
    }
    
    // Model-plus-label factory for chassis. Rack, frame or stack placement follows through the add
    // methods.
    public DetachedChassis createChassis(@NrmAuthToken String tokenSet, DetachedChassisModel chassisModel, String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createChassis(chassisModel, label);
    }

    // The three rack queries differ only in scope: on a plan, on a bayline, or nested inside a
    // plan. The list comes back from the delegate with no copying, filtering or sorting here.
    public List<DetachedRack> findRacksOnPlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findRacksOnPlan(plan);
    }
    
    // Rack query scoped to one bayline instead of a plan.
    public List<DetachedRack> findRacksOnBayline(@NrmAuthToken String tokenSet, DetachedBayline bayline) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findRacksOnBayline(bayline);
    }    

    // Nested-scope rack query. What counts as nested is determined by the delegate.
    public List<DetachedRack> findRacksNestedInPlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findRacksNestedInPlan(plan);
    }
    
    // Frame counterpart of findRacksOnPlan, with the same pass-through list.
    public List<DetachedFrame> findFramesOnPlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findFramesOnPlan(plan);
    }
    
    // Frame query scoped to one bayline.
    public List<DetachedFrame> findFramesOnBayline(@NrmAuthToken String tokenSet, DetachedBayline bayline) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findFramesOnBayline(bayline);
    }    

    // Frame counterpart of findRacksNestedInPlan.
    public List<DetachedFrame> findFramesNestedInPlan(@NrmAuthToken String tokenSet, DetachedPlan plan) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findFramesNestedInPlan(plan);
    }
    
    // Looks up a port type by description string rather than id. A miss yields whatever the
    // delegate returns, possibly null.
    public DetachedPortType findPortType(@NrmAuthToken String tokenSet, String portTypeDescription) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.findPortType(portTypeDescription);
    }
    
    // Returns the general DetachedVfdModel type, so callers need a cast or an instanceof check to
    // reach a specific model class.
    public DetachedVfdModel getModelFromLibraryKey(@NrmAuthToken String tokenSet, SpecDescriptionKey specDescriptionKey) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getModelFromLibraryKey(specDescriptionKey);
    }
    
    // Returns a Set of DetachedEntity rather than one device, so callers must pick the created
    // objects out by type. providedLabel and label are both strings forwarded in that order, so
    // swapping them at the call site compiles.
    public Set<DetachedEntity> createDeviceAndNode(@NrmAuthToken String tokenSet, SpecDescriptionKey key, String providedLabel,
                                                   String label) throws NrmAuthenticationException {                                                                                                           
        return this.delegateForSecuredFacilityApiRemote.createDeviceAndNode(key, providedLabel, label);
    }
    
    // The only length calculation here that declares InvalidStateException. The raceway variant
    // below declares no such exception, so only cables can fail this way as a checked exception.
    public double calculateCableLength(@NrmAuthToken String tokenSet, DetachedCable cable) throws NrmAuthenticationException, InvalidStateException {
        return this.delegateForSecuredFacilityApiRemote.calculateCableLength(cable);
    }
    
    // Returns the raceway length as a primitive double straight from the delegate, with no
    // rounding.
    public double calculateRacewayLength(@NrmAuthToken String tokenSet, DetachedRaceway raceway) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.calculateRacewayLength(raceway);
    }
    
    // Returns nothing, so no routing result comes back through this method. The list reference is
    // handed to the delegate as it is.
    public void autoRouteCables(@NrmAuthToken String tokenSet, List<DetachedCable> cableList) throws NrmAuthenticationException {
        this.delegateForSecuredFacilityApiRemote.autoRouteCables(cableList);
    }
    
    // Eight inputs after the token, ending with fiberType and fiberCount. fiberCount is an int
    // forwarded unchecked.
    public DetachedFiberBundleCableModel createFiberBundleCableModel(@NrmAuthToken String tokenSet,
                                                                     String modelNumber,
                                                                     double length,
                                                                     double diameter,
                                                                     String manufacturerName,
                                                                     String manufacturerPartNumber,
                                                                     String fiberType,
                                                                     int fiberCount) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createFiberBundleCableModel(modelNumber, length,
                                                                               diameter,
                                                                               manufacturerName,
                                                                               manufacturerPartNumber,
                                                                               fiberType, fiberCount);
    }

    // Nine inputs after the token. The output fiber length and diameter come last, after the input
    // fiber type, and are forwarded in that order.
    public DetachedFiberPatchCableModel createFiberPatchCableModel(@NrmAuthToken String tokenSet,
                                                                   String modelNumber,
                                                                   double length,
                                                                   double diameter,
                                                                   String manufacturerName,
                                                                   String manufacturerPartNumber,
                                                                   String inputFiberType,
                                                                   double outputFiberLength,
                                                                   double outputFiberDiameter) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createFiberPatchCableModel(modelNumber, length,
                                                                              diameter,
                                                                              manufacturerName,
                                                                              manufacturerPartNumber,
                                                                              inputFiberType,
                                                                              outputFiberLength,
                                                                              outputFiberDiameter);
    }
    
    // Masts are created from a label and three dimensions, without a separate model object, unlike
    // most equipment in this class.
    public DetachedMast createMast(@NrmAuthToken String tokenSet, String label, double width, double height, 
                                   double depth) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createMast(label, width, height, depth);
    }

    // Saves mast changes.
    public void updateMast(@NrmAuthToken String tokenSet, DetachedMast mast) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateMast(mast);
    }
    
    // Deletes the mast. Items added with addItemToMast are not handled by this method itself.
    public void deleteMast(@NrmAuthToken String tokenSet, DetachedMast mast) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteMast(mast);        
    }
    
    // Mast lookup by long id.
    public DetachedMast getMast(@NrmAuthToken String tokenSet, long id) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getMast(id);
    }
    
    // Twelve values after the token, with dimensions ordered width, length, height.
    // connectorTypeId and polarizationId are raw long ids rather than detached objects, so an id
    // that matches nothing is caught, if at all, only by the delegate. maxTiltAngle comes before
    // minTiltAngle.
    public DetachedAntennaModel createAntennaModel(@NrmAuthToken String tokenSet,
                                                   String modelNumber,
                                                   double width,
                                                   double length,
                                                   double height,
                                                   double weight,
                                                   String manufacturer,
                                                   double gain,
                                                   double frequency,
                                                   long connectorTypeId,
                                                   long polarizationId,
                                                   double maxTiltAngle, double minTiltAngle) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote. createAntennaModel(modelNumber,
                                                                       width,
                                                                       length,
                                                                       height,
                                                                       weight,
                                                                       manufacturer,
                                                                       gain,
                                                                       frequency,
                                                                       connectorTypeId,
                                                                       polarizationId,
                                                                       maxTiltAngle,
                                                                       minTiltAngle);                                                           
    }
    
    // Saves antenna model changes.
    public void updateAntennaModel(@NrmAuthToken String tokenSet, DetachedAntennaModel antennaModel) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateAntennaModel(antennaModel);
    }
    
    // Deletes the antenna model object.
    public void deleteAntennaModel(@NrmAuthToken String tokenSet, DetachedAntennaModel antennaModel) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteAntennaModel(antennaModel);        
    }

    // Antenna model lookup by long id.
    public DetachedAntennaModel getAntennaModel(@NrmAuthToken String tokenSet, long antennaModelId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getAntennaModel(antennaModelId);
    }
    
    // The three tilt values are forwarded as azimuthTilt, frontTilt, elevationTilt. All are
    // doubles, so their order at the call site is not checked by the compiler.
    public DetachedAntenna createAntenna(@NrmAuthToken String tokenSet,
                                         DetachedAntennaModel antennaModel, 
                                         String label, double azimuthTilt, double frontTilt,
                                         double elevationTilt) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createAntenna(antennaModel,
                                                                 label,
                                                                 azimuthTilt,
                                                                 frontTilt,
                                                                 elevationTilt);
    }
    
    // Deletes the antenna instance.
    public void deleteAntenna(@NrmAuthToken String tokenSet, DetachedAntenna antenna) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteAntenna(antenna);
    }
    
    // Saves antenna changes.
    public void updateAntenna(@NrmAuthToken String tokenSet, DetachedAntenna antenna) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateAntenna(antenna);
    }
    
    // Antenna lookup by long id.
    public DetachedAntenna getAntenna(@NrmAuthToken String tokenSet, long antennaId) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getAntenna(antennaId);
    }
    
    // Unlike the other instance factories, this one declares VndPersistenceException, written here
    // with its full package name. It is the same type that is imported.
    public DetachedStack createStack(@NrmAuthToken String tokenSet, DetachedStackModel stackModel,
                                     String label) throws NrmAuthenticationException,
                                                          com.dalvevan.api.vnd.exception.VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.createStack(stackModel, label);
    }

    // Takes the stack and a list of chassis to add, and returns a stack. Whether that is the same
    // object passed in is decided by the delegate.
    public DetachedStack extendStack(@NrmAuthToken String tokenSet, DetachedStack stack,
                                     List<DetachedChassis> chassises) throws NrmAuthenticationException,
                                                                             com.dalvevan.api.vnd.exception.VndPersistenceException {
        return delegateForSecuredFacilityApiRemote.extendStack(stack, chassises);
    }

    // No stack argument is passed. The chassis list alone identifies what is removed.
    public void removeFromStack(@NrmAuthToken String tokenSet, List<DetachedChassis> chassises)
        throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.removeFromStack(chassises);
    }

    // @Override makes the build fail if this signature stops matching a supertype method.
    @Override
    public void deleteStack(@NrmAuthToken String tokenSet, DetachedStack stack) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteStack(stack);
    }

    // Renames through the delegate with the stack and new name in that order. A null or empty name
    // is not filtered here.
    public void renameStack(@NrmAuthToken String tokenSet, DetachedStack stack,
                            String name) throws NrmAuthenticationException,
                                                VndPersistenceException {
        delegateForSecuredFacilityApiRemote.renameStack(stack, name);
    }

    // Fetches by id as the general DetachedEquipment type, so callers needing a rack or cable must
    // cast. This method also carries @Override.
    @Override
    public DetachedEquipment getEquipment(@NrmAuthToken String tokenSet, long equipmentId) throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getEquipment(equipmentId);
    }
    // Returns the broad DetachedVfdItem type for an id, the kind of object the add-item methods
    // accept.
    @Override
    
    public DetachedVfdItem getVfdItem(@NrmAuthToken String tokenSet, long vfdItemId) throws NrmAuthenticationException
    {
        return this.delegateForSecuredFacilityApiRemote.getVfdItem(vfdItemId);
    }
    // Changes the map model of an existing facility map. Like createFacilityMapWithModelAndParent,
    // it lets InconsistentMapModelException through from the delegate.
    public void setMapModel(@NrmAuthToken String tokenSet,
                                                DetachedFacilityMap facilityMap,
                                                DetachedMapModel mapModel) throws NrmAuthenticationException, InconsistentMapModelException, VndPersistenceException {
        this.delegateForSecuredFacilityApiRemote.setMapModel(facilityMap, mapModel);
    }
    
    // Declares StackException, so a stack-specific rejection by the delegate reaches the caller as
    // a checked exception. The result is a DetachedStackPlacement, not the updated stack.
    public DetachedStackPlacement addChassisToStack(@NrmAuthToken String tokenSet, 
                                                    DetachedChassis chassis, 
                                                    DetachedStack stack)
        throws NrmAuthenticationException, StackException {
        return delegateForSecuredFacilityApiRemote.addChassisToStack(chassis, stack);
    }

    // Dimensions here run width, depth, height and are forwarded in that same order.
    // createRackModel uses width, height, depth, so callers switching between the two must reorder
    // their values.
    public DetachedStackModel createStackModel(@NrmAuthToken String tokenSet, 
                                               String label, 
                                               double width, double depth, double height)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createStackModel(label, width,
                                                                    depth, height);
    }

    // Deletes the stack model object, whose parameter is named st.
    public void deleteStackModel(@NrmAuthToken String tokenSet, DetachedStackModel st)
        throws NrmAuthenticationException {
        this.delegateForSecuredFacilityApiRemote.deleteStackModel(st);               
    }
    
    // Stack lookup by long id.
    public DetachedStack getStack(@NrmAuthToken String tokenSet, long stackId)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getStack(stackId);                
    }    

    // Id-keyed overload. getStackModel(token, null) cannot bind here, because a long cannot be
    // null.
    public DetachedStackModel getStackModel(@NrmAuthToken String tokenSet, long stackModelId)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getStackModel(stackModelId);                
    }

    // Overload keyed by a stack object. A literal null second argument resolves to this overload,
    // since the long version cannot accept it.
    public DetachedStackModel getStackModel(@NrmAuthToken String tokenSet, DetachedStack stack)
        throws NrmAuthenticationException {
        return this.delegateForSecuredFacilityApiRemote.getStackModel(stack);                
    }    
    
    // Takes nothing besides the token and returns the delegate's String unchanged.
    public String patchStackModelWithLibRef(@NrmAuthToken String tokenSet) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.patchStackModelWithLibRef();
    }

    // Vertical raceways are built from their own model type and a label.
    public DetachedVerticalRaceway createVerticalRaceway(@NrmAuthToken String tokenSet, DetachedVerticalRacewayModel model,
                                                         String label) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createVerticalRaceway(model, label);                                                  
    }

    // Only width and height, with no depth or length, unlike the horizontal raceway model, which
    // takes four dimensions.
    public DetachedVerticalRacewayModel createVerticalRacewayModel(@NrmAuthToken String tokenSet,
                                                                   String label,
                                                                   double width,
                                                                   double height) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.createVerticalRacewayModel(label, width,
                                                                              height);                                                  
    }

    // Deletes the vertical raceway instance, named vr here.
    public void deleteVerticalRaceway(@NrmAuthToken String tokenSet,
                                      DetachedVerticalRaceway vr) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteVerticalRaceway(vr);
    }

    // Deletes the vertical raceway model. Its parameter also reuses the name vr.
    public void deleteVerticalRacewayModel(@NrmAuthToken String tokenSet,
                                           DetachedVerticalRacewayModel vr) throws NrmAuthenticationException {
        delegateForSecuredFacilityApiRemote.deleteVerticalRacewayModel(vr);
    }

    // Vertical raceway lookup by long id.
    public DetachedVerticalRaceway getVerticalRaceway(@NrmAuthToken String tokenSet, long verticalRacewayId)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getVerticalRaceway(verticalRacewayId);
    }

    // Vertical raceway model lookup by long id.
    public DetachedVerticalRacewayModel getVerticalRacewayModel(@NrmAuthToken String tokenSet, long verticalRacewayModelId)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.getVerticalRacewayModel(verticalRacewayModelId);
    }

    // Saves vertical raceway changes.
    public void updateVerticalRaceway(@NrmAuthToken String tokenSet,
                                      DetachedVerticalRaceway vr) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateVerticalRaceway(vr);
    }

    // Saves vertical raceway model changes.
    public void updateVerticalRacewayModel(@NrmAuthToken String tokenSet,
                                           DetachedVerticalRacewayModel vr) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredFacilityApiRemote.updateVerticalRacewayModel(vr);
    }

    //*******************************************************************************************************************
    // search functionality
    public FindResult find(@NrmAuthToken String tokenSet, Class<? extends DetachedEntity> typeToFindBy)
        throws NrmAuthenticationException {
        // Lists by entity class alone, with no criteria. The call find(token, null) does not
        // compile, because null fits both Class and Query and neither type is more specific.
        return delegateForSecuredFacilityApiRemote.find(typeToFindBy);
    }

    // Runs a Query with no anchor entity.
    public FindResult find(@NrmAuthToken String tokenSet, Query q) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.find(q);
    }

    // The anchor entity comes first and the query second, matching the delegate's order.
    public FindResult find(@NrmAuthToken String tokenSet, DetachedEntity anchor, Query q)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.find(anchor, q);
    }

    // Returns a raw Set of Class, so element types are not checked at compile time.
    public Set<Class> listFindableTypes(@NrmAuthToken String tokenSet) throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.listFindableTypes();
    }

    // Takes a raw Class and returns relationship names as strings, as reported by the delegate.
    public Set<String> listRelationships(@NrmAuthToken String tokenSet, Class type)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.listRelationships(type);
    }

    // Field names that the delegate accepts for criteria on the given type.
    public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String tokenSet, Class type)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.listFieldsSupportedForApplyCriteria(type);
    }

    // Entity classes that support criteria, again as a raw Set of Class.
    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String tokenSet)
        throws NrmAuthenticationException {
        return delegateForSecuredFacilityApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    //*******************************************************************************************************************
    // generic functionality
    public Object getProperty(
            @NrmAuthToken String tokenSet, DetachedEntity entity, String propertyName) throws NrmAuthenticationException {
        // Returns a plain Object, and the property is named by a string, so a misspelt name is
        // discovered only at run time by the delegate.
        return delegateForSecuredFacilityApiRemote.getProperty(entity, propertyName);
    }
    
    //*******************************************************************************************************************
    //
    //  mixin data
    
    public MixinData getMixinData(@NrmAuthToken String tokenSet, DetachedEntity containingEntity, String mixinRootEntityName)
        throws NrmAuthenticationException {
        // Reads one mixin by root entity name from the containing entity.
        return delegateForSecuredFacilityApiRemote.getMixinData(containingEntity, mixinRootEntityName);
    }

    public void saveMixinData(@NrmAuthToken String tokenSet, DetachedEntity containingEntity, MixinData mixinData) throws NrmAuthenticationException {
        // Saves one mixin against the containing entity. Only the authentication exception is
        // declared, so any save failure from the delegate must be unchecked.
        delegateForSecuredFacilityApiRemote.saveMixinData(containingEntity, mixinData);
    }

    public Set<MixinData> getAllMixinData(@NrmAuthToken String tokenSet, DetachedEntity containingEntity) throws NrmAuthenticationException {
        // Returns every mixin of the entity as a Set, unfiltered here.
        return delegateForSecuredFacilityApiRemote.getAllMixinData(containingEntity);
    }

    public void saveAllMixinData(@NrmAuthToken String tokenSet, DetachedEntity containingEntity, Set<MixinData> mixinData) throws NrmAuthenticationException {
        // Bulk counterpart of saveMixinData, forwarding the whole set reference.
        delegateForSecuredFacilityApiRemote.saveAllMixinData(containingEntity, mixinData);
    }
}
