package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.library.AntennaSpecDto;
import com.dalvevan.api.vfd.dto.library.CableConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.CableConnectorDto;
import com.dalvevan.api.vfd.dto.library.CableSpecDto;
import com.dalvevan.api.vfd.dto.library.CardSpecDto;
import com.dalvevan.api.vfd.dto.library.ChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.FrameSpecDto;
import com.dalvevan.api.vfd.dto.library.JunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.JunctionConnectorDto;
import com.dalvevan.api.vfd.dto.library.JunctionDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorDto;
import com.dalvevan.api.vfd.dto.library.PortDto;
import com.dalvevan.api.vfd.dto.library.RacewaySpecDto;
import com.dalvevan.api.vfd.dto.library.RackSpecDto;
import com.dalvevan.api.vfd.dto.library.SlotDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.StackSpecDto;
import com.dalvevan.api.vfd.dto.library.VerticalRacewaySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrCollectionDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrGroupDto;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.ConnectorType;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.FiberPatchCableModel;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.OpticalCardModel;
import com.dalvevan.vfd.entity.model.OpticalChassisModel;
import com.dalvevan.vfd.entity.model.OpticalPortDescription;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.SlotType;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.library.LibraryLocal;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Stateless bean that turns library specs into stored VfdModel entities, and formats model
 * property values for display in the session's unit system.
 */
@Stateless
public class VfdModelFacade implements VfdModelFacadeLocal {

    private final Logger log = Logger.getLogger(VfdModelFacade.class);

    @EJB
    private LibraryLocal library;

    @EJB
    private RackModelFacadeLocal rackModelFacade;
    @EJB
    private FrameModelFacadeLocal frameModelFacade;
    @EJB
    private RacewayModelFacadeLocal racewayModelFacade;
    @EJB
    private VerticalRacewayModelFacadeLocal verticalRacewayModelFacade;
    @EJB
    private ChassisModelFacadeLocal chassisModelFacade;
    @EJB
    private StackModelFacadeLocal StackModelFacade;
    @EJB
    private CardModelFacadeLocal cardModelFacade;
    @EJB
    private OpticalChassisModelFacadeLocal opticalChassisModelFacade;
    @EJB
    private OpticalCardModelFacadeLocal opticalCardModelFacade;
    @EJB
    private AdapterModelFacadeLocal adapterModelFacade;
    @EJB
    private PatchPanelModelFacadeLocal patchPanelModelFacade;
    @EJB
    private WallplateModelFacadeLocal wallplateModelFacade;

    @EJB
    private SlotDescriptionFacadeLocal slotDescriptionFacade;
    @EJB
    private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB
    private OpticalPortDescriptionFacadeLocal opticalPortDescriptionFacade;
    @EJB
    private PortTypeFacadeLocal portTypeFacade;
    @EJB
    private SlotTypeFacadeLocal slotTypeFacade;
    @EJB
    private ConnectorTypeFacadeLocal connectorTypeFacade;
    @EJB
    private PortConnectorFacadeLocal portConnectorFacade;
    @EJB
    private PortConnectorAsgFacadeLocal portConnectorAsgFacade;
    @EJB
    private JunctionFacadeLocal junctionFacade;
    @EJB
    private JunctionConnectorFacadeLocal junctionConnectorFacade;

    @EJB
    private CableModelFacadeLocal cableModelFacade;
    @EJB
    private FiberBundleCableModelFacadeLocal fiberBundleCableModelFacade;
    @EJB
    private FiberPatchCableModelFacadeLocal fiberPatchCableModelFacade;
    @EJB
    private CableConnectorFacadeLocal cableConnectorFacade;
    @EJB
    private CableConnectorAsgFacadeLocal cableConnectorAsgFacade;

    @EJB
    private AntennaModelFacadeLocal antennaModelFacade;

    @EJB
    private MixinManager mixinManager;

    @PersistenceContext
    private EntityManager em;

    // Magic numbers used to convert metric to imperial.
    private static final double KILOGRAM_TO_POUND = 2.2046226218487757;
    private static final double WATT_TO_BTU_PER_HOUR = 3.41214;

    @Override
    public VfdModel create() {
        // Always throws. Concrete models are created through the typed facades in findOrCreate.
        throw new UnsupportedOperationException("VfdModel is an abstract class, and cannot be created.");
    }

    @Override
    public VfdModel find(Object id) {
        // Returns null when no model has this id.
        return em.find(VfdModel.class, id);
    }

