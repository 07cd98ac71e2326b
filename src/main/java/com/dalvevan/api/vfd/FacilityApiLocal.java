/*
 * Declares the in-JVM operations of the facility bean over detached DTOs. It creates, fetches by
 * numeric id, updates and deletes equipment, models and facility items. It places items on plans,
 * baylines, masts, maps, racks, frames and stacks, and cables them through matings and
 * attachments. It also offers queries through find and the listing methods, plus mixin data.
 * Creators such as createRack and createCard take a model as their first argument, so the caller
 * needs the model object before creating the item.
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
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the facility (VFD) API bean: CRUD, placement, stacking and cabling of facility
 * items and equipment.
 */
@Local
public interface FacilityApiLocal {

    /**
     * Places a card into one slot description of a device and returns the placement. No checked
     * exception is declared.
     */
    DetachedDevicePlacement addCardToDevice(DetachedCard detachedCard, DetachedDevice detachedDevice,
            DetachedSlotDescription detachedSlot);

    /**
     * Rack placement takes one coordinate, z, while the frame variants take x and z. The same
     * pattern repeats for patch panels and for stacks.
     */
    DetachedRackPlacement addChassisToRack(DetachedChassis detachedChassis, DetachedRack detachedRack,
            double z);

    /**
     * This is the only method declaring StackException. Unlike rack and frame placement, it takes
     * no coordinate.
     */
    DetachedStackPlacement addChassisToStack(DetachedChassis detachedChassis, DetachedStack detachedStack)
            throws StackException;

    DetachedFramePlacement addChassisToFrameNearLocation(DetachedChassis detachedChassis,
            DetachedFrame detachedFrame, double x, double z);

    /**
     * Unlike the addItemTo methods, this takes the name and z first and the plan last, and it
     * returns the new elevation.
     */
    DetachedElevation addElevationToPlan(String name, double z, DetachedPlan plan);

    /**
     * Bayline placement takes only x, facility-map placement takes x and y, and mast and plan
     * placement take x, y and z. All four declare VndPersistenceException and return a location or
     * placement type that depends on the parent.
     */
    DetachedBaylineLocation addItemToBayline(DetachedVfdItem detachedItem, DetachedBayline detachedParent,
            double x) throws VndPersistenceException;

    DetachedVfdItemPlacement addItemToFacilityMap(DetachedVfdItem detachedItem,
            DetachedFacilityMap detachedParent, double x, double y) throws VndPersistenceException;

    DetachedVfdItemLocation addItemToMast(DetachedVfdItem detachedItem, DetachedMast detachedParent, double x,
            double y, double z) throws VndPersistenceException;

    /**
     * An overload further down adds a trailing double[][] xform argument.
     */
    DetachedVfdItemLocation addItemToPlan(DetachedVfdItem detachedItem, DetachedPlan detachedParent, double x,
            double y, double z) throws VndPersistenceException;

    DetachedRackPlacement addPatchPanelToRack(DetachedPatchPanel detachedPatchPanel, DetachedRack rack,
            double z);

    DetachedFramePlacement addPatchPanelToFrameNearLocation(DetachedPatchPanel detachedPatchPanel,
            DetachedFrame detachedFrame, double x, double z);

    /**
     * Assigns a connector to a cable model or to a port description at an int index. Both forms
     * return an assignment object.
     */
    DetachedCableConnectorAsg assignConnectorToCable(DetachedCableConnector connector,
            DetachedCableModel model, int index);

    DetachedPortConnectorAsg assignConnectorToPort(DetachedPortConnector connector,
            DetachedPortDescription port, int index);

    /**
     * Takes a whole list of cables, returns nothing and declares no checked exception.
     */
    void autoRouteCables(List<DetachedCable> cables);

    /**
     * Declares InvalidStateException, which calculateRacewayLength does not. Both return a plain
     * double.
     */
    double calculateCableLength(DetachedCable detachedCable) throws InvalidStateException;

    double calculateRacewayLength(DetachedRaceway detachedRaceway);

    DetachedAdapter createAdapter(DetachedAdapterModel model, String name);

