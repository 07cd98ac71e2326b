/*
 * Declares a remote EJB view for building facility models: create, get, update and delete for
 * maps, plans, coordinates, baylines, equipment and their models. It also has calls that place
 * items, mate connectors, route cables, compute lengths, run generic finds and store mixin data.
 * Every method takes a token string first and declares NrmAuthenticationException, so each call
 * carries a token and each caller must handle that checked exception. Under remote EJB rules
 * arguments and results travel serialized, so a returned object is the caller's own copy and edits
 * reach the server only when it is passed back.
 */
package com.dalvevan.api.vfd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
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

import javax.ejb.Remote;

/**
 * Token-secured remote view of the facility API: each method takes the session token first and
 * forwards to FacilityApiLocal.
 */
@Remote
public interface SecuredFacilityApiRemote {

    /**
     * Get methods take the entity's long id and declare only NrmAuthenticationException. The
     * signature does not say whether an unknown id yields null or an unchecked exception.
     */
    DetachedFacilityMap getFacilityMap(String tokenSet, long facilityMapId) throws NrmAuthenticationException;

    /**
     * Every update method here also declares VndPersistenceException, which no get or delete
     * method declares, so code that writes changes must handle both checked exceptions.
     */
    void updateFacilityMap(String tokenSet, DetachedFacilityMap facilityMap)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Deletes take the whole DTO rather than an id and declare no VndPersistenceException, so a
     * persistence failure during a delete cannot reach the caller as that checked type.
     */
    void deleteFacilityMap(String tokenSet, DetachedFacilityMap facilityMap)
            throws NrmAuthenticationException;

    /**
     * The name-only create sets no map model or parent. createFacilityMapWithModelAndParent takes
     * both at once, and setMapModel can attach a model to an existing map.
     */
    DetachedFacilityMap createFacilityMap(String tokenSet, String name) throws NrmAuthenticationException;

    /**
     * Needs a DetachedMapModel and a parent map besides the name. It declares
     * InconsistentMapModelException, which only this method and setMapModel declare, so callers
     * handle it alongside VndPersistenceException.
     */
    DetachedFacilityMap createFacilityMapWithModelAndParent(String tokenSet, String name,
            DetachedMapModel mapModel, DetachedFacilityMap parentFacilityMap)
            throws NrmAuthenticationException, InconsistentMapModelException, VndPersistenceException;

    DetachedPlan getPlan(String tokenSet, long planId) throws NrmAuthenticationException;

    void updatePlan(String tokenSet, DetachedPlan plan)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePlan(String tokenSet, DetachedPlan plan) throws NrmAuthenticationException;

    /**
     * Plans are created from a name alone. Items, elevations and lookups then refer to them
     * through addItemToPlan, moveItemToPlan, addElevationToPlan and the rack and frame finders
     * that take a DetachedPlan.
     */
    DetachedPlan createPlan(String tokenSet, String name) throws NrmAuthenticationException;

    DetachedGlobalCoordinate getGlobalCoordinate(String tokenSet, long globalCoordinateId)
            throws NrmAuthenticationException;

    void updateGlobalCoordinate(String tokenSet, DetachedGlobalCoordinate globalCoordinate)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteGlobalCoordinate(String tokenSet, DetachedGlobalCoordinate globalCoordinate)
            throws NrmAuthenticationException;

    /**
     * Longitude comes before latitude here. All three are doubles, so passing them in
     * latitude-first order compiles and silently swaps the axes.
     */
    DetachedGlobalCoordinate createGlobalCoordinate(String tokenSet, String name, double longitude,
            double latitude, double altitude) throws NrmAuthenticationException;

    /**
     * Site entries are created from a name only and are then updated and deleted by passing the
     * whole DTO.
     */
    DetachedSiteEntry createSiteEntry(String tokenSet, String name) throws NrmAuthenticationException;

    void updateSiteEntry(String tokenSet, DetachedSiteEntry siteEntry)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteSiteEntry(String tokenSet, DetachedSiteEntry siteEntry) throws NrmAuthenticationException;

    DetachedRegistrationMark getRegistrationMark(String tokenSet, long registrationMarkId)
            throws NrmAuthenticationException;

    void updateRegistrationMark(String tokenSet, DetachedRegistrationMark registrationMark)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteRegistrationMark(String tokenSet, DetachedRegistrationMark registrationMark)
            throws NrmAuthenticationException;

    /**
     * A registration mark is created from its visibility flag alone; no name or position is
     * passed.
     */
    DetachedRegistrationMark createRegistrationMark(String tokenSet, boolean isVisible)
            throws NrmAuthenticationException;

    /**
     * A bayline is created from an angle alone. Items go onto it through addItemToBayline, and
     * findRacksOnBayline and findFramesOnBayline take the same DetachedBayline.
     */
    DetachedBayline createBayline(String tokenSet, double angle) throws NrmAuthenticationException;

    DetachedBayline getBayline(String tokenSet, long baylineId) throws NrmAuthenticationException;

    void updateBayline(String tokenSet, DetachedBayline bayline)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteBayline(String tokenSet, DetachedBayline bayline) throws NrmAuthenticationException;

    /**
     * No create for DetachedVfdItemPlacement is declared. addItemToFacilityMap returns one, and
     * this method deletes it given the whole object.
     */
    void deleteVfdItemPlacement(String tokenSet, DetachedVfdItemPlacement vfdItemPlacement)
            throws NrmAuthenticationException;