    @Override
    public List<VfdModel> findAll() {
        Query qry = em.createNamedQuery("VfdModel.getAll");
        return qry.getResultList();
    }

    @Override
    public VfdModel edit(VfdModel item) {
        // merge returns the managed instance. Callers should continue with the returned object
        // rather than the argument.
        return em.merge(item);
    }

    @Override
    public List<VfdModel> findByName(String name, int maxItems, boolean ignoreCase) {

        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("VfdModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("VfdModel.findByName");
        }
        // Zero or a negative value means no row limit.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        // Whether case is ignored depends on which named query was picked above.
        q.setParameter("name", name);

        List<VfdModel> list = q.getResultList();

        return list;
    }

    @Override
    public List<VfdModel> findByLibraryReference(String libraryReference) {

        // Returns every stored version of the reference, in the order the named query defines.
        Query q = em.createNamedQuery("VfdModel.findByLibraryReference");
        q.setParameter("libraryReference", libraryReference);
        return q.getResultList();
    }

    @Override
    public VfdModel findByLibraryReferenceAndVersion(String libraryReference, String version) {

        Query q = em.createNamedQuery("VfdModel.findByLibraryReferenceAndVersion");
        q.setParameter("libraryReference", libraryReference);
        q.setParameter("version", version);
        VfdModel model;
        // No match or any failure yields null. When more than one model matches, the first one
        // is returned.
        try {
            List<VfdModel> results = q.getResultList();
            model = results.isEmpty() ? null : results.get(0);
        } catch (Exception e) {
            model = null;
        }
        return model;
    }

    @Override
    public int getLatestVersionUsedByLibraryReference(String libraryReference) {
        Query q = em.createNamedQuery("VfdModel.findByLibraryReference");
        q.setParameter("libraryReference", libraryReference);

        // Returns 0 when no stored model carries the reference. Otherwise returns the highest
        // integer version among them.
        int latest = 0;

        for (VfdModel m : (List<VfdModel>) q.getResultList()) {

            latest = Math.max(latest, m.getVersionAsInteger());
        }

        return latest;
    }