    /**
     * Adapter, patch panel and wallplate models share one signature: name, width, depth, height,
     * numRows, numColumns.
     */
    DetachedAdapterModel createAdapterModel(String name, double width, double depth, double height,
            int numRows, int numColumns);

    DetachedAntenna createAntenna(DetachedAntennaModel model, String name, double direction, double tilt,
            double twist);

    /**
     * Sizes come as height, width, depth, unlike the width, depth, height order of the other model
     * creators. Because all are double, a swapped call still compiles. minFrequency and
     * maxFrequency are the only long arguments.
     */
    DetachedAntennaModel createAntennaModel(String name, double height, double width, double depth,
            double weight, String type, double beamWidth, double beamHeight, long minFrequency,
            long maxFrequency, double electricalDowntilt, double gain);

    /**
     * Takes only a length; no name is given.
     */
    DetachedBayline createBayline(double length);

    DetachedCable createCable(DetachedCableModel model, String name);

    /**
     * Attaches one end of the cable, selected by the int cableEnd, to the given equipment.
     */
    DetachedCableAttachment createCableAttachment(DetachedCable detachedCable,
            DetachedEquipment detachedEquipment, int cableEnd);

    /**
     * Each mating pairs an A side and a Z side of equipment with a connector for each side. The
     * device matings add a port description before the two connectors.
     */
    DetachedCableCableMating createCableCableMating(DetachedEquipment equipA, DetachedEquipment equipZ,
            DetachedConnector connA, DetachedConnector connZ);

    DetachedCableConnector createCableConnector(DetachedConnectorType type, Gender gender, String label);

    DetachedCableJunctionArrayMating createCableJunctionArrayMating(DetachedEquipment equipA,
            DetachedEquipment equipZ, DetachedConnector connA, DetachedConnector connZ);

    /**
     * This overload and the next differ by argument count, so the compiler picks the form. The
     * four-argument form puts length between diameter and density.
     */
    DetachedCableModel createCableModel(String name, double diameter, double density);

    DetachedCableModel createCableModel(String name, double diameter, double length, double density);

    DetachedCard createCard(DetachedCardModel model, String name);

    DetachedCardModel createCardModel(String name, double width, double height);

    DetachedChassis createChassis(DetachedChassisModel model, String name);

    DetachedChassisModel createChassisModel(String name, double width, double depth, double height);

    DetachedConnectorType createConnectorType(String type);

    /**
     * Returns a Set of the base DetachedEntity type, so callers separate the created objects by
     * type with instanceof.
     */
    Set<DetachedEntity> createDeviceAndNode(SpecDescriptionKey deviceSpec, String name, String type);

    DetachedDeviceCableMating createDeviceCableMating(DetachedEquipment equipA, DetachedEquipment equipZ,
            DetachedPortDescription port, DetachedConnector connA, DetachedConnector connZ);

    DetachedDeviceJunctionArrayMating createDeviceJunctionArrayMating(DetachedEquipment equipA,
            DetachedEquipment equipZ, DetachedPortDescription port, DetachedConnector connA,
            DetachedConnector connZ);

    /**
     * Creates a map from a name alone. The next method also sets a model and a parent map.
     */
    DetachedFacilityMap createFacilityMap(String mapName);

    /**
     * Shares InconsistentMapModelException with setMapModel; these are the two methods that attach
     * a DetachedMapModel to a map.
     */
    DetachedFacilityMap createFacilityMapWithModelAndParent(String mapName, DetachedMapModel dMapModel,
            DetachedFacilityMap dParentMap) throws InconsistentMapModelException, VndPersistenceException;

    /**
     * Fiber bundle models add mode, classification, quality and an int strand count. Fiber patch
     * models add length and dbLoss instead of strands.
     */
    DetachedFiberBundleCableModel createFiberBundleCableModel(String name, double diameter, double density,
            String mode, String classification, String quality, int strands);

    DetachedFiberPatchCableModel createFiberPatchCableModel(String name, double diameter, double density,
            String mode, String classification, String quality, double length, double dbLoss);