    DetachedVfdItemPlacement getVfdItemPlacement(String tokenSet, long vfdItemPlacementId)
            throws NrmAuthenticationException;

    void updateVfdItemPlacement(String tokenSet, DetachedVfdItemPlacement vfdItemPlacement)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Places an item on a bayline at one scalar position and returns a DetachedBaylineLocation.
     * Like the other add-item and move methods it declares VndPersistenceException, unlike the
     * methods that add chassis, patch panels or stacks to racks and frames.
     */
    DetachedBaylineLocation addItemToBayline(String tokenSet, DetachedVfdItem vfdItemToAdd,
            DetachedBayline parentBayline, double position)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Takes two coordinates, x and y, where the plan and mast variants take three. The returned
     * DetachedVfdItemPlacement is the type that getVfdItemPlacement, updateVfdItemPlacement and
     * deleteVfdItemPlacement work on.
     */
    DetachedVfdItemPlacement addItemToFacilityMap(String token, DetachedVfdItem vfdItemToAdd,
            DetachedFacilityMap parentFacilityMap, double x, double y)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Identifies what to remove by the item and the map, not by the placement that
     * addItemToFacilityMap returned. It returns nothing, so the caller gets no record of what was
     * removed.
     */
    void removeItemfromFacilityMap(String token, DetachedVfdItem vfdItemToAdd,
            DetachedFacilityMap parentFacilityMap) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Three-coordinate form with no matrix. The returned DetachedVfdItemLocation is the type that
     * moveItemToPlan and moveItemToMast take back as their first DTO argument.
     */
    DetachedVfdItemLocation addItemToPlan(String tokenSet, DetachedVfdItem vfdItemToAdd,
            DetachedPlan parentPlan, double x, double y, double z)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Same as the overload above plus a double[][] matrix. The compiler does not check the array's
     * dimensions, so a wrongly shaped matrix is accepted by the signature.
     */
    DetachedVfdItemLocation addItemToPlan(String tokenSet, DetachedVfdItem vfdItemToAdd,
            DetachedPlan parentPlan, double x, double y, double z, double[][] matrix)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Moves by an existing DetachedVfdItemLocation rather than by item, so the caller must hold a
     * location from an earlier add or move. It returns a location to keep for any later move.
     */
    DetachedVfdItemLocation moveItemToPlan(String tokenSet, DetachedVfdItemLocation planToItemLocation,
            DetachedPlan newParentPlan, double x, double y, double z)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Matrix variant of the move above, mirroring the two addItemToPlan overloads.
     */
    DetachedVfdItemLocation moveItemToPlan(String tokenSet, DetachedVfdItemLocation planToItemLocation,
            DetachedPlan newParentPlan, double x, double y, double z, double[][] matrix)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Unlike the add-item methods, this creates a new DetachedElevation from a name and a height
     * instead of placing an existing item. It declares no VndPersistenceException.
     */
    DetachedElevation addElevationToPlan(String tokenSet, String name, double heightInRackUnits,
            DetachedPlan parentPlan) throws NrmAuthenticationException;