    @Override
    public VfdModel findOrCreate(String libraryReference, String version) {

        // A null or empty version is replaced by the version the library reports for this
        // reference. The lookup below then always runs with a concrete version.
        if (version == null || version.isEmpty()) {
            SpecDto spec = library.findSpec(libraryReference, version);
            if (spec != null) {
                version = spec.getVersion();
            }
        }

        // Return the model if it's found.
        VfdModel model = this.findByLibraryReferenceAndVersion(libraryReference, version);

        // Only a model not already stored is built. An existing model is returned as is, and its
        // custom attributes are left untouched.
        if (model == null) {
            // Fetch the specification from the library.
            SpecDto spec = library.findSpec(libraryReference, version);

            if (spec != null) {

                String description = spec.getDescription();
                // A description over 255 characters is cut to its first 250 plus "...", 253 in
                // all. For example, a 300-character description is stored as 253.
                if (description != null && description.length() > 255) {
                    log.warn("Library model " + spec.getSpecName() + " description was truncated to 255 characters.");
                    description = description.substring(0, 250) + "...";
                }
                //
                // Determine the type of spec that was returned.
                //
                if (spec instanceof RackSpecDto) {
                    RackSpecDto rs = (RackSpecDto) spec;
                    RackModel rm = rackModelFacade.create();
                    rm.setDepth(rs.getDepth());
                    rm.setWidth(rs.getWidth());
                    rm.setHeight(rs.getHeight());
                    // required extra fields
                    rm.setLibraryReference(rs.getLibraryReference());
                    rm.setVersion(rs.getVersion());
                    rm.setPartNumber(rs.getPartNumber());
                    rm.setContractId(rs.getContractId());
                    rm.setMaterialId(rs.getMaterialId());
                    rm.setName(rs.getSpecName());
                    rm.setDescription(description);
                    // complex fields
                    rm.setType(rs.getType());
                    model = rm;
                } else if (spec instanceof FrameSpecDto) {
                    FrameSpecDto rs = (FrameSpecDto) spec;
                    FrameModel rm = frameModelFacade.create();
                    rm.setDepth(rs.getDepth());
                    rm.setWidth(rs.getWidth());
                    rm.setHeight(rs.getHeight());
                    // required extra fields
                    rm.setLibraryReference(rs.getLibraryReference());
                    rm.setVersion(rs.getVersion());
                    rm.setPartNumber(rs.getPartNumber());
                    rm.setContractId(rs.getContractId());
                    rm.setMaterialId(rs.getMaterialId());
                    rm.setName(rs.getSpecName());
                    rm.setDescription(description);
                    // complex fields
                    rm.setColumns(rs.getColumns());
                    rm.setMountPositionsPerColumn(rs.getMountPositionsPerColumn());
                    rm.setMountWidth(rs.getMountWidth());
                    rm.setVerticalDisplacement(rs.getVerticalDisplacement());
                    rm.setVerticalSpacing(rs.getVerticalSpacing());
                    rm.setType(rs.getType());
                    // This call passes the spec's flag into the model, despite its getter-style
                    // name.
                    rm.setMeasuredUpward(rs.isMeasuredUpward());
                    model = rm;
                    
                } else if (spec instanceof RacewaySpecDto) {
                    RacewaySpecDto rs = (RacewaySpecDto) spec;
                    RacewayModel rm = racewayModelFacade.create();
                    rm.setInnerRadius(rs.getInnerRadius());
                    rm.setWidth(rs.getWidth());
                    rm.setDepth(rs.getDepth());
                    // required extra fields
                    rm.setLibraryReference(rs.getLibraryReference());
                    rm.setVersion(rs.getVersion());
                    rm.setPartNumber(rs.getPartNumber());
                    rm.setContractId(rs.getContractId());
                    rm.setMaterialId(rs.getMaterialId());
                    rm.setName(rs.getSpecName());
                    rm.setDescription(description);
                    rm.setWeightCapacity(rs.getWeightCapacity());
                    // complex fields
                    rm.setType(rs.getType());
                    model = rm;
                } else if (spec instanceof VerticalRacewaySpecDto) {
                    VerticalRacewaySpecDto rs = (VerticalRacewaySpecDto) spec;
                    VerticalRacewayModel rm = verticalRacewayModelFacade.create();
                    rm.setWidth(rs.getWidth());
                    rm.setDepth(rs.getDepth());
                    // required extra fields
                    rm.setLibraryReference(rs.getLibraryReference());
                    rm.setVersion(rs.getVersion());
                    rm.setPartNumber(rs.getPartNumber());
                    rm.setContractId(rs.getContractId());
                    rm.setMaterialId(rs.getMaterialId());
                    rm.setName(rs.getSpecName());
                    rm.setDescription(description);
                    // complex fields
                    rm.setType(rs.getType());
                    model = rm;
                } else if (spec instanceof ChassisSpecDto) {
                    ChassisSpecDto cs = (ChassisSpecDto) spec;
                    ChassisModel cm = null;
                    // The optical flag selects the subclass. Only the optical variant carries dB
                    // loss.
                    if (cs.isOptical()) {
                        OpticalChassisModel ocm = (OpticalChassisModel) opticalChassisModelFacade.create();
                        ocm.setDbLoss(cs.getDbLoss());
                        cm = ocm;
                    } else {
                        cm = chassisModelFacade.create();
                    }

                    // simple fields
                    cm.setDepth(cs.getDepth());
                    cm.setWidth(cs.getWidth());
                    cm.setHeight(cs.getHeight());
                    cm.setHeatLoad(cs.getHeatLoad());
                    cm.setPowerConsumption(cs.getPowerConsumption());
                    // required extra fields
                    cm.setLibraryReference(cs.getLibraryReference());
                    cm.setVersion(cs.getVersion());
                    cm.setPartNumber(cs.getPartNumber());
                    cm.setContractId(cs.getContractId());
                    cm.setMaterialId(cs.getMaterialId());
                    cm.setName(cs.getSpecName());
                    cm.setDescription(description);
                    // complex fields
                    cm.setType(cs.getType());

                    // set Stack association
                    StackModel stackModel = null;

                    // Find or create the stack and associate it with the chassis we are
                    // creating, if one was specified
                    if (cs.getStackLibraryRef() != null && !cs.getStackLibraryRef().isEmpty()) {

                        // Recurses with a null version, so the stack resolves to the version the
                        // library reports. The cast throws ClassCastException if the reference
                        // names a spec that does not build a StackModel.
                        stackModel = (StackModel) this.findOrCreate(cs.getStackLibraryRef(), null);
                    }
                    // Sets null explicitly when no stack reference was given or none could be
                    // resolved.
                    if (stackModel != null) {
                        cm.setStackModel(stackModel);
                    } else {
                        cm.setStackModel(null);
                    }
                    // slots
                    List<SlotDto> slotDtoList = cs.getSlots();
                    createSlotDescriptions(cm, slotDtoList);
                    // ports
                    List<PortDto> portDtoList = cs.getPorts();
                    createPortDescriptions(cm, portDtoList);
                    model = cm;
                } else if (spec instanceof StackSpecDto) {

                    StackSpecDto cs = (StackSpecDto) spec;
                    StackModel cm = null;

                    cm = StackModelFacade.create();
                    // simple fields
                    cm.setDepth(cs.getDepth());
                    cm.setWidth(cs.getWidth());
                    cm.setHeight(cs.getHeight());
                    // required extra fields
                    cm.setLibraryReference(cs.getLibraryReference());
                    cm.setVersion(cs.getVersion());
                    cm.setPartNumber(cs.getPartNumber());
                    cm.setContractId(cs.getContractId());
                    cm.setMaterialId(cs.getMaterialId());
                    cm.setName(cs.getSpecName());
                    cm.setDescription(description);
                    // complex fields
                    cm.setType(cs.getType());
                    model = cm;
                } else if (spec instanceof CardSpecDto) {
                    CardSpecDto cs = (CardSpecDto) spec;
                    CardModel cm = null;
                    // Same split as for chassis: only the optical card model carries dB loss.
                    if (cs.isOptical()) {
                        OpticalCardModel ocm = (OpticalCardModel) opticalCardModelFacade.create();
                        ocm.setDbLoss(cs.getDbLoss());
                        cm = ocm;
                    } else {
                        cm = cardModelFacade.create();
                    }
                    // simple fields
                    cm.setDepth(cs.getDepth());
                    cm.setWidth(cs.getWidth());
                    cm.setHeight(cs.getHeight());
                    cm.setHeatLoad(cs.getHeatLoad());
                    cm.setPowerConsumption(cs.getPowerConsumption());
                    cm.setPartNumber(cs.getPartNumber());
                    cm.setContractId(cs.getContractId());
                    cm.setMaterialId(cs.getMaterialId());
                    // required extra fields
                    cm.setLibraryReference(cs.getLibraryReference());
                    cm.setVersion(cs.getVersion());
                    cm.setName(cs.getSpecName());
                    cm.setDescription(description);
                    // complex fields
                    cm.setType(cs.getType());
                    cm.setBusType(cs.getBusType());
                    cm.setTwoSlotsRequired(cs.isTwoSlotsRequired());
                    model = cm;
                    // slots
                    List<SlotDto> slotDtoList = cs.getSlots();
                    createSlotDescriptions(cm, slotDtoList);
                    // ports
                    List<PortDto> portDtoList = cs.getPorts();
                    createPortDescriptions(cm, portDtoList);

                } else if (spec instanceof JunctionArraySpecDto) {
                    JunctionArraySpecDto cs = (JunctionArraySpecDto) spec;
                    JunctionArrayModel jam = null;
                    // Matching is exact and case-sensitive. Any other type string leaves jam null,
                    // so findOrCreate returns null after logging.
                    if (cs.getLibraryReferenceType().equals("adapter")) {
                        jam = adapterModelFacade.create();
                    } else if (cs.getLibraryReferenceType().equals("patch_panel")) {
                        jam = patchPanelModelFacade.create();
                    } else if (cs.getLibraryReferenceType().equals("wallplate")) {
                        jam = wallplateModelFacade.create();
                    } else {
                        log.fatal("findOrCreate: unexpected library reference type for JunctionArray " + cs.getLibraryReferenceType());
                    }
                    if (jam != null) {
                        // simple fields
                        jam.setDepth(cs.getDepth());
                        jam.setWidth(cs.getWidth());
                        jam.setHeight(cs.getHeight());
                        // required extra fields
                        jam.setLibraryReference(cs.getLibraryReference());
                        jam.setVersion(cs.getVersion());
                        jam.setPartNumber(cs.getPartNumber());
                        jam.setContractId(cs.getContractId());
                        jam.setMaterialId(cs.getMaterialId());
                        jam.setName(cs.getSpecName());
                        jam.setDescription(description);
                        // junction array fields
                        jam.setNumColumns(cs.getCols());
                        jam.setNumRows(cs.getRows());
                        // complex fields
                        jam.setType(cs.getType());

                        // junctions and their respective junction connectors
                        List<JunctionDto> junctionDtoList = cs.getJunctions();
                        createJunctions(jam, junctionDtoList);
                    }
                    // jam may be null here, in which case model stays null.
                    model = jam;
                } else if (spec instanceof CableSpecDto) {
                    CableSpecDto cs = (CableSpecDto) spec;
                    CableModel cm = null;
                    // create the appropriate class
                    if (cs.isFiberBundle()) {
                        FiberBundleCableModel fbcm = fiberBundleCableModelFacade.create();
                        fbcm.setMode(cs.getFiberMode());
                        fbcm.setClassification(cs.getFiberClassification());
                        fbcm.setQualityStandard(cs.getFiberQualityStandard());
                        fbcm.setNumberStrands(cs.getNumberOfFiberStrands());
                        cm = fbcm;
                    } else if (cs.isFiberPatch()) {
                        FiberPatchCableModel fpcm = fiberPatchCableModelFacade.create();
                        fpcm.setMode(cs.getFiberMode());
                        fpcm.setClassification(cs.getFiberClassification());
                        fpcm.setQualityStandard(cs.getFiberQualityStandard());
                        fpcm.setDbLoss(cs.getDbLoss());
                        fpcm.setLength(cs.getLength());
                        cm = fpcm;
                    } else {
                        // A spec that is neither bundle nor patch gets a plain CableModel with no
                        // fiber fields.
                        cm = cableModelFacade.create();
                    }
                    // simple fields defined in parent class
                    cm.setDiameter(cs.getDiameter());
                    cm.setDensity(cs.getDensity());
                    // required extra fields
                    cm.setLibraryReference(cs.getLibraryReference());
                    cm.setVersion(cs.getVersion());
                    cm.setPartNumber(cs.getPartNumber());
                    cm.setContractId(cs.getContractId());
                    cm.setMaterialId(cs.getMaterialId());
                    cm.setName(cs.getSpecName());
                    cm.setDescription(description);
                    // complex fields
                    cm.setType(cs.getType());
                    // connectors
                    List<CableConnectorAsgDto> cableConnectorAsgDtoList = cs.getCableConnectorAsgDtos();

                    createCableConnectors(cm, cableConnectorAsgDtoList);

                    // Connectors are created before assignment. Each connector assignment refers
                    // to this cable model.
                    model = cm;
                } else if (spec instanceof AntennaSpecDto) {
                    log.info("findOrCreate antenna");
                    AntennaSpecDto cs = (AntennaSpecDto) spec;
                    AntennaModel cm = null;

                    cm = antennaModelFacade.create();
                    // simple fields defined in parent class
                    cm.setDepth(cs.getDepth());
                    cm.setWidth(cs.getWidth());
                    cm.setHeight(cs.getHeight());
                    cm.setWeight(cs.getWeight());
                    cm.setHeatLoad(cs.getHeatLoad());
                    cm.setPowerConsumption(cs.getPowerConsumption());
                    // required extra fields
                    cm.setPartNumber(cs.getPartNumber());
                    cm.setContractId(cs.getContractId());
                    cm.setMaterialId(cs.getMaterialId());
                    cm.setLibraryReference(cs.getLibraryReference());
                    cm.setVersion(cs.getVersion());

                    cm.setName(cs.getSpecName());
                    cm.setDescription(description);
                    // Antenna fields
                    cm.setBeamWidth(cs.getBeamWidth());
                    cm.setBeamHeight(cs.getBeamHeight());
                    cm.setMinFrequency(cs.getMinFrequency());
                    cm.setMaxFrequency(cs.getMaxFrequency());

                    cm.setElectricalDowntilt(cs.getElectricalDowntilt());
                    cm.setGain(cs.getGain());
                    // complex fields
                    cm.setType(cs.getType());
                    // slots
                    List<SlotDto> slotDtoList = cs.getSlots();
                    // Antennas take slots and ports just like chassis and cards.
                    createSlotDescriptions(cm, slotDtoList);
                    // ports
                    List<PortDto> portDtoList = cs.getPorts();
                    createPortDescriptions(cm, portDtoList);

                    model = cm;
                } else {
                    // An unhandled spec type leaves model null, and the warning below is logged.
                    log.fatal("findOrCreate: unexpected SpecDto type: " + spec.getClass().getSimpleName());
                }

            }
            // Custom attributes are looked up by library reference alone, not by version, and only
            // for a model built in this call.
            log.debug("findOrCreate: processing custom attributes");
            CustomAttrCollectionDto collection = library.getCustomAttribute(libraryReference);
            // An empty collection leaves the new model with no mixin data written.
            if (collection.numGroups() > 0) {
                // if the custom attribute collection contains anything at all
                addMixinToModel(model, collection);
            }

        }
        // Reached when the library has no spec for the reference, or the spec type or junction
        // array type is not handled.
        if (model == null) {
            log.warn("findOrCreate: cannot find library reference " + libraryReference + ", version " + version);
        }
        return model;
    }

