/*
 * Creates copies of facility equipment, placements and containers, and places repeated copies of
 * an item in the same container as the original. The public clone-in-container methods choose a
 * placement, either the one given or the item's first container, and pass it by placement type to
 * a helper that loops once per requested copy. Each pass calls cloneEquipment, attaches the copy
 * to the original's container through a facade, then calls renameRulebase.autoName on it.
 * cloneEquipment and cloneContainer choose a per-type builder by class. Each builder makes a new
 * entity named UNNAMED from the source's model, copies chosen attributes, mixin data and security
 * classifications, and on a deep copy recurses through cloneChildren.
 */
package com.dalvevan.vfd;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.SecurityLogicLocal;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.AdapterModel;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.model.PatchPanelModel;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.SiteEntryModel;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.AdapterFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.FramePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackPlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemLocationFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Session EJB that implements logic for cloning Equipment, Placement, and Contents.
 *
 */
@Stateless
public class VfdCloner implements VfdClonerLocal {

    /**
     * Temporary name given to new clones when they are created; the placement helpers call
     * renameRulebase.autoName after attaching each clone.
     */
    private static final String UNNAMED = "Unnamed";
    private static final Logger log = Logger.getLogger(VfdCloner.class);
    /**
     * Creates the free, coordinate-positioned locations used when clones are laid out by position
     * rather than inserted into a slot.
     */
    @EJB
    @Inject
    private VfdItemLocationFacadeLocal vfdItemLocationFacade;

    /**
     * Used both to create bayline copies and to insert clones into an existing bayline.
     */
    @EJB
    @Inject
    private BaylineFacadeLocal baylineFacade;

    /**
     * Used both to create rack copies and to insert clones into an existing rack.
     */
    @EJB
    @Inject
    private RackFacadeLocal rackFacade;
    /**
     * Used both to create frame copies and to insert clones into an existing frame.
     */
    @EJB
    private FrameFacadeLocal frameFacade;
    @EJB
    private StackFacadeLocal stackFacade;
    @EJB
    @Inject
    private ChassisFacadeLocal chassisFacade;
    @EJB
    @Inject
    private CardFacadeLocal cardFacade;
    @EJB
    private AdapterFacadeLocal adapterFacade;
    @EJB
    private PatchPanelFacadeLocal patchPanelFacade;
    @EJB
    private WallplateFacadeLocal wallplateFacade;
    @EJB
    private RacewayFacadeLocal racewayFacade;

    @EJB
    private MastFacadeLocal mastFacade;
    @EJB
    private AntennaFacadeLocal antennaFacade;
    @EJB
    private RegionFacadeLocal regionFacade;
    @EJB
    private SiteEntryFacadeLocal siteEntryFacade;
    @EJB
    private BaylineLocationFacadeLocal baylineLocationFacade;
    @EJB
    private StackPlacementFacadeLocal stackPlacementFacade;
    @EJB
    @Inject
    private VfdCommandsLocal vfdCommands;
    @EJB
    @Inject
    private RackPlacementFacadeLocal rackPlacementFacade;
    @EJB
    @Inject
    private FramePlacementFacadeLocal framePlacementFacade;
    @EJB
    @Inject
    private DevicePlacementFacadeLocal devicePlacementFacade;
    /**
     * Receives a clone that its container refused, so that the clone can be passed to vinny.whack
     * before the loop stops.
     */
    @EJB
    @Inject
    private VinnyLocal vinny;
    /**
     * Copies every mixin value from a source object onto its clone; each builder calls it.
     */
    @EJB
    @Inject
    private MixinManager mixinManager;
    /**
     * Gives each clone the same classifications as its source.
     */
    @EJB
    @Inject
    private SecurityLogicLocal securityLogic;
    /**
     * Gives each placed clone its final name; the helpers call it only after the clone has a
     * container.
     */
    @Inject
    @EJB
    private RenameRulebaseLocal renameRulebase;

    /**
     * Shallow form: only the item itself is copied, not the equipment it contains.
     */
    @Override
    public void cloneEquipmentInContainer(Equipment equipment, int numberOfClones, VfdItemPlacement placement) {

        cloneEquipmentInContainer(equipment, numberOfClones, placement, false);
    }