    /**
     * Latitude, longitude and altitude are all plain doubles.
     */
    DetachedGlobalCoordinate createGlobalCoordinate(String name, double latitude, double longitude,
            double altitude);

    DetachedImageSymbol createImageSymbol(DetachedLibraryImage image);

    /**
     * Junctions are addressed by an int row and column within a junction array model.
     */
    DetachedJunction createJunction(DetachedJunctionArrayModel model, int row, int column);

    /**
     * Port and junction connectors take a Face, while cable connectors do not. The junction form
     * also takes its junction.
     */
    DetachedJunctionConnector createJunctionConnector(DetachedJunction junction, DetachedConnectorType type,
            Gender gender, String label, Face face);

    DetachedMast createMast(String name, double width, double depth, double height);

    /**
     * Optical card and chassis models repeat the plain card and chassis parameters, with dbLoss
     * added at the end.
     */
    DetachedOpticalCardModel createOpticalCardModel(String name, double width, double height, double dbLoss);

    DetachedOpticalChassisModel createOpticalChassisModel(String name, double width, double depth,
            double height, double dbLoss);

    /**
     * dbLoss is a boxed Double here, so null can be passed. Every other dbLoss parameter in this
     * interface is a primitive double.
     */
    DetachedOpticalPathInfo createOpticalPathInfo(DetachedEquipment equipA, DetachedEquipment equipZ,
            Double dbLoss, DetachedConnector connA, DetachedConnector connZ);

    /**
     * Takes the same first four arguments as createPortDescription, plus inputSensitivity and
     * outputPower.
     */
    DetachedOpticalPortDescription createOpticalPortDescription(DetachedDeviceModel deviceModel,
            DetachedPortType type, int number, String label, double inputSensitivity, double outputPower);

    DetachedPatchPanel createPatchPanel(DetachedPatchPanelModel model, String name);

    DetachedPatchPanelModel createPatchPanelModel(String name, double width, double depth, double height,
            int numRows, int numColumns);

    DetachedPlan createPlan(String planName);

    DetachedPortConnector createPortConnector(DetachedConnectorType type, Gender gender, String label,
            Face face);

    DetachedPortDescription createPortDescription(DetachedDeviceModel deviceModel, DetachedPortType type,
            int number, String label);

    DetachedPortType createPortType(String type);

    /**
     * Vertical raceways take their own model type. Their model has only width and depth, while
     * createRacewayModel adds innerRadius and weightCapacity.
     */
    DetachedRaceway createRaceway(DetachedRacewayModel model, String racewayName);

    DetachedVerticalRaceway createVerticalRaceway(DetachedVerticalRacewayModel model, String vRacewayName);

    DetachedRacewayModel createRacewayModel(String name, double width, double depth, double innerRadius,
            double weightCapacity);

    DetachedVerticalRacewayModel createVerticalRacewayModel(String name, double width, double depth);

    /**
     * Apart from createFacilityMapWithModelAndParent, this is the only create method that declares
     * VndPersistenceException.
     */
    DetachedStack createStack(DetachedStackModel model, String name) throws VndPersistenceException;

    DetachedStackModel createStackModel(String name, double width, double depth, double height);

    DetachedRack createRack(DetachedRackModel model, String name);

    DetachedRackModel createRackModel(String name, double width, double depth, double height);

    DetachedFrame createFrame(DetachedFrameModel model, String name);

    /**
     * Takes ten arguments: a name, eight doubles or ints, and isMeasuredUpward as the one boolean.
     */
    DetachedFrameModel createFrameModel(String name, double width, double depth, double height, int columns,
            int mountPositionsPerColumn, double verticalSpacing, double verticalDisplacement,
            double mountWidth, boolean isMeasuredUpward);

    DetachedRegion createRectRegion(double width, double height);

    /**
     * Takes a single boolean, horizontal, and no name.
     */
    DetachedRegistrationMark createRegistrationMark(boolean horizontal);

    DetachedSiteEntry createSiteEntry(String name);