    /**
     * Copies library custom attribute values into each mixin of the model whose name matches a
     * group in the collection.
     */
    private void addMixinToModel(VfdModel model, CustomAttrCollectionDto collection) {
        Set<MixinData> mixins = mixinManager.getAllMixinDataForObject(model);	// get mixins for this model

        for (MixinData data : mixins) {		// for this mixin, look for its group's name in the collection
            String category = data.getName();	// category for mixin == name of its group
            log.debug("consider mixin " + category);
            CustomAttrGroupDto group = collection.getGroup(category);

            if (group != null) {
                // if this group is contained in the collection
                for (String mixinName : data.keySet()) {
                    // walk the list of attributes contained in this mixin
                    Object value = group.getAttribute(mixinName);
                    // A null from the group overwrites the mixin value only when the attribute
                    // definition allows null. Otherwise the prior value stays.
                    if (value != null) {
                        log.debug("    mixin contains " + mixinName + " set its value to " + value.toString());
                        data.put(mixinName, value);
                    } else if (data.getAttrDef(mixinName).getAllowNull()) {
                        // if null values are allowed, set value to null
                        data.put(mixinName, null);
                    }
                }
            }
            // Every mixin of the model is saved, even one whose group is absent from the
            // collection. The custom attribute revision is then written on each pass, always with
            // the same value.
            mixinManager.saveMixinDataForObject(model, data);
            // Final step is to set the revision number that has been used in the model
            model.setCustomAttrRev(collection.getRev());
        }
    }