    /**
     * Makes numberOfClones copies of the equipment beside it in the same container, using the
     * layout rule for that placement type.
     */
    @Override
    public void cloneEquipmentInContainer(Equipment equipment, int numberOfClones, VfdItemPlacement placement, boolean deepCopy) {
        // A null placement falls back to the first placement the equipment's container set yields.
        // Callers must pass a placement when the equipment has no containers, because the next
        // line reads the placement's class.
        if (placement == null && !equipment.getContainers().isEmpty()) {
            placement = equipment.getContainers().iterator().next();
        }

        log.debug("cloneEquipment: " + (deepCopy ? "deep " : "") + "cloning within a " + placement.getClass().getSimpleName());

        // The first matching instanceof branch decides. A placement that is an instance of more
        // than one listed class takes the earliest branch.
        if (placement instanceof VfdItemLocation) {
            cloneEquipmentByItemLocation(equipment, (VfdItemLocation) placement, numberOfClones, deepCopy);
        } else if (placement instanceof BaylineLocation) {
            cloneEquipmentByBaylineLocation(equipment, (BaylineLocation) placement, numberOfClones, deepCopy);
        } else if (placement instanceof RackPlacement) {
            cloneEquipmentByRackPlacement(equipment, (RackPlacement) placement, numberOfClones, deepCopy);
        } else if (placement instanceof FramePlacement) {
            cloneEquipmentByFramePlacement(equipment, (FramePlacement) placement, numberOfClones, deepCopy);
        } else if (placement instanceof DevicePlacement) {
            // Device placements are only logged, and no copies are made.
            log.warn("cloneEquipment: cloning within a device is not supported yet");
        } else {
            log.warn("cloneEquipment: an unexpected placement class has been found: " + placement.getClass().getSimpleName());
        }
    }