    /**
     * Mast counterpart of addItemToPlan with three coordinates and no matrix overload; the
     * DetachedMast comes from createMast or getMast.
     */
    DetachedVfdItemLocation addItemToMast(String tokenSet, DetachedVfdItem vfdItemToAdd,
            DetachedMast parentMast, double x, double y, double z)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Moves an existing location onto a mast; as with moveItemToPlan, the first DTO is the
     * location, not the item.
     */
    DetachedVfdItemLocation moveItemToMast(String tokenSet,
            DetachedVfdItemLocation routeExportEntryToItemLocation, DetachedMast newParentMast, double x,
            double y, double z) throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Rack placement uses a single double rackUnit and returns a DetachedRackPlacement. The frame
     * variants instead take gridX and gridY and return a DetachedFramePlacement. None of these
     * rack and frame placement methods declares VndPersistenceException.
     */
    DetachedRackPlacement addChassisToRack(String tokenSet, DetachedChassis chassisToExport,
            DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException;

    DetachedFramePlacement addChassisToFrameNearLocation(String tokenSet, DetachedChassis chassisToExport,
            DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException;

    DetachedRackPlacement addPatchPanelToRack(String tokenSet, DetachedPatchPanel patchPanelToExport,
            DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException;

    DetachedFramePlacement addPatchPanelToFrameNearLocation(String tokenSet, DetachedPatchPanel patchPanel,
            DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException;

    /**
     * Stacks can be put into racks and frames just like chassis and patch panels. The chassis
     * inside a stack are handled separately through addChassisToStack, extendStack and
     * removeFromStack.
     */
    DetachedRackPlacement addStackToRack(String tokenSet, DetachedStack stackToExport,
            DetachedRack parentRack, double rackUnit) throws NrmAuthenticationException;

    DetachedFramePlacement addStackToFrameNearLocation(String tokenSet, DetachedStack stackToExport,
            DetachedFrame parentFrame, double gridX, double gridY) throws NrmAuthenticationException;

    /**
     * Puts a card into a device at a slot given by a DetachedSlotDescription, such as one from
     * createSlotDescription or getSlotDescription, and returns a DetachedDevicePlacement.
     */
    DetachedDevicePlacement addCardToDevice(String tokenSet, DetachedCard cardToExport,
            DetachedDevice parentDevice, DetachedSlotDescription parentSlotDescription)
            throws NrmAuthenticationException;

    /**
     * Assigns a port connector to a port description with an int rowCount and returns the
     * assignment. assignConnectorToCable below is the cable-model counterpart with the same
     * parameter shape.
     */
    DetachedPortConnectorAsg assignConnectorToPort(String tokenSet, DetachedPortConnector connector,
            DetachedPortDescription parentPortDescription, int rowCount) throws NrmAuthenticationException;

    DetachedCableConnectorAsg assignConnectorToCable(String tokenSet, DetachedCableConnector connector,
            DetachedCableModel parentCableModel, int rowCount) throws NrmAuthenticationException;

    /**
     * Builds a symbol from a DetachedLibraryImage, the image type that the image library views
     * create and fetch.
     */
    DetachedImageSymbol createImageSymbol(String tokenSet, DetachedLibraryImage libraryImage)
            throws NrmAuthenticationException;

    void deleteImageSymbol(String tokenSet, DetachedImageSymbol imageSymbol)
            throws NrmAuthenticationException;

    DetachedImageSymbol getImageSymbol(String tokenSet, long imageSymbolId) throws NrmAuthenticationException;

    void updateImageSymbol(String tokenSet, DetachedImageSymbol imageSymbol)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Only rectangular regions can be created here, from a width and a height.
     */
    DetachedRegion createRectRegion(String tokenSet, double width, double height)
            throws NrmAuthenticationException;

    void deleteRegion(String tokenSet, DetachedRegion region) throws NrmAuthenticationException;

    DetachedRegion getRegion(String tokenSet, long regionId) throws NrmAuthenticationException;

    void updateRegion(String tokenSet, DetachedRegion region)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteRaceway(String tokenSet, DetachedRaceway raceway) throws NrmAuthenticationException;

    DetachedRaceway getRaceway(String tokenSet, long racewayId) throws NrmAuthenticationException;

    void updateRaceway(String tokenSet, DetachedRaceway raceway)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Equipment is created from a model DTO plus a label. The same pattern holds for cables,
     * adapters, patch panels, wallplates, racks, frames, cards, chassis, stacks and vertical
     * raceways, so the matching model object must be obtained first.
     */
    DetachedRaceway createRaceway(String tokenSet, DetachedRacewayModel racewayModel, String label)
            throws NrmAuthenticationException;

    DetachedAdapterModel getAdapterModel(String tokenSet, long adapterModelId)
            throws NrmAuthenticationException;

    void updateAdapterModel(String tokenSet, DetachedAdapterModel adapterModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteAdapterModel(String tokenSet, DetachedAdapterModel adapterModel)
            throws NrmAuthenticationException;

    /**
     * Adapter, patch panel and wallplate models share this shape: a model name, width, height and
     * depth, then front row and column counts. The three doubles and the two ints are positional
     * and easy to swap.
     */
    DetachedAdapterModel createAdapterModel(String tokenSet, String modelName, double width, double height,
            double depth, int numFrontRows, int numFrontColumns) throws NrmAuthenticationException;

    DetachedPatchPanelModel getPatchPanelModel(String tokenSet, long patchPanelModelId)
            throws NrmAuthenticationException;

    void updatePatchPanelModel(String tokenSet, DetachedPatchPanelModel patchPanelModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePatchPanelModel(String tokenSet, DetachedPatchPanelModel patchPanelModel)
            throws NrmAuthenticationException;

    DetachedPatchPanelModel createPatchPanelModel(String tokenSet, String modelName, double width,
            double height, double depth, int numFrontRows, int numFrontColumns)
            throws NrmAuthenticationException;

    DetachedWallplateModel getWallplateModel(String tokenSet, long wallplateModelId)
            throws NrmAuthenticationException;

    void updateWallplateModel(String tokenSet, DetachedWallplateModel wallplateModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteWallplateModel(String tokenSet, DetachedWallplateModel wallplateModel)
            throws NrmAuthenticationException;

    DetachedWallplateModel createWallplateModel(String tokenSet, String modelName, double width,
            double height, double depth, int numFrontRows, int numFrontColumns)
            throws NrmAuthenticationException;

    DetachedCable getCable(String tokenSet, long cableId) throws NrmAuthenticationException;

    void updateCable(String tokenSet, DetachedCable cable)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCable(String tokenSet, DetachedCable cable) throws NrmAuthenticationException;

    DetachedCable createCable(String tokenSet, DetachedCableModel cableModel, String modelLabel)
            throws NrmAuthenticationException;

    DetachedCableModel getCableModel(String tokenSet, long cableModelId) throws NrmAuthenticationException;

    void updateCableModel(String tokenSet, DetachedCableModel cableModel)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Fiber bundle and fiber patch cable models have their own update and delete methods. They
     * pair with createFiberBundleCableModel and createFiberPatchCableModel, while plain cable
     * models use updateCableModel and deleteCableModel.
     */
    void updateFiberBundleCableModel(String tokenSet, DetachedFiberBundleCableModel fiberBundleCableModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateFiberPatchCableModel(String tokenSet, DetachedFiberPatchCableModel fiberPatchCableModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCableModel(String tokenSet, DetachedCableModel cableModel) throws NrmAuthenticationException;

    void deleteFiberBundleCableModel(String tokenSet, DetachedFiberBundleCableModel fiberBundleCableModel)
            throws NrmAuthenticationException;

    void deleteFiberPatchCableModel(String tokenSet, DetachedFiberPatchCableModel fiberPatchCableModel)
            throws NrmAuthenticationException;

    /**
     * One-diameter cable model; the overload below takes a first and a second diameter instead of
     * one.
     */
    DetachedCableModel createCableModel(String tokenSet, String modelNumber, double length, double diameter)
            throws NrmAuthenticationException;

    DetachedCableModel createCableModel(String tokenSet, String modelNumber, double length,
            double firstDiameter, double secondDiameter) throws NrmAuthenticationException;

    /**
     * Attaches a cable to any DetachedEquipment at an int attachIndex. The returned
     * DetachedCableAttachment is what deleteCableAttachment takes.
     */
    DetachedCableAttachment createCableAttachment(String tokenSet, DetachedCable fromCable,
            DetachedEquipment toEquipment, int attachIndex) throws NrmAuthenticationException;

    void deleteCableAttachment(String tokenSet, DetachedCableAttachment cableAttachment)
            throws NrmAuthenticationException;

    DetachedRacewayModel getRacewayModel(String tokenSet, long racewayModelId)
            throws NrmAuthenticationException;

    void updateRacewayModel(String tokenSet, DetachedRacewayModel raceway)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteRacewayModel(String tokenSet, DetachedRacewayModel racewayModel)
            throws NrmAuthenticationException;

    /**
     * Raceway models take a length on top of width, height and depth, whereas rack models take
     * only the three dimensions.
     */
    DetachedRacewayModel createRacewayModel(String tokenSet, String modelLabel, double width, double height,
            double depth, double length) throws NrmAuthenticationException;

    DetachedRackModel getRackModel(String tokenSet, long rackModelId) throws NrmAuthenticationException;

    void updateRackModel(String tokenSet, DetachedRackModel rackModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteRackModel(String tokenSet, DetachedRackModel rackModel) throws NrmAuthenticationException;

    DetachedRackModel createRackModel(String tokenSet, String modelLabel, double width, double height,
            double depth) throws NrmAuthenticationException;

    DetachedFrameModel getFrameModel(String tokenSet, long frameModelId) throws NrmAuthenticationException;

    void updateFrameModel(String tokenSet, DetachedFrameModel frameModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteFrameModel(String tokenSet, DetachedFrameModel frameModel) throws NrmAuthenticationException;

    /**
     * Frame models take dimensions, front row and column counts, a position x, y, z and a trailing
     * boolean. With six doubles, two ints and a boolean in a row, argument order is the only guard
     * against mix-ups.
     */
    DetachedFrameModel createFrameModel(String tokenSet, String modelLabel, double width, double height,
            double depth, int numberOfFrontRows, int numberOfFrontColumns, double x, double y, double z,
            boolean boolean1) throws NrmAuthenticationException;

    DetachedPortDescription getPortDescription(String tokenSet, long portDescriptionId)
            throws NrmAuthenticationException;

    void updatePortDescription(String tokenSet, DetachedPortDescription portDescription)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Optical port descriptions have their own update method. Both kinds are created against a
     * DetachedDeviceModel, through createPortDescription and createOpticalPortDescription.
     */
    void updateOpticalPortDescription(String tokenSet, DetachedOpticalPortDescription opticalPortDescription)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePortDescription(String tokenSet, DetachedPortDescription portDescription)
            throws NrmAuthenticationException;

    DetachedCableCableMating getCableCableMating(String tokenSet, long cableCableMatingId)
            throws NrmAuthenticationException;

    void updateCableCableMating(String tokenSet, DetachedCableCableMating cableCableMating)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCableCableMating(String tokenSet, DetachedCableCableMating cableCableMating)
            throws NrmAuthenticationException;

    /**
     * The two equipment arguments and the two connectors are positional pairs of identical types,
     * so the compiler cannot catch a swapped pair. The junction-array mating create below has the
     * same parameter list.
     */
    DetachedCableCableMating createCableCableMating(String tokenSet, DetachedEquipment equipment1,
            DetachedEquipment equipment2, DetachedConnector connector1, DetachedConnector connector2)
            throws NrmAuthenticationException;

    DetachedCableJunctionArrayMating getCableJunctionArrayMating(String tokenSet,
            long cableJunctionArrayMatingId) throws NrmAuthenticationException;

    void updateCableJunctionArrayMating(String tokenSet,
            DetachedCableJunctionArrayMating cableJunctionArrayMating)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCableJunctionArrayMating(String tokenSet,
            DetachedCableJunctionArrayMating cableJunctionArrayMating) throws NrmAuthenticationException;

    DetachedCableJunctionArrayMating createCableJunctionArrayMating(String tokenSet,
            DetachedEquipment equipment1, DetachedEquipment equipment2, DetachedConnector connector1,
            DetachedConnector connector2) throws NrmAuthenticationException;

    DetachedDeviceCableMating getDeviceCableMating(String tokenSet, long deviceCableMatingId)
            throws NrmAuthenticationException;

    void updateDeviceCableMating(String tokenSet, DetachedDeviceCableMating deviceCableMating)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteDeviceCableMating(String tokenSet, DetachedDeviceCableMating deviceCableMating)
            throws NrmAuthenticationException;

    /**
     * The ported device and the cable are both typed DetachedEquipment, and both connectors are
     * DetachedConnector, so only argument order tells them apart. The junction-array variant below
     * takes the same parameters.
     */
    DetachedDeviceCableMating createDeviceCableMating(String tokenSet, DetachedEquipment portedDevice,
            DetachedEquipment cable, DetachedPortDescription portDescription, DetachedConnector portConnector,
            DetachedConnector cableConnector) throws NrmAuthenticationException;

    DetachedOpticalPathInfo getOpticalPathInfo(String tokenSet, long opticalPathInfoId)
            throws NrmAuthenticationException;

    void updateOpticalPathInfo(String tokenSet, DetachedOpticalPathInfo opticalPathInfo)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteOpticalPathInfo(String tokenSet, DetachedOpticalPathInfo opticalPathInfo)
            throws NrmAuthenticationException;

    /**
     * Uses the same equipment and connector layout as createDeviceCableMating, with a fiberLength
     * in place of the port description. The boxed Double lets the signature accept null, unlike
     * the primitive doubles elsewhere.
     */
    DetachedOpticalPathInfo createOpticalPathInfo(String tokenSet, DetachedEquipment portedDevice,
            DetachedEquipment cable, Double fiberLength, DetachedConnector portConnector,
            DetachedConnector cableConnector) throws NrmAuthenticationException;

    DetachedDeviceJunctionArrayMating getDeviceJunctionArrayMating(String tokenSet,
            long deviceJunctionArrayMatingId) throws NrmAuthenticationException;

    void updateDeviceJunctionArrayMating(String tokenSet,
            DetachedDeviceJunctionArrayMating deviceJunctionArrayMating)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteDeviceJunctionArrayMating(String tokenSet,
            DetachedDeviceJunctionArrayMating deviceJunctionArrayMating) throws NrmAuthenticationException;

    DetachedDeviceJunctionArrayMating createDeviceJunctionArrayMating(String tokenSet,
            DetachedEquipment portedDevice, DetachedEquipment cable, DetachedPortDescription portDescription,
            DetachedConnector portConnector, DetachedConnector cableConnector)
            throws NrmAuthenticationException;

    DetachedConnectorType getConnectorType(String tokenSet, long connectorTypeId)
            throws NrmAuthenticationException;

    void updateConnectorType(String tokenSet, DetachedConnectorType connectorType)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteConnectorType(String tokenSet, DetachedConnectorType connectorType)
            throws NrmAuthenticationException;

    /**
     * Connector types are created from a name and passed as DTOs to the cable, junction and port
     * connector creates. createAntennaModel instead refers to one by its long id.
     */
    DetachedConnectorType createConnectorType(String tokenSet, String typeName)
            throws NrmAuthenticationException;

    DetachedCableConnector getCableConnector(String tokenSet, long cableConnectorId)
            throws NrmAuthenticationException;

    void updateCableConnector(String tokenSet, DetachedCableConnector cableConnector)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCableConnector(String tokenSet, DetachedCableConnector cableConnector)
            throws NrmAuthenticationException;

    /**
     * Cable connectors take a type, a gender and a description. The junction and port connector
     * creates below also take a Face.
     */
    DetachedCableConnector createCableConnector(String tokenSet, DetachedConnectorType connectorType,
            Gender gender, String description) throws NrmAuthenticationException;

    DetachedJunction getJunction(String tokenSet, long junctionId) throws NrmAuthenticationException;

    void updateJunction(String tokenSet, DetachedJunction junction)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteJunction(String tokenSet, DetachedJunction junction) throws NrmAuthenticationException;

    /**
     * A junction is created from a junction array model and front row and column counts.
     * createJunctionConnector then takes that junction as its first DTO.
     */
    DetachedJunction createJunction(String tokenSet, DetachedJunctionArrayModel junctionArrayModel,
            int numberOfFrontRows, int numberOfFrontColumns) throws NrmAuthenticationException;

    DetachedJunctionConnector getJunctionConnector(String tokenSet, long junctionConnectorId)
            throws NrmAuthenticationException;

    void updateJunctionConnector(String tokenSet, DetachedJunctionConnector junctionConnector)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteJunctionConnector(String tokenSet, DetachedJunctionConnector junctionConnector)
            throws NrmAuthenticationException;

    DetachedJunctionConnector createJunctionConnector(String tokenSet, DetachedJunction junction,
            DetachedConnectorType connectorType, Gender gender, String description, Face face)
            throws NrmAuthenticationException;

    DetachedPortConnector getPortConnector(String tokenSet, long id) throws NrmAuthenticationException;

    void updatePortConnector(String tokenSet, DetachedPortConnector portConnector)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePortConnector(String tokenSet, DetachedPortConnector portConnector)
            throws NrmAuthenticationException;

    DetachedPortConnector createPortConnector(String tokenSet, DetachedConnectorType connectorType,
            Gender gender, String description, Face face) throws NrmAuthenticationException;

    DetachedPortType getPortType(String tokenSet, long portTypeId) throws NrmAuthenticationException;

    void updatePortType(String tokenSet, DetachedPortType portType)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePortType(String tokenSet, DetachedPortType portType) throws NrmAuthenticationException;

    /**
     * Port types are created from a name. findPortType looks one up by a description string and
     * returns a single DetachedPortType, not a list.
     */
    DetachedPortType createPortType(String tokenSet, String name) throws NrmAuthenticationException;

    DetachedAdapter getAdapter(String tokenSet, long adapterId) throws NrmAuthenticationException;

    void updateAdapter(String tokenSet, DetachedAdapter adapter)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteAdapter(String tokenSet, DetachedAdapter adapter) throws NrmAuthenticationException;

    DetachedAdapter createAdapter(String tokenSet, DetachedAdapterModel adapterModel, String label)
            throws NrmAuthenticationException;

    DetachedPatchPanel getPatchPanel(String tokenSet, long patchPanelId) throws NrmAuthenticationException;

    void updatePatchPanel(String tokenSet, DetachedPatchPanel patchPanel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deletePatchPanel(String tokenSet, DetachedPatchPanel patchPanel) throws NrmAuthenticationException;

    DetachedPatchPanel createPatchPanel(String tokenSet, DetachedPatchPanelModel patchPanelModel, String label)
            throws NrmAuthenticationException;

    DetachedWallplate getWallplate(String tokenSet, long wallplateId) throws NrmAuthenticationException;

    void updateWallplate(String tokenSet, DetachedWallplate wallplate)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteWallplate(String tokenSet, DetachedWallplate wallplate) throws NrmAuthenticationException;

    DetachedWallplate createWallplate(String tokenSet, DetachedWallplateModel wallplateModel, String label)
            throws NrmAuthenticationException;

    /**
     * Port descriptions are created against a DetachedDeviceModel with a port type, an int count
     * and a label. The optical variant below adds a height and a transmit power.
     */
    DetachedPortDescription createPortDescription(String tokenSet, DetachedDeviceModel deviceModel,
            DetachedPortType portType, int portCount, String label) throws NrmAuthenticationException;

    DetachedOpticalPortDescription createOpticalPortDescription(String tokenSet,
            DetachedDeviceModel deviceModel, DetachedPortType portType, int portCount, String label,
            double height, double transmitPower) throws NrmAuthenticationException;

    DetachedSlotDescription getSlotDescription(String tokenSet, long slotDescriptionId)
            throws NrmAuthenticationException;

    void updateSlotDescription(String tokenSet, DetachedSlotDescription slotDescription)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteSlotDescription(String tokenSet, DetachedSlotDescription slotDescription)
            throws NrmAuthenticationException;

    DetachedSlotType getSlotType(String tokenSet, long slotTypeId) throws NrmAuthenticationException;

    void updateSlotType(String tokenSet, DetachedSlotType slotType)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteSlotType(String tokenSet, DetachedSlotType slotType) throws NrmAuthenticationException;

    DetachedSlotType createSlotType(String tokenSet, String slotTypeDescription)
            throws NrmAuthenticationException;

    /**
     * Slot descriptions take a device model, a slot type such as one from createSlotType, a count,
     * a prefix, a name, two sizes and a Face. Here height comes before width, while the card model
     * creates take width first.
     */
    DetachedSlotDescription createSlotDescription(String tokenSet, DetachedDeviceModel deviceModel,
            DetachedSlotType deviceSlotType, int numberOfDeviceSlots, String slotDescriptionPrefix,
            String slotDescriptionName, double height, double width, Face face)
            throws NrmAuthenticationException;

    DetachedCardModel getCardModel(String tokenSet, long cardModelId) throws NrmAuthenticationException;

    void updateCardModel(String tokenSet, DetachedCardModel cardModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateOpticalCardModel(String tokenSet, DetachedOpticalCardModel opticalCardModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCardModel(String tokenSet, DetachedCardModel cardModel) throws NrmAuthenticationException;

    /**
     * Card models take width and height, and the optical variant adds depth. Each has its own
     * create and update, but both go through deleteCardModel.
     */
    DetachedCardModel createCardModel(String tokenSet, String modelNumber, double width, double height)
            throws NrmAuthenticationException;

    DetachedOpticalCardModel createOpticalCardModel(String tokenSet, String modelNumber, double width,
            double height, double depth) throws NrmAuthenticationException;

    DetachedChassisModel getChassisModel(String tokenSet, long chassisModelId)
            throws NrmAuthenticationException;

    void updateChassisModel(String tokenSet, DetachedChassisModel chassisModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateOpticalChassisModel(String tokenSet, DetachedOpticalChassisModel opticalChassisModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteChassisModel(String tokenSet, DetachedChassisModel chassisModel)
            throws NrmAuthenticationException;

    DetachedChassisModel createChassisModel(String tokenSet, String modelNumber, double width, double height,
            double depth) throws NrmAuthenticationException;

    /**
     * The optical chassis model adds a length to width, height and depth. It has its own update
     * but is deleted through deleteChassisModel.
     */
    DetachedOpticalChassisModel createOpticalChassisModel(String tokenSet, String modelNumber, double width,
            double height, double depth, double length) throws NrmAuthenticationException;

    DetachedRack getRack(String tokenSet, long rackId) throws NrmAuthenticationException;

    void updateRack(String tokenSet, DetachedRack rack)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteRack(String tokenSet, DetachedRack rack) throws NrmAuthenticationException;

    DetachedRack createRack(String tokenSet, DetachedRackModel rackModel, String label)
            throws NrmAuthenticationException;

    DetachedFrame getFrame(String tokenSet, long frameId) throws NrmAuthenticationException;

    void updateFrame(String tokenSet, DetachedFrame frame)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteFrame(String tokenSet, DetachedFrame frame) throws NrmAuthenticationException;

    DetachedFrame createFrame(String tokenSet, DetachedFrameModel frameModel, String label)
            throws NrmAuthenticationException;

    DetachedCard getCard(String tokenSet, long id) throws NrmAuthenticationException;

    void updateCard(String tokenSet, DetachedCard card)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteCard(String tokenSet, DetachedCard card) throws NrmAuthenticationException;

    DetachedCard createCard(String tokenSet, DetachedCardModel cardModel, String label)
            throws NrmAuthenticationException;

    DetachedChassis getChassis(String tokenSet, long id) throws NrmAuthenticationException;

    void updateChassis(String tokenSet, DetachedChassis chassis)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteChassis(String tokenSet, DetachedChassis chassis) throws NrmAuthenticationException;

    DetachedChassis createChassis(String tokenSet, DetachedChassisModel chassisModel, String label)
            throws NrmAuthenticationException;

    /**
     * Rack lookups come in three forms, keyed by a plan, by a bayline, or by a plan for the nested
     * variant, each returning a List. The frame lookups below mirror them with the same anchors.
     */
    List<DetachedRack> findRacksOnPlan(String tokenSet, DetachedPlan plan) throws NrmAuthenticationException;

    List<DetachedRack> findRacksOnBayline(String tokenSet, DetachedBayline bayline)
            throws NrmAuthenticationException;

    List<DetachedRack> findRacksNestedInPlan(String tokenSet, DetachedPlan plan)
            throws NrmAuthenticationException;

    List<DetachedFrame> findFramesOnPlan(String tokenSet, DetachedPlan plan)
            throws NrmAuthenticationException;

    List<DetachedFrame> findFramesOnBayline(String tokenSet, DetachedBayline bayline)
            throws NrmAuthenticationException;

    List<DetachedFrame> findFramesNestedInPlan(String tokenSet, DetachedPlan plan)
            throws NrmAuthenticationException;

    DetachedPortType findPortType(String tokenSet, String portTypeDescription)
            throws NrmAuthenticationException;

    /**
     * Returns the general DetachedVfdModel for a SpecDescriptionKey, so a caller that needs a
     * specific model type must check and cast the result.
     */
    DetachedVfdModel getModelFromLibraryKey(String tokenSet, SpecDescriptionKey specDescriptionKey)
            throws NrmAuthenticationException;

    /**
     * Returns a Set of DetachedEntity, so the caller must inspect each element's class to find
     * what was created. The two label strings, providedLabel and label, are positional and easy to
     * swap.
     */
    Set<DetachedEntity> createDeviceAndNode(String tokenSet, SpecDescriptionKey key, String providedLabel,
            String label) throws NrmAuthenticationException;

    /**
     * Only this length calculation declares InvalidStateException; calculateRacewayLength declares
     * just the authentication exception. Both return a primitive double.
     */
    double calculateCableLength(String tokenSet, DetachedCable cable)
            throws NrmAuthenticationException, InvalidStateException;

    double calculateRacewayLength(String tokenSet, DetachedRaceway raceway) throws NrmAuthenticationException;

    /**
     * Takes a whole list and returns void, so the caller gets no per-cable result from the call
     * itself.
     */
    void autoRouteCables(String tokenSet, List<DetachedCable> cableList) throws NrmAuthenticationException;

    /**
     * Fiber bundle models carry a manufacturer name and part number, a fiber type and an int fiber
     * count on top of length and diameter.
     */
    DetachedFiberBundleCableModel createFiberBundleCableModel(String tokenSet, String modelNumber,
            double length, double diameter, String manufacturerName, String manufacturerPartNumber,
            String fiberType, int fiberCount) throws NrmAuthenticationException;

    /**
     * Fiber patch models drop the count and take an input fiber type plus an output fiber length
     * and diameter. The four strings and the doubles are positional, so their order must match
     * exactly.
     */
    DetachedFiberPatchCableModel createFiberPatchCableModel(String tokenSet, String modelNumber,
            double length, double diameter, String manufacturerName, String manufacturerPartNumber,
            String inputFiberType, double outputFiberLength, double outputFiberDiameter)
            throws NrmAuthenticationException;

    /**
     * Unlike other equipment, a mast is created from a label and its own width, height and depth
     * rather than from a model DTO.
     */
    DetachedMast createMast(String tokenSet, String label, double width, double height, double depth)
            throws NrmAuthenticationException;

    void updateMast(String tokenSet, DetachedMast mast)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteMast(String tokenSet, DetachedMast mast) throws NrmAuthenticationException;

    DetachedMast getMast(String tokenSet, long id) throws NrmAuthenticationException;

    /**
     * The connector type and polarization are passed as long ids, not DTOs. The tilt limits come
     * max first, then min, so a swap compiles without error.
     */
    DetachedAntennaModel createAntennaModel(String tokenSet, String modelNumber, double width, double length,
            double height, double weight, String manufacturer, double gain, double frequency,
            long connectorTypeId, long polarizationId, double maxTiltAngle, double minTiltAngle)
            throws NrmAuthenticationException;

    void updateAntennaModel(String tokenSet, DetachedAntennaModel antennaModel)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteAntennaModel(String tokenSet, DetachedAntennaModel antennaModel)
            throws NrmAuthenticationException;

    DetachedAntennaModel getAntennaModel(String tokenSet, long antennaModelId)
            throws NrmAuthenticationException;

    /**
     * An antenna takes a model, a label and three tilt angles in azimuth, front, elevation order.
     */
    DetachedAntenna createAntenna(String tokenSet, DetachedAntennaModel antennaModel, String label,
            double azimuthTilt, double frontTilt, double elevationTilt) throws NrmAuthenticationException;

    void deleteAntenna(String tokenSet, DetachedAntenna antenna) throws NrmAuthenticationException;

    void updateAntenna(String tokenSet, DetachedAntenna antenna)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedAntenna getAntenna(String tokenSet, long antennaId) throws NrmAuthenticationException;

    /**
     * Among the model-plus-label creates, only this one also declares VndPersistenceException.
     */
    DetachedStack createStack(String tokenSet, DetachedStackModel stackModel, String label)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Adds a list of chassis to an existing stack and returns a DetachedStack. addChassisToStack
     * below adds a single chassis and is the only method here that declares StackException.
     */
    DetachedStack extendStack(String tokenSet, DetachedStack stack, List<DetachedChassis> chassises)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Takes only the list of chassis, with no stack argument, and returns nothing.
     */
    void removeFromStack(String tokenSet, List<DetachedChassis> chassises)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteStack(String tokenSet, DetachedStack stack) throws NrmAuthenticationException;

    /**
     * Stacks are renamed through this call, which declares VndPersistenceException like the update
     * methods; stacks have no update method in this interface.
     */
    void renameStack(String tokenSet, DetachedStack stack, String name)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Returns the general DetachedEquipment or DetachedVfdItem for an id, so the caller narrows
     * the type itself. Typed getters such as getRack or getCable serve known types.
     */
    DetachedEquipment getEquipment(String tokenSet, long equipmentId) throws NrmAuthenticationException;

    DetachedVfdItem getVfdItem(String tokenSet, long vfdItemId) throws NrmAuthenticationException;

    /**
     * Changes the map model of an existing facility map. Like createFacilityMapWithModelAndParent,
     * it declares InconsistentMapModelException.
     */
    void setMapModel(String tokenSet, DetachedFacilityMap facilityMap, DetachedMapModel mapModel)
            throws NrmAuthenticationException, InconsistentMapModelException, VndPersistenceException;

    DetachedStackPlacement addChassisToStack(String tokenSet, DetachedChassis chassis, DetachedStack stack)
            throws NrmAuthenticationException, StackException;

    /**
     * Stack models can be created and deleted here but have no update method. The dimensions come
     * as width, depth, height, unlike the width, height, depth order of most other creates.
     */
    DetachedStackModel createStackModel(String tokenSet, String label, double width, double depth,
            double height) throws NrmAuthenticationException;

    void deleteStackModel(String tokenSet, DetachedStackModel st) throws NrmAuthenticationException;

    DetachedStack getStack(String tokenSet, long stackId) throws NrmAuthenticationException;

    DetachedStackModel getStackModel(String tokenSet, long stackModelId) throws NrmAuthenticationException;

    /**
     * Finds the stack model from a stack rather than from an id; the overload above takes the long
     * id.
     */
    DetachedStackModel getStackModel(String tokenSet, DetachedStack stack) throws NrmAuthenticationException;

    /**
     * Takes only the token and returns a String rather than a DTO.
     */
    String patchStackModelWithLibRef(String tokenSet) throws NrmAuthenticationException;

    DetachedVerticalRaceway createVerticalRaceway(String tokenSet, DetachedVerticalRacewayModel model,
            String label) throws NrmAuthenticationException;

    /**
     * Vertical raceway models take only width and height, where raceway models take width, height,
     * depth and length. Vertical raceways follow the model-plus-label create.
     */
    DetachedVerticalRacewayModel createVerticalRacewayModel(String tokenSet, String label, double width,
            double height) throws NrmAuthenticationException;

    void deleteVerticalRaceway(String tokenSet, DetachedVerticalRaceway vr) throws NrmAuthenticationException;

    void deleteVerticalRacewayModel(String tokenSet, DetachedVerticalRacewayModel vr)
            throws NrmAuthenticationException;

    DetachedVerticalRaceway getVerticalRaceway(String tokenSet, long verticalRacewayId)
            throws NrmAuthenticationException;

    DetachedVerticalRacewayModel getVerticalRacewayModel(String tokenSet, long verticalRacewayModelId)
            throws NrmAuthenticationException;

    void updateVerticalRaceway(String tokenSet, DetachedVerticalRaceway vr)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateVerticalRacewayModel(String tokenSet, DetachedVerticalRacewayModel vr)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * The find overloads take a type, a Query, or an anchor entity plus a Query, matching the
     * image library finds but with the token first.
     */
    FindResult find(String tokenSet, Class<? extends DetachedEntity> typeToFindBy)
            throws NrmAuthenticationException;

    FindResult find(String tokenSet, Query q) throws NrmAuthenticationException;

    FindResult find(String tokenSet, DetachedEntity anchor, Query q) throws NrmAuthenticationException;

    Set<Class> listFindableTypes(String tokenSet) throws NrmAuthenticationException;

    Set<String> listRelationships(String tokenSet, Class type) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String tokenSet, Class type)
            throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String tokenSet) throws NrmAuthenticationException;

    /**
     * Returns a plain Object, so the caller must cast the property value.
     */
    Object getProperty(String tokenSet, DetachedEntity entity, String propertyName)
            throws NrmAuthenticationException;

    /**
     * Mixin data is read per containing entity and root entity name, or all at once as a Set. The
     * saves return void and declare no VndPersistenceException, unlike the update methods.
     */
    MixinData getMixinData(String tokenSet, DetachedEntity containingEntity, String mixinRootEntityName)
            throws NrmAuthenticationException;

    void saveMixinData(String tokenSet, DetachedEntity containingEntity, MixinData mixinData)
            throws NrmAuthenticationException;

    Set<MixinData> getAllMixinData(String tokenSet, DetachedEntity containingEntity)
            throws NrmAuthenticationException;

    /**
     * Saves a whole Set for the containing entity in one call; saveMixinData above takes a single
     * MixinData.
     */
    void saveAllMixinData(String tokenSet, DetachedEntity containingEntity, Set<MixinData> mixinData)
            throws NrmAuthenticationException;
}