    /**
     * Converts a list of CableConnectorAsgDto to CableConnector and
     * CableConnectorAsg, and adds them to a parent CableModel.
     *
     * @param cm CableModel of interest
     * @param cableConnectorAsgDtoList List of CableConnectorAsgDto
     */
    private void createCableConnectors(CableModel cm, List<CableConnectorAsgDto> cableConnectorAsgDtoList) {

        int count = 0;
        // Spec connectors keep the index given in the spec. The padding loop below never reads
        // those indices, so it relies on the spec numbering from 0.
        for (CableConnectorAsgDto asg : cableConnectorAsgDtoList) {

            CableConnectorDto ccDto = asg.getConnector();
            // get connector type from org if it exists, create it in org if it doesn't exist
            ConnectorType ct = connectorTypeFacade.findOrCreate(ccDto.getType());
            CableConnector cableConnector = cableConnectorFacade.create().with(ct, ccDto.getGender(), ccDto.getLabel());
            cableConnectorAsgFacade.create().with(cm, cableConnector, asg.getIndex());
            count++;
        }
        // All cables should have at least 2 connectors.
        // If any are undefined in spec, create a generic one for the corresponding model.
        for (; count < 2; count++) {
            // Every padded connector shares the single "Any" connector type, with Gender.X and
            // label "Any".
            ConnectorType ct = connectorTypeFacade.findOrCreate("Any");
            CableConnector cableConnector = cableConnectorFacade.create().with(ct, Gender.X, "Any");
            cableConnectorAsgFacade.create().with(cm, cableConnector, count);
        }
    }