    /**
     * Takes eight arguments: the device model, slot type and int number, then busType and label as
     * strings, width, height and a Face.
     */
    DetachedSlotDescription createSlotDescription(DetachedDeviceModel deviceModel, DetachedSlotType type,
            int number, String busType, String label, double width, double height, Face face);

    DetachedSlotType createSlotType(String type);

    DetachedWallplate createWallplate(DetachedWallplateModel model, String name);

    DetachedWallplateModel createWallplateModel(String name, double width, double depth, double height,
            int numRows, int numColumns);

    /**
     * No delete method declares a checked exception, and each takes the detached object rather
     * than an id.
     */
    void deleteAdapter(DetachedAdapter adapter);

    void deleteAdapterModel(DetachedAdapterModel model);

    void deleteAntenna(DetachedAntenna antenna);

    void deleteAntennaModel(DetachedAntennaModel model);

    void deleteBayline(DetachedBayline bayline);

    void deleteCable(DetachedCable cable);

    void deleteCableAttachment(DetachedCableAttachment cableAttachment);

    void deleteCableCableMating(DetachedCableCableMating mating);

    void deleteCableConnector(DetachedCableConnector connector);

    void deleteCableJunctionArrayMating(DetachedCableJunctionArrayMating mating);

    void deleteCableModel(DetachedCableModel model);

    void deleteCard(DetachedCard card);

    void deleteCardModel(DetachedCardModel model);

    void deleteChassis(DetachedChassis chassis);

    void deleteChassisModel(DetachedChassisModel model);

    void deleteConnectorType(DetachedConnectorType connector);

    void deleteDeviceCableMating(DetachedDeviceCableMating mating);

    void deleteDeviceJunctionArrayMating(DetachedDeviceJunctionArrayMating mating);

    void deleteFacilityMap(DetachedFacilityMap facilityMap);

    void deleteFiberBundleCableModel(DetachedFiberBundleCableModel model);

    void deleteFiberPatchCableModel(DetachedFiberPatchCableModel model);

    void deleteGlobalCoordinate(DetachedGlobalCoordinate gc);

    void deleteImageSymbol(DetachedImageSymbol imageSymbol);

    void deleteJunction(DetachedJunction junction);

    void deleteJunctionConnector(DetachedJunctionConnector connector);

    void deleteMast(DetachedMast mast);

    void deleteOpticalPathInfo(DetachedOpticalPathInfo opticalPathInfo);

    void deletePatchPanel(DetachedPatchPanel patchPanel);

    void deletePatchPanelModel(DetachedPatchPanelModel model);

    void deletePlan(DetachedPlan plan);

    void deletePortConnector(DetachedPortConnector connector);

    void deletePortDescription(DetachedPortDescription port);

    void deletePortType(DetachedPortType port);

    void deleteRaceway(DetachedRaceway raceway);

    void deleteVerticalRaceway(DetachedVerticalRaceway vRaceway);

    void deleteRacewayModel(DetachedRacewayModel model);

    void deleteVerticalRacewayModel(DetachedVerticalRacewayModel model);

    void deleteRack(DetachedRack rack);

    void deleteRackModel(DetachedRackModel model);

    void deleteStack(DetachedStack stack);

    void deleteStackModel(DetachedStackModel model);

    void deleteFrame(DetachedFrame frame);

    void deleteFrameModel(DetachedFrameModel model);

    void deleteRegion(DetachedRegion region);

    void deleteRegistrationMark(DetachedRegistrationMark mark);

    void deleteSiteEntry(DetachedSiteEntry entry);

    void deleteSlotDescription(DetachedSlotDescription slot);

    void deleteSlotType(DetachedSlotType slot);

    /**
     * removeItemfromFacilityMap, further down, takes the item and the map instead of a placement.
     */
    void deleteVfdItemPlacement(DetachedVfdItemPlacement placement);

    void deleteWallplate(DetachedWallplate wallplate);

    void deleteWallplateModel(DetachedWallplateModel model);

    /**
     * Three find overloads: by entity type, by query under a parent, and by query. Here the parent
     * comes before the query.
     */
    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(DetachedEntity parent, Query query);

