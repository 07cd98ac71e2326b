/*
 * Implements the facility API as a stateless EJB that creates, places, updates, finds and deletes
 * facility entities such as maps, plans, baylines, racks, frames, stacks, chassis, cards, cables,
 * connectors and their models. Nearly every method first reloads the passed detached objects by id
 * through an injected facade and then works only on the returned entities, so callers supply
 * objects mainly for their ids and types. The placement methods share one order of steps: strip
 * the item's earlier container placements, create the new placement, bind item and container, then
 * call the rename rulebase. Every delete goes through the element designer by key, finds and
 * property reads go to the find API, and equipment-to-map placement and stack extension or removal
 * go to the command bean.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.FacilityApiRemote;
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
import com.dalvevan.api.vfd.dto.facility.Vector3D;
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
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiLocal;
import com.dalvevan.api.vnd.exception.InconsistentMapModelException;
import com.dalvevan.api.vnd.exception.InvalidStateException;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.vfd.CableRouterLocal;
import com.dalvevan.vfd.CablerCommandsLocal;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.AutoNameable;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.ImageSymbol;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.AdapterModel;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.CableConnectorAsg;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.ConnectorType;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.FiberPatchCableModel;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vfd.entity.model.OpticalCardModel;
import com.dalvevan.vfd.entity.model.OpticalChassisModel;
import com.dalvevan.vfd.entity.model.OpticalPortDescription;
import com.dalvevan.vfd.entity.model.PatchPanelModel;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.SiteEntryModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.SlotType;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.MapLocation;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.AdapterFacadeLocal;
import com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableAttachmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableCableMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableConnectorAsgFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableJunctionArrayMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.ConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.ConnectorTypeFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceCableMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceJunctionArrayMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.FacilityMapFacadeLocal;
import com.dalvevan.vnd.entity.facility.FiberBundleCableModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.FiberPatchCableModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.FramePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.GlobalCoordinateFacadeLocal;
import com.dalvevan.vnd.entity.facility.ImageSymbolFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionFacadeLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.OpticalCardModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.OpticalChassisModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.OpticalPathInfoFacadeLocal;
import com.dalvevan.vnd.entity.facility.OpticalPortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.PlanFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortConnectorAsgFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortTypeFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegistrationMarkFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.SlotDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.facility.SlotTypeFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.VerticalRacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.VerticalRacewayModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemContainmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateModelFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;

import org.apache.log4j.Logger;

@Stateless(name = "FacilityApi", mappedName = "com.dalvevan.api.vfd.FacilityApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class FacilityApiImpl implements FacilityApiLocal, FacilityApiRemote {
    /**
     * Placeholder passed as the initial auto name when baylines, maps, plans and regions are
     * created, before the rename rulebase runs; where the method takes a name and it is non-empty,
     * that name is set separately as the user display name.
     */
    private static final String UNNAMED = "Unnamed";

    private static final Logger log = Logger.getLogger(FacilityApiImpl.class);
    /**
     * Used only by createDeviceAndNode, to persist the network node that is then tied to the new
     * chassis.
     */
    @EJB private CloudElementApiLocal cloudElementApi;
    @EJB private FindApiLocal findApi;
    /**
     * Shared by most placement methods: removeAllContainerPlacements detaches an item from its
     * earlier containers before a new placement is made, and find reloads items of any concrete
     * type for the instanceof tests in the map and plan methods.
     */
    @EJB private VfdItemFacadeLocal  vfdItemFacade;
    @EJB private FacilityMapFacadeLocal facilityMapFacade;
    @EJB private MapModelFacadeLocal mapModelFacade;
    @EJB private VfdItemPlacementFacadeLocal vfdItemPlacementFacade;
    @EJB private VfdItemLocationFacadeLocal vfdItemLocationFacade;
    @EJB private BaylineLocationFacadeLocal baylineLocationFacade;
    @EJB private BaylineFacadeLocal baylineFacade;
    @EJB private CableFacadeLocal cableFacade;
    @EJB private CableModelFacadeLocal cableModelFacade;
    @EJB private RacewayModelFacadeLocal racewayModelFacade;
    @EJB private RackModelFacadeLocal rackModelFacade;
    @EJB private StackModelFacadeLocal stackModelFacade;
    @EJB private FrameModelFacadeLocal frameModelFacade;
    @EJB private DeviceModelFacadeLocal deviceModelFacade;
    @EJB private CardModelFacadeLocal cardModelFacade;
    @EJB private JunctionFacadeLocal junctionFacade;
    @EJB private AdapterModelFacadeLocal adapterModelFacade;
    @EJB private JunctionArrayModelFacadeLocal junctionArrayModelFacade;
    @EJB private PatchPanelModelFacadeLocal patchPanelModelFacade;
    @EJB private WallplateModelFacadeLocal wallplateModelFacade;
    @EJB private ChassisModelFacadeLocal chassisModelFacade;
    @EJB private ConnectorTypeFacadeLocal connectorTypeFacade;
    @EJB private CableConnectorFacadeLocal cableConnectorFacade;
    @EJB private CableCableMatingFacadeLocal cableCableMatingFacade;
    @EJB private CableJunctionArrayMatingFacadeLocal cableJunctionArrayMatingFacade;
    @EJB private DeviceCableMatingFacadeLocal deviceCableMatingFacade;
    @EJB private DeviceJunctionArrayMatingFacadeLocal deviceJunctionArrayMatingFacade;
    @EJB private JunctionConnectorFacadeLocal junctionConnectorFacade;
    @EJB private PortConnectorFacadeLocal portConnectorFacade;
    @EJB private CableConnectorAsgFacadeLocal cableConnectorAsgFacade;
    @EJB private PortConnectorAsgFacadeLocal portConnectorAsgFacade;
    @EJB private PortTypeFacadeLocal portTypeFacade;
    @EJB private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB private SlotTypeFacadeLocal slotTypeFacade;
    @EJB private SlotDescriptionFacadeLocal slotDescriptionFacade;
    @EJB private EquipmentFacadeLocal equipmentFacade;
    @EJB private ConnectorFacadeLocal connectorFacade;
    @EJB private RackFacadeLocal rackFacade;
    @EJB private FrameFacadeLocal frameFacade;
    @EJB private DeviceFacadeLocal deviceFacade;
    @EJB private DevicePlacementFacadeLocal devicePlacementFacade;
    @EJB private CardFacadeLocal cardFacade;
    @EJB private AdapterFacadeLocal adapterFacade;
    @EJB private PatchPanelFacadeLocal patchPanelFacade;
    @EJB private WallplateFacadeLocal wallplateFacade;
    @EJB private ChassisFacadeLocal chassisFacade;
    @EJB private RegionFacadeLocal regionFacade;
    @EJB private RacewayFacadeLocal racewayFacade;
    @EJB private RegistrationMarkFacadeLocal registrationMarkFacade;
    @EJB private PlanFacadeLocal planFacade;
    @EJB private GlobalCoordinateFacadeLocal globalCoordinateFacade;
    @EJB private ElevationFacadeLocal elevationFacade;
    @EJB private ImageSymbolFacadeLocal imageSymbolFacade;
    @EJB private LibraryImageFacadeLocal libraryImageFacade;
    @EJB private RackPlacementFacadeLocal rackPlacementFacade;
    @EJB private FramePlacementFacadeLocal framePlacementFacade;
    @EJB private StackPlacementFacadeLocal stackPlacementFacade;
    @EJB private VfdModelFacadeLocal vfdModelFacade;
    /**
     * Every delete method passes the entity's key here; createDeviceAndNode also uses it to remove
     * the chassis it created when node creation fails.
     */
    @EJB private ElementDesignerLocal edb;
    /**
     * Reads and writes mixin data for entities that implement Keyed; the mixin methods in this
     * class return null or do nothing for any other entity.
     */
    @EJB private MixinManager mixinManager;
    @EJB private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
    /**
     * Computes cable and raceway lengths for the two calculate methods.
     */
    @EJB private CableRouterLocal cableRouter;
    /**
     * Receives cable keys for automatic routing.
     */
    @EJB private CablerCommandsLocal cablerCommands;
    @EJB private CableAttachmentFacadeLocal cableAttachmentFacade;
    @EJB private FiberBundleCableModelFacadeLocal fiberBundleCableModelFacade;
    @EJB private FiberPatchCableModelFacadeLocal fiberPatchCableModelFacade;
    @EJB private OpticalCardModelFacadeLocal opticalCardModelFacade;
    @EJB private OpticalChassisModelFacadeLocal opticalChassisModelFacade;
    @EJB private OpticalPortDescriptionFacadeLocal opticalPortDescriptionFacade;
    @EJB private SiteEntryModelFacadeLocal siteEntryModelFacade;
    @EJB private SiteEntryFacadeLocal siteEntryFacade;
    @EJB private OpticalPathInfoFacadeLocal opticalPathInfoFacade;
    @EJB private MastFacadeLocal mastFacade;
    @EJB private AntennaFacadeLocal antennaFacade;
    @EJB private AntennaModelFacadeLocal antennaModelFacade;
    @EJB private MapLocationFacadeLocal mapLocationFacade;
    /**
     * Command bean that adds equipment to a map and extends or shrinks stacks; the methods using
     * it pass keys rather than entities.
     */
    @EJB private VfdCommandsLocal vfdCommands;
    /**
     * Called after almost every create and placement, as the last step before the method returns.
     */
    @EJB private RenameRulebaseLocal renameRulebase;
    @EJB private StackFacadeLocal stackFacade;
    @EJB private VfdItemContainmentFacadeLocal vfdItemContainmentFacade;
    @EJB private VerticalRacewayModelFacadeLocal verticalRacewayModelFacade;
    @EJB private VerticalRacewayFacadeLocal verticalRacewayFacade;

    /* Adding a card to a device slot. */
   @Override
    public DetachedDevicePlacement addCardToDevice(DetachedCard detachedCard, DetachedDevice detachedDevice,
                                       DetachedSlotDescription detachedSlot) { 
        // The three arguments serve only for their ids: card, device and slot are reloaded through
        // their facades and the placement is built from those results, not from the passed
        // objects.
        Card card = cardFacade.find(detachedCard.getId());
        // Earlier container placements are removed without deleting the card, which moves on to
        // the new slot.
        vfdItemFacade.removeAllContainerPlacements(card);

        Device device = deviceFacade.find(detachedDevice.getId());
         SlotDescription slot = slotDescriptionFacade.find(detachedSlot.getId());
         // The placement gets its slot first and is then bound to card and device, so the card
         // ends up in that particular slot of that device.
         DevicePlacement rp = devicePlacementFacade.create().with(slot);
         rp.with(card, device);
         // Naming runs after the binding, so the rulebase is called with the card already in its
         // new device.
         renameRulebase.autoName(card); 
         return rp;
    }

    /* Adding a chassis to a rack. */
    @Override
    public DetachedRackPlacement addChassisToRack(DetachedChassis detachedChassis, DetachedRack detachedRack,
                                                  double z) {
        Chassis chassis = chassisFacade.find(detachedChassis.getId());
        Rack rack = rackFacade.find(detachedRack.getId());
        // Earlier placements are removed before the new one is created, which leaves the rack
        // placement made next as the chassis's only container placement, so the chassis moves
        // rather than appearing in two places.
        vfdItemFacade.removeAllContainerPlacements(chassis);
        // A rack placement stores only the height z, used exactly as given; the frame methods, by
        // contrast, snap z to a mount position.
        RackPlacement rp = rackPlacementFacade.create().with(z);
        rp.with(chassis, rack);
        renameRulebase.autoName(chassis); 
        return rp;
    }
    /* Adding a chassis to a stack. */
    @Override
    public DetachedStackPlacement addChassisToStack(DetachedChassis detachedChassis,
                                                    DetachedStack detachedStack) throws StackException {
        Chassis chassis = chassisFacade.find(detachedChassis.getId());
        Stack stack = stackFacade.find(detachedStack.getId());
        vfdItemFacade.removeAllContainerPlacements(chassis);
        // The stack facade inserts the chassis at index 0 and also creates and returns the
        // placement; a StackException from it propagates unchanged, whereas extendStack wraps the
        // same exception in VndPersistenceException.
        StackPlacement sp = stackFacade.insertItem(stack, chassis, 0);
        renameRulebase.autoName(chassis);
        return sp; 

    }
    /* Adding a chassis to a frame at the mount position nearest to z. */
    @Override
    public DetachedFramePlacement addChassisToFrameNearLocation(DetachedChassis detachedChassis,
                                                                DetachedFrame detachedFrame, double x, double z) {
        Chassis chassis = chassisFacade.find(detachedChassis.getId());
        Frame frame = frameFacade.find(detachedFrame.getId());
        double zModified = z;
        vfdItemFacade.removeAllContainerPlacements(chassis);

        // The requested z is replaced by the mount-position height that the frame facade reports
        // as nearest, while x is kept as given; a chassis dropped between two mount positions is
        // therefore stored at whichever of them the facade picks.
        zModified = frameFacade.findNearestMountPosZCor(frame, z);
        // The placement is created with the snapped z, then bound to chassis and frame, and only
        // then is the chassis renamed.
        FramePlacement fp = framePlacementFacade.create().with(x, zModified);
        fp.with(chassis, frame);
        renameRulebase.autoName(chassis); 
        return fp;
    }
    /* Creates a named elevation view on the plan. */
    @Override
    public DetachedElevation addElevationToPlan(String name, double z, DetachedPlan plan) {
        // The argument is overwritten with the stored plan and cast to Plan for the elevation
        // factory; unlike most creation methods here, the new elevation is not passed to the
        // rename rulebase.
        plan= planFacade.find(plan.getId());
        DetachedElevation de=  elevationFacade.create().with(name, (Plan)plan, z);
        return de;
    }
    /* Adds a rack, chassis, frame or patch panel to the given bayline. */
    @Override
    public DetachedBaylineLocation addItemToBayline(DetachedVfdItem detachedItem, DetachedBayline detachedParent,
                                                    double x) throws VndPersistenceException {
        // The branch is chosen from the runtime class of the argument itself, so only an argument
        // that is a Rack, Frame, Chassis or PatchPanel instance is accepted; an object of any
        // other class reaches the unsupported-type exception before anything is looked up.
        try {
            //rack, chassis,frame,patchpanel
            if (detachedItem instanceof Rack) {
                detachedItem = rackFacade.find(detachedItem.getId());
            } else if (detachedItem instanceof Frame) {
                detachedItem = frameFacade.find(detachedItem.getId());
            } else if (detachedItem instanceof Chassis) {
                detachedItem = chassisFacade.find(detachedItem.getId());
            } else if (detachedItem instanceof PatchPanel) {
                detachedItem = patchPanelFacade.find(detachedItem.getId());

            } else {
                // This plain Exception is caught a few lines below and becomes the cause of the
                // VndPersistenceException the caller receives.
                throw new Exception("Unsupported type (" +
                                    detachedItem.getClass().getSimpleName() + ") for adding to a bayline");
            }
            detachedParent = baylineFacade.find(detachedParent.getId());
            // A bayline position records only x along the bayline; this method does not call
            // removeAllContainerPlacements, unlike the rack, frame, mast and plan placement
            // methods.
            BaylineLocation pos = baylineLocationFacade.create();
            pos.setX(x);
            pos.with((VfdItem)detachedItem, (Bayline)detachedParent);
            // All four accepted types are tested against AutoNameable before renaming; a type that
            // does not implement it is placed but not renamed.
            if (detachedItem instanceof AutoNameable) {
                renameRulebase.autoName((AutoNameable)detachedItem);
            }
            return pos;
        } catch (Exception e) {
            // Every failure in the block, including failed lookups and casts, surfaces as this one
            // exception, with the original exception as its cause.
            throw new VndPersistenceException("adding item to bayline failed.", e);
        }
    }

    /* Places a map, plan, backdrop image or piece of equipment on a facility map. */
    @Override
    public DetachedVfdItemPlacement addItemToFacilityMap(DetachedVfdItem detachedItem,
                                                         DetachedFacilityMap detachedParent, double x,
                                                         double y) throws VndPersistenceException {
        try {
            // The item is reloaded through the generic item facade, so the instanceof tests below
            // see the concrete stored type whatever detached class the caller passed.
            detachedItem = vfdItemFacade.find(detachedItem.getId());
            detachedParent = facilityMapFacade.find(detachedParent.getId()); 
            // The parent model may be null; each branch that depends on it checks for null itself,
            // and the image-symbol branch does not consult it at all.
            MapModel parentModel =
                ((FacilityMap)detachedParent).getMapModel(); 
            // Branch order matters: maps, plans and image symbols are handled first, and an item
            // of any other type falls through to the equipment path at the end.
            if (detachedItem instanceof FacilityMap) {
                MapModel itemModel =
                    ((FacilityMap)detachedItem).getMapModel(); 
                // A child map is accepted only when both maps have models and the child's model
                // lists the parent's model among those that can contain it; for example, a child
                // model whose list holds only models A and B cannot go into a parent of model C.
                if (parentModel == null || itemModel == null ||
                    !itemModel.getCanBeContainedBy().contains(parentModel)) { 
                    // Thrown inside the try, so the outer catch wraps it again; this message
                    // becomes the cause of the exception the caller finally sees.
                    throw new VndPersistenceException("Adding item to facility map failed. Incompatible Map Types");
                } 
                /* those than can be contained get removed from wherever they were */
                vfdItemFacade.removeAllContainerPlacements((VfdItem)detachedItem);
                // Maps and plans get a MapLocation at z 0.0, with the same fixed trailing
                // arguments here, in the plan branch and in createFacilityMapWithModelAndParent.
                MapLocation p =
                    mapLocationFacade.create().with(x, y, 0.0).with(0.02, 0.02, "${General:Name}");
                p.with((VfdItem)detachedItem, (FacilityMap)detachedParent);
                renameRulebase.autoName((VfdItem)detachedItem); 
                return p;
            } else if (detachedItem instanceof Plan) {
                // For a plan only the parent model's plan flag is checked; there is no
                // compatibility list as there is for child maps.
                if (parentModel == null ||
                    !parentModel.getContainPlan()) { throw new VndPersistenceException("Adding item to facility map failed.This map cannot contain plan");
                }
                /* those than can be contained get removed from wherever they were */
                vfdItemFacade.removeAllContainerPlacements((VfdItem)detachedItem);
                MapLocation p =
                    mapLocationFacade.create().with(x, y, 0.0).with(0.02, 0.02, "${General:Name}");
                p.with((VfdItem)detachedItem, (FacilityMap)detachedParent);
                renameRulebase.autoName((VfdItem)detachedItem); 
                return p;
            } else if (detachedItem instanceof ImageSymbol) {
                /* those than can be contained get removed from wherever they were */
                vfdItemFacade.removeAllContainerPlacements((VfdItem)detachedItem);
                // An image symbol gets a plain item location rather than a MapLocation, and no
                // map-model check applies to it here; the backdrop check on image symbols is done
                // in setMapModel.
                VfdItemLocation pos = vfdItemLocationFacade.create();
                pos.setPosition(new Vector3D(x, y, 0.0));
                pos.with((VfdItem)detachedItem, (FacilityMap)detachedParent);
                renameRulebase.autoName((VfdItem)detachedItem);
                return pos;
            } else if (parentModel == null ||
                       !parentModel.getContainEquipment()) { 
                throw new VndPersistenceException("Adding item to facility map failed.");
            }
            /* call vfdCommands and add detachedItem to parent */  

            Key container = vfdCommands.addEquipmentToMap(detachedItem.getKey(), detachedParent.getKey());

            // The key returned by the command bean identifies the containment record it made, and
            // that record is reloaded by id for the caller. This equipment path does not itself
            // remove earlier placements or call the rename rulebase.
            return vfdItemContainmentFacade.find(container.getId());
        } catch (Exception e) {
            throw new VndPersistenceException("Adding item to facility map failed.", e);
        }
    }
    /**
     * Places any stored item on a mast at a full 3D position after stripping its earlier container
     * placements; moveItemToMast, by contrast, edits an existing location in place.
     */
    @Override
    public DetachedVfdItemLocation addItemToMast(DetachedVfdItem detachedItem, DetachedMast detachedParent, double x,
                                                 double y,
                                                 double z) throws VndPersistenceException {
        try {
            log.info("Add Item To Mast");
            VfdItem item = vfdItemFacade.find(detachedItem.getId());
            Mast parent = mastFacade.find(detachedParent.getId());
            /* if we already existed on another parent, we'll be removed from that one here */
            vfdItemFacade.removeAllContainerPlacements(item);
            VfdItemLocation pos = vfdItemLocationFacade.create();
            // The full x, y, z position is kept, whereas placements on a facility map fix z at
            // 0.0.
            pos.setPosition(new Vector3D(x, y, z));
            pos.with(item, parent);
            renameRulebase.autoName(item);
            return pos;
        } catch (Exception e) {
            throw new VndPersistenceException("adding item to mast failed.", e);
        }
    }

    /* Places the item on the plan without a transform, removing it from any previous container. */
    @Override
    public DetachedVfdItemLocation addItemToPlan(DetachedVfdItem detachedItem, DetachedPlan detachedParent,
                                                 double x, double y, double z) throws VndPersistenceException {
        // A null transform means the six-argument addItemToPlan below leaves the new location
        // without a rotation.
        return addItemToPlan(detachedItem, detachedParent, x, y, z, null);
    }

    /**
     * Same steps as addChassisToRack: reload both, strip old placements, place at the given z,
     * rename. The rack argument variable is reused for the stored rack, so it is cast back to
     * VfdContainer for with(...).
     */
    @Override
    public DetachedRackPlacement addPatchPanelToRack(DetachedPatchPanel detachedPatchPanel,
                                                     DetachedRack rack, double z) {
        PatchPanel patchPanel = patchPanelFacade.find(detachedPatchPanel.getId());
        rack = rackFacade.find(rack.getId());
        vfdItemFacade.removeAllContainerPlacements(patchPanel);
        RackPlacement rp = rackPlacementFacade.create().with(z);
        rp.with(patchPanel, (VfdContainer)rack);
        renameRulebase.autoName(patchPanel); 
        return rp;
    }

    /**
     * Same snapping as addChassisToFrameNearLocation: x stays as given and z is replaced by the
     * nearest mount position the frame facade finds.
     */
    @Override
    public DetachedFramePlacement addPatchPanelToFrameNearLocation(DetachedPatchPanel detachedPatchPanel,
                                                                   DetachedFrame detachedFrame, double x,
                                                                   double z) {
        PatchPanel patchPanel = patchPanelFacade.find(detachedPatchPanel.getId());
        Frame frame = frameFacade.find(detachedFrame.getId());

        double zModified = z;
        vfdItemFacade.removeAllContainerPlacements(patchPanel);
        zModified = frameFacade.findNearestMountPosZCor(frame, z);
        FramePlacement fp = framePlacementFacade.create().with(x, zModified);
        fp.with(patchPanel, frame);
        renameRulebase.autoName(patchPanel); 
        return fp;
    }

    /**
     * Records the connector at the given index of the cable model; the index is passed on as
     * given, with no range check in this method.
     */
    @Override
    public DetachedCableConnectorAsg assignConnectorToCable(DetachedCableConnector connector,
                                                            DetachedCableModel model, int index) {
        model = cableModelFacade.find(model.getId());
        connector = cableConnectorFacade.find(connector.getId());
        CableConnectorAsg ccAsg = cableConnectorAsgFacade.create();
        ccAsg.with((CableModel)model, (CableConnector)connector, index);
        return ccAsg;
    }
    /**
     * Same as assignConnectorToCable but for a port description; the index is passed on unchanged.
     */
    @Override
    public DetachedPortConnectorAsg assignConnectorToPort(DetachedPortConnector connector,
                                                          DetachedPortDescription port, int index) {
        port = portDescriptionFacade.find(port.getId());
        connector = portConnectorFacade.find(connector.getId());
        PortConnectorAsg pcAsg = portConnectorAsgFacade.create();
        pcAsg.with((PortDescription)port, (PortConnector)connector, index);
        return pcAsg;
    }

    /**
     * Only the cables' keys are passed on, in list order; an empty list yields an empty key list,
     * which is still handed to the command bean.
     */
    @Override
    public void autoRouteCables(List<DetachedCable> cables) {

        List<Key> keyList = new ArrayList<Key>(cables.size());

        for (DetachedCable cable : cables) {
            keyList.add(cable.getKey());
        }
        cablerCommands.autoRouteCables(keyList); 
    }

    /**
     * The router's InvalidStateException is not wrapped, so callers see it directly.
     */
    @Override
    public double calculateCableLength(DetachedCable detachedCable) throws InvalidStateException {
        Cable cable = cableFacade.find(detachedCable.getId());
        return cableRouter.calculateCableLength(cable);
    }

    /**
     * Reloads the raceway and returns the router's length unchanged; no checked exception is
     * declared here.
     */
    @Override
    public double calculateRacewayLength(DetachedRaceway detachedRaceway) {
        Raceway raceway = racewayFacade.find(detachedRaceway.getId());
        return cableRouter.calculateRacewayLength(raceway);
    }

    /**
     * The name goes into the factory with(...) and, when non-empty, also into the user display
     * name; a null or empty name leaves the user display name unset before the rulebase call that
     * follows.
     */
    @Override
    public DetachedAdapter createAdapter(DetachedAdapterModel model, String name) {
        model = adapterModelFacade.find(model.getId());
        Adapter adapter = adapterFacade.create().with((AdapterModel)model, name);
        if (name != null && !name.isEmpty()) {
            adapter.setUserDisplayName(name);
        }
        renameRulebase.autoName(adapter);
        return adapter;
    }

    /**
     * Model factories like this one take plain values, need no lookup and are not passed to the
     * rename rulebase.
     */
    @Override
    public DetachedAdapterModel createAdapterModel(String name, double width, double depth, double height,
                                                   int numRows, int numColumns) {
        return adapterModelFacade.create().with(name, width, depth, height, numRows, numColumns);
    }

    /**
     * The model is reloaded by id first; direction, tilt and twist are then set through setters
     * after creation.
     */
    @Override
    public DetachedAntenna createAntenna(DetachedAntennaModel model, String name, double direction,
                                         double tilt, double twist) {
        model = antennaModelFacade.find(model.getId());
        Antenna antenna = antennaFacade.create().with((AntennaModel)model, name);
        antenna.setDirection(direction);
        antenna.setTilt(tilt);
        antenna.setTwist(twist);
        if (name != null && !name.isEmpty()) {
            antenna.setUserDisplayName(name);
        }
        renameRulebase.autoName(antenna);
        return antenna;
    }

    /**
     * Frequencies are long values and the other figures doubles; all are passed through to the
     * facade unchanged.
     */
    @Override
    public DetachedAntennaModel createAntennaModel(String name, double height, double width, double depth,
                                                   double weight, String type, double beamWidth,
                                                   double beamHeight, long minFrequency, long maxFrequency,
                                                   double electricalDowntilt, double gain) {
        return antennaModelFacade.create().with(name, height, width, depth, weight, type, beamWidth,
                                                beamHeight, minFrequency, maxFrequency, electricalDowntilt,
                                                gain);
    }

    /**
     * Both auto names start as the placeholder before the rulebase runs; a bayline takes no user
     * name, only its length.
     */
    @Override
    public DetachedBayline createBayline(double length) {
        Bayline bayline = baylineFacade.create().with(length);
        bayline.setAutoDisplayName(UNNAMED);
        bayline.setAutoPartialName(UNNAMED);
        renameRulebase.autoName(bayline);
        return bayline;
    }

    /**
     * Same naming rule as createAdapter: a non-empty name also becomes the user display name.
     */
    @Override
    public DetachedCable createCable(DetachedCableModel model, String name) {
        model = cableModelFacade.find(model.getId());
        Cable cable = cableFacade.create().with((CableModel)model, name);
        if (name != null && !name.isEmpty()) {
            cable.setUserDisplayName(name);
        }
        renameRulebase.autoName(cable);
        return cable;
    }

    /**
     * The cable end number is stored as the caller gives it, whereas the mating methods ask the
     * cable for an unused end.
     */
    @Override
    public DetachedCableAttachment createCableAttachment(DetachedCable detachedCable,
                                                         DetachedEquipment detachedEquipment, int cableEnd) {
        Cable cable = cableFacade.find(detachedCable.getId());
        Equipment equipment = equipmentFacade.find(detachedEquipment.getId());
        return cableAttachmentFacade.create().with(cable, equipment, cableEnd);
    }

    /**
     * Both pieces of equipment must be cables: each is cast to Cable to get its unused end, and
     * any other equipment type fails the cast with ClassCastException.
     */
    @Override
    public DetachedCableCableMating createCableCableMating(DetachedEquipment equipA, DetachedEquipment equipZ,
                                                           DetachedConnector connA, DetachedConnector connZ) {
        equipA = equipmentFacade.find(equipA.getId());
        equipZ = equipmentFacade.find(equipZ.getId());
        Connector connector = connectorFacade.find(connA.getId());
        Connector connector1 = connectorFacade.find(connZ.getId());
        // Each cable contributes its own unused end, so a cable-to-cable mating records two end
        // numbers, one per side.
        int aCableEnd = ((Cable)equipA).getUnusedCableEnd();
        int zCableEnd = ((Cable)equipZ).getUnusedCableEnd();
        return cableCableMatingFacade.create().with((Equipment)equipA, (Equipment)equipZ, (Connector)connector,
                                                    (Connector)connector1, aCableEnd, zCableEnd);
    }

    /**
     * The connector type is reloaded by id; gender and label are stored as given.
     */
    @Override
    public DetachedCableConnector createCableConnector(DetachedConnectorType type, Gender gender,
                                                       String label) {
        type = connectorTypeFacade.find(type.getId());
        return cableConnectorFacade.create().with((ConnectorType)type, gender, label);
    }

    @Override
    public DetachedCableJunctionArrayMating createCableJunctionArrayMating(DetachedEquipment equipA,
                                                                           DetachedEquipment equipZ,
                                                                           DetachedConnector connA,
                                                                           DetachedConnector connZ) {
        equipA = equipmentFacade.find(equipA.getId());
        equipZ = equipmentFacade.find(equipZ.getId());
        Connector connector = connectorFacade.find(connA.getId());
        Connector connector1 = connectorFacade.find(connZ.getId());
        // Only one cable end is recorded: it comes from equipA if that is a cable, else from
        // equipZ, else it stays 0. For example, a junction array on side A and a cable on side Z
        // yields the Z cable's unused end.
        int cableEnd = 0;
        if (equipA instanceof Cable) {
            cableEnd = ((Cable)equipA).getUnusedCableEnd();
        } else if (equipZ instanceof Cable) {
            cableEnd = ((Cable)equipZ).getUnusedCableEnd();
        }
        return cableJunctionArrayMatingFacade.create().with((Equipment)equipA, (Equipment)equipZ,
                                                            (Connector)connector, (Connector)connector1,
                                                            cableEnd);
    }

    /**
     * This overload passes 0.0 as the length; the four-argument overload below takes the length
     * from the caller.
     */
    @Override
    public DetachedCableModel createCableModel(String name, double diameter, double density) {
        return cableModelFacade.create().with(name, diameter, 0.0, density);
    }

    @Override
    public DetachedCableModel createCableModel(String name, double diameter, double length,
                                               double density) {
        return cableModelFacade.create().with(name, diameter, length, density);
    }

    /**
     * Same pattern as the other equipment factories: reload the model, create, set a non-empty
     * name as user display name, rename.
     */
    @Override
    public DetachedCard createCard(DetachedCardModel model, String name) {
        model = cardModelFacade.find(model.getId());
        Card card = cardFacade.create().with((CardModel)model, name);
        if (name != null && !name.isEmpty()) {
            card.setUserDisplayName(name);
        }
        renameRulebase.autoName(card);
        return card;
    }

    /**
     * Card models are defined by name, width and height only.
     */
    @Override
    public DetachedCardModel createCardModel(String name, double width, double height) {
        return cardModelFacade.create().with(name, width, height);
    }

    /**
     * Same pattern as createCard, with a chassis model reloaded by id.
     */
    @Override
    public DetachedChassis createChassis(DetachedChassisModel model, String name) {
        model = chassisModelFacade.find(model.getId());
        Chassis chassis = chassisFacade.create().with((ChassisModel)model, name);
        if (name != null && !name.isEmpty()) {
            chassis.setUserDisplayName(name);
        }
        renameRulebase.autoName(chassis); 
        return chassis;
    }

    @Override
    public DetachedChassisModel createChassisModel(String name, double width, double depth, double height) {
        return chassisModelFacade.create().with(name, width, depth, height);
    }

    /**
     * Uses the facade's findOrCreate rather than create, as createPortType and createSlotType also
     * do.
     */
    @Override
    public DetachedConnectorType createConnectorType(String type) {
        return connectorTypeFacade.findOrCreate(type);
    }
    
    /**
     * Builds a chassis from a library model and a network node, ties the two together, and on
     * success returns a set holding exactly the chassis and the node.
     */
    @Override
    public Set<DetachedEntity> createDeviceAndNode(SpecDescriptionKey deviceSpec, String name, String type) {               
        // The library reference and version select the model through findOrCreate, and the result
        // must be a ChassisModel, or the cast fails before anything is created.
        Keyed ent = vfdModelFacade.findOrCreate(deviceSpec.getLibraryReference(), deviceSpec.getVersion());
        ChassisModel c = (ChassisModel)ent;
        Chassis newChassis = chassisFacade.create().with(c, name);
        if (name != null && !name.isEmpty()) {
            newChassis.setUserDisplayName(name);
        }
        //create node and assign device and node.
        Node node = new com.dalvevan.vnd.entity.network.Node();
        node.setNodeType(type);
        node.setName(name);
        if (name != null && !name.isEmpty()){
            node.setNameAutoGenerated(false);
        }
        
        try{
            // The node returned by the API replaces the local one, so the tie below uses the
            // persisted node.
            node = (Node) cloudElementApi.createNode(node);
        
        }catch(Exception ex){
            // Any failure creating the node makes the whole call return null instead of throwing,
            // so callers must treat null as failure. The chassis created above is removed again.
            log.error("Creating node for device " + name + " failed.", ex);
            edb.deleteElement(newChassis.getKey());
            return null;
        }
        // The tie is created only after the node exists, so a failed node creation leaves no tie
        // behind to remove.
        nodeDeviceTieFacade.create().with(node, newChassis); 

        Set<DetachedEntity> entities = new HashSet<DetachedEntity>(2);
        entities.add(newChassis);
        entities.add(node);

        return entities;

    }

    /**
     * Same cable-end rule as createCableJunctionArrayMating: the end comes from equipA if it is a
     * cable, else from equipZ, else 0; the reloaded port description is stored alongside.
     */
    @Override
    public DetachedDeviceCableMating createDeviceCableMating(DetachedEquipment equipA,
                                                             DetachedEquipment equipZ,
                                                             DetachedPortDescription port,
                                                             DetachedConnector connA, DetachedConnector connZ) {
        equipA = equipmentFacade.find(equipA.getId());
        equipZ = equipmentFacade.find(equipZ.getId());
        port = portDescriptionFacade.find(port.getId());
        Connector connector = connectorFacade.find(connA.getId());
        Connector connector1 = connectorFacade.find(connZ.getId());
        int cableEnd = 0;
        if (equipA instanceof Cable) {
            cableEnd = ((Cable)equipA).getUnusedCableEnd();
        } else if (equipZ instanceof Cable) {
            cableEnd = ((Cable)equipZ).getUnusedCableEnd();
        }
        return deviceCableMatingFacade.create().with((Equipment)equipA, (Equipment)equipZ,
                                                     (Connector)connector, (Connector)connector1,
                                                     (PortDescription)port, cableEnd);
    }

    /**
     * No cable end is involved here; only the two pieces of equipment, their connectors and the
     * port description are linked.
     */
    @Override
    public DetachedDeviceJunctionArrayMating createDeviceJunctionArrayMating(DetachedEquipment equipA,
                                                                             DetachedEquipment equipZ,
                                                                             DetachedPortDescription port,
                                                                             DetachedConnector connA,
                                                                             DetachedConnector connZ) {
        equipA = equipmentFacade.find(equipA.getId());
        equipZ = equipmentFacade.find(equipZ.getId());
        port = portDescriptionFacade.find(port.getId());
        Connector connector = connectorFacade.find(connA.getId());
        Connector connector1 = connectorFacade.find(connZ.getId());
        return deviceJunctionArrayMatingFacade.create().with((Equipment)equipA, (Equipment)equipZ,
                                                             (Connector)connector, (Connector)connector1,
                                                             (PortDescription)port);
    }

    /* Creates the map with the "Default Map" model. */
    @Override
    public DetachedFacilityMap createFacilityMap(String mapName) {

        // The model is looked up by its type name; the map starts with the placeholder as both
        // name and partial name, and a non-empty mapName becomes the user display name.
        MapModel mapModel = mapModelFacade.findByTypeName("Default Map");
        FacilityMap map = facilityMapFacade.create().with(UNNAMED, mapModel);
        map.setAutoPartialName(UNNAMED);

        if (mapName != null && !mapName.isEmpty()) {
            map.setUserDisplayName(mapName);
        }
        renameRulebase.autoName(map);
        return map;

    }

    /* Creating a type-based map with specific map model setting */
    @Override
    public DetachedFacilityMap createFacilityMapWithModelAndParent(String mapName,
                                                                   DetachedMapModel dMapModel,
                                                                   DetachedFacilityMap dParentMap) throws InconsistentMapModelException,
                                                                                                          VndPersistenceException {
        // The new map is placed at the origin of the parent map after the same containment check
        // that addItemToFacilityMap applies to child maps.
        try {
            FacilityMap parentMap =
                facilityMapFacade.find(dParentMap.getId()); 
            MapModel mapModel = mapModelFacade.find(dMapModel.getId()); 
            // A missing model is reported as InconsistentMapModelException, which the catch below
            // rethrows unwrapped.
            if (mapModel == null) {
                throw new InconsistentMapModelException("Map Model is null");
            } 
            // Also true when the parent lookup returned null, since instanceof is false for null,
            // so an unknown parent id ends here with a VndPersistenceException.
            if (!(parentMap instanceof FacilityMap)) {
                throw new VndPersistenceException("Adding item to facility map failed. " +
                                                  "Parent Map is not an instance of FacilityMap");
            } 
            MapModel parentModel = parentMap.getMapModel(); 
            // Example: if the new model's can-be-contained-by list holds only model A and the
            // parent's model is B, no map is created.
            if (parentModel == null || mapModel == null ||
                !mapModel.getCanBeContainedBy().contains(parentModel)) { 
                throw new VndPersistenceException("Adding item to facility map failed. Incompatible Map Types");
            } 
            // The map is created only after all checks have passed, so a rejected call creates
            // nothing.
            FacilityMap facilityMap =
                facilityMapFacade.create().with(UNNAMED, mapModel);

            vfdItemFacade.removeAllContainerPlacements((VfdItem)facilityMap);
            // The new map is placed at x 0, y 0 on the parent, with the same fixed trailing
            // arguments as in addItemToFacilityMap.
            MapLocation p =
                mapLocationFacade.create().with(0.0, 0.0, 0.0).with(0.02, 0.02, "${General:Name}");
            p.with((VfdItem)facilityMap, (FacilityMap)parentMap);

            facilityMap.setAutoPartialName(UNNAMED);

            if (mapName != null && !mapName.isEmpty()) {
                facilityMap.setUserDisplayName(mapName);
            }
            renameRulebase.autoName(facilityMap);
            return facilityMap;
        } catch (Exception e) {
            // Model conflicts keep their own exception type for callers; every other failure,
            // including the VndPersistenceExceptions thrown above, is wrapped in a new
            // VndPersistenceException.
            if (e instanceof InconsistentMapModelException) {
                throw (InconsistentMapModelException)e;
            }
            throw new VndPersistenceException("Creation of Facility Map failed.", e);
        }
    }

    @Override
    public DetachedFiberBundleCableModel createFiberBundleCableModel(String name, double diameter,
                                                                     double density, String mode,
                                                                     String classification,
                                                                     String quality, int strands) {
        // Built in three steps: strand count first, then the general cable-model values with
        // length 0.0, then mode, classification and quality.
        FiberBundleCableModel fbcm = fiberBundleCableModelFacade.create().with(strands);

        fbcm.with(name, diameter, 0.0, density);
        fbcm.with(mode, classification, quality);

        return fbcm;
    }

    @Override
    public DetachedFiberPatchCableModel createFiberPatchCableModel(String name, double diameter,
                                                                   double density, String mode,
                                                                   String classification,
                                                                   String quality, double length,
                                                                   double dbLoss) {
        // Loss and length go to the patch-cable with(...); the general cable-model with(...) that
        // follows receives 0.0 for its own length argument.
        FiberPatchCableModel fpcm = fiberPatchCableModelFacade.create().with(dbLoss, length);

        fpcm.with(name, diameter, 0.0, density);
        fpcm.with(mode, classification, quality);

        return fpcm;
    }

    @Override
    public DetachedGlobalCoordinate createGlobalCoordinate(String name, double latitude, double longitude,
                                                           double altitude) {
        // Latitude, longitude and altitude pass through unchanged; a non-empty name also becomes
        // the user display name.
        GlobalCoordinate gc =
            globalCoordinateFacade.create().with(name, latitude, longitude, altitude);
        if (name != null && !name.isEmpty()) {
            gc.setUserDisplayName(name);
        }
        renameRulebase.autoName(gc);
        return gc;
    }

    @Override
    public DetachedImageSymbol createImageSymbol(DetachedLibraryImage image) {
        // Wraps the stored library image; image symbols are not passed to the rename rulebase
        // here.
        image = libraryImageFacade.find(image.getId());
        return imageSymbolFacade.create().with((LibraryImage)image);
    }

    @Override
    public DetachedJunction createJunction(DetachedJunctionArrayModel model, int row, int column) {
        // Row and column are passed through without a range check in this method.
        model = junctionArrayModelFacade.find(model.getId());
        return junctionFacade.create().with((JunctionArrayModel)model, row, column);
    }

    @Override
    public DetachedJunctionConnector createJunctionConnector(DetachedJunction junction,
                                                             DetachedConnectorType type, Gender gender,
                                                             String label, Face face) {
        // Junction and connector type are both reloaded by id; gender, label and face are stored
        // as given.
        junction = junctionFacade.find(junction.getId());
        type = connectorTypeFacade.find(type.getId());
        return junctionConnectorFacade.create().with((Junction)junction, (ConnectorType)type, gender,
                                                     label, face);
    }

    @Override
    public DetachedMast createMast(String name, double width, double depth, double height) {
        // A mast has no model: its size is set directly through setters after creation.
        Mast mast = mastFacade.create().with(name);
        mast.setWidth(width);
        mast.setDepth(depth);
        mast.setHeight(height);
        if (name != null && !name.isEmpty()) {
            mast.setUserDisplayName(name);
        }
        renameRulebase.autoName(mast);
        return mast;
    }

    @Override
    public DetachedOpticalCardModel createOpticalCardModel(String name, double width, double height,
                                                           double dbLoss) {
        // The loss value is set first, then name and size, then two fixed string values.
        OpticalCardModel model = opticalCardModelFacade.create().with(dbLoss);
        model.with(name, width, height).with("Optical", "");

        return model;
    }

    @Override
    public DetachedOpticalChassisModel createOpticalChassisModel(String name, double width, double depth,
                                                                 double height, double dbLoss) {
        // Same order as createOpticalCardModel: loss first, then name and size, then one fixed
        // string value.
        OpticalChassisModel model = opticalChassisModelFacade.create().with(dbLoss);
        model.with(name, width, depth, height).with("Optical");

        return model;
    }

    @Override
    public DetachedOpticalPathInfo createOpticalPathInfo(DetachedEquipment equipA,
                                                         DetachedEquipment equipZ, Double dbLoss,
                                                         DetachedConnector connA, DetachedConnector connZ) {
        // dbLoss must not be null, since it is unboxed with doubleValue(); the equipment and
        // connector arguments are cast and passed on as given, so they must already be Equipment
        // and Connector instances.
        return opticalPathInfoFacade.create().with(dbLoss.doubleValue(), (Equipment)equipA, (Connector)connA,
                                                   (Equipment)equipZ, (Connector)connZ);
    }

    @Override
    public DetachedOpticalPortDescription createOpticalPortDescription(DetachedDeviceModel deviceModel,
                                                                       DetachedPortType type, int number,
                                                                       String label,
                                                                       double inputSensitivity,
                                                                       double outputPower) {
        // The device model is reloaded; the optical values are set first, then the owning model,
        // then type, number and label.
        DeviceModel model = deviceModelFacade.find(deviceModel.getId());
        type = portTypeFacade.find(type.getId());
        OpticalPortDescription opd =
            opticalPortDescriptionFacade.create().with(inputSensitivity, outputPower);
        opd.with((DeviceModel)model).with((PortType)type, number, label);
        return opd;
    }

    @Override
    public DetachedPatchPanel createPatchPanel(DetachedPatchPanelModel model, String name) {
        // Same pattern as the other equipment factories, with a patch panel model reloaded by id.
        model = patchPanelModelFacade.find(model.getId());
        PatchPanel patchPanel = patchPanelFacade.create().with((PatchPanelModel)model, name);
        if (name != null && !name.isEmpty()) {
            patchPanel.setUserDisplayName(name);
        }
        renameRulebase.autoName(patchPanel); 
        return patchPanel;
    }

    @Override
    public DetachedPatchPanelModel createPatchPanelModel(String name, double width, double depth,
                                                         double height, int numRows, int numColumns) {
        return patchPanelModelFacade.create().with(name, width, depth, height, numRows, numColumns);
    }

    /* Creates a plan with a "Base" elevation. */
    @Override
    public DetachedPlan createPlan(String planName) {

        Plan plan = planFacade.create().with(UNNAMED);
        plan.setAutoPartialName(UNNAMED);
        // The elevation is created at height 0.0 before the user name is set and before naming;
        // further elevations are added through addElevationToPlan.
        elevationFacade.create().with("Base", plan, 0.0);
        if (planName != null && !planName.isEmpty()) {
            plan.setUserDisplayName(planName);
        }
        renameRulebase.autoName(plan);
        return plan;
    }
    
    @Override
    public DetachedPortConnector createPortConnector(DetachedConnectorType type, Gender gender,
                                                     String label, Face face) {
        // The connector type is reloaded; gender, label and face are stored as given.
        type = connectorTypeFacade.find(type.getId());
        return portConnectorFacade.create().with((ConnectorType)type, gender, label, face);
    }

    @Override
    public DetachedPortDescription createPortDescription(DetachedDeviceModel deviceModel,
                                                         DetachedPortType type, int number, String label) {
        // The port description is attached to the device model first and then given type, number
        // and label.
        DeviceModel model = deviceModelFacade.find(deviceModel.getId());
        type = portTypeFacade.find(type.getId());
        return portDescriptionFacade.create().with((DeviceModel)model).with((PortType)type, number,
                                                                             label);
    }

    @Override
    public DetachedPortType createPortType(String type) {
        // Like createConnectorType and createSlotType, this goes through findOrCreate.
        return portTypeFacade.findOrCreate(type);
    }

    @Override
    public DetachedRaceway createRaceway(DetachedRacewayModel model, String racewayName) {
        // Same pattern as the other equipment factories; the raceway name doubles as the user
        // display name when non-empty.
        model = racewayModelFacade.find(model.getId());
        Raceway raceway = racewayFacade.create().with((RacewayModel)model, racewayName);
        if (racewayName != null && !racewayName.isEmpty()) {
            raceway.setUserDisplayName(racewayName);
        } 
        renameRulebase.autoName(raceway);
        return raceway;
    }
    @Override
    public DetachedVerticalRaceway createVerticalRaceway(DetachedVerticalRacewayModel model,
                                                         String vRacewayName) {
        // Same pattern as createRaceway, using the vertical raceway facades.
        model = verticalRacewayModelFacade.find(model.getId());
        VerticalRaceway raceway =
            verticalRacewayFacade.create().with((VerticalRacewayModel)model, vRacewayName);
        if (vRacewayName != null && !vRacewayName.isEmpty()) {
            raceway.setUserDisplayName(vRacewayName);
        }
        renameRulebase.autoName(raceway);
        return raceway;
    }

    @Override
    public DetachedRacewayModel createRacewayModel(String name, double width, double depth,
                                                   double innerRadius, double weightCapacity) {
        // Inner radius and weight capacity pass through unchanged with the other dimensions.
        return racewayModelFacade.create().with(name, width, depth, innerRadius, weightCapacity);
    }

    @Override
    public DetachedVerticalRacewayModel createVerticalRacewayModel(String name, double width,
                                                                   double depth) {
        // A vertical raceway model takes only a name, width and depth.
        return verticalRacewayModelFacade.create().with(name, width, depth);
    }

    @Override
    public DetachedStack createStack(DetachedStackModel model, String name) throws VndPersistenceException {
        // Same pattern as createRack: reload the model, create, set a non-empty name, rename.
        model = stackModelFacade.find(model.getId());

        Stack stack = stackFacade.create().with((StackModel)model, name);
        if (name != null && !name.isEmpty()) {
            stack.setUserDisplayName(name);
        }
        renameRulebase.autoName(stack);
        return stack;
    }

    @Override
    public DetachedStackModel createStackModel(String name, double width, double depth, double height) {
        return stackModelFacade.create().with(name, width, depth, height);
    }


    @Override
    public DetachedRack createRack(DetachedRackModel model, String name) {
        // The model is reloaded by id; a non-empty name also becomes the user display name before
        // the rulebase runs.
        model = rackModelFacade.find(model.getId());
        Rack rack = rackFacade.create().with((RackModel)model, name);
        if (name != null && !name.isEmpty()) {
            rack.setUserDisplayName(name);
        }
        renameRulebase.autoName(rack);
        return rack;
    }

    @Override
    public DetachedRackModel createRackModel(String name, double width, double depth, double height) {
        return rackModelFacade.create().with(name, width, depth, height);
    }

    @Override
    public DetachedFrame createFrame(DetachedFrameModel model, String name) {
        // Same pattern as createRack, with a frame model.
        model = frameModelFacade.find(model.getId());
        Frame frame = frameFacade.create().with((FrameModel)model, name);
        if (name != null && !name.isEmpty()) {
            frame.setUserDisplayName(name);
        }
        renameRulebase.autoName(frame); 
        return frame;
    }

    @Override
    public DetachedFrameModel createFrameModel(String name, double width, double depth, double height,
                                               int columns, int mountPositionsPerColumn,
                                               double verticalSpacing, double verticalDisplacement,
                                               double mountWidth, boolean isMeasuredUpward) {
        // All ten values pass through unchanged to the model factory; isMeasuredUpward is a flag,
        // the rest are counts and lengths.
        return frameModelFacade.create().with(name, width, depth, height, columns,
                                              mountPositionsPerColumn, verticalSpacing,
                                              verticalDisplacement, mountWidth, isMeasuredUpward);
    }

    @Override
    public DetachedRegion createRectRegion(double width, double height) {
        // A rectangular region is given only by width and height; it gets the placeholder name and
        // is renamed, with no user name parameter.
        log.debug ("created rectregion");
       Region region = regionFacade.create().with(UNNAMED, width, height);
        region.setAutoPartialName(UNNAMED);
        renameRulebase.autoName(region);
        return region;
    }

    @Override
    public DetachedRegistrationMark createRegistrationMark(boolean horizontal) {
        // Orientation is chosen before with(...) is called on the mark; the mark takes no name
        // argument and is not passed to the rename rulebase.
        RegistrationMark mark = registrationMarkFacade.create();
        if (horizontal) {
            mark.toHorizontal();
        } else {
            mark.toVertical();
        }
        mark.with("");
        return mark;
    }
    
    @Override
    public DetachedSiteEntry createSiteEntry(String name){
       // Every site entry created here uses the model that the facade's findOrCreateInstance
       // returns, so no model argument is needed.
       SiteEntryModel model = siteEntryModelFacade.findOrCreateInstance();
       SiteEntry siteEntry = siteEntryFacade.create().with(model,name);
       if (name != null && !name.isEmpty()) {
           siteEntry.setUserDisplayName(name);
       }
       renameRulebase.autoName(siteEntry);
       return siteEntry;
   }

    @Override
    public DetachedSlotDescription createSlotDescription(DetachedDeviceModel deviceModel,
                                                         DetachedSlotType type, int number,
                                                         String busType, String label, double width,
                                                         double height, Face face) {
        // The slot is attached to the device model first, then given type, number, bus type,
        // label, size and face.
        DeviceModel model = deviceModelFacade.find(deviceModel.getId());
        type = slotTypeFacade.find(type.getId());
        SlotDescription sd = slotDescriptionFacade.create().with((DeviceModel)model);
        sd.with((SlotType)type, number, busType, label, width, height, face);
        return sd;
    }

    @Override
    public DetachedSlotType createSlotType(String type) {
        // Uses findOrCreate, like the other type factories.
        return slotTypeFacade.findOrCreate(type);
    }

    @Override
    public DetachedWallplate createWallplate(DetachedWallplateModel model, String name) {
        // Same pattern as the other equipment factories, with a wallplate model reloaded by id.
        model = wallplateModelFacade.find(model.getId());
                            
        Wallplate wallplate = wallplateFacade.create().with((WallplateModel)model, name);
        if (name != null && !name.isEmpty()) {
            wallplate.setUserDisplayName(name);
        }
        renameRulebase.autoName(wallplate);
        return wallplate;
    }

    @Override
    public DetachedWallplateModel createWallplateModel(String name, double width, double depth,
                                                       double height, int numRows, int numColumns) {
        return wallplateModelFacade.create().with(name, width, depth, height, numRows, numColumns);
    }

    @Override
    public void deleteAdapter(DetachedAdapter adapter) {
        // Deletes go straight to the element designer by key, with no facade lookup, so only the
        // argument's key has to be valid; what else is removed with the element is decided by the
        // designer.
        edb.deleteElement(adapter.getKey());
    }

    @Override
    public void deleteAdapterModel(DetachedAdapterModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteAntenna(DetachedAntenna antenna) {
        edb.deleteElement(antenna.getKey());
    }

    @Override
    public void deleteAntennaModel(DetachedAntennaModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteBayline(DetachedBayline bayline) {
        edb.deleteElement(bayline.getKey());
    }

    @Override
    public void deleteCable(DetachedCable cable) {
        edb.deleteElement(cable.getKey());
    }

    @Override
    public void deleteCableAttachment(DetachedCableAttachment cableAttachment) {
        edb.deleteElement(cableAttachment.getKey());
    }

    @Override
    public void deleteCableCableMating(DetachedCableCableMating mating) {
        Key key = mating.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteCableConnector(DetachedCableConnector connector) {
        Key key = connector.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteCableJunctionArrayMating(DetachedCableJunctionArrayMating mating) {
        Key key = mating.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteCableModel(DetachedCableModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteCard(DetachedCard card) {
        edb.deleteElement(card.getKey());
    }

    @Override
    public void deleteCardModel(DetachedCardModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteChassis(DetachedChassis chassis) {
        edb.deleteElement(chassis.getKey());
    }

    @Override
    public void deleteChassisModel(DetachedChassisModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteConnectorType(DetachedConnectorType connector) {
        Key key = connector.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteDeviceCableMating(DetachedDeviceCableMating mating) {
        Key key = mating.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteDeviceJunctionArrayMating(DetachedDeviceJunctionArrayMating mating) {
        Key key = mating.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteFacilityMap(DetachedFacilityMap facilityMap) {
        edb.deleteElement(facilityMap.getKey());
    }

    @Override
    public void deleteFiberBundleCableModel(DetachedFiberBundleCableModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteFiberPatchCableModel(DetachedFiberPatchCableModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteGlobalCoordinate(DetachedGlobalCoordinate gc) {
        edb.deleteElement(gc.getKey());
    }

    @Override
    public void deleteImageSymbol(DetachedImageSymbol imageSymbol) {
        edb.deleteElement(imageSymbol.getKey());
    }

    @Override
    public void deleteJunction(DetachedJunction junction) {
        Key key = junction.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteJunctionConnector(DetachedJunctionConnector connector) {
        Key key = connector.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteMast(DetachedMast mast) {
        edb.deleteElement(mast.getKey());   
    }

    @Override
    public void deleteOpticalPathInfo(DetachedOpticalPathInfo opticalPathInfo) {
        Key key = opticalPathInfo.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deletePatchPanel(DetachedPatchPanel patchPanel) {
        edb.deleteElement(patchPanel.getKey());
    }

    @Override
    public void deletePatchPanelModel(DetachedPatchPanelModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deletePlan(DetachedPlan plan) {
        edb.deleteElement(plan.getKey());
    }

    @Override
    public void deletePortConnector(DetachedPortConnector connector) {
        Key key = connector.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deletePortDescription(DetachedPortDescription port) {
        Key key = port.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deletePortType(DetachedPortType port) {
        Key key = port.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteRaceway(DetachedRaceway raceway) {
        edb.deleteElement(raceway.getKey());
    }
    
    @Override
    public void deleteVerticalRaceway(DetachedVerticalRaceway vRaceway) {
        edb.deleteElement(vRaceway.getKey());
    }


    @Override
    public void deleteRacewayModel(DetachedRacewayModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteVerticalRacewayModel(DetachedVerticalRacewayModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteRack(DetachedRack rack) {
        edb.deleteElement(rack.getKey());
    }

    @Override
    public void deleteRackModel(DetachedRackModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteStack(DetachedStack stack) {
        edb.deleteElement(stack.getKey());
    }
    
    @Override
    public void deleteStackModel(DetachedStackModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteFrame(DetachedFrame frame) {
        edb.deleteElement(frame.getKey());
    }

    @Override
    public void deleteFrameModel(DetachedFrameModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteRegion(DetachedRegion region) {
        edb.deleteElement(region.getKey());
    }

    @Override
    public void deleteRegistrationMark(DetachedRegistrationMark mark) {
        edb.deleteElement(mark.getKey());
    }
    
    @Override
    public void deleteSiteEntry(DetachedSiteEntry entry) {
        edb.deleteElement(entry.getKey());
    }

    @Override
    public void deleteSlotDescription(DetachedSlotDescription slot) {
        Key key = slot.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteSlotType(DetachedSlotType slot) {
        Key key = slot.getKey();
        edb.deleteElement(key);
    }

    @Override
    public void deleteVfdItemPlacement(DetachedVfdItemPlacement placement) {
        // Deletes a single placement record by key through the same element designer call that the
        // entity deletes use.
        edb.deleteElement(placement.getKey());
    }

    @Override
    public void deleteWallplate(DetachedWallplate wallplate) {
        edb.deleteElement(wallplate.getKey());
    }

    @Override
    public void deleteWallplateModel(DetachedWallplateModel model) {
        Key key = model.getKey();
        edb.deleteElement(key);
    }

    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
        // All three find overloads delegate unchanged to the find API.
        return findApi.find(entityType);
    }

    @Override
    public FindResult find(DetachedEntity parent, Query query) {
        return findApi.find(parent, query);
    }

    @Override
    public FindResult find(Query query) {
        return findApi.find(query);
    }

    @Override
    public DetachedPortType findPortType(String type) {
        // Returns the first match from the name lookup, or null when the lookup returns an empty
        // list.
        List<PortType> list = portTypeFacade.findByName(type, 1, false);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<DetachedRack> findRacksNestedInPlan(DetachedPlan plan) {
        plan = planFacade.find(plan.getId());
        // The facade returns List<Rack>; copying into a new List<DetachedRack> is what lets the
        // result match the declared type, since Java generic lists are invariant.
        List<Rack> racks = rackFacade.findNestedInPlan((Plan)plan, 0);
        List<DetachedRack> drs = new ArrayList<DetachedRack>(racks.size());
        drs.addAll(racks);
        return drs;
    }

    @Override
    public List<DetachedRack> findRacksOnBayline(DetachedBayline bayline) {
        bayline = baylineFacade.find(bayline.getId());
        List<Rack> racks = rackFacade.findOnBayline((Bayline)bayline, 0);
        List<DetachedRack> drs = new ArrayList<DetachedRack>(racks.size());
        drs.addAll(racks);
        return drs;
    }

    @Override
    public List<DetachedRack> findRacksOnPlan(DetachedPlan plan) {
        plan = planFacade.find(plan.getId());
        List<Rack> racks = rackFacade.findOnPlan((Plan)plan, 0);
        List<DetachedRack> drs = new ArrayList<DetachedRack>(racks.size());
        drs.addAll(racks);
        return drs;
    }
    @Override
    public List<DetachedFrame> findFramesNestedInPlan(DetachedPlan plan) {
        plan = planFacade.find(plan.getId());
        // Same copy into a detached-typed list as the rack finders.
        List<Frame> frames = frameFacade.findNestedInPlan((Plan)plan, 0);
        List<DetachedFrame> dfs = new ArrayList<DetachedFrame>(frames.size());
        dfs.addAll(frames);
        return dfs;
    }
    
    @Override
    public List<DetachedFrame> findFramesOnBayline(DetachedBayline bayline) {
        bayline = baylineFacade.find(bayline.getId());
        List<Frame> frames = frameFacade.findOnBayline((Bayline)bayline, 0);
        List<DetachedFrame> dfs = new ArrayList<DetachedFrame>(frames.size());
        dfs.addAll(frames);
        return dfs;
    }

    @Override
    public List<DetachedFrame> findFramesOnPlan(DetachedPlan plan) {
        plan = planFacade.find(plan.getId());
        List<Frame> frames = frameFacade.findOnPlan((Plan)plan, 0);
        List<DetachedFrame> dfs = new ArrayList<DetachedFrame>(frames.size());
        dfs.addAll(frames);
        return dfs;
    }

    @Override
    public DetachedAdapter getAdapter(long id) {
        // The getters return whatever the facade's find returns for the id, with no wrapping or
        // conversion.
        return adapterFacade.find(id);
    }

    @Override
    public DetachedAdapterModel getAdapterModel(long id) {
        return adapterModelFacade.find(id);
    }

    @Override
    public Set<MixinData> getAllMixinData(DetachedEntity entity) {
        // A non-Keyed entity yields null rather than an empty set.
        if (!(entity instanceof Keyed)) {
            return null;
        }

        return mixinManager.getAllMixinDataForObject((Keyed)entity);
    }

    @Override
    public DetachedAntenna getAntenna(long id) {
        return antennaFacade.find(id);
    }

    @Override
    public DetachedAntennaModel getAntennaModel(long id) {
        return antennaModelFacade.find(id);
    }

    @Override
    public DetachedBayline getBayline(long id) {
        return baylineFacade.find(id);
    }

    @Override
    public DetachedCable getCable(long id) {
        return cableFacade.find(id);
    }

    @Override
    public DetachedCableCableMating getCableCableMating(long id) {
        return cableCableMatingFacade.find(id);
    }

    @Override
    public DetachedCableConnector getCableConnector(long id) {
        return cableConnectorFacade.find(id);
    }

    @Override
    public DetachedCableJunctionArrayMating getCableJunctionArrayMating(long id) {
        return cableJunctionArrayMatingFacade.find(id);
    }

    @Override
    public DetachedCableModel getCableModel(long id) {
        return cableModelFacade.find(id);
    }

    @Override
    public DetachedCard getCard(long id) {
        return cardFacade.find(id);
    }

    @Override
    public DetachedCardModel getCardModel(long id) {
        return cardModelFacade.find(id);
    }

    @Override
    public DetachedChassis getChassis(long id) {
        return chassisFacade.find(id);
    }

    @Override
    public DetachedChassisModel getChassisModel(long id) {
        return chassisModelFacade.find(id);
    }

    @Override
    public DetachedConnectorType getConnectorType(long id) {
        return connectorTypeFacade.find(id);
    }

    @Override
    public DetachedDeviceCableMating getDeviceCableMating(long id) {
        return deviceCableMatingFacade.find(id);
    }

    @Override
    public DetachedDeviceJunctionArrayMating getDeviceJunctionArrayMating(long id) {
        return deviceJunctionArrayMatingFacade.find(id);
    }

    @Override
    public DetachedFacilityMap getFacilityMap(long id) {
        return facilityMapFacade.find(id);
    }

    @Override
    public DetachedGlobalCoordinate getGlobalCoordinate(long id) {
        return globalCoordinateFacade.find(id);
    }

    @Override
    public DetachedImageSymbol getImageSymbol(long id) {
        return imageSymbolFacade.find(id);
    }

    @Override
    public DetachedJunction getJunction(long id) {
        return junctionFacade.find(id);
    }

    @Override
    public DetachedJunctionConnector getJunctionConnector(long id) {
        return junctionConnectorFacade.find(id);
    }

    @Override
    public DetachedMast getMast(long id) {
        return mastFacade.find(id);
    }

    @Override
    public MixinData getMixinData(DetachedEntity entity, String mixinName) {
        // Returns null for a non-Keyed entity, like getAllMixinData.
        if (!(entity instanceof Keyed)) {
            return null;
        }

        return mixinManager.getMixinDataForObject((Keyed)entity, (String)mixinName);
    }

    @Override
    public DetachedVfdModel getModelFromLibraryKey(SpecDescriptionKey key) {
        // Logs the key's type, library reference and version, then resolves the model through
        // findOrCreate, so this lookup can also add a model; the result is cast to
        // DetachedVfdModel.
        log.debug(String.format("getModelFromLibraryKey: key %s, libref %s  %s",
                         key.getType(), key.getLibraryReference(), key.getVersion()));
        Keyed ent = vfdModelFacade.findOrCreate(key.getLibraryReference(), key.getVersion());
        return (DetachedVfdModel)ent;
    }

    @Override
    public DetachedOpticalPathInfo getOpticalPathInfo(long id) {
        return opticalPathInfoFacade.find(id);
    }

    @Override
    public DetachedPatchPanel getPatchPanel(long id) {
        return patchPanelFacade.find(id);
    }

    @Override
    public DetachedPatchPanelModel getPatchPanelModel(long id) {
        return patchPanelModelFacade.find(id);
    }

    @Override
    public DetachedPlan getPlan(long id) {
        return planFacade.find(id);
    }

    @Override
    public DetachedPortConnector getPortConnector(long id) {
        return portConnectorFacade.find(id);
    }

    @Override
    public DetachedPortDescription getPortDescription(long id) {
        return portDescriptionFacade.find(id);
    }

    @Override
    public DetachedPortType getPortType(long id) {
        return portTypeFacade.find(id);
    }

    @Override
    public Object getProperty(DetachedEntity entity, String name) {
        // Reads a named property through the find API.
        return findApi.getProperty(entity, name);
    }

    @Override
    public DetachedRaceway getRaceway(long id) {
        return racewayFacade.find(id);
    }

    @Override
    public DetachedRacewayModel getRacewayModel(long id) {
        return racewayModelFacade.find(id);
    }

    @Override
    public DetachedVerticalRaceway getVerticalRaceway(long id) {
        return verticalRacewayFacade.find(id);
    }
    
    @Override
    public DetachedVerticalRacewayModel getVerticalRacewayModel(long id) {
        return verticalRacewayModelFacade.find(id);
    }

    @Override
    public DetachedRack getRack(long id) {
        return rackFacade.find(id);
    }

    @Override
    public DetachedRackModel getRackModel(long id) {
        return rackModelFacade.find(id);
    }

    @Override
    public DetachedStack getStack(long id) {
        return stackFacade.find(id);
    }
    
    @Override
    public DetachedStackModel getStackModel(long id) {
       return stackModelFacade.find(id);
    }
    
    @Override
    public DetachedStackModel getStackModel(DetachedStack detachedStack) {
        // Loads the stored stack and returns its model cast to DetachedStackModel.
        Stack stack = stackFacade.find(detachedStack.getId());
        return ((DetachedStackModel)stack.getModel());
    }

    @Override
    public DetachedFrame getFrame(long id) {
        return frameFacade.find(id);
    }

    @Override
    public DetachedFrameModel getFrameModel(long id) {
        return frameModelFacade.find(id);
    }

    @Override
    public DetachedRegion getRegion(long id) {
        return regionFacade.find(id);
    }
    
    @Override
    public DetachedRegistrationMark getRegistrationMark(long id) {
        return registrationMarkFacade.find(id);
    }

    @Override
    public DetachedSlotDescription getSlotDescription(long id) {
        return slotDescriptionFacade.find(id);
    }

    @Override
    public DetachedSlotType getSlotType(long id) {
        return slotTypeFacade.find(id);
    }

    @Override
    public DetachedVfdItemPlacement getVfdItemPlacement(long id) {
        return vfdItemPlacementFacade.find(id);
    }

    @Override
    public DetachedWallplate getWallplate(long id) {
        return wallplateFacade.find(id);
    }

    @Override
    public DetachedWallplateModel getWallplateModel(long id) {
        return wallplateModelFacade.find(id);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        // These four list methods delegate to the find API and describe which types and fields its
        // find and criteria calls accept.
        return findApi.listEntitiesSupportedForApplyCriteria();
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        return findApi.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listFindableTypes() {
        return findApi.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        return findApi.listRelationships(entityType);
    }

    @Override
    public DetachedVfdItemLocation moveItemToMast(DetachedVfdItemLocation detachedItemLocation,
                                                  DetachedMast detachedParent, double x, double y,
                                                  double z) throws VndPersistenceException {
        // Edits an existing location instead of creating one: position and container are
        // overwritten in place, and other placements of the item are left alone.
        try { 
            VfdItemLocation itemLocation =
                vfdItemLocationFacade.find(detachedItemLocation.getId());
            DetachedMast parent = mastFacade.find(detachedParent.getId());

            itemLocation.setPosition(new Vector3D(x, y, z));
            itemLocation.setContainer((VfdContainer)parent);
            // Renaming uses the item behind the location, since that item is what moved.
            renameRulebase.autoName(itemLocation.getItem()); 
            return itemLocation;
        } catch (Exception e) {
            throw new VndPersistenceException("adding item to mast failed.", e);
        }
    }

    @Override
    public DetachedVfdItemLocation moveItemToPlan(DetachedVfdItemLocation detachedItemLocation,
                                                  DetachedPlan detachedParent, double x, double y,
                                                  double z) throws VndPersistenceException {
        // A null transform leaves any transform already on the location unchanged.
        return moveItemToPlan(detachedItemLocation, detachedParent, x, y, z, null);
    }

    @Override
    public void removeItemfromFacilityMap(DetachedVfdItem detachedItem,
                                          DetachedFacilityMap detachedParent) throws
                                                                                      VndPersistenceException {
        try {
            // Removes only the item's placements whose container is a FacilityMap equal to the
            // given map; placements in any other container stay.
            detachedItem = vfdItemFacade.find(detachedItem.getId());
            detachedParent = facilityMapFacade.find(detachedParent.getId()); 
            for (VfdItemPlacement placement :
                 ((VfdItem)detachedItem).getContainers()) {
                VfdContainer container =
                    (VfdContainer)placement.getContainer(); 
                // The match uses equals on the reloaded parent against each container.
                if (container instanceof FacilityMap &&
                    detachedParent.equals(container)) { 
                    vfdItemFacade.removeContainerPlacement(placement);
                }
            }

            // Renaming runs after the placements are removed, and only for AutoNameable items.
            if (detachedItem instanceof AutoNameable) {
                renameRulebase.autoName((AutoNameable)detachedItem);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("adding item to facility map failed.", e);
        }
    }

    @Override
    public void saveAllMixinData(DetachedEntity entity, Set<MixinData> data) {
        // A non-Keyed entity is silently ignored; no exception signals that nothing was saved.
        if (entity instanceof Keyed) {
            mixinManager.saveAllMixinDataForObject((Keyed)entity, data);
        }
    }
    
    @Override
    public void saveMixinData(DetachedEntity entity, MixinData data) {
        if (entity instanceof Keyed) {
            mixinManager.saveMixinDataForObject((Keyed)entity, data);
        }
    }

    @Override
    public void updateAdapter(DetachedAdapter adapter) throws
                                                             VndPersistenceException {
        // Every update method follows this pattern: find the stored entity by the argument's id
        // and call with(argument) on it to copy the caller's values. No explicit save call is made
        // here, and any exception from the lookup or the copy is wrapped in
        // VndPersistenceException.
        try {
            adapterFacade.find(adapter.getId()).with(adapter);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Adapter failed.", e);
        }
    }

    @Override
    public void updateAdapterModel(DetachedAdapterModel model) throws
                                                                      VndPersistenceException {
        try {
            adapterModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating AdapterModel failed.", e);
        }
    }

    @Override
    public void updateAntenna(DetachedAntenna antenna) throws
                                                             VndPersistenceException {
        try {
            antennaFacade.find(antenna.getId()).with(antenna);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Antenna failed.", e);
        }
    }

    @Override
    public void updateAntennaModel(DetachedAntennaModel model) throws
                                                                      VndPersistenceException {
        try {
            antennaModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating antennaModel failed.", e);
        }
    }

    @Override
    public void updateBayline(DetachedBayline bayline) throws
                                                              VndPersistenceException {
        try {
            baylineFacade.find(bayline.getId()).with(bayline);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Bayline failed.", e);
        }
    }

    @Override
    public void updateCable(DetachedCable cable) throws VndPersistenceException {
        try {
            cableFacade.find(cable.getId()).with(cable);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Cable failed.", e);
        }
    }

    @Override
    public void updateCableCableMating(DetachedCableCableMating mating) throws
                                                                               VndPersistenceException {
        try {
            cableCableMatingFacade.find(mating.getId()).with(mating);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating CableCableMating failed.", e);
        }
    }

    @Override
    public void updateCableConnector(DetachedCableConnector cableConnector) throws
                                                                                   VndPersistenceException {
        try {
            cableConnectorFacade.find(cableConnector.getId()).with(cableConnector);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating CableConnector failed.", e);
        }
    }

    @Override
    public void updateCableJunctionArrayMating(DetachedCableJunctionArrayMating mating) throws
                                                                                               VndPersistenceException {
        try {
            cableJunctionArrayMatingFacade.find(mating.getId()).with(mating);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating CableJunctionArrayMating failed.", e);
        }
    }

    @Override
    public void updateCableModel(DetachedCableModel model) throws
                                                                  VndPersistenceException {
        try {
            cableModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating CableModel failed.", e);
        }
    }

    @Override
    public void updateCard(DetachedCard card) throws VndPersistenceException {
        try {
            cardFacade.find(card.getId()).with(card);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Card failed.", e);
        }
    }

    @Override
    public void updateCardModel(DetachedCardModel model) throws
                                                                VndPersistenceException {
        try {
            cardModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating cardModel failed.", e);
        }
    }

    @Override
    public void updateChassis(DetachedChassis chassis) throws VndPersistenceException {
        try {
            chassisFacade.find(chassis.getId()).with(chassis);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Chassis failed.", e);
        }
    }

    @Override
    public void updateChassisModel(DetachedChassisModel model) throws
                                                                      VndPersistenceException {
        try {
            chassisModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating chassisModel failed.", e);
        }
    }

    @Override
    public void updateConnectorType(DetachedConnectorType connectorType) throws
                                                                                VndPersistenceException {
        try {
            connectorTypeFacade.find(connectorType.getId()).with(connectorType);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating ConnectorType failed.", e);
        }
    }

    @Override
    public void updateDeviceCableMating(DetachedDeviceCableMating mating) throws
                                                                                 VndPersistenceException {
        try {
            deviceCableMatingFacade.find(mating.getId()).with(mating);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating DeviceCableMating failed.", e);
        }
    }

    @Override
    public void updateDeviceJunctionArrayMating(DetachedDeviceJunctionArrayMating mating) throws
                                                                                                 VndPersistenceException {
        try {
            deviceJunctionArrayMatingFacade.find(mating.getId()).with(mating);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating DeviceJunctionArrayMating failed.", e);
        }
    }

    @Override
    public void updateFacilityMap(DetachedFacilityMap facilityMap) throws
                                                                          VndPersistenceException {
        try {
            facilityMapFacade.find(facilityMap.getId()).with(facilityMap);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Facility Map failed.", e);
        }
    }
    


    /* Sets the map model after validating it against the map's placements, containers and contents. */
    @Override
    public void setMapModel(DetachedFacilityMap dFacilityMap,
                            DetachedMapModel dMapModel) throws
                                                               InconsistentMapModelException,
                                                               VndPersistenceException {

        try {
            // Both map and model are reloaded by id; the map's current placements are fetched once
            // and reused by the three content checks below.
            FacilityMap facilityMap =
                facilityMapFacade.find(dFacilityMap.getId()); 
            MapModel mapModel = mapModelFacade.find(dMapModel.getId()); 
            /* get all item placements in map */
            List<VfdItemPlacement> containedItemsPlacement =
                vfdItemPlacementFacade.findVfdItemsWithContainer(facilityMap); 
            // Validation runs only when the map already has a model; a map without one takes the
            // new model with no checks at all.
            if (facilityMap.getMapModel() != null) {

                // Backdrop rule: if the new model forbids backdrops, any placed ImageSymbol
                // rejects it.
                if (!mapModel.isBackdropAllowed()) {
                    for (VfdItemPlacement p : containedItemsPlacement) {
                        if ((p.getItem()) instanceof ImageSymbol) { 
                            throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                    mapModel.getType() +
                                                                    ", not allowing backdrop, is not compatible with the map " +
                                                                    facilityMap.getAutoDisplayName() +
                                                                    " which has a backdrop.");
                        }
                    }
                } 
                // Equipment rule: any placed Equipment rejects a model that does not allow
                // equipment.
                if (!mapModel.getContainEquipment()) {
                    for (VfdItemPlacement p : containedItemsPlacement) {
                        if ((p.getItem()) instanceof Equipment) { 
                            throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                    mapModel.getType() +
                                                                    ", not allowing equipment placements, is not compatible with the map " +
                                                                    facilityMap.getAutoDisplayName() +
                                                                    " which already contains equipments");
                        }
                    }
                } 
                // Plan rule: any placed Plan rejects a model that does not allow plans.
                if (!mapModel.getContainPlan()) {
                    for (VfdItemPlacement p : containedItemsPlacement) {
                        if ((p.getItem()) instanceof Plan) { 
                            throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                    mapModel.getType() +
                                                                    ", not allowing plan placements, is not compatible with the map " +
                                                                    facilityMap.getAutoDisplayName() +
                                                                    " which already contain plans");
                        }
                    }
                } 
                // A map with no containers must get a model that can exist independently.
                if (facilityMap.getContainers().isEmpty()) {

                    if (!mapModel.isIndependent()) {
                        throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                mapModel.getType() +
                                                                ", without independent existence, is not compatible with the map " +
                                                                facilityMap.getAutoDisplayName() +
                                                                " which exists devoid of a container");
                    }
                } else {

                    // For a contained map, each FacilityMap container's model must appear in the
                    // new model's can-be-contained-by list; containers that are not maps are not
                    // checked. Example: placed inside a map of model B, the new model needs B in
                    // that list.
                    for (VfdItemPlacement p : facilityMap.getContainers()) {
                        VfdContainer vfdContainer = p.getContainer(); 
                        if (vfdContainer instanceof FacilityMap &&
                            !mapModel.getCanBeContainedBy().contains(((FacilityMap)vfdContainer).getMapModel())) {
                            throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                    mapModel.getType() +
                                                                    " is not acceptable for a map contained in " +
                                                                    ((FacilityMap)vfdContainer).getMapModelType());
                        }
                    }
                }
                if (!facilityMap.getContent().isEmpty()) {
                    for (VfdItemPlacement p : facilityMap.getContent()) {
                        // Downward check: each child map's model must appear in the new model's
                        // can-contain list; child maps without a model are skipped.
                        if (p.getItem() instanceof FacilityMap) {
                            MapModel containedMapModel =
                                ((FacilityMap)p.getItem()).getMapModel(); 
                            if (containedMapModel != null &&
                                !mapModel.getCanContain().contains(containedMapModel)) { 
                                throw new InconsistentMapModelException("The Proposed Map Model " +
                                                                        mapModel.getType() +
                                                                        " is not acceptable for a map that contains " +
                                                                        containedMapModel.getType());
                            }
                        }
                    }
                } 
            }
            // Reached only when every check has passed or the map had no model, so the first
            // failing check leaves the old model in place.
            facilityMap.setMapModel(mapModel);
        } catch (Exception e) {
            // Model conflicts keep their own exception type; anything else, such as a failed
            // lookup, becomes VndPersistenceException.
            if (e instanceof InconsistentMapModelException) {
                throw (InconsistentMapModelException)e;
            }
            throw new VndPersistenceException("Updating Model for the Facility Map failed.", e);
        }
    }

    @Override
    public void updateFiberBundleCableModel(DetachedFiberBundleCableModel model) throws
                                                                                        VndPersistenceException {
        try {
            fiberBundleCableModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating FiberBundleCableModel failed.", e);
        }
    }

    @Override
    public void updateFiberPatchCableModel(DetachedFiberPatchCableModel model) throws
                                                                                      VndPersistenceException {
        try {
            fiberPatchCableModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating FiberPatchCableModel failed.", e);
        }
    }

    @Override
    public void updateGlobalCoordinate(DetachedGlobalCoordinate globalCoordinate) throws
                                                                                         VndPersistenceException {
        try {
            globalCoordinateFacade.find(globalCoordinate.getId()).with(globalCoordinate);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating GlobalCoordinate failed.", e);
        }
    }

    @Override
    public void updateImageSymbol(DetachedImageSymbol imageSymbol) throws
                                                                          VndPersistenceException {
        try {
            imageSymbolFacade.find(imageSymbol.getId()).with(imageSymbol);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating ImageSymbol failed.", e);
        }
    }

    @Override
    public void updateJunction(DetachedJunction junction) throws VndPersistenceException {
        try {
            junctionFacade.find(junction.getId()).with(junction);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Junction failed.", e);
        }
    }

    @Override
    public void updateJunctionConnector(DetachedJunctionConnector junctionConnector) throws
                                                                                            VndPersistenceException {
        try {
            junctionConnectorFacade.find(junctionConnector.getId()).with(junctionConnector);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating JunctionConnector failed.", e);
        }
    }

    @Override
    public void updateMast(DetachedMast mast) throws VndPersistenceException {
        try {
            mastFacade.find(mast.getId()).with(mast);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Mast failed.", e);
        }
    }

    @Override
    public void updateOpticalCardModel(DetachedOpticalCardModel model) throws
                                                                              VndPersistenceException {
        try {
            opticalCardModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating opticalCardModel failed.", e);
        }
    }

    @Override
    public void updateOpticalChassisModel(DetachedOpticalChassisModel model) throws
                                                                                    VndPersistenceException {
        try {
            opticalChassisModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating opticalChassisModel failed.", e);
        }
    }

    @Override
    public void updateOpticalPathInfo(DetachedOpticalPathInfo opticalPathInfo) throws
                                                                                      VndPersistenceException {
        try {
            opticalPathInfoFacade.find(opticalPathInfo.getId()).with(opticalPathInfo);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating OpticalPathInfo failed.", e);
        }
    }

    @Override
    public void updateOpticalPortDescription(DetachedOpticalPortDescription port) throws
                                                                                         VndPersistenceException {
        try {
            // This update goes through the optical port facade rather than the port description
            // facade.
            opticalPortDescriptionFacade.find(port.getId()).with(port);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PortDescription failed.", e);
        }
    }

    @Override
    public void updatePatchPanel(DetachedPatchPanel patchPanel) throws
                                                                       VndPersistenceException {
        try {
            patchPanelFacade.find(patchPanel.getId()).with(patchPanel);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PatchPanel failed.", e);
        }
    }

    @Override
    public void updatePatchPanelModel(DetachedPatchPanelModel model) throws
                                                                            VndPersistenceException {
        try {
            patchPanelModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PatchPanelModel failed.", e);
        }
    }

    @Override
    public void updatePlan(DetachedPlan plan) throws VndPersistenceException {
        try {
            planFacade.find(plan.getId()).with(plan);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Plan failed.", e);
        }
    }

    @Override
    public void updatePortConnector(DetachedPortConnector portConnector) throws
                                                                                VndPersistenceException {
        try {
            portConnectorFacade.find(portConnector.getId()).with(portConnector);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PortConnector failed.", e);
        }
    }

    @Override
    public void updatePortDescription(DetachedPortDescription port) throws
                                                                           VndPersistenceException {
        try {
            portDescriptionFacade.find(port.getId()).with(port);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PortDescription failed.", e);
        }
    }

    @Override
    public void updatePortType(DetachedPortType portType) throws
                                                                 VndPersistenceException {
        try {
            portTypeFacade.find(portType.getId()).with(portType);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating PortType failed.", e);
        }
    }

    @Override
    public void updateRaceway(DetachedRaceway raceway) throws VndPersistenceException {
        try {
            racewayFacade.find(raceway.getId()).with(raceway);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Raceway failed.", e);
        }
    }

    @Override
    public void updateRacewayModel(DetachedRacewayModel model) throws
                                                                      VndPersistenceException {
        try {
            racewayModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating RacewayModel failed.", e);
        }
    }

    @Override
    public void updateVerticalRaceway(DetachedVerticalRaceway vRaceway) throws
            VndPersistenceException {
                try {
                    verticalRacewayFacade.find(vRaceway.getId()).with(vRaceway);
                } catch (Exception e) {
                    throw new VndPersistenceException("Updating vertical raceway failed.", e);
                }
            }

    @Override
    public void updateVerticalRacewayModel(DetachedVerticalRacewayModel model) throws
                                                                                                 VndPersistenceException {
                try {
                    verticalRacewayModelFacade.find(model.getId()).with(model);
                } catch (Exception e) {
                    throw new VndPersistenceException("Updating vertical raceway model failed.", e);
                }
            }
    
    @Override
    public void updateRack(DetachedRack rack) throws VndPersistenceException {
        try {
            rackFacade.find(rack.getId()).with(rack);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Rack failed.", e);
        }
    }

    @Override
    public void updateRackModel(DetachedRackModel model) throws
                                                                VndPersistenceException {
        try {
            rackModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating RackModel failed.", e);
        }
    }

    @Override
    public void updateFrame(DetachedFrame frame) throws VndPersistenceException {
        try {
            frameFacade.find(frame.getId()).with(frame);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Frame failed.", e);
        }
    }

    @Override
    public void updateFrameModel(DetachedFrameModel model) throws
                                                                  VndPersistenceException {
        try {
            frameModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating FrameModel failed.", e);
        }
    }

    @Override
    public void updateRegion(DetachedRegion region) throws VndPersistenceException {
        try {
            regionFacade.find(region.getId()).with(region);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Region failed.", e);
        }
    }
    
    @Override
    public void updateRegistrationMark(DetachedRegistrationMark mark) throws VndPersistenceException {
        try {
            registrationMarkFacade.find(mark).with(mark);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating RegistrationMark failed.", e);
        }
    }
    
    @Override
    public void updateSiteEntry(DetachedSiteEntry siteEntry) throws VndPersistenceException {
        try {
            siteEntryFacade.find(siteEntry.getId()).with(siteEntry);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating SiteEntry failed.", e);
        }
    }

    @Override
    public void updateSlotDescription(DetachedSlotDescription slot) throws
                                                                           VndPersistenceException {

        try {
            slotDescriptionFacade.find(slot.getId()).with(slot);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating slotDescription failed.", e);
        }
    }

    @Override
    public void updateSlotType(DetachedSlotType slotType) throws
                                                                 VndPersistenceException {
        try {
            slotTypeFacade.find(slotType.getId()).with(slotType);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating slotType failed.", e);
        }
    }

    @Override
    public void updateVfdItemPlacement(DetachedVfdItemPlacement placement) throws
                                                                                  VndPersistenceException {
        try {
            // MapLocation placements are updated through the map-location facade and every other
            // placement through the general placement facade, so each type's own with(...)
            // receives the values.
            if (placement instanceof MapLocation) {
                mapLocationFacade.find(placement.getId()).with(placement);
            } else {
                vfdItemPlacementFacade.find(placement.getId()).with(placement);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Updating updateVfdItemPlacement failed.", e);
        }
    }

    @Override
    public void updateWallplate(DetachedWallplate wallplate) throws
                                                                    VndPersistenceException {
        try {
            wallplateFacade.find(wallplate.getId()).with(wallplate);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Wallplate failed.", e);
        }
    }

    @Override
    public void updateWallplateModel(DetachedWallplateModel model) throws
                                                                          VndPersistenceException {
        try {
            wallplateModelFacade.find(model.getId()).with(model);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating wallplateModel failed.", e);
        }
    }
    
    @Override
    public DetachedRackPlacement addStackToRack(DetachedStack detachedStack, DetachedRack rack,
                                 double z) {
        // Same steps as addChassisToRack, for a whole stack: strip old placements, place at the
        // given z, rename the stack.
        Stack stack = stackFacade.find(detachedStack.getId());
        rack = rackFacade.find(rack.getId());
        vfdItemFacade.removeAllContainerPlacements(stack);
        RackPlacement rp = rackPlacementFacade.create().with(z);
        rp.with(stack, (VfdContainer)rack);
        renameRulebase.autoName (stack); 
        return rp;
    }

    @Override
    public DetachedFramePlacement addStackToFrameNearLocation(DetachedStack detachedStack,
                                                              DetachedFrame detachedFrame, double x,
                                                              double z) {
        // Same snapping as the other near-location methods: z becomes the nearest mount position
        // and x is kept.
        Stack stack = stackFacade.find(detachedStack.getId());
        Frame frame = frameFacade.find(detachedFrame.getId());

        double zModified = z;
        vfdItemFacade.removeAllContainerPlacements(stack);
        zModified = frameFacade.findNearestMountPosZCor(frame, z);
        FramePlacement fp = framePlacementFacade.create().with(x, zModified);
        fp.with(stack, frame);
        renameRulebase.autoName (stack); 
        return fp;
    }
    

  
    @Override
    public DetachedStack extendStack(DetachedStack stack,
                                     List<DetachedChassis> chassis) throws VndPersistenceException {
        // The chassis are passed to the command bean by key, in list order.
        List<Key> chassisKeys = new ArrayList<Key>(chassis.size());
        for (DetachedChassis dc : chassis) {
            chassisKeys.add(dc.getKey());
        }

        NamedKey nk;
        try {
            nk = vfdCommands.extendStack(stack.getKey(), chassisKeys);
        } catch (StackException e) {
            // A StackException from the command is wrapped, with its message appended to the new
            // message.
            throw new VndPersistenceException("Extending stack failed:" + e.getMessage(), e);
        }

        // The command returns a named key, and the stack is reloaded from it, so the caller gets
        // the stored stack that the command reports.
        return stackFacade.find(nk.getId());
    }

    @Override
    public void removeFromStack(List<DetachedChassis> chassis) throws VndPersistenceException {
        // Same key conversion as extendStack; no stack argument is needed because only the chassis
        // keys are passed to the command.
        List<Key> chassisKeys = new ArrayList<Key>(chassis.size());
        for (DetachedChassis dc : chassis) {
            chassisKeys.add(dc.getKey());
        }

        try {
            vfdCommands.removeFromStack(chassisKeys);
        } catch (StackException e) {
            throw new VndPersistenceException("Removing from stack failed:" + e.getMessage(), e);
        }

    }

    @Override
    public void renameStack(DetachedStack dStack, String newName) throws VndPersistenceException {
        /* nothing to do when the name is unchanged */
        if (Objects.equals(dStack.getUserDisplayName(), newName)) {
            return;
        } 
        // Objects.equals treats two nulls as equal, so setting null on a stack whose copy already
        // has null does nothing; the comparison reads the caller's copy, while the write goes to
        // the stored stack.
        stackFacade.find(dStack.getId()).setUserDisplayName(newName);
    }

    @Override
    public DetachedEquipment getEquipment(long id) {
        return equipmentFacade.find(id);
    }

    @Override
    public DetachedVfdItem getVfdItem(long id) {
        return vfdItemFacade.find(id);
    }

    /**
     * Full form of addItemToPlan: checks the global coordinate rule, strips old placements,
     * creates a location at x, y, z, optionally sets a rotation from the 3x3 array, then renames.
     */
    @Override
    public DetachedVfdItemLocation addItemToPlan(DetachedVfdItem detachedItem,
                                                 DetachedPlan detachedParent, double x, double y, double z,
                                                 double[][] xform) throws VndPersistenceException {
        try { 
            log.info("Add Item To Plan");
            VfdItem item = vfdItemFacade.find(detachedItem.getId());
            Plan parent = planFacade.find(detachedParent.getId()); 
            /* a plan may hold only one global coordinate */
            if (item instanceof GlobalCoordinate) {
                // Example: if the plan already holds coordinate G1, adding G1 again passes but
                // adding a different coordinate G2 throws; an empty result lets any coordinate
                // through.
                List<GlobalCoordinate> list =
                    globalCoordinateFacade.findOnPlan(parent, 1); 
                if (!list.isEmpty() && !list.get(0).equals(item)) { throw new Exception("Only one global coordinate allowed per plan");
                } 
            }

            /* if we already existed on another plan, we'll be removed from that one here */
            vfdItemFacade.removeAllContainerPlacements(item);
            VfdItemLocation pos = vfdItemLocationFacade.create();
            pos.setPosition(new Vector3D(x, y, z));
            pos.with(item, parent);
            if (xform != null) {
                // The array is read row by row as xform[row][column] and must be at least 3 by 3;
                // for example the identity array {{1,0,0},{0,1,0},{0,0,1}} gives no rotation.
                Matrix3d XformMat =
                    new Matrix3d(xform[0][0], xform[0][1], xform[0][2], xform[1][0],
                                 xform[1][1], xform[1][2], xform[2][0], xform[2][1],
                                 xform[2][2]);
                Transform3D xformTrans3D = new Transform3D();
                // Setting a Transform3D from a Matrix3d fills only its rotation-and-scale part and
                // leaves no translation, so the position comes solely from the Vector3D set above.
                xformTrans3D.set(XformMat);
                pos.setXform(xformTrans3D);
            }
            renameRulebase.autoName(item);
            return pos;
        } catch (Exception e) {
            throw new VndPersistenceException("adding item to plan failed.", e);
        }
    }
    
    /**
     * Edits the existing location in place: the transform is replaced only when one is given, then
     * position and container are overwritten; other placements of the item are not removed.
     */
    @Override
    public DetachedVfdItemLocation moveItemToPlan(DetachedVfdItemLocation detachedItemLocation,
                                                  DetachedPlan parent,
                                                  double x, double y, double z,
                                                  double[][] xform) throws VndPersistenceException {
        try {
            VfdItemLocation itemLocation = vfdItemLocationFacade.find(detachedItemLocation.getId()); 
            parent = planFacade.find(parent.getId()); 
            if (xform != null) {
                // Same row-by-row matrix layout as in addItemToPlan.
                Matrix3d xformMat = new Matrix3d(xform[0][0], xform[0][1], xform[0][2], xform[1][0],
                                                  xform[1][1], xform[1][2], xform[2][0], xform[2][1],
                                                  xform[2][2]);
                Transform3D Xform = new Transform3D();
                Xform.set(xformMat);
                itemLocation.setXform(Xform);
            }
            itemLocation.setPosition(new Vector3D(x, y, z));
            itemLocation.setContainer((VfdContainer)parent);
            renameRulebase.autoName(itemLocation.getItem());
            return itemLocation;
        } catch (Exception e) {
            throw new VndPersistenceException("adding item to plan failed.", e);
        }
    } 
    
     @Override
    public String patchStackModelWithLibRef() {
        return stackModelFacade.patchStackModelWithLibRef();
    }
    
    
  }