    /**
     * Converts a list of JunctionDtos to Junction, JunctionConnector, and
     * ConnectorType, and adds them to a parent JunctionArrayModel.
     *
     * @param bam JunctionArrayModel of interest
     * @param junctionDtoList List of JunctionDto
     */
    private void createJunctions(JunctionArrayModel bam, List<JunctionDto> junctionDtoList) {
        // Each junction gets exactly one front and one back connector, so both must be present in
        // the DTO.
        for (JunctionDto juncDto : junctionDtoList) {
            // create junction
            Junction junc = junctionFacade.create().with(bam, juncDto.getRow(), juncDto.getCol());
            // create 2 junctionConnectors off createJunction
            JunctionConnectorDto fcDto = juncDto.getFrontConnector();
            JunctionConnectorDto bcDto = juncDto.getBackConnector();
            // - get connector types (front and back) from org if they exists, create type in org if they don't exist
            ConnectorType ctFront = connectorTypeFacade.findOrCreate(fcDto.getType());
            ConnectorType ctBack = connectorTypeFacade.findOrCreate(bcDto.getType());
            // - create junction connectors for front and back using connector type
            JunctionConnector jcFront = junctionConnectorFacade.create().with(junc, ctFront,
                    fcDto.getGender(), fcDto.getLabel(), fcDto.getFace());
            JunctionConnector jcBack = junctionConnectorFacade.create().with(junc, ctBack,
                    bcDto.getGender(), bcDto.getLabel(), bcDto.getFace());
            // add to junction, junction to junction array
            junc.addToJunctionConnectors(jcFront);
            junc.addToJunctionConnectors(jcBack);
            bam.addToJunctions(junc);
        }
    }