    FindResult find(Query query);

    /**
     * Looks up a port type by its type string, while getPortType takes a numeric id.
     */
    DetachedPortType findPortType(String type);

    /**
     * Rack and frame lookups come in matching sets of three, two for a plan and one for a bayline,
     * each returning a List.
     */
    List<DetachedRack> findRacksNestedInPlan(DetachedPlan plan);

    List<DetachedRack> findRacksOnBayline(DetachedBayline bayline);

    List<DetachedRack> findRacksOnPlan(DetachedPlan plan);

    List<DetachedFrame> findFramesNestedInPlan(DetachedPlan plan);

    List<DetachedFrame> findFramesOnBayline(DetachedBayline bayline);

    List<DetachedFrame> findFramesOnPlan(DetachedPlan plan);

    /**
     * Each get method takes a primitive long id, so a null id cannot be passed.
     */
    DetachedAdapter getAdapter(long id);

    DetachedAdapterModel getAdapterModel(long id);

    /**
     * Mixin data is read as a whole set here or one entry at a time through getMixinData by mixin
     * name. It is saved through saveAllMixinData or saveMixinData.
     */
    Set<MixinData> getAllMixinData(DetachedEntity entity);

    DetachedAntenna getAntenna(long id);

    DetachedAntennaModel getAntennaModel(long id);

    DetachedBayline getBayline(long id);

    DetachedCable getCable(long id);

    DetachedCableCableMating getCableCableMating(long id);

    DetachedCableConnector getCableConnector(long id);

    DetachedCableJunctionArrayMating getCableJunctionArrayMating(long id);

    DetachedCableModel getCableModel(long id);

    DetachedCard getCard(long id);

    DetachedCardModel getCardModel(long id);

    DetachedChassis getChassis(long id);

    DetachedChassisModel getChassisModel(long id);

    DetachedConnectorType getConnectorType(long id);

    DetachedDeviceCableMating getDeviceCableMating(long id);

    DetachedDeviceJunctionArrayMating getDeviceJunctionArrayMating(long id);

    DetachedFacilityMap getFacilityMap(long id);

    DetachedGlobalCoordinate getGlobalCoordinate(long id);

    DetachedImageSymbol getImageSymbol(long id);

    DetachedJunction getJunction(long id);

    DetachedJunctionConnector getJunctionConnector(long id);

    DetachedMast getMast(long id);

    MixinData getMixinData(DetachedEntity entity, String mixinName);

    /**
     * Returns the general DetachedVfdModel type, so the caller casts it to the concrete model.
     */
    DetachedVfdModel getModelFromLibraryKey(SpecDescriptionKey key);

    DetachedOpticalPathInfo getOpticalPathInfo(long id);

    DetachedPatchPanel getPatchPanel(long id);

    DetachedPatchPanelModel getPatchPanelModel(long id);

    DetachedPlan getPlan(long id);

    DetachedPortConnector getPortConnector(long id);

    DetachedPortDescription getPortDescription(long id);

    DetachedPortType getPortType(long id);

    /**
     * Returns Object; the caller casts it to the property's type.
     */
    Object getProperty(DetachedEntity entity, String name);

    DetachedRaceway getRaceway(long id);

    DetachedRacewayModel getRacewayModel(long id);

    DetachedVerticalRaceway getVerticalRaceway(long id);

    DetachedVerticalRacewayModel getVerticalRacewayModel(long id);

    DetachedRack getRack(long id);

    DetachedRackModel getRackModel(long id);

    DetachedStack getStack(long id);

    DetachedStackModel getStackModel(long id);

    /**
     * An overload of the id lookup that takes the stack itself.
     */
    DetachedStackModel getStackModel(DetachedStack detachedStack);

    DetachedFrame getFrame(long id);

    DetachedFrameModel getFrameModel(long id);

    DetachedRegion getRegion(long id);

    DetachedRegistrationMark getRegistrationMark(long id);

    DetachedSlotDescription getSlotDescription(long id);

    DetachedSlotType getSlotType(long id);