    /**
     * Fans copies of an antenna around one location by direction. Every copy shares the source
     * location's position and transform, and each copy turns a further spacing degrees.
     */
    @Override
    public void cloneAntennaInMast(Antenna equipment, int numberOfClones, double spacing, VfdItemLocation loc, boolean deepCopy) {
        double dir = equipment.getDirection();
        double x = loc.getPosition().getX();
        double y = loc.getPosition().getY();
        double z = loc.getPosition().getZ();

        // The first copy is already turned one step from the original. Example: direction 350,
        // spacing 20 and 3 clones give 10, 30 and 50. Java's % keeps the sign of the dividend, so
        // a negative sum gives a negative direction, for example 10 with spacing -30 gives -20.
        dir = (dir + spacing) % 360.0;
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneAntennaInMast: " + (deepCopy ? "deep " : "") + "cloning %s to %f", equipment, dir));
            // cloneEquipment already copies direction, tilt and twist; only the direction is
            // replaced on the next line.
            Antenna clone = (Antenna) cloneEquipment(equipment, deepCopy);
            clone.setDirection(dir);
            // Places the copy in the same container as the source location, then moves it to the
            // source's coordinates.
            VfdItemLocation newLoc = (VfdItemLocation) vfdItemLocationFacade.create().with(clone, loc.getContainer());
            newLoc.setPosition(new Vector3D(x, y, z));
            newLoc.setXform(loc.getXform());
            renameRulebase.autoName(clone);
            dir = (dir + spacing) % 360.0;
        }
    }

    /**
     * Lays copies out in a row along x, stepping by one item width, while y, z and the transform
     * stay those of the original.
     */
    private void cloneEquipmentByItemLocation(Equipment equipment, VfdItemLocation loc, int numberOfClones, boolean deepCopy) {
        double x = loc.getPosition().getX();
        double y = loc.getPosition().getY();
        double z = loc.getPosition().getZ();

        // Items that do not implement IVolumetric step by 1.0.
        double w = 1.0;
        double d = 1.0;
        if (equipment instanceof IVolumetric) {
            IVolumetric volumetric = (IVolumetric) equipment;
            w = volumetric.getWidth();
            d = volumetric.getDepth();
        }
        // These fixed steps are set after the volumetric width, so wallplates always step 0.2 and
        // antennas 0.6, whatever width they report.
        if (equipment instanceof Wallplate) {
            w = 0.2;
        } else if (equipment instanceof Antenna) {
            w = 0.6;
        }

        // Moves off the original before the first copy. Example: x = 2.0, width 1.5 and 3 clones
        // place copies at 3.5, 5.0 and 6.5.
        x += w;
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneEquipmentByItemLocation: " + (deepCopy ? "deep " : "") + "cloning %s to %f, %f", equipment, x, y));
            Equipment clone = cloneEquipment(equipment, deepCopy);
            VfdItemLocation newLoc = (VfdItemLocation) vfdItemLocationFacade.create().with(clone, loc.getContainer());
            newLoc.setPosition(new Vector3D(x, y, z));
            newLoc.setXform(loc.getXform());
            renameRulebase.autoName(clone);
            x += w;
        }
    }

    /**
     * Inserts copies one by one into the original's bayline; the bayline facade chooses where each
     * one goes.
     */
    private void cloneEquipmentByBaylineLocation(Equipment equipment, BaylineLocation loc, int numberOfClones, boolean deepCopy) {
        Bayline bl = (Bayline) loc.getContainer();
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneEquipmentByBaylineLocation: " + (deepCopy ? "deep " : "") + "cloning %s", equipment));
            Equipment clone = cloneEquipment(equipment, deepCopy);
            // A null result means the bayline took no more items. The refused clone goes to
            // vinny.whack and the loop ends early. Copies already inserted stay, so fewer than
            // numberOfClones may be made.
            if (baylineFacade.insertItem(bl, clone, -1, false) == null) {
                log.debug("cloneEquipmentByBaylineLocation: cannot add any more racks to bayline.");
                vinny.whack(clone);
                break;
            }
            renameRulebase.autoName(clone);
        }
    }

    /**
     * Inserts copies into the original's rack and stops at the first copy the rack refuses.
     * Earlier copies remain in the rack.
     */
    private void cloneEquipmentByRackPlacement(Equipment equipment, RackPlacement loc, int numberOfClones, boolean deepCopy) {
        Rack rack = (Rack) loc.getContainer();
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneEquipmentByRackPlacement: " + (deepCopy ? "deep " : "") + "cloning %s", equipment));
            Equipment clone = cloneEquipment(equipment, deepCopy);
            VfdItemPlacement placement = rackFacade.insertItem(rack, clone, -1, false);
            // A null placement means the rack has no room; the clone that did not fit is passed to
            // vinny.whack.
            if (placement == null) {
                log.warn("cloneEquipmentByRackPlacement: cannot add any more chassis to rack.");
                vinny.whack(clone);
                break;
            }
            renameRulebase.autoName(clone);
        }
    }

    /**
     * Inserts copies into the original's frame in the same way as for racks, but passes null where
     * the rack and bayline inserts pass -1.
     */
    private void cloneEquipmentByFramePlacement(Equipment equipment, FramePlacement loc, int numberOfClones, boolean deepCopy) {
        Frame frame = (Frame) loc.getContainer();
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneEquipmentByFramePlacement: " + (deepCopy ? "deep " : "") + "cloning %s", equipment));
            Equipment clone = cloneEquipment(equipment, deepCopy);
            VfdItemPlacement placement = frameFacade.insertItem(frame, clone, null, false);
            // On refusal, the clone that did not fit goes to vinny.whack and no further copies are
            // tried.
            if (placement == null) {
                log.warn("cloneEquipmentByFramePlacement: cannot add any more chassis to frame.");
                vinny.whack(clone);
                break;
            }
            renameRulebase.autoName(clone);
        }
    }

    /**
     * Shallow form of the per-type dispatch.
     */
    @Override
    public Equipment cloneEquipment(Equipment equipment) {
        return cloneEquipment(equipment, false);
    }

    /**
     * Returns a new, unplaced copy of the equipment, built by the per-type method. For any class
     * not listed it logs a warning and returns null. The first matching instanceof branch wins, so
     * the order matters if the listed types share subtypes.
     */
    @Override
    public Equipment cloneEquipment(Equipment equipment, boolean deepCopy) {
        log.debug("createEquipmentClone: " + (deepCopy ? "deep " : "") + "cloning " + equipment);
        if (equipment instanceof Rack) {
            return cloneRack((Rack) equipment, deepCopy);
        } else if (equipment instanceof Frame) {
            return cloneFrame((Frame) equipment, deepCopy);
        } else if (equipment instanceof Chassis) {
            return cloneChassis((Chassis) equipment, deepCopy);
        } else if (equipment instanceof Card) {
            return cloneCard((Card) equipment, deepCopy);
        } else if (equipment instanceof Adapter) {
            return cloneAdapter((Adapter) equipment, deepCopy);
        } else if (equipment instanceof PatchPanel) {
            return clonePatchPanel((PatchPanel) equipment, deepCopy);
        } else if (equipment instanceof Wallplate) {
            return cloneWallplate((Wallplate) equipment, deepCopy);
        } else if (equipment instanceof Raceway) {
            return cloneRaceway((Raceway) equipment, deepCopy);
        } else if (equipment instanceof SiteEntry) {
            return cloneSiteEntry((SiteEntry) equipment, deepCopy);
        } else if (equipment instanceof Antenna) {
            return cloneAntenna((Antenna) equipment, deepCopy);
        } else if (equipment instanceof Stack) {
            return cloneStack((Stack) equipment, deepCopy);
        } else {
            log.warn("cloneEquipment: unexpected equipment type has been found: " + equipment.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Makes numberOfClones copies of a mast next to it. The placement falls back to the mast's
     * first container as for equipment, and only free item locations are handled.
     */
    @Override
    public void cloneMast(Mast mast, int numberOfClones, VfdItemPlacement placement, boolean deepCopy) {
        if (placement == null && !mast.getContainers().isEmpty()) {
            placement = mast.getContainers().iterator().next();
        }

        // When the placement is null, the mast must have a container; otherwise this line has no
        // placement to read.
        log.debug("clonemast: " + (deepCopy ? "deep " : "") + "cloning within a " + placement.getClass().getSimpleName());

        if (placement instanceof VfdItemLocation) {
            cloneMastByItemLocation(mast, (VfdItemLocation) placement, numberOfClones, deepCopy);
        } else {
            log.warn("clonemast: an unexpected placement class has been found: " + placement.getClass().getSimpleName());
        }
    }

    /**
     * Steps mast copies along x by the mast's width. Example: x = 10.0, width 0.5 and 2 clones
     * place copies at 10.5 and 11.0, with y, z and the transform unchanged.
     */
    private void cloneMastByItemLocation(Mast mast, VfdItemLocation loc, int numberOfClones, boolean deepCopy) {
        double x = loc.getPosition().getX();
        double y = loc.getPosition().getY();
        double z = loc.getPosition().getZ();

        double w = mast.getWidth();
        x += w;
        for (int i = 0; i < numberOfClones; i++) {
            log.debug(String.format("cloneMastByItemLocation: " + (deepCopy ? "deep " : "") + "cloning %s to %f, %f", mast, x, y));
            // Calls the private two-argument cloneMast overload, which builds a single copy.
            Mast clone = cloneMast(mast, deepCopy);
            VfdItemLocation newLoc = (VfdItemLocation) vfdItemLocationFacade.create().with(clone, loc.getContainer());
            newLoc.setPosition(new Vector3D(x, y, z));
            newLoc.setXform(loc.getXform());
            renameRulebase.autoName(clone);
            x += w;
        }
    }

    /**
     * Returns a new container of the same kind, not attached to any parent. Types not listed are
     * logged and give null.
     */
    @Override
    public VfdContainer cloneContainer(VfdContainer container, boolean deepCopy) {
        if (container instanceof Bayline) {
            return cloneBayline((Bayline) container, deepCopy);
        } else if (container instanceof Region) {
            return cloneRegion((Region) container, deepCopy);
        } else if (container instanceof Mast) {
            return cloneMast((Mast) container, deepCopy);
        } else {
            log.warn("cloneContainer: unexpected container type has been found: " + container.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Builds a new placement of the same kind that holds only the position values. Item and
     * container are attached afterwards by the caller through with(item, container).
     * BaylineLocation is tested before VfdItemLocation, so it takes the bayline branch even if it
     * is also a VfdItemLocation.
     */
    private VfdItemPlacement clonePlacement(VfdItemPlacement placement) {
        if (placement instanceof RackPlacement) {
            return cloneRackPlacement((RackPlacement) placement);
        } else if (placement instanceof FramePlacement) {
            return cloneFramePlacement((FramePlacement) placement);
        } else if (placement instanceof StackPlacement) {
            return cloneStackPlacement((StackPlacement) placement);
        } else if (placement instanceof DevicePlacement) {
            return cloneDevicePlacement((DevicePlacement) placement);
        } else if (placement instanceof BaylineLocation) {
            return cloneBaylineLocation((BaylineLocation) placement);
        } else if (placement instanceof VfdItemLocation) {
            return cloneVfdItemLocation((VfdItemLocation) placement);
        } else {
            log.warn("clonePlacement: unexpected placement type has been found: " + placement.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Keeps only the vertical slot position of the rack placement.
     */
    private RackPlacement cloneRackPlacement(RackPlacement placement) {
        return rackPlacementFacade.create().with(placement.getZ());
    }

    private StackPlacement cloneStackPlacement(StackPlacement placement) {
        return stackPlacementFacade.create().with(placement.getZ());
    }

    /**
     * Keeps both the horizontal and vertical position inside the frame.
     */
    private FramePlacement cloneFramePlacement(FramePlacement placement) {
        return framePlacementFacade.create().with(placement.getX(), placement.getZ());
    }

    /**
     * Keeps the slot span the device occupied.
     */
    private DevicePlacement cloneDevicePlacement(DevicePlacement placement) {
        return devicePlacementFacade.create().with(placement.getFirstSlot(), placement.getSecondSlot());
    }

    /**
     * Keeps only the position along the bayline.
     */
    private BaylineLocation cloneBaylineLocation(BaylineLocation placement) {
        return baylineLocationFacade.create().with(placement.getX());
    }

    private VfdItemLocation cloneVfdItemLocation(VfdItemLocation placement) {
        // Relies on the location also being a DetachedVfdItemLocation; any other class makes this
        // cast throw ClassCastException.
        return vfdItemLocationFacade.create().with((DetachedVfdItemLocation) placement);
    }

    /**
     * Copies every equipment item held by oldEquip into newEquip at the same placement values.
     * Items that are not Equipment are skipped.
     */
    private void cloneChildren(VfdContainer oldEquip, VfdContainer newEquip) {
        for (VfdItemPlacement from : oldEquip.getContent()) {
            if (from.getItem() instanceof Equipment) {
                final Equipment oldChild = (Equipment) from.getItem();
                // Always a deep copy, so the whole subtree below each child is copied, however
                // deep the top-level request went.
                final Equipment newChild = cloneEquipment(oldChild, true);
                VfdItemPlacement to = clonePlacement(from);
                // Ties the copied placement to the new child and the new parent only after both
                // exist.
                to.with(newChild, newEquip);
            }
        }
    }

    /**
     * Copies a rack's model and its four clearances. On a deep copy it copies the contents before
     * the mixin data and classifications are applied.
     */
    private Rack cloneRack(Rack rack, boolean deepCopy) {
        Rack newRack = rackFacade.create().with((RackModel) rack.getModel(), UNNAMED);
        newRack.setAutoPartialName(UNNAMED);
        newRack.setBottomClearance(rack.getBottomClearance());
        newRack.setTopClearance(rack.getTopClearance());
        newRack.setLeftClearance(rack.getLeftClearance());
        newRack.setRightClearance(rack.getRightClearance());
        if (deepCopy) {
            cloneChildren(rack, newRack);
        }
        mixinManager.copyAllMixinDataForObject(rack, newRack);
        securityLogic.setClassifications(newRack, rack.getClassifications());
        return newRack;
    }

    /**
     * The stack facade is given the source stack itself plus two UNNAMED values, instead of a
     * model, so no separate partial name is set here.
     */
    private Stack cloneStack(Stack stack, boolean deepCopy) {
        Stack newStack = stackFacade.create().with(stack, UNNAMED, UNNAMED);
        if (deepCopy) {
            cloneChildren(stack, newStack);
        }
        mixinManager.copyAllMixinDataForObject(stack, newStack);
        securityLogic.setClassifications(newStack, stack.getClassifications());
        return newStack;
    }

    /**
     * Same steps as cloneRack, applied to a frame and its frame model.
     */
    private Frame cloneFrame(Frame frame, boolean deepCopy) {
        Frame newFrame = frameFacade.create().with((FrameModel) frame.getModel(), UNNAMED);
        newFrame.setAutoPartialName(UNNAMED);
        newFrame.setBottomClearance(frame.getBottomClearance());
        newFrame.setTopClearance(frame.getTopClearance());
        newFrame.setLeftClearance(frame.getLeftClearance());
        newFrame.setRightClearance(frame.getRightClearance());
        if (deepCopy) {
            cloneChildren(frame, newFrame);
        }
        mixinManager.copyAllMixinDataForObject(frame, newFrame);
        securityLogic.setClassifications(newFrame, frame.getClassifications());
        return newFrame;
    }

    /**
     * Same steps as cloneRack, applied to a chassis and its chassis model.
     */
    private Chassis cloneChassis(Chassis chassis, boolean deepCopy) {
        Chassis newChassis = chassisFacade.create().with((ChassisModel) chassis.getModel(), UNNAMED);
        newChassis.setAutoPartialName(UNNAMED);
        newChassis.setBottomClearance(chassis.getBottomClearance());
        newChassis.setTopClearance(chassis.getTopClearance());
        newChassis.setLeftClearance(chassis.getLeftClearance());
        newChassis.setRightClearance(chassis.getRightClearance());
        if (deepCopy) {
            cloneChildren(chassis, newChassis);
        }
        mixinManager.copyAllMixinDataForObject(chassis, newChassis);
        securityLogic.setClassifications(newChassis, chassis.getClassifications());
        return newChassis;
    }

    /**
     * Copies the card's model and, on a deep copy, its contents. Unlike most builders, it sets no
     * auto partial name.
     */
    private Card cloneCard(Card card, boolean deepCopy) {
        Card newCard = cardFacade.create().with((CardModel) card.getModel(), UNNAMED);
        if (deepCopy) {
            cloneChildren(card, newCard);
        }
        mixinManager.copyAllMixinDataForObject(card, newCard);
        securityLogic.setClassifications(newCard, card.getClassifications());
        return newCard;
    }

    /**
     * Copies only the model, names, mixin data and classifications; no contained items are copied,
     * even on a deep copy.
     */
    private Adapter cloneAdapter(Adapter adapter, boolean deepCopy) {
        Adapter newAdapter = adapterFacade.create().with((AdapterModel) adapter.getModel(), UNNAMED);
        newAdapter.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(adapter, newAdapter);
        securityLogic.setClassifications(newAdapter, adapter.getClassifications());
        return newAdapter;
    }

    /**
     * Copies only the model, names, mixin data and classifications; contents are not copied.
     */
    private PatchPanel clonePatchPanel(PatchPanel patchPanel, boolean deepCopy) {
        PatchPanel newPatchPanel = patchPanelFacade.create().with((PatchPanelModel) patchPanel.getModel(), UNNAMED);
        newPatchPanel.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(patchPanel, newPatchPanel);
        securityLogic.setClassifications(newPatchPanel, patchPanel.getClassifications());
        return newPatchPanel;
    }

    /**
     * Copies only the model, names, mixin data and classifications of the wallplate.
     */
    private Wallplate cloneWallplate(Wallplate wallplate, boolean deepCopy) {
        Wallplate newWallplate = wallplateFacade.create().with((WallplateModel) wallplate.getModel(), UNNAMED);
        newWallplate.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(wallplate, newWallplate);
        securityLogic.setClassifications(newWallplate, wallplate.getClassifications());
        return newWallplate;
    }

    /**
     * Copies the mast's three dimensions. Unlike rack and frame, mixin data and classifications
     * are set before any children are copied.
     */
    private Mast cloneMast(Mast mast, boolean deepCopy) {
        Mast newMast = mastFacade.create().with(UNNAMED);
        newMast.setAutoPartialName(UNNAMED);
        newMast.setDepth(mast.getDepth());
        newMast.setWidth(mast.getWidth());
        newMast.setHeight(mast.getHeight());
        mixinManager.copyAllMixinDataForObject(mast, newMast);
        securityLogic.setClassifications(newMast, mast.getClassifications());
        if (deepCopy) {
            cloneChildren(mast, newMast);
        }
        return newMast;
    }

    /**
     * Copies the antenna's model and its direction, tilt and twist, so a copy points the same way
     * unless the caller changes it afterwards.
     */
    private Antenna cloneAntenna(Antenna antenna, boolean deepCopy) {
        Antenna newAntenna;
        // Fall back to an empty name if the default name cannot be applied
        try {
            // If creating with UNNAMED or setting the partial name throws any exception, the catch
            // creates a second antenna from the same model with an empty name.
            newAntenna = antennaFacade.create().with((AntennaModel) antenna.getModel(), UNNAMED);
            newAntenna.setAutoPartialName(UNNAMED);
        } catch (Exception ex) {
            newAntenna = antennaFacade.create().with((AntennaModel) antenna.getModel(), "");
        }
        newAntenna.setDirection(antenna.getDirection());
        newAntenna.setTilt(antenna.getTilt());
        newAntenna.setTwist(antenna.getTwist());
        mixinManager.copyAllMixinDataForObject(antenna, newAntenna);
        securityLogic.setClassifications(newAntenna, antenna.getClassifications());
        return newAntenna;
    }

    /**
     * Copies the raceway's model and its polygon, so the copy traces the same outline. Contents
     * are not copied.
     */
    private Raceway cloneRaceway(Raceway raceway, boolean deepCopy) {
        Raceway newRaceway = racewayFacade.create().with((RacewayModel) raceway.getModel(), UNNAMED);
        // The clone is given the polygon value that the source returns.
        newRaceway.setPolygon(raceway.getPolygon());
        newRaceway.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(raceway, newRaceway);
        securityLogic.setClassifications(newRaceway, raceway.getClassifications());
        return newRaceway;
    }

    /**
     * Copies only the model, names, mixin data and classifications of the site entry.
     */
    private SiteEntry cloneSiteEntry(SiteEntry siteEntry, boolean deepCopy) {
        SiteEntry newSiteEntry = siteEntryFacade.create().with((SiteEntryModel) siteEntry.getModel(), UNNAMED);
        newSiteEntry.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(siteEntry, newSiteEntry);
        securityLogic.setClassifications(newSiteEntry, siteEntry.getClassifications());
        return newSiteEntry;
    }

    /**
     * Creates a bayline of the same length with the same alignment, handedness and spacing. Both
     * its display name and partial name are set to UNNAMED.
     */
    private Bayline cloneBayline(Bayline bayline, boolean deepCopy) {
        Bayline newBayline = baylineFacade.create().with(bayline.getLength());
        newBayline.setAutoDisplayName(UNNAMED);
        newBayline.setAutoPartialName(UNNAMED);
        newBayline.setFrontAligned(bayline.isFrontAligned());
        newBayline.setLeftHand(bayline.isLeftHand());
        newBayline.setSpacing(bayline.getSpacing());
        if (deepCopy) {
            cloneChildren(bayline, newBayline);
        }
        mixinManager.copyAllMixinDataForObject(bayline, newBayline);
        securityLogic.setClassifications(newBayline, bayline.getClassifications());
        return newBayline;
    }

    /**
     * A rectangular region is rebuilt from a width and height only, while any other region takes
     * the source polygon as a whole. The rectangle path needs at least four points.
     */
    private Region cloneRegion(Region region, boolean deepCopy) {
        Region newRegion = null;
        if (region.isRectangle()) {
            final List<Point3d> points = region.getPolygon();
            log.debug("poly: " + points);
            log.debug("regionWidth: " + Math.abs(points.get(1).x - points.get(0).x));
            log.debug("regionHeight: " + Math.abs(points.get(1).y - points.get(0).y));

            // Width and height come from points 1 and 3. Example: corners (0,0), (4,0), (4,3),
            // (0,3) give width |0 - 4| = 4 and height |3 - 0| = 3.
            newRegion = regionFacade.create().with(UNNAMED, Math.abs(points.get(3).x - points.get(1).x), Math.abs(points.get(3).y - points.get(1).y));
        } else {
            newRegion = regionFacade.create().with(UNNAMED, region.getPolygon());
        }
        newRegion.setAutoPartialName(UNNAMED);
        mixinManager.copyAllMixinDataForObject(region, newRegion);
        securityLogic.setClassifications(newRegion, region.getClassifications());
        return newRegion;
    }
}