    /**
     * Converts a list of SlotDtos to SlotDescriptions and adds them to a parent
     * DeviceModel.
     *
     * Notice SlotDescription retains number and label, but not SlotType fields.
     * Instead of repeating those fields for all slots of a given type, a global
     * SlotType is maintained.
     *
     * @param cm DeviceModel of interest
     * @param slotDtoList List of SlotDto
     */
    private void createSlotDescriptions(DeviceModel cm, List<SlotDto> slotDtoList) {

        SlotType st;
        // A slot whose type resolves to null is skipped without any log entry.
        for (SlotDto slot : slotDtoList) {
            // - get slot type from org if it exists, create slot type in org if it doesn't exist
            st = slotTypeFacade.findOrCreate(slot.getType());
            // - create SlotDescription for each SlotDto using SlotType
            if (st != null) {
                // Number, bus type, label, size and face are kept per slot. The type itself is
                // shared through the SlotType.
                slotDescriptionFacade.create().with(cm).with(st, slot.getNumber(),
                        slot.getBusType(), slot.getLabel(), slot.getWidth(), slot.getHeight(), slot.getFace());
            }
        }
    }

    /**
     * Converts a list of PortDto to PortDescription, PortConnector, PortType,
     * and ConnectorType, and adds them to a parent DeviceModel.
     *
     * @param cm DeviceModel of interest
     * @param portDtoList List of PortDtos
     */
    private void createPortDescriptions(DeviceModel cm, List<PortDto> portDtoList) {

        for (PortDto port : portDtoList) {
            PortDescription pd = null;
            // TODO check for null port
            // - create PortDescription for each port (either standard or OpticalPortDescription as needed)
            if (port.isOptical()) {
                OpticalPortDescription opd = opticalPortDescriptionFacade.create();
                opd.with(cm).with(port.getNumber(), port.getLabel());
                opd.setInputSensitivity(port.getOpticalInputSensivity());
                opd.setOutputPower(port.getOpticalOutputPower());
                pd = opd;
            } else {
                pd = portDescriptionFacade.create().with(cm).with(port.getNumber(), port.getLabel());
            }

            // - get port types from org if they exist, create them in org if they don't exist
            for (String portTypeName : port.getTypes()) {
                // A port may have several types. Each is found or created by name and shared
                // across ports.
                pd.addToPortTypes(portTypeFacade.findOrCreate(portTypeName));
            }
            // foreach asg in portAssignmentList:
            List<PortConnectorAsgDto> portAsgs = port.getPortConnectorAsgDtos();
            // Each port connector assignment links the port description to a new PortConnector at
            // the index given in the spec.
            for (PortConnectorAsgDto asg : portAsgs) {
                // - get connector type from org if it exists, create type in org if it doesn't exist
                PortConnectorDto pcDto = asg.getConnector();
                ConnectorType ct = connectorTypeFacade.findOrCreate(pcDto.getType());
                // - create portConnector for pcDto using ConnectorType
                PortConnector pc = portConnectorFacade.create().with(ct, pcDto.getGender(), pcDto.getLabel(), pcDto.getFace());
                // - create PortConnector Assignment with PortDescription and PortConnector
                portConnectorAsgFacade.create().with(pd, pc, asg.getIndex());
            }
        }
    }

    /**
     * Format doubles with 6 decimal places in fixed point notation.
     * @param val The double to format.
     * @return String representation of the double in fixed point notation with trailing zeros and a trailing decimal point removed.
     */
    @Override
    public String formatDoubleProperty(double val) {
        // "%.6f" rounds to six places with '.' as the separator. For example, 1.2345678 gives
        // "1.234568", and 2.0 gives "2.000000", then "2.", then "2". 0.0 gives "0".
        String s = String.format(Locale.ROOT, "%.6f", val);
        while (s.endsWith("0")) {
            // strip off trailing zeros
            s = s.substring(0, s.length() - 1);
        }

        // Trims the separator only when the locale renders it as '.'.
        if (s.endsWith(".")) {
            // fix up values that would end in a decimal point with no fractional digits (i.e. 1.000 -> 1.)
            s = s.substring(0, s.length() - 1);
        }
        return (s);
    }