    DetachedVfdItemPlacement getVfdItemPlacement(long id);

    DetachedWallplate getWallplate(long id);

    DetachedWallplateModel getWallplateModel(long id);

    /**
     * These four listing methods match those of SharedObjectApiLocal.
     */
    Set<Class> listEntitiesSupportedForApplyCriteria();

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    /**
     * The move methods take an existing location rather than the item, and return a location under
     * the new parent.
     */
    DetachedVfdItemLocation moveItemToMast(DetachedVfdItemLocation detachedItemLocation,
            DetachedMast detachedParent, double x, double y, double z) throws VndPersistenceException;

    DetachedVfdItemLocation moveItemToPlan(DetachedVfdItemLocation detachedItemLocation,
            DetachedPlan detachedParent, double x, double y, double z) throws VndPersistenceException;

    /**
     * Takes the item and the map, not a placement. Like removeFromStack, and unlike every delete
     * method, it declares VndPersistenceException.
     */
    void removeItemfromFacilityMap(DetachedVfdItem detachedItem, DetachedFacilityMap detachedParent)
            throws VndPersistenceException;

    /**
     * Both mixin saves return void and declare no checked exception.
     */
    void saveAllMixinData(DetachedEntity entity, Set<MixinData> data);

    void saveMixinData(DetachedEntity entity, MixinData data);

    /**
     * Every update method from here to updateWallplateModel returns void and declares
     * VndPersistenceException.
     */
    void updateAdapter(DetachedAdapter adapter) throws VndPersistenceException;

    void updateAdapterModel(DetachedAdapterModel model) throws VndPersistenceException;

    void updateAntenna(DetachedAntenna antenna) throws VndPersistenceException;

    void updateAntennaModel(DetachedAntennaModel model) throws VndPersistenceException;

    void updateBayline(DetachedBayline bayline) throws VndPersistenceException;

    void updateCable(DetachedCable cable) throws VndPersistenceException;

    void updateCableCableMating(DetachedCableCableMating mating) throws VndPersistenceException;

    void updateCableConnector(DetachedCableConnector cableConnector) throws VndPersistenceException;

    void updateCableJunctionArrayMating(DetachedCableJunctionArrayMating mating)
            throws VndPersistenceException;

    void updateCableModel(DetachedCableModel model) throws VndPersistenceException;

    void updateCard(DetachedCard card) throws VndPersistenceException;

    void updateCardModel(DetachedCardModel model) throws VndPersistenceException;

    void updateChassis(DetachedChassis chassis) throws VndPersistenceException;

    void updateChassisModel(DetachedChassisModel model) throws VndPersistenceException;

    void updateConnectorType(DetachedConnectorType connectorType) throws VndPersistenceException;

    void updateDeviceCableMating(DetachedDeviceCableMating mating) throws VndPersistenceException;

    void updateDeviceJunctionArrayMating(DetachedDeviceJunctionArrayMating mating)
            throws VndPersistenceException;

    void updateFacilityMap(DetachedFacilityMap facilityMap) throws VndPersistenceException;

    /**
     * Sits among the updates and, like createFacilityMapWithModelAndParent, also declares
     * InconsistentMapModelException.
     */
    void setMapModel(DetachedFacilityMap dFacilityMap, DetachedMapModel dMapModel)
            throws InconsistentMapModelException, VndPersistenceException;

    void updateFiberBundleCableModel(DetachedFiberBundleCableModel model) throws VndPersistenceException;

    void updateFiberPatchCableModel(DetachedFiberPatchCableModel model) throws VndPersistenceException;

    void updateGlobalCoordinate(DetachedGlobalCoordinate globalCoordinate) throws VndPersistenceException;

    void updateImageSymbol(DetachedImageSymbol imageSymbol) throws VndPersistenceException;

    void updateJunction(DetachedJunction junction) throws VndPersistenceException;

    void updateJunctionConnector(DetachedJunctionConnector junctionConnector) throws VndPersistenceException;

    void updateMast(DetachedMast mast) throws VndPersistenceException;

    void updateOpticalCardModel(DetachedOpticalCardModel model) throws VndPersistenceException;

    void updateOpticalChassisModel(DetachedOpticalChassisModel model) throws VndPersistenceException;

    void updateOpticalPathInfo(DetachedOpticalPathInfo opticalPathInfo) throws VndPersistenceException;

    void updateOpticalPortDescription(DetachedOpticalPortDescription port) throws VndPersistenceException;

    void updatePatchPanel(DetachedPatchPanel patchPanel) throws VndPersistenceException;

    void updatePatchPanelModel(DetachedPatchPanelModel model) throws VndPersistenceException;

    void updatePlan(DetachedPlan plan) throws VndPersistenceException;

    void updatePortConnector(DetachedPortConnector portConnector) throws VndPersistenceException;

    void updatePortDescription(DetachedPortDescription port) throws VndPersistenceException;

    void updatePortType(DetachedPortType portType) throws VndPersistenceException;

    void updateRaceway(DetachedRaceway raceway) throws VndPersistenceException;

    void updateRacewayModel(DetachedRacewayModel model) throws VndPersistenceException;

    void updateVerticalRaceway(DetachedVerticalRaceway vRaceway) throws VndPersistenceException;

    void updateVerticalRacewayModel(DetachedVerticalRacewayModel model) throws VndPersistenceException;

    void updateRack(DetachedRack rack) throws VndPersistenceException;

    void updateRackModel(DetachedRackModel model) throws VndPersistenceException;

    void updateFrame(DetachedFrame frame) throws VndPersistenceException;

    void updateFrameModel(DetachedFrameModel model) throws VndPersistenceException;

    void updateRegion(DetachedRegion region) throws VndPersistenceException;

    void updateRegistrationMark(DetachedRegistrationMark mark) throws VndPersistenceException;

    void updateSiteEntry(DetachedSiteEntry siteEntry) throws VndPersistenceException;

    void updateSlotDescription(DetachedSlotDescription slot) throws VndPersistenceException;

    void updateSlotType(DetachedSlotType slotType) throws VndPersistenceException;

    void updateVfdItemPlacement(DetachedVfdItemPlacement placement) throws VndPersistenceException;

    void updateWallplate(DetachedWallplate wallplate) throws VndPersistenceException;

    void updateWallplateModel(DetachedWallplateModel model) throws VndPersistenceException;

    /**
     * Stacks are placed in racks by z and in frames by x and z, as chassis and patch panels are.
     */
    DetachedRackPlacement addStackToRack(DetachedStack detachedStack, DetachedRack rack, double z);

    DetachedFramePlacement addStackToFrameNearLocation(DetachedStack detachedStack,
            DetachedFrame detachedFrame, double x, double z);

    /**
     * Returns a DetachedStack. removeFromStack takes only the chassis list, with no stack
     * argument.
     */
    DetachedStack extendStack(DetachedStack stack, List<DetachedChassis> chassis)
            throws VndPersistenceException;

    void removeFromStack(List<DetachedChassis> chassis) throws VndPersistenceException;

    /**
     * Renaming has its own method, which declares VndPersistenceException.
     */
    void renameStack(DetachedStack dStack, String newName) throws VndPersistenceException;

    /**
     * Fetches by id but returns only the general equipment or item type.
     */
    DetachedEquipment getEquipment(long id);

    DetachedVfdItem getVfdItem(long id);

    /**
     * The five-argument addItemToPlan plus a double[][] xform. The overload is chosen by argument
     * count.
     */
    DetachedVfdItemLocation addItemToPlan(DetachedVfdItem detachedItem, DetachedPlan detachedParent, double x,
            double y, double z, double[][] xform) throws VndPersistenceException;

    /**
     * The five-argument moveItemToPlan plus a double[][] xform.
     */
    DetachedVfdItemLocation moveItemToPlan(DetachedVfdItemLocation detachedItemLocation, DetachedPlan parent,
            double x, double y, double z, double[][] xform) throws VndPersistenceException;

    /**
     * Takes no argument and returns a String.
     */
    String patchStackModelWithLibRef();
}