    @Override
    public double parseDoubleProperty(String str) throws NumberFormatException {

        // Double.parseDouble ignores locale, so only '.' is read as the decimal separator.
        // Malformed input throws NumberFormatException.
        return (Double.parseDouble(str));
    }

    /**
     * Formats a value in SI units of kilograms, converted to Imperial units of
     * pounds when the session uses imperial units.
     *
     * @param val A floating point value in kilograms.
     * @return String in format XXX lbs or XXX kg
     */
    @Override
    public String formatKilogramsProperty(double val) {
        if (isImperial()) {
            // Rounded to whole units. For example, 10 kg is 22.046 lb and shows "22 lbs".
            return (String.format("%.0f lbs", val * KILOGRAM_TO_POUND));
        } else {
            // Metric output is also rounded to whole kilograms, so 2.6 shows "3 kg".
            return (String.format("%.0f kg", val));
        }
    }

    /**
     * Represent double value with two digits precision, with trailing zeros
     * removed.
     *
     * @param val The double to format.
     * @return String in format XX.xx dbm
     */
    @Override
    public String formatDbLossProperty(double val) {
        // For example, 0.5 gives "0.50", then "0.5 dbm", and 3 gives "3 dbm".
        return (String.format("%s dbm", stripTrailingZeros(String.format("%.2f", val))));
    }

    private String stripTrailingZeros(String str) {
        // Without this guard a whole-number string such as "100" would lose its zeros and read
        // "1".
        if (!str.contains(".")) {
            return str;
        }

        while (str.endsWith("0")) {
            str = str.substring(0, str.length() - 1);
        }

        if (str.endsWith(".")) {
            str = str.substring(0, str.length() - 1);
        }

        return (str);
    }

    /**
     * Represent double value for antenna angles.
     *
     * @param val The double to format.
     * @return String in format XX.xx degrees
     */
    @Override
    public String formatAngleProperty(double val) {
        // For example, 7.50 shows "7.5 degrees", and 45 shows "45 degrees".
        return (String.format("%s degrees", stripTrailingZeros(String.format("%.2f", val))));
    }

    /**
     * @param val The frequency in Hz to format.
     * @return String in format X MHz
     */
    @Override
    public String formatMegaHertzProperty(long val) {
        // Divides by 10^6 and rounds to a whole number. For example, 2,450,000,000 Hz shows "2450
        // MHz", and 1,500,000 Hz shows "2 MHz".
        return (String.format("%.0f MHz", val / 1000000.0));
    }

    @Override
    public String formatGainProperty(double val) {
        // Rounded to whole dBi, so 2.6 shows "3 dBi".
        return (String.format("%.0f dBi", val));
    }

    /**
     * Format heat load in watts, converted to BTU/hr when the session uses
     * imperial units.
     *
     * @param val Double representing value in watts
     * @return String representing heat loading in BTU/hr or watts
     */
    @Override
    public String formatBtuphProperty(double val) {
        if (isImperial()) {
            // Converted before rounding. For example, 100 W × 3.41214 = 341.214, which shows
            // "341.21 BTU/hr".
            return (String.format("%s BTU/hr", stripTrailingZeros(String.format("%.2f", (val * WATT_TO_BTU_PER_HOUR)))));
        } else {
            return (String.format("%s watts", stripTrailingZeros(String.format("%.2f", val))));
        }
    }

    @Override
    public String formatWattProperty(double val) {
        // Always watts, whatever the session's unit setting.
        return (String.format("%s watts", stripTrailingZeros(String.format("%.2f", val))));
    }

    private boolean isImperial() {

        // Needs a current JSF request, because getCurrentInstance returns null outside one.
        // getSession(true) creates a session if none exists yet.
        FacesContext ctx = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) ctx.getExternalContext().getSession(true);
        Object o = session.getAttribute("units.imperial");

        // Only Boolean.TRUE selects imperial. A missing attribute or any other value, including
        // the string "true", means metric.
        return o == null ? false : o.equals(Boolean.TRUE);
    }

}
