/*
 * Reads discovered device data from a mirror database through iBATIS SQL maps and turns it into
 * mirror DTOs. It also builds nodes, interfaces, chassis, cards and stacks in the design model
 * from those DTOs and keeps the keys that link design entities to mirror records consistent. Query
 * methods build a WHERE clause or a parameter map, run a named mapped statement through the
 * SqlMapClient from mirrorFacade, and read each column under its lower- or upper-case name.
 * Creation methods get models from the library and vfdCommands, place the new equipment in a plan,
 * rack, frame or map, and then call the correlate methods, which throw
 * CorrelationConflictException when a mirror key is already held elsewhere or a node-device tie
 * would become ambiguous. Merge and diff methods fetch mirror data for an entity that is already
 * correlated, and several paths reload views through JSF managed beans.
 */
package com.dalvevan.vnd.mirror;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vfd.dto.facility.DetachedBayline;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceNodeData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;
import com.dalvevan.api.vnd.mirror.MirrorDeviceStackData;
import com.dalvevan.api.vnd.mirror.MirrorInterfaceData;
import com.dalvevan.api.vnd.mirror.Suggestion;
import com.dalvevan.ncm.MirrorFacadeLocal;
import com.dalvevan.security.SecurityCommands;
import com.dalvevan.security.SecurityLogicLocal;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vfd.polygon.HitTest;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.gui.api.MainPage;
import com.dalvevan.vnd.gui.api.VfdCartLocal;
import com.dalvevan.vnd.gui.api.VfdMainPage;
import com.dalvevan.vnd.gui.api.VfdViewAreaLocal;
import com.dalvevan.vnd.mirror.reconcilers.ChassisReconcilerImpl;
import com.dalvevan.vnd.mirror.reconcilers.NodeReconcilerImpl;
import com.dalvevan.vnd.mirror.reconcilers.StackReconcilerImpl;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

@Stateless
public class MirrorRecon implements MirrorReconLocal {
    /**
     * Default name for new chassis and stacks when the mirror offers no usable name. It is also
     * compared against later: a user display name is set only when the suggested name differs from
     * it, so a device whose mirror name is literally "Unnamed" gets no display name.
     */
    private static final String UNNAMED = "Unnamed";
    private static final Logger log = Logger.getLogger(MirrorRecon.class);

    /**
     * Every instance field is a container-injected reference, so per-call data lives only in
     * locals and in the mirror DTOs passed between methods.
     */
    @EJB
    private VinnyLocal vinny;
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    private ElementDesignerLocal elementDesignerBean;
    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;
    @EJB
    private NodeFacadeLocal nodeFacade;
    @EJB
    private FrameFacadeLocal frameFacade;
    @EJB
    private RackFacadeLocal rackFacade;
    @EJB
    private ChassisFacadeLocal chassisFacade;
    @EJB
    private CardFacadeLocal cardFacade;
    @EJB
    private StackFacadeLocal stackFacade;
    @EJB
    private AddressFacadeLocal addressFacade;
    /**
     * Supplies the SqlMapClient through which every mirror query in this class runs.
     */
    @EJB
    private MirrorFacadeLocal mirrorFacade;
    @EJB
    private VfdCommandsLocal vfdCommands;
    @EJB
    private ElevationFacadeLocal elevationFacade;
    /**
     * Finds which bayline or region of a plan a drop point falls in; used only by getContainer.
     */
    @EJB(beanInterface = HitTest.class)
    private HitTest hitTest;
    @EJB
    private LibraryLocal library;
    @EJB
    private SecurityLogicLocal securityLogic;
    @EJB
    private RenameRulebaseLocal renameRulebase;
    /**
     * Passed only to the node reconciler during a merge.
     */
    @EJB
    private LinkabilityLocal linkabilityBean;

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example it's becomes it''s, which the database reads back as the original text when
        // it sits between single quotes.
        return value.replace("'", "''");
    }

    /**
     * Builds the SQL condition that findDevices passes to its mapped statement. Each query field
     * is ANDed in only when it is set. The table aliases e, dev, f2 and f3 have to exist in both
     * selectNcmDevices statements.
     */
    private String buildWhereClause(final MirrorDeviceQuery q) {
        String whereClause = "";
        String conjunction = "";
        // Shared by every block below. Each block reassigns it before use, so no block sees the
        // previous block's operator.
        String operation = null;

        {
            String elementType = q.getType();
            // A null, empty or lone "*" value adds no condition, so that field matches everything.
            if (elementType != null && !elementType.isEmpty() && !elementType.equals("*")) {
                // Shell-style wildcards become SQL LIKE patterns. For example "cis*r?1" becomes
                // LIKE 'CIS%R_1' after upper-casing, and a value with no wildcard uses "=".
                if (elementType.indexOf('*') >= 0 || elementType.indexOf('?') >= 0) {
                    operation = "like";
                    elementType = elementType.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                // conjunction is empty for the first condition added and " and" after that, so the
                // clause never starts with a dangling "and".
                whereClause =
                        String.format("%s%s upper(e.element_type) %s '%s'", whereClause, conjunction,
                                operation, escapeSqlLiteral(elementType.toUpperCase()));

                conjunction = " and";
            }
        }

        {
            String name = q.getName();
            if (name != null && !name.isEmpty() && !name.equals("*")) {
                if (name.indexOf('*') >= 0 || name.indexOf('?') >= 0) {
                    operation = "like";
                    name = name.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                whereClause =
                        String.format("%s%s upper(dev.primary_name) %s '%s'", whereClause, conjunction,
                                operation, escapeSqlLiteral(name.toUpperCase()));

                conjunction = " and";
            }
        }

        {
            String vendor = q.getVendor();
            if (vendor != null && !vendor.isEmpty() && !vendor.equals("*")) {
                if (vendor.indexOf('*') >= 0 || vendor.indexOf('?') >= 0) {
                    operation = "like";
                    vendor = vendor.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                // Because AND binds tighter than OR in SQL, this matches rows whose vendor is null
                // or UNKNOWN and whose manufacturer fits the pattern, or rows whose vendor fits
                // it. This is the same fallback findDevices uses when it fills in the vendor.
                whereClause =
                        String.format(
                                "%s%s ((e.vendor is null or upper(e.vendor) = 'UNKNOWN')"
                                        + " and upper(e.manufacturer) %s '%s' or upper(e.vendor) %s '%s')",
                                whereClause, conjunction, operation, escapeSqlLiteral(vendor.toUpperCase()),
                                operation, escapeSqlLiteral(vendor.toUpperCase()));

                conjunction = " and";
            }
        }

        {
            String model = q.getModel();
            if (model != null && !model.isEmpty() && !model.equals("*")) {
                if (model.indexOf('*') >= 0 || model.indexOf('?') >= 0) {
                    operation = "like";
                    model = model.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                // Rows whose spec name is UNKNOWN never match a model filter, even a pattern such
                // as "*x*", because findDevices also treats that value as no model.
                whereClause =
                        String.format("%s%s (upper(e.spec_name) != 'UNKNOWN' and upper(e.spec_name) %s '%s')",
                                whereClause, conjunction, operation, escapeSqlLiteral(model.toUpperCase()));

                conjunction = " and";
            }
        }

        {
            String agent = q.getAgent();
            if (agent != null && !agent.isEmpty() && !agent.equals("*")) {
                if (agent.indexOf('*') >= 0 || agent.indexOf('?') >= 0) {
                    operation = "like";
                    agent = agent.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                whereClause =
                        String.format("%s%s upper(f2.agent) %s '%s'", whereClause, conjunction, operation,
                                escapeSqlLiteral(agent.toUpperCase()));

                conjunction = " and";
            }
        }

        {
            String runId = q.getRunId();
            if (runId != null && !runId.isEmpty() && !runId.equals("*")) {
                if (runId.indexOf('*') >= 0 || runId.indexOf('?') >= 0) {
                    operation = "like";
                    runId = runId.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                // Unlike the text columns, run and job ids are compared exactly as given, without
                // upper-casing.
                whereClause =
                        String.format("%s%s f2.run_id %s '%s'", whereClause, conjunction, operation,
                                escapeSqlLiteral(runId));

                conjunction = " and";
            }
        }

        {
            String jobId = q.getJobId();
            if (jobId != null && !jobId.isEmpty() && !jobId.equals("*")) {
                if (jobId.indexOf('*') >= 0 || jobId.indexOf('?') >= 0) {
                    operation = "like";
                    jobId = jobId.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                whereClause =
                        String.format("%s%s f2.job_id %s '%s'", whereClause, conjunction, operation,
                                escapeSqlLiteral(jobId));

                conjunction = " and";
            }
        }

        {
            String address = q.getAddress();
            if (address != null && !address.isEmpty() && !address.equals("*")) {
                if (address.indexOf('*') >= 0 || address.indexOf('?') >= 0) {
                    operation = "like";
                    address = address.replace('*', '%').replace('?', '_');
                } else {
                    operation = "=";
                }

                whereClause =
                        String.format("%s%s upper(dev.primary_ip) %s '%s'", whereClause, conjunction, operation,
                                escapeSqlLiteral(address.toUpperCase()));

                conjunction = " and";
            }
        }

        // Either documented-relation flag restricts the result to rows that carry a non-null
        // f3.ncm_device_key.
        if (q.isIncludeDocumentedDeviceRel() || q.isIncludeDocumentedNodeRel()) {
            whereClause = String.format("%s%s f3.ncm_device_key is not null", whereClause, conjunction);
            conjunction = " and";
        }

        // With no condition at all, "1=1" keeps the statement's WHERE syntax valid and selects
        // every row.
        if (whereClause.isEmpty()) {
            whereClause = "1=1";
        }

        log.trace("buildWhereClause - returning " + whereClause);

        return whereClause;
    }

    /**
     * Returns one MirrorDevice per device key. It also attaches scored suggestions for existing
     * design nodes or devices that the mirror links to the same discovered device.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<MirrorDevice> findDevices(MirrorDeviceQuery q) {
        List<MirrorDevice> mds = new ArrayList<MirrorDevice>();

        String whereClause = buildWhereClause(q);

        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            List<Map<String, Object>> resultList = null;

            // The documentation mode picks both the mapped statement and which side of the link
            // becomes a suggestion. NO_NODE suggests nodes, and every other mode suggests devices.
            if (q.getDocumentation().equals(MirrorDeviceQuery.DocMode.NO_NODE)) {
                resultList = sqlMap.queryForList("core.selectNcmDevices-NoNode", whereClause);
            } else {
                resultList = sqlMap.queryForList("core.selectNcmDevices-NoDevice", whereClause);
            }

            // The query returns one row per device and suggestion pair. Rows are grouped by
            // comparing each device_key with the previous one, so all rows for a device have to be
            // adjacent in the result.
            Long lastDeviceKey = -1L;
            MirrorDevice md = null;
            List<Suggestion> suggestions = null;

            for (Map<String, Object> map : resultList) {
                String naturalKey = (String) getObjectFromMap(map, "natural_key");
                Long deviceKey = getLongFromObject(getObjectFromMap(map, "device_key"));
                long nrmNodeId = parseIdFromNaturalKey((String) getObjectFromMap(map, "node_nk"));
                long nrmDeviceId = parseIdFromNaturalKey((String) getObjectFromMap(map, "device_nk"));

                // A new device key starts a new MirrorDevice. The device's fixed attributes are
                // taken only from this first row, and later rows with the same key add only
                // suggestions.
                if (!deviceKey.equals(lastDeviceKey)) {
                    md = new MirrorDevice();
                    lastDeviceKey = deviceKey;
                    suggestions = new ArrayList<Suggestion>();

                    md.setStack(null);
                    md.setSuggestions(suggestions);
                    md.setElementType((String) getObjectFromMap(map, "element_type"));
                    md.setNcmDeviceKey(naturalKey);
                    md.setNcmElementKey((String) getObjectFromMap(map, "element_nk"));
                    md.setName((String) getObjectFromMap(map, "primary_name"));
                    md.setAddress((String) getObjectFromMap(map, "primary_ip"));

                    {
                        String vendor = (String) getObjectFromMap(map, "vendor");
                        // An empty, null or "unknown" vendor falls back to the manufacturer
                        // column, even when that column is itself null.
                        if (vendor == null || vendor.isEmpty() || vendor.equalsIgnoreCase("unknown")) {
                            md.setVendor((String) getObjectFromMap(map, "manufacturer"));
                        } else {
                            md.setVendor(vendor);
                        }
                    }

                    {
                        String model = (String) getObjectFromMap(map, "spec_name");
                        // A model of "unknown" leaves the model unset rather than storing the
                        // placeholder text.
                        if (model != null && !model.isEmpty() && !model.equalsIgnoreCase("unknown")) {
                            md.setModel(model);
                        }
                    }

                    {
                        String agent = (String) getObjectFromMap(map, "agent_name");
                        // The agent is normalised to "" so that the comparison in the else branch
                        // below never meets a null on the stored side.
                        md.setAgent(agent == null ? "" : agent);
                    }

                    {
                        String jobId = (String) getObjectFromMap(map, "job_id");
                        md.setJobId(jobId == null ? "" : jobId);
                    }

                    Double score = getDoubleFromObject(getObjectFromMap(map, "score"));

                    Suggestion s = null;

                    // In NO_NODE mode the row's own device id is stored and its node id becomes a
                    // suggestion. In other modes the node id is stored and the device id is
                    // suggested, tagged "cloud_element" or "vfd_item" respectively.
                    if (q.getDocumentation().equals(MirrorDeviceQuery.DocMode.NO_NODE)) {
                        md.setNrmDeviceId(nrmDeviceId);
                        s = makeSuggestion(naturalKey, nrmNodeId, score, "cloud_element");
                    } else {
                        md.setNrmNodeId(nrmNodeId);
                        s = makeSuggestion(naturalKey, nrmDeviceId, score, "vfd_item");
                    }

                    if (s != null) {
                        suggestions.add(s);
                    }

                    mds.add(md);
                } else {
                    String agent = (String) getObjectFromMap(map, "agent_name");

                    // A later row whose agent differs from the first row's agent is dropped whole,
                    // suggestion included, after a warning. For example, rows with agents A, A and
                    // B for one device give two suggestions.
                    if (!md.getAgent().equals(agent == null ? "" : agent)) {
                        log.warn(String.format("findDevices: device %s has more than "
                                + "one agent name - using %s and ignoring %s", naturalKey, md.getAgent(), agent));

                        continue;
                    }

                    Double score = getDoubleFromObject(getObjectFromMap(map, "score"));

                    Suggestion s = null;

                    if (q.getDocumentation().equals(MirrorDeviceQuery.DocMode.NO_NODE)) {
                        s = makeSuggestion(naturalKey, nrmNodeId, score, "cloud_element");
                    } else {
                        s = makeSuggestion(naturalKey, nrmDeviceId, score, "vfd_item");
                    }

                    if (s != null) {
                        suggestions.add(s);
                    }
                }
            }

        }
        catch (Exception e) {
            // Any failure ends the scan. The devices built so far are still sorted and returned,
            // so callers get a partial or empty list instead of an exception.
            log.error("findDevices: failed to select device info");
            e.printStackTrace();
        }

        // The sort uses MirrorDevice's natural ordering, which is defined outside this class.
        Collections.sort(mds);

        return mds;
    }

    /**
     * Returns null for an id of 0, which is what parseIdFromNaturalKey yields for a missing or
     * unparsable key. It also returns null, after logging an error, when the score is null.
     * Otherwise it builds a Key of the given type around the id.
     */
    private Suggestion makeSuggestion(String deviceKey, long id, Double score, String type) {
        if (id == 0) { return null; }
        if (score == null) {
            log.error(String.format("findDevices: device %s has suggested node/device %d with null score",
                    deviceKey, id));

            return null;
        }

        return new Suggestion(new Key(type, id), score);
    }

    /**
     * Takes the digits after the first '|'. For example "nrm_device|42" gives 42. A key with no
     * bar is parsed whole, because indexOf returns -1 and substring(0) keeps everything, and null
     * or non-numeric text gives 0.
     */
    private long parseIdFromNaturalKey(String naturalKey) {
        if (naturalKey == null) { return 0; }

        int barPos = naturalKey.indexOf('|');

        long id = 0;

        try {
            id = Long.parseLong(naturalKey.substring(barPos + 1));
        }
        catch (NumberFormatException e) {
            log.debug("parseIdFromNaturalKey: unexpected value for natural key = " + naturalKey);
        }

        return id;
    }

    /**
     * Mapped statement results can come back with lower- or upper-case column names depending on
     * the database. The lower-case form is tried first. A null map, or a mixed-case column, yields
     * null.
     */
    private Object getObjectFromMap(Map<String, Object> map, String key) {
        Object object = null;
        if (map == null) { return object; }

        if (map.containsKey(key.toLowerCase())) {
            object = map.get(key.toLowerCase());
        } else if (map.containsKey(key.toUpperCase())) {
            object = map.get(key.toUpperCase());
        }

        return object;
    }

    /**
     * Numeric columns may arrive as BigDecimal or Long. BigDecimal is truncated by longValue, and
     * null or any other type gives -1 (other types are also logged).
     */
    private Long getLongFromObject(Object object) {
        if (object == null) { return -1L; }

        Long val = null;

        if (object instanceof BigDecimal) {
            val = ((BigDecimal) object).longValue();
        } else if (object instanceof Long) {
            val = ((Long) object).longValue();
        } else {
            log.error("getLongFromObject: the object is of type " + object.getClass().getSimpleName());
        }

        return (val == null ? -1 : val);
    }

    /**
     * Same conversion as getLongFromObject for int columns: BigDecimal is truncated, and null or
     * another type gives -1. A missing slot_number therefore becomes slot -1.
     */
    private Integer getIntegerFromObject(Object object) {
        if (object == null) { return -1; }

        Integer val = null;

        if (object instanceof BigDecimal) {
            val = ((BigDecimal) object).intValue();
        } else if (object instanceof Integer) {
            val = ((Integer) object).intValue();
        } else {
            log.error("getIntegerFromObject: the object is of type " + object.getClass().getSimpleName());
        }

        return (val == null ? -1 : val);
    }

    /**
     * Unlike the long and int converters, this one returns null for a missing or unsupported
     * value. That null lets makeSuggestion reject rows that have no score.
     */
    private Double getDoubleFromObject(Object object) {
        if (object == null) { return null; }

        Double val = null;

        if (object instanceof BigDecimal) {
            val = ((BigDecimal) object).doubleValue();
        } else if (object instanceof Double) {
            val = ((Double) object).doubleValue();
        } else {
            log.error("getDoubleFromObject: the object is of type " + object.getClass().getSimpleName());
        }

        return val;
    }

    /**
     * Recursively turns the parent-to-children key map into a tree of interface DTOs. It fills
     * each child's addresses and sub-interfaces in place. The key passed in has to be present in
     * subinterfacesByParentKey, which both call sites check before calling.
     */
    private List<MirrorInterfaceData> makeMirrorInterfaceDataList(Long key,
            Map<Long, List<Long>> subinterfacesByParentKey, Map<Long, MirrorInterfaceData> subinterfacesByInterfaceKey,
            Map<Long, List<String>> addressesByInterfaceKey) {
        List<MirrorInterfaceData> subinterfaces = new ArrayList<MirrorInterfaceData>();

        for (Long subKey : subinterfacesByParentKey.get(key)) {
            MirrorInterfaceData mid = subinterfacesByInterfaceKey.get(subKey);
            subinterfaces.add(mid);

            // The grouped address list itself is handed to the DTO rather than a copy.
            if (addressesByInterfaceKey.containsKey(subKey)) {
                mid.setAddresses(addressesByInterfaceKey.get(subKey));
            }

            if (subinterfacesByParentKey.containsKey(subKey)) {
                mid.setSubInterfaces(makeMirrorInterfaceDataList(subKey, subinterfacesByParentKey,
                        subinterfacesByInterfaceKey, addressesByInterfaceKey));
            }
        }

        return subinterfaces;
    }

    /**
     * Builds a node view of one mirror device: name, type and primary address, plus its interface
     * tree with addresses. Three mapped statements are run, all keyed by the numeric device_key.
     * It returns null when the device row is missing or any query fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MirrorDeviceNodeData getMirrorDeviceNodeData(final String naturalKey) {
        MirrorDeviceNodeData mdnd = new MirrorDeviceNodeData();

        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("natural_key", naturalKey);

            Map<String, Object> deviceInfoMap =
                    (Map<String, Object>) sqlMap.queryForObject("core.selectNcmDeviceDim", params);

            if (deviceInfoMap == null) {
                log
                        .error("getMirrorDeviceNodeData: no data returned by "
                                + "core.selectNcmDeviceDim(" + naturalKey + ")");

                return null;
            }

            Long device_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "device_key"));

            mdnd.setNcmDeviceKey(naturalKey);
            mdnd.setElementType((String) getObjectFromMap(deviceInfoMap, "element_type"));
            mdnd.setAddress((String) getObjectFromMap(deviceInfoMap, "primary_ip"));
            mdnd.setName((String) getObjectFromMap(deviceInfoMap, "primary_name"));

            List<Map<String, Object>> subinterfaces =
                    sqlMap.queryForList("core.selectNcmSubInterfaces", device_key);

            // Sub-interface rows are first indexed two ways, parent key to child keys and child
            // key to DTO. This lets the tree be assembled after the top-level interfaces are
            // known, whatever order the rows arrive in.
            Map<Long, List<Long>> subinterfacesByParentKey = new HashMap<Long, List<Long>>();
            Map<Long, MirrorInterfaceData> subinterfacesByInterfaceKey = new HashMap<Long, MirrorInterfaceData>();

            for (Map<String, Object> subinterfaceMap : subinterfaces) {
                Long parentKey = getLongFromObject(getObjectFromMap(subinterfaceMap, "parent_key"));
                Long childKey = getLongFromObject(getObjectFromMap(subinterfaceMap, "child_key"));

                List<Long> children = null;

                if (subinterfacesByParentKey.containsKey(parentKey)) {
                    children = subinterfacesByParentKey.get(parentKey);
                } else {
                    children = new ArrayList<Long>();
                    subinterfacesByParentKey.put(parentKey, children);
                }

                children.add(childKey);

                MirrorInterfaceData mid = new MirrorInterfaceData();

                mid.setName((String) getObjectFromMap(subinterfaceMap, "name"));
                // A missing if_index becomes -1 and a missing speed becomes -1 through the
                // converters.
                mid.setNumber(getIntegerFromObject(getObjectFromMap(subinterfaceMap, "if_index")));
                mid.setBandwidth(getLongFromObject(getObjectFromMap(subinterfaceMap, "speed")));

                subinterfacesByInterfaceKey.put(childKey, mid);
            }

            List<Map<String, Object>> addresses = sqlMap.queryForList("core.selectNcmAddresses", device_key);
            // Primary address followed by the prefix separator, matched against the CIDR addresses
            String mainAddr = mdnd.getAddress() + "/";

            Map<Long, List<String>> addressesByInterfaceKey = new HashMap<Long, List<String>>();

            for (Map<String, Object> addressMap : addresses) {
                Long interfaceKey = getLongFromObject(getObjectFromMap(addressMap, "interface_key"));
                String cidr = (String) getObjectFromMap(addressMap, "cidr");

                if ((mainAddr != null) && (cidr.startsWith(mainAddr))) {
                    mdnd.setAddress(cidr);
                    mainAddr = null;
                }

                List<String> addrOctets = null;

                if (addressesByInterfaceKey.containsKey(interfaceKey)) {
                    addrOctets = addressesByInterfaceKey.get(interfaceKey);
                } else {
                    addrOctets = new ArrayList<String>();
                    addressesByInterfaceKey.put(interfaceKey, addrOctets);
                }

                // Every CIDR is also grouped under its interface key, including the one promoted
                // to the primary address.
                addrOctets.add(cidr);
            }

            // Top-level rows identify their interface by child_key, the same key space used by the
            // address and sub-interface maps.
            List<Map<String, Object>> topInterfaces =
                    sqlMap.queryForList("core.selectTopLevelNcmInterfaces", device_key);

            List<MirrorInterfaceData> interfaces = new ArrayList<MirrorInterfaceData>();

            for (Map<String, Object> topIfMap : topInterfaces) {
                MirrorInterfaceData mid = new MirrorInterfaceData();

                mid.setName((String) getObjectFromMap(topIfMap, "name"));
                mid.setNumber(getIntegerFromObject(getObjectFromMap(topIfMap, "if_index")));
                mid.setBandwidth(getLongFromObject(getObjectFromMap(topIfMap, "speed")));

                Long topKey = getLongFromObject(getObjectFromMap(topIfMap, "child_key"));

                interfaces.add(mid);

                if (addressesByInterfaceKey.containsKey(topKey)) {
                    mid.setAddresses(addressesByInterfaceKey.get(topKey));
                }

                if (subinterfacesByParentKey.containsKey(topKey)) {
                    mid.setSubInterfaces(makeMirrorInterfaceDataList(topKey,
                            subinterfacesByParentKey, subinterfacesByInterfaceKey, addressesByInterfaceKey));
                }
            }

            mdnd.setInterfaces(interfaces);
        }
        catch (Exception e) {
            // Any failure while querying or converting discards the partly built DTO and returns
            // null.
            log.error("getMirrorDeviceNodeData: failed to select device info", e);

            return null;
        }

        return mdnd;
    }

    /**
     * Builds the card list hanging under parentKey and recurses into each card's own children. It
     * returns null, not an empty list, when the key has no children, so leaf cards get null
     * sub-cards.
     */
    private List<MirrorCardData> buildDaughterCardData(Long parentKey,
            Map<Long, List<Long>> cardsByParent, Map<Long, MirrorCardData> cardsByKey) {
        if (!cardsByParent.containsKey(parentKey)) { return null; }

        List<MirrorCardData> mcdList = new ArrayList<MirrorCardData>();
        List<Long> children = cardsByParent.get(parentKey);

        for (Long childKey : children) {
            MirrorCardData mcd = cardsByKey.get(childKey);
            mcd.setSubCards(buildDaughterCardData(childKey, cardsByParent, cardsByKey));
            mcdList.add(mcd);
        }

        return mcdList;
    }

    /**
     * Builds chassis and card data for a mirror device. The mapped statement is chosen from the
     * natural key's prefix, and the result comes from getChassisFromMap.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MirrorDeviceChassisData getMirrorDeviceChassisData(final String naturalKey) {

        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("natural_key", naturalKey);

            Map<String, Object> deviceInfoMap = null;

            // A key with neither prefix leaves deviceInfoMap null. getObjectFromMap then yields
            // null for every column, and device_key becomes -1 before getChassisFromMap runs.
            if (naturalKey.startsWith("NcmDeviceDimension|")) {
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject(
                                "core.selectNcmDeviceByDeviceDimensionNaturalKey", params);
            } else if (naturalKey.startsWith("NcmElementDimension|")) {
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject(
                                "core.selectNcmDeviceByElementDimensionNaturalKey", params);
            }

            Long device_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "device_key"));

            return getChassisFromMap(deviceInfoMap, device_key);
        }
        catch (Exception e) {
            // Any failure, including one inside getChassisFromMap, is logged and turned into a
            // null result.
            log.error("getMirrorDeviceChassisData: failed to select device info", e);

            return null;
        }
    }

    /**
     * Like getMirrorDeviceChassisData, but used by the merge path for a chassis that is already
     * correlated. For device-dimension keys it also passes the design device as an nrm natural
     * key. For element-dimension keys it runs the plain element query with only the ncm key set.
     */
    @SuppressWarnings("unchecked")
    private MirrorDeviceChassisData getMirrorDeviceChassisDataForCorrelatedDevice(final String naturalKey,
            long nrmId) {

        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ncm_natural_key", naturalKey);

            Map<String, Object> deviceInfoMap = null;

            if (naturalKey.startsWith("NcmDeviceDimension|")) {
                // Builds the same "nrm_device|<id>" form that parseIdFromNaturalKey reads. For
                // example id 17 gives "nrm_device|17".
                params.put("nrm_natural_key", "nrm_device|" + nrmId);
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject("core.selectNcmDeviceByCorrelatedDevice",
                                params);

                // Dumps every returned column at trace level.
                Iterator keyIterator = deviceInfoMap.keySet().iterator();
                while (keyIterator.hasNext()) {
                    Object key = keyIterator.next();
                    log.trace("getMirrorDeviceChassisDataForCorrelatedDevice - Returned Query: " + key
                            + ": " + deviceInfoMap.get(key));
                }

            } else if (naturalKey.startsWith("NcmElementDimension|")) {
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject(
                                "core.selectNcmDeviceByElementDimensionNaturalKey", params);
            }

            Long device_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "device_key"));

            return getChassisFromMap(deviceInfoMap, device_key);
        }
        catch (Exception e) {
            log.error("getMirrorDeviceChassisData: failed to select device info", e);

            return null;
        }
    }

    /**
     * Converts one device or stackable row into chassis data and loads all its cards. The row has
     * to carry element_key, because cards whose parent_key equals it become the chassis's
     * top-level cards. SQL errors propagate to the calling method's catch.
     */
    @SuppressWarnings("unchecked")
    private MirrorDeviceChassisData getChassisFromMap(Map<String, Object> deviceInfoMap, Long device_key)
            throws SQLException {
        MirrorDeviceChassisData mdcd = new MirrorDeviceChassisData();

        Long chassis_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "element_key"));

        mdcd.setNcmDeviceKey((String) getObjectFromMap(deviceInfoMap, "natural_key"));
        mdcd.setNcmElementKey((String) getObjectFromMap(deviceInfoMap, "element_nk"));

        {
            String name = (String) getObjectFromMap(deviceInfoMap, "primary_name");
            // Blank and "unknown" names leave the DTO name unset, which createChassisAndCards
            // later turns into the default name.
            if (name != null && !name.isEmpty() && !name.equalsIgnoreCase("unknown")) {
                mdcd.setName(name);
            }
        }

        {
            String vendor = (String) getObjectFromMap(deviceInfoMap, "vendor");
            if (vendor == null || vendor.isEmpty() || vendor.equalsIgnoreCase("unknown")) {
                mdcd.setVendor((String) getObjectFromMap(deviceInfoMap, "manufacturer"));
            } else {
                mdcd.setVendor(vendor);
            }
        }

        {
            String model = (String) getObjectFromMap(deviceInfoMap, "spec_name");
            if (model != null && !model.isEmpty() && !model.equalsIgnoreCase("unknown")) {
                mdcd.setModel(model);
            }
        }

        // This field holds the mirror element key here. createChassisAndCards overwrites it with
        // the new design chassis id when it builds equipment from the DTO.
        mdcd.setNrmChassisId(chassis_key);

        Map<Long, MirrorCardData> cardsByKey = new HashMap<Long, MirrorCardData>();
        Map<Long, List<Long>> cardsByParent = new HashMap<Long, List<Long>>();

        SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();

        // All cards of the device are fetched in one query and linked into a tree afterwards. For
        // a stack the stack's device key is used, and each member chassis then keeps only the
        // cards rooted at its own element key.
        List<Map<String, Object>> cardMaps = sqlMap.queryForList("core.selectNcmCardsForDevice", device_key);

        for (Map<String, Object> cardMap : cardMaps) {
            MirrorCardData mcd = new MirrorCardData();

            Long parent_key = getLongFromObject(getObjectFromMap(cardMap, "parent_key"));
            Long card_key = getLongFromObject(getObjectFromMap(cardMap, "child_key"));

            // A card row is indexed both under its parent and by its own key, so daughter cards
            // can refer to cards listed later in the result.
            List<Long> children = null;

            if (cardsByParent.containsKey(parent_key)) {
                children = cardsByParent.get(parent_key);
            } else {
                children = new ArrayList<Long>();
                cardsByParent.put(parent_key, children);
            }

            children.add(card_key);

            cardsByKey.put(card_key, mcd);

            String ncmElementKey = (String) getObjectFromMap(cardMap, "natural_key");

            mcd.setNcmElementKey(ncmElementKey);
            mcd.setName((String) getObjectFromMap(cardMap, "name"));

            {
                String vendor = (String) getObjectFromMap(cardMap, "vendor");
                if (vendor == null || vendor.isEmpty() || vendor.equalsIgnoreCase("unknown")) {
                    mcd.setVendor((String) getObjectFromMap(cardMap, "manufacturer"));
                } else {
                    mcd.setVendor(vendor);
                }
            }

            {
                String model = (String) getObjectFromMap(cardMap, "spec_name");
                if (model != null && !model.isEmpty() && !model.equalsIgnoreCase("unknown")) {
                    mcd.setModel(model);
                }
            }

            mcd.setSlotNum(getIntegerFromObject(getObjectFromMap(cardMap, "slot_number")));

            // An existing design card already correlated to this element supplies its id, so
            // reconcilers can tell matched cards from new ones.
            Card card = cardFacade.findByNcmElementKey(ncmElementKey);

            if (card != null) {
                mcd.setNrmCardId(card.getId());
            }
        }

        // Only cards reachable from the chassis element key are attached. A chassis with no cards
        // gets null rather than an empty list.
        mdcd.setCards(buildDaughterCardData(chassis_key, cardsByParent, cardsByKey));

        return mdcd;
    }

    /**
     * Builds stack data: the stack's identity plus one chassis DTO per stackable row. Each chassis
     * is produced by getChassisFromMap with the stack's device key. Null is returned on any
     * failure.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MirrorDeviceStackData getMirrorDeviceStackData(final String naturalKey) {
        MirrorDeviceStackData mdsd = new MirrorDeviceStackData();

        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("natural_key", naturalKey);

            Map<String, Object> deviceInfoMap =
                    (Map<String, Object>) sqlMap.queryForObject("core.selectNcmStackByDeviceKey", params);

            Long device_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "device_key"));

            mdsd.setNcmDeviceKey((String) getObjectFromMap(deviceInfoMap, "natural_key"));
            mdsd.setNcmElementKey((String) getObjectFromMap(deviceInfoMap, "element_nk"));
            mdsd.setName((String) getObjectFromMap(deviceInfoMap, "primary_name"));

            List<Map<String, Object>> stackables =
                    sqlMap.queryForList("core.selectNcmChassisForStack", device_key);

            List<MirrorDeviceChassisData> chassis =
                    new ArrayList<MirrorDeviceChassisData>(stackables.size());

            // Each stackable row doubles as the device map for its chassis, so it has to carry the
            // element_key and naming columns that getChassisFromMap reads.
            for (Map<String, Object> stackableMap : stackables) {
                chassis.add(getChassisFromMap(stackableMap, device_key));
            }

            mdsd.setChassis(chassis);
        }
        catch (Exception e) {
            log.error("getMirrorDeviceStackData: failed to select device info", e);

            return null;
        }

        return mdsd;
    }

    /**
     * Loads the full attribute set of one mirror device for display. It returns null when the key
     * matches neither dimension or no row is found.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MirrorDevice getMirrorDeviceForNaturalKey(final String naturalKey) {
        MirrorDevice md = new MirrorDevice();
        md.setStack(null);

        Map<String, Object> deviceInfoMap = null;
        try {
            SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("natural_key", naturalKey);

            // Matches by substring, where the chassis lookups above match by prefix. A key
            // containing neither text leaves the map null and returns null below.
            if (naturalKey.contains("NcmDeviceDimension")) {
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject(
                                "core.selectNcmDeviceByDeviceDimensionNaturalKey", params);
            } else if (naturalKey.contains("NcmElementDimension")) {
                deviceInfoMap =
                        (Map<String, Object>) sqlMap.queryForObject(
                                "core.selectNcmDeviceByElementDimensionNaturalKey", params);
            }

            if (deviceInfoMap == null) {
                return null;
            }

            Long device_key = getLongFromObject(getObjectFromMap(deviceInfoMap, "device_key"));
            md.setNcmPrimaryKey(device_key);
            md.setElementType((String) getObjectFromMap(deviceInfoMap, "element_type"));

            String deviceNaturalKey = (String) getObjectFromMap(deviceInfoMap, "natural_key");
            md.setNcmDeviceKey(deviceNaturalKey);

            String elementNaturalKey = (String) getObjectFromMap(deviceInfoMap, "element_nk");
            md.setNcmElementKey(elementNaturalKey);

            md.setName((String) getObjectFromMap(deviceInfoMap, "primary_name"));
            md.setAddress((String) getObjectFromMap(deviceInfoMap, "primary_ip"));
            md.setMacAddress((String) getObjectFromMap(deviceInfoMap, "primary_mac"));
            md.setMaskAddress((String) getObjectFromMap(deviceInfoMap, "address_mask"));

            {
                String vendor = (String) getObjectFromMap(deviceInfoMap, "vendor");
                if (vendor == null || vendor.isEmpty() || vendor.equalsIgnoreCase("unknown")) {
                    md.setVendor((String) getObjectFromMap(deviceInfoMap, "manufacturer"));
                } else {
                    md.setVendor(vendor);
                }
            }

            {
                String model = (String) getObjectFromMap(deviceInfoMap, "spec_name");
                if (model != null && !model.isEmpty() && !model.equalsIgnoreCase("unknown")) {
                    md.setModel(model);
                }
            }

            // Both design ids come from the natural-key columns. A missing or unparsable one
            // becomes 0.
            md.setNrmDeviceId(parseIdFromNaturalKey((String) getObjectFromMap(deviceInfoMap, "device_nk")));
            md.setNrmNodeId(parseIdFromNaturalKey((String) getObjectFromMap(deviceInfoMap, "node_nk")));
            loadOtherAttributes(md, deviceInfoMap);

            // The visibility metadata is a second query keyed by the numeric device key. It reuses
            // the map variable, so the device columns are no longer available after this line.
            deviceInfoMap =
                    (Map<String, Object>) sqlMap.queryForObject("core.selectMetadataForVisibilityByDeviceKey",
                            device_key);

            md.setAgent((String) getObjectFromMap(deviceInfoMap, "agent"));
            md.setJobId((String) getObjectFromMap(deviceInfoMap, "job_id"));
            // A null failed-attempts or last-seen value throws inside the try and so makes the
            // whole method return null. The discovery date keeps only the text before the first
            // space of the timestamp.
            md.setFailedAttempts(Long.parseLong(getObjectFromMap(deviceInfoMap, "number_failed_attempts")
                    .toString()));
            md.setLastDiscoveryDate(getObjectFromMap(deviceInfoMap, "last_seen_gmt_time").toString()
                    .split(" ")[0]);
        }
        catch (Exception e) {
            log.error("getMirrorDeviceNodeData: failed to select device info", e);

            return null;
        }

        return md;
    }

    /**
     * Copies every column named in MirrorDevice.ALL_ELEMENT_DIM_COLUMNS into a new map, storing
     * null for columns the row lacks so each expected name is present as a key.
     */
    private void loadOtherAttributes(MirrorDevice md, Map<String, Object> deviceInfoMap) {
        Map<String, Object> otherAttributesMap = new HashMap<String, Object>(
                MirrorDevice.ALL_ELEMENT_DIM_COLUMNS.length);
        for (String attribute : MirrorDevice.ALL_ELEMENT_DIM_COLUMNS) {
            Object value = getObjectFromMap(deviceInfoMap, attribute);
            otherAttributesMap.put(attribute, value);
        }
        md.setOtherAttributes(otherAttributesMap);
    }

    /**
     * Creates a node in a cloud view at (x, y) from mirror node data. It then applies default
     * classifications, correlates the node with the mirror device, attaches the primary address
     * and builds the interface tree. It ends by reloading the graph view, which needs a current
     * JSF request.
     */
    @Override
    public Key createNodeFromMirrorData(MirrorDeviceNodeData data, Key cloudKey, Key viewKey, String nodeType,
            double x, double y) throws CorrelationConflictException {
        List<Property> props = new ArrayList<Property>();

        // The first property names the node type as its category, with an empty name and a single
        // empty value.
        props.add(new BasicProperty(nodeType, "", new String[] {""}));
        props.add(new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME,
                new String[] {data.getName()}));
        props.add(new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.X_NAME,
                new String[] {String.valueOf(x)}));
        props.add(new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.Y_NAME,
                new String[] {String.valueOf(y)}));

        Key nodeKey = elementDesignerBean.createNode(cloudKey, viewKey, props);
        addDefaultClassifications(nodeKey);

        // Correlation runs after the node exists. A conflict therefore throws while the newly
        // created node is already in place.
        correlateNode(nodeKey, data.getNcmDeviceKey());

        Node node = nodeFacade.find(nodeKey.getId());
        // The address is looked up or created from its text, which getMirrorDeviceNodeData may
        // have turned into CIDR form. A null result is skipped.
        Address address = addressFacade.findOrCreateAddress(data.getAddress());

        if (address != null) {
            node.with(address);
        }

        if (data.getInterfaces() != null) {
            for (MirrorInterfaceData ifdata : data.getInterfaces()) {
                // Top-level interfaces get a null parent. createInterface passes itself down as
                // the parent for sub-interfaces.
                createInterface(ifdata, node, null);
            }
        }

        getMainPageBean().loadGraphView();

        return nodeKey;
    }

    /**
     * Creates one interface on the node under parentIf, attaches its addresses, and recurses
     * depth-first so each sub-interface is created with this interface as its parent.
     */
    @Override
    public NetworkInterface createInterface(MirrorInterfaceData data, Node node, NetworkInterface parentIf) {
        // The interface number comes from the DTO's int if_index, so a missing index is stored as
        // -1.
        NetworkInterface nif =
                networkInterfaceFacade.create().with(data.getName(), parentIf, node,
                        Long.valueOf(data.getNumber()));

        nif.setBandwidth(data.getBandwidth());

        if (data.getAddresses() != null) {
            for (String addr : data.getAddresses()) {
                Address address = addressFacade.findOrCreateAddress(addr);

                if (address != null) {
                    nif.addToAddresses(address);
                }
            }
        }

        if (data.getSubInterfaces() != null) {
            for (MirrorInterfaceData subdata : data.getSubInterfaces()) {
                createInterface(subdata, node, nif);
            }
        }

        return nif;
    }

    /**
     * Resolves a JSF managed bean by its EL name. It needs a current FacesContext, and there is no
     * null check on it here.
     */
    static public Object getBean(String name) {
        FacesContext context = FacesContext.getCurrentInstance();

        return context.getApplication().getELResolver().getValue(context.getELContext(), null, name);
    }

    /**
     * These accessors fetch UI beans by EL name, so any code path using them only works inside a
     * JSF request.
     */
    protected MainPage getMainPageBean() {
        return (MainPage) getBean("MainPageBean");
    }

    protected VfdMainPage getVfdMainPageBean() {
        return (VfdMainPage) getBean("VfdMainPageBean");
    }

    protected VfdViewAreaLocal getVfdViewArea() {
        return (VfdViewAreaLocal) getBean("VfdViewArea");
    }

    protected VfdCartLocal getVfdCart() {
        return (VfdCartLocal) getBean("VfdCartBean");
    }

    /*
     * Hit tests a plan to determine which bayline or region the given point is located in.
     * 
     * Must have Z coordinate between the low and high Z values.
     * 
     * @param x The x coordinate of the point
     * @param y The y coordinate of the point
     * @param viewObj The plan that the equipment is being placed in
     * @param hiLo A two-element array with the lower and upper Z heights of the current elevation
     * 
     * @return The container for the equipment
     */
    private VfdItem getContainer(double x, double y, Keyed viewObj, double[] hiLo) {
        // Baylines are tested before regions, so a point lying in both goes to the bayline. With
        // neither hit, the plan itself is the container.
        VfdItem container = hitTest.hitTestPlanForBaylines((Plan) viewObj, hiLo[0], hiLo[1], x, y);
        if (container == null) {
            container = hitTest.hitTestPlanForRegions((Plan) viewObj, hiLo[0], hiLo[1], x, y);
            if (container == null) {
                container = (VfdItem) viewObj;
            }
        }
        return container;
    }

    /**
     * Searches card specs by vendor and a filter-friendly version of the model, then accepts only
     * a spec whose name equals the unmodified model, ignoring case. For example model "A - B" is
     * searched as "A B", yet must still match "A - B".
     */
    private Key getLibraryKeyForCardModel(String vendor, String model) {
        LibrarySearchFilter filter =
                new LibrarySearchFilter(LibrarySearchFilter.SpecType.Card).withVendorName(vendor).withNameFilter(
                        stripSpecialCharforFilter(model));
        List<SpecDescriptionKey> specs = library.listSpecDescriptions(filter);

        for (SpecDescriptionKey s : specs) {
            if (s.getName().equalsIgnoreCase(model)) { return s; }
        }

        return null;
    }

    /**
     * Replaces each ' - ' with a single space for use in a library name filter.
     * */
    public static String stripSpecialCharforFilter(String aText) {
        // Null input comes back as null.
        if ((aText != null) && (aText.contains(" - "))) {
            aText = aText.replaceAll(" - ", " ");
        }

        return aText;
    }

    /**
     * Returns the first chassis model from both libraries whose name equals the model exactly,
     * case included, or null. This is stricter than the case-insensitive card lookup.
     */
    public Key getLibraryKeyForChassisModel(String vendor, String model) {
        for (SpecDescriptionKey key : vfdCommands.findChassisModels(model, vendor, "", 100,
                WhichLib.BOTH)) {
            if (key.getName().equals(model)) { return key; }
        }

        return null;
    }

    /**
     * Same exact, case-sensitive match as the chassis lookup, applied to stack models.
     */
    public Key getLibraryKeyForStackModel(String vendor, String model) {
        for (SpecDescriptionKey key : vfdCommands
                .findStackModels(model, vendor, "", 100, WhichLib.BOTH)) {
            if (key.getName().equals(model)) { return key; }
        }

        return null;
    }

    /**
     * Puts new equipment into the view object according to the view's type. For racks, frames and
     * maps it calls vinny.whack on the equipment before throwing CorrelationConflictException when
     * it does not fit. Any other view type throws without touching the equipment.
     */
    private void placeEquipmentInViewObject(final NamedKey equipmentKey, final Keyed viewObj,
            final double x, final double y, double z) throws CorrelationConflictException {

        if (viewObj instanceof DetachedPlan) {
            // For plans the caller's z is ignored and replaced by the view area's default Z
            // coordinate, which needs the VfdViewArea bean and therefore a JSF request.
            z = getVfdViewArea().getDefaultZCoord();
            // Determine the elevation containing the default Z coordinate
            Elevation currentElevation = elevationFacade.getElevationContainingZ((Plan) viewObj, z);
            // Find the range of the elevation
            double[] hiLo = elevationFacade.getViewRange(currentElevation);
            // Hit test it to determine whether it dropped into a region or a bayline
            VfdItem container = getContainer(x, y, viewObj, hiLo);
            // Add the equipment to the bayline if possible, otherwise to the plan
            boolean placed = false;
            if ((container != null) && (container instanceof DetachedBayline)) {
                // A null result from the bayline means it refused the equipment, so the plan
                // placement below is used as the fallback.
                if (vfdCommands.addEquipmentToBayline(equipmentKey, container.getKey(), x, y) != null) {
                    placed = true;
                }
            }
            if (!placed) {
                vfdCommands.addEquipmentToPlan(equipmentKey, viewObj.getKey(), x, y, z);
            }
        } else if (viewObj instanceof Rack) {
            Rack r = ((Rack) viewObj);
            Chassis c = (Chassis) elementDesignerBean.findEntity(equipmentKey);
            // The rack position is taken from the nearest slot to z, and falls back to the
            // best-fit position if there is no space there. The equipment key has to name a
            // Chassis here, or the cast fails.
            int insertPos = rackFacade.findNearestInsertPosition(r, z);

            if (!rackFacade.hasEnoughSpace(r, c, insertPos, false)) {
                insertPos = rackFacade.findBestFitInsertPosition(r, c, false);
            }

            // The space check is repeated because the best-fit search may still find no position
            // with room.
            if (!rackFacade.hasEnoughSpace(r, c, insertPos, false)) {
                vinny.whack(c);
                throw new CorrelationConflictException("There is no room in the rack for this chassis.");
            }

            // Even after the space check, insertItem can return null. That is treated as the same
            // lack of room.
            if (rackFacade.insertItem(r, c, insertPos, z, false) == null) {
                vinny.whack(c);
                throw new CorrelationConflictException("There is no room in the rack for this chassis.");
            }

            // Automatic naming runs only after a successful insertion.
            renameRulebase.autoName(c);
        } else if (viewObj instanceof Frame) {
            Frame f = ((Frame) viewObj);
            Chassis c = (Chassis) elementDesignerBean.findEntity(equipmentKey);
            // Frames use both x and z to find the nearest position, where racks use z alone.
            FramePosition insertPos = frameFacade.findNearestInsertPosition(f, x, z);

            if (!frameFacade.hasEnoughSpace(f, c, insertPos, false)) {
                insertPos = frameFacade.findBestFitInsertPosition(f, c, false);
            }

            if (!frameFacade.hasEnoughSpace(f, c, insertPos, false)) {
                vinny.whack(c);
                throw new CorrelationConflictException("There is no room in the frame for this chassis.");
            }

            if (frameFacade.insertItem(f, c, insertPos, z, false) == null) {
                vinny.whack(c);
                throw new CorrelationConflictException("There is no room in the frame for this chassis.");
            }

            renameRulebase.autoName(c);
        } else if (viewObj instanceof FacilityMap) {
            // Any exception from the map placement is turned into a conflict carrying its message.
            try {
                vfdCommands.addEquipmentToMap(equipmentKey, viewObj.getKey());
            }
            catch (Exception e) {
                Keyed ent = elementDesignerBean.findEntity(equipmentKey);
                vinny.whack(ent);
                throw new CorrelationConflictException("Can't add the equipment because " + e.getMessage());
            }
        } else {
            // The equipment created by the caller is left as it is when the view type is not
            // supported.
            throw new CorrelationConflictException("Unsupported view object = "
                    + viewObj.getClass().getSimpleName());
        }
    }

    /**
     * Creates a chassis from the library model, places it when a view object is given, and applies
     * classifications. It then records the new chassis id in the DTO and creates its cards. Stack
     * members pass a null view so they stay unplaced until the stack itself is placed.
     */
    private NamedKey createChassisAndCards(MirrorDeviceChassisData data, Key libraryKey, final Keyed viewObj,
            final double x, final double y, double z) throws CorrelationConflictException {

        // Null, empty and "unknown" names all fall back to the default name.
        String suggestedName = UNNAMED;
        if (data.getName() != null && !data.getName().isEmpty()
                && !data.getName().equalsIgnoreCase("unknown")) {
            suggestedName = data.getName();
        }
        NamedKey key = vfdCommands.createChassis(suggestedName, libraryKey);

        if (viewObj != null) {
            placeEquipmentInViewObject(key, viewObj, x, y, z);
        }

        addDefaultClassifications(key);

        Chassis c = chassisFacade.find(key.getId());
        // This overwrites the element key that getChassisFromMap stored, so the DTO now points at
        // the design chassis.
        data.setNrmChassisId(c.getId());

        if (!suggestedName.equals(UNNAMED)) {
            c.setUserDisplayName(suggestedName);
        }

        List<MirrorCardData> cards = data.getCards();
        if (cards != null) {
            // The chassis's own library model supplies the slot list that each top-level card is
            // matched against.
            DeviceModel chassisModel = (DeviceModel) vfdCommands.getVfdModelFromLibraryKey(libraryKey);
            for (MirrorCardData cardData : cards) {
                // Each card's outcome is reported only through its CreateResult. A card that
                // cannot be created does not stop the chassis from being returned.
                createCardOnParent(cardData, chassisModel, key);
            }
        }

        return key;
    }

    /**
     * Creates, places and correlates a chassis for a single mirror device, returning null for null
     * data. Checked conflicts are rethrown and any other exception is wrapped as a
     * CorrelationConflictException.
     */
    @Override
    public Key createChassisFromMirrorData(MirrorDeviceChassisData data, Key viewKey, Key libraryKey,
            final double x, final double y, final double z) throws CorrelationConflictException {

        try {
            if (data == null) { return null; }
            Keyed viewObj = elementDesignerBean.findEntity(viewKey);
            NamedKey key = createChassisAndCards(data, libraryKey, viewObj, x, y, z);

            // Correlation uses the device key as a non-stackable device, after placement. A
            // conflict here throws after the chassis has been created and placed.
            correlateDevice(key, data.getNcmDeviceKey(), false);

            // Outside a JSF request (a remote or local caller) there is no view to reload.
            if (FacesContext.getCurrentInstance() != null) {
                getVfdMainPageBean().loadGraphView();
            }

            return key;
        }
        catch (CorrelationConflictException ex) {
            log.debug("\n************ CorrelationConflictException in createChassisFromMirrorData", ex);
            throw ex;
        }
        catch (java.lang.Exception ex) {
            log.debug("\n************ Unknown Exception in createChassisFromMirrorData", ex);
            throw new CorrelationConflictException(ex.toString());
        }
    }

    /**
     * Puts one mirror card into the parent model's slot with the same number, creating the card
     * and its daughters. It reports the outcome as a CreateResult instead of throwing. On success
     * it stores the new card id in the DTO.
     */
    @Override
    public CreateResult createCardOnParent(MirrorCardData cardData, DeviceModel parentModel, final Key parentKey) {
        /*
         * find slot for card on parent
         */
        int foundCount = 0;
        SlotDescription foundSlot = null;

        if (parentModel.getSlots() != null) {
            log.trace("createCardOnParent - Parent device model has " + parentModel.getSlots().size()
                    + " slots");
            for (SlotDescription sd : parentModel.getSlots()) {
                if (sd.getNumber() == cardData.getSlotNum()) {
                    foundSlot = sd;
                    foundCount++;
                }
            }
        }
        log.trace("createCardOnParent - foundCount: " + foundCount);

        // Exactly one matching slot is required. For example slot number 3 against a model with
        // two slots numbered 3 gives foundCount 2 and a failure, and a model with no slots gives
        // 0.
        if (foundCount != 1) {
            return new CreateResult(false, "Slot not found or more than one slot found in card. foundCount = "
                    + foundCount);
        } else {
            log.trace("createCardOnParent - found slot " + foundSlot.getType() + " #" + foundSlot.getNumber());
        }

        /*
         * find model for card.
         */
        log.trace("createCardOnParent - search library for card model='" + cardData.getModel() + "' vendor='"
                + cardData.getVendor() + "'");
        // A card is created only when a library model matches its vendor and model. Otherwise a
        // failure result names both values.
        Key cardLibKey = getLibraryKeyForCardModel(cardData.getVendor(), cardData.getModel());
        log.trace("createCardOnParent - library card key: " + cardLibKey);
        if (cardLibKey != null) {
            /*
             * create card
             */
            Key cardKey = null;
            try {
                cardKey = createCardFromMirrorData(cardData, cardLibKey, parentKey, foundSlot.getKey());
            }
            catch (CorrelationConflictException e) {
                log.error("createCardOnParent - failed", e);

                // A correlation conflict from the card or any of its daughters becomes a failed
                // result carrying the exception message.
                return new CreateResult(false, e.getMessage());
            }
            log.trace("createCardOnParent - created card: " + cardKey);

            if (cardKey == null) {
                log.trace("createCardOnParent - createCardFromMirrorData returned null");

                return new CreateResult(false, "create method returned null");
            } else {
                cardData.setNrmCardId(cardKey.getId());
            }
        } else {
            log.trace("createCardOnParent - could not find library card");

            return new CreateResult(false, "could not find library for cardData. model='" + cardData.getModel()
                    + "' vendor='" + cardData.getVendor() + "'");
        }

        return new CreateResult(true, null);
    }

    /**
     * Creates one card and its daughter cards, mounts it in the parent's slot and correlates it
     * with the mirror element. The name falls back to the library model's name when the mirror
     * name is null or empty.
     */
    @Override
    public Key createCardFromMirrorData(final MirrorCardData data, Key libraryKey, Key parentKey, Key slotKey)
            throws CorrelationConflictException {

        DeviceModel cardModel = (DeviceModel) vfdCommands.getVfdModelFromLibraryKey(libraryKey);

        String suggestedName = null;
        if ((data.getName() != null) && (!data.getName().isEmpty())) {
            suggestedName = new String(data.getName());
        } else {
            suggestedName = new String(cardModel.getName());
        }

        NamedKey key = vfdCommands.createCard(suggestedName, libraryKey);

        Card c = cardFacade.find(key.getId());
        c.setUserDisplayName(suggestedName);

        addDefaultClassifications(key);

        // Daughters are created against this card's model and key before the card itself is added
        // to its parent's slot, so the subtree is complete when it is mounted.
        if (data.getSubCards() != null) {
            for (MirrorCardData cardData : data.getSubCards()) {
                createCardOnParent(cardData, cardModel, key);
            }
        }

        vfdCommands.addCardToSlot(key, parentKey, slotKey);

        // Correlation is the last step. If it throws, the card is already created and slotted.
        correlateCard(key, data.getNcmElementKey());

        return key;
    }

    /**
     * Builds a stack from discovered chassis. Each member has to resolve to a stackable library
     * model of the same stack type as the first accepted member. Members that fail these checks
     * are skipped with only a debug log.
     */
    @Override
    public Key createStackFromMirrorData(MirrorDeviceStackData data, Key viewKey, double x, double y, double z)
            throws CorrelationConflictException {
        Keyed viewObj = elementDesignerBean.findEntity(viewKey);

        int numChassisInStack = data.getChassis().size();

        // An empty chassis list is rejected before anything is created.
        if (numChassisInStack == 0) {
            log.debug("createStackFromMirrorData: discovered stack contains no chassis");
            throw new CorrelationConflictException("Discovered stack contains no chassis.");
        }

        List<Key> list = new ArrayList<Key>(numChassisInStack);
        StackModel stackModel = null;

        for (MirrorDeviceChassisData mdcd : data.getChassis()) {
            String modelName = mdcd.getModel();
            Key chassislibraryKey = getLibraryKeyForChassisModel(mdcd.getVendor(), modelName);

            if (chassislibraryKey != null) {
                ChassisModel m = (ChassisModel) vfdCommands.getVfdModelFromLibraryKey(chassislibraryKey);
                StackModel st = m.getStackModel();

                if (st == null) {
                    log.debug("createStackFromMirrorData: model " + m.toString()
                            + " is not a stackable - it will  be skipped");
                    continue;
                }

                // The first accepted chassis fixes the stack model. For example members with stack
                // types S1, none and S2 give a stack containing only the first member.
                if ((stackModel != null) && (!st.equals(stackModel))) {
                    log.debug("createStackFromMirrorData: model " + m.toString() + ", stack type = " + st
                            + " is incompatible with " + stackModel + " - it will be skipped");
                    continue;
                }

                stackModel = st;

                // Members are created unplaced, then correlated as stackables through their
                // element key rather than the device key.
                Key chassisKey = createChassisAndCards(mdcd, chassislibraryKey, null, 0, 0, 0);
                correlateDevice(chassisKey, mdcd.getNcmElementKey(), true);

                list.add(chassisKey);
            } else {
                log.debug("createStackFromMirrorData: chassis model " + modelName + " not found in library");
            }
        }

        // When no member was accepted, nothing stack-level is created. Member chassis are only
        // created on acceptance, so none exist in that case either.
        if (!list.isEmpty()) {
            // Unlike the chassis path, only null or empty names fall back to the default.
            // "unknown" is kept as the stack name.
            String suggestedName = UNNAMED;
            if ((data.getName() != null) && (!data.getName().isEmpty())) {
                suggestedName = data.getName();
            }

            // The order here is to create the stack from its members, correlate it with the mirror
            // device key, and only then place it. The placement can still throw after correlation.
            NamedKey key = vfdCommands.createStack(suggestedName, stackModel, list);

            correlateDevice(key, data.getNcmDeviceKey(), false);

            placeEquipmentInViewObject(key, viewObj, x, y, z);

            Stack s = stackFacade.find(key.getId());

            if (!suggestedName.equals(UNNAMED)) {
                s.setUserDisplayName(suggestedName);
            }

            // Reloading the graph view needs a current JSF request.
            getVfdMainPageBean().loadGraphView();

            return key;
        } else {
            throw new CorrelationConflictException("No stackable chassis in discovered stack.");
        }
    }

    /**
     * Adds discovered chassis to an existing stack, returning one CreateResult per input chassis
     * in input order. Members are filtered with the same stackable and same-model rules as
     * createStackFromMirrorData. The stack model is taken from the first accepted chassis in this
     * list.
     */
    @Override
    public List<CreateResult> addChassisToStackFromMirrorData(Key nrmParentStackKey,
            List<MirrorDeviceChassisData> mirrorChassisList) throws CorrelationConflictException {
        List<Key> list = new ArrayList<Key>(mirrorChassisList.size());
        List<CreateResult> result = new ArrayList<CreateResult>(mirrorChassisList.size());
        StackModel stackModel = null;

        for (MirrorDeviceChassisData mdcd : mirrorChassisList) {
            String modelName = mdcd.getModel();
            Key libraryKey = getLibraryKeyForChassisModel(mdcd.getVendor(), modelName);

            if (libraryKey != null) {
                ChassisModel m = (ChassisModel) vfdCommands.getVfdModelFromLibraryKey(libraryKey);
                StackModel stM = m.getStackModel();

                if (stM == null) {
                    String reason = "model " + m.toString() + " is not a stackable - it will  be skipped";
                    log.debug("addChassisToStackFromMirrorData: " + reason);
                    result.add(new CreateResult(false, reason, mdcd.getName()));
                    continue;
                }

                if ((stackModel != null) && (!stM.equals(stackModel))) {
                    String reason = "model " + m.toString() + ", stack type = " + stM.getName()
                            + " is incompatible with " + stackModel.getName() + " - it will be skipped";
                    log.debug("addChassisToStackFromMirrorData: " + reason);
                    result.add(new CreateResult(false, reason, mdcd.getName()));
                    continue;
                }

                stackModel = stM;

                Key chassisKey = createChassisAndCards(mdcd, libraryKey, null, 0, 0, 0);
                correlateDevice(chassisKey, mdcd.getNcmElementKey(), true);

                Chassis c = chassisFacade.find(chassisKey.getId());

                list.add(chassisKey);
                // Each successful result carries the created chassis entity, while skipped ones
                // carry only the mirror name.
                result.add(new CreateResult(true, null, c));
            } else {
                String reason = "chassis model " + modelName + " not found in library";
                log.debug("createStackFromMirrorData: " + reason);
                result.add(new CreateResult(false, reason, mdcd.getName()));
            }
        }

        try {
            // extendStack is called even when no chassis was accepted. Its StackException is
            // rethrown as a conflict, and the chassis created above stay created.
            vfdCommands.extendStack(nrmParentStackKey, list);

            return result;
        }
        catch (StackException e) {
            log.error("\n************ StackException in createStackFromMirrorData", e);
            throw new CorrelationConflictException(e.toString());
        }
    }

    /**
     * Returns the single device tied to the node, or null when there is none. It throws when the
     * node has several ties, or when the tied device is not a correlatable chassis or stack.
     */
    private Device getTiedDevice(Node node) throws CorrelationConflictException {

        if (node.getNodeDeviceTies().isEmpty()) { return null; }

        if (node.getNodeDeviceTies().size() > 1) { throw new CorrelationConflictException(
                "The node is tied to multiple devices, so cannot be correlated."); }

        Device dev = ((NodeDeviceTie) node.getNodeDeviceTies().iterator().next()).getDevice();

        if (!(dev instanceof ICorrelatable)) { throw new CorrelationConflictException("The node is tied to a "
                + dev.getClass().getSimpleName() + " instead of a chassis or stack, so cannot be correlated."); }

        return dev;
    }

    /**
     * Returns the single node tied to the device, or null. It throws when the device has several
     * ties. Unlike getTiedDevice, it makes no type check.
     */
    private Node getTiedNode(Device device) throws CorrelationConflictException {

        if (device.getNodeDeviceTies().isEmpty()) { return null; }

        if (device.getNodeDeviceTies().size() > 1) { throw new CorrelationConflictException("The "
                + device.getClass().getSimpleName()
                + " is tied to multiple nodes, so cannot be correlated."); }

        return ((NodeDeviceTie) device.getNodeDeviceTies().iterator().next()).getNode();
    }

    private Node getCorrelatedNode(String ncmDeviceKey) {
        return nodeFacade.findByNcmDeviceKey(ncmDeviceKey);
    }

    /**
     * A device key is looked up among chassis first and then among stacks, so a chassis match
     * takes precedence.
     */
    private Device getCorrelatedDevice(String ncmDeviceKey) {
        Chassis c = chassisFacade.findByNcmDeviceKey(ncmDeviceKey);

        if (c != null) { return c; }

        Stack s = stackFacade.findByNcmDeviceKey(ncmDeviceKey);

        return s;
    }

    /**
     * Correlates a node with a mirror device key and brings any node-device tie in line with it.
     * It either links the node to the device already holding the key, or pushes the key onto the
     * device the node is tied to. Conflicting ties throw.
     */
    @Override
    public void correlateNode(Key nodeKey, String ncmDeviceKey) throws CorrelationConflictException {
        Node node = (Node) pluginRegistry.findEntity(nodeKey);

        Node alreadyCorrelatedNode = getCorrelatedNode(ncmDeviceKey);
        // A key held by a different node is a conflict. Correlating the same node again is
        // allowed.
        if ((alreadyCorrelatedNode != null) && (!alreadyCorrelatedNode.equals(node))) { throw new CorrelationConflictException(
                "The mirror device is already correlated to different node. Mirror device " + ncmDeviceKey
                        + " is correlated to " + alreadyCorrelatedNode + " different from " + node); }

        // The key is set before the tie checks below, which may still throw afterwards.
        node.setNcmDeviceKey(ncmDeviceKey);

        Device tiedDevice = getTiedDevice(node);
        Device correlatedDevice = getCorrelatedDevice(ncmDeviceKey);

        if ((tiedDevice == null) && (correlatedDevice == null)) { return; }

        // When the tied and correlated device are the same, getTiedNode is called only for its
        // check that this device is tied to no other node.
        if ((tiedDevice == correlatedDevice)
                || ((tiedDevice != null) && (tiedDevice.equals(correlatedDevice)))) {
            getTiedNode(tiedDevice);
            return;
        }

        if ((tiedDevice != null) && (correlatedDevice != null)) { throw new CorrelationConflictException(
                "The node and the mirror device are correlated to different chassis. Node " + node
                        + " is tied to " + tiedDevice + ". " + "Mirror device " + ncmDeviceKey
                        + " is correlated to " + correlatedDevice); }

        // With no tie, the node gets tied to the device that already holds the key, replacing its
        // tied-device list with that one key.
        if (tiedDevice == null) {
            List<Key> list = new ArrayList<Key>(1);
            list.add(correlatedDevice.getKey());
            vfdCommands.setTiedDevicesForNode(nodeKey, list);
        } else {
            // With only a tie, the tied device takes on the key. getTiedDevice has already ensured
            // it is correlatable.
            if (tiedDevice instanceof ICorrelatable) {
                ((ICorrelatable) tiedDevice).setNcmDeviceKey(ncmDeviceKey);
            }
        }
    }

    /**
     * Gives a stack member chassis its element key. A chassis cannot carry both a device key and a
     * stackable element key, and the element key cannot already belong to any card or to another
     * stackable chassis.
     */
    private void setNcmElementKeyForChassis(Chassis chassis, String ncmElementKey)
            throws CorrelationConflictException {
        if (chassis.getNcmDeviceKey() != null) { throw new CorrelationConflictException(
                "NcmDeviceKey already set. " + "Cannot set both ncmDeviceKey and ncmElementKeyForStackable for "
                        + chassis); }

        Chassis alreadyCorrelatedChassis = chassisFacade.findStackableByNcmElementKey(ncmElementKey);
        Card alreadyCorrelatedCard = cardFacade.findByNcmElementKey(ncmElementKey);

        if (alreadyCorrelatedCard != null) { throw new CorrelationConflictException("Cannot correlate "
                + chassis + " with " + ncmElementKey + " as the ncm element is already correlated to "
                + alreadyCorrelatedCard); }

        if ((alreadyCorrelatedChassis != null) && (!alreadyCorrelatedChassis.equals(chassis))) { throw new CorrelationConflictException(
                "Cannot correlate " + chassis + " with " + ncmElementKey
                        + " as the ncm element is already correlated to " + alreadyCorrelatedChassis); }

        chassis.setNcmElementKeyForStackable(ncmElementKey);
    }

    /**
     * Correlates a chassis or stack with a mirror key. Non-stackable devices take a device key,
     * after the same node-tie reconciliation that correlateNode performs from the other side.
     * Stackable members take an element key, and only when they are chassis.
     */
    @Override
    public void correlateDevice(Key nrmDeviceKey, String ncmKey, boolean isStackable)
            throws CorrelationConflictException {
        Device device = (Device) pluginRegistry.findEntity(nrmDeviceKey);
        if (!isStackable) {
            Device alreadyCorrelatedDevice = getCorrelatedDevice(ncmKey);
            if ((alreadyCorrelatedDevice != null) && (!alreadyCorrelatedDevice.equals(device))) { throw new CorrelationConflictException(
                    "The mirror device is already correlated to a different device. "
                            + "The mirror device " + ncmKey + " is already correlated to "
                            + alreadyCorrelatedDevice + " different from " + device); }

            // A chassis held inside a Stack container may only be correlated through its element
            // key, so a device key for it is a conflict.
            if (device instanceof ICorrelatable) {
                if (device instanceof Chassis) {
                    Set<VfdItemPlacement> containerPlacements = ((Chassis) device).getContainers();
                    for (VfdItemPlacement containerPlacement : containerPlacements) {
                        if (containerPlacement.getContainer() instanceof Stack) { throw new CorrelationConflictException(
                                "Cannot set non element key " + ncmKey + " for stackable device " + device); }
                    }
                }
                ((ICorrelatable) device).setNcmDeviceKey(ncmKey);
            }

            // This mirrors correlateNode. Neither side means nothing more to do, the same node on
            // both sides means a check for extra ties, and different nodes on both sides is a
            // conflict.
            Node tiedNode = getTiedNode(device);
            Node correlatedNode = getCorrelatedNode(ncmKey);

            if ((tiedNode == null) && (correlatedNode == null)) { return; }

            // This compares references. Both being null was already handled above, so reaching it
            // means the same node entity.
            if (tiedNode == correlatedNode) {
                getTiedDevice(tiedNode);
                return;
            }

            if ((tiedNode != null) && (correlatedNode != null)) { throw new CorrelationConflictException(
                    "The " + device.getClass().getSimpleName()
                            + " and the mirror device are correlated to different nodes."); }

            // With no tie, the device gets tied to the node that already holds the key. With only
            // a tie, the tied node takes on the key.
            if (tiedNode == null) {
                List<Key> list = new ArrayList<Key>(1);
                list.add(correlatedNode.getKey());

                vfdCommands.setTiedNodesForDevice(nrmDeviceKey, list);
            } else {
                tiedNode.setNcmDeviceKey(ncmKey);
            }
        } else {
            // For a stackable that is not a chassis, nothing is recorded.
            if (device instanceof Chassis) {
                setNcmElementKeyForChassis((Chassis) device, ncmKey);
            }
        }
    }

    /**
     * Gives a card its mirror element key. It is a conflict if the key already belongs to another
     * card or to any stackable chassis. Re-correlating the same card is allowed.
     */
    @Override
    public void correlateCard(Key cardKey, String ncmElementKey) throws CorrelationConflictException {
        Card card = (Card) pluginRegistry.findEntity(cardKey);
        Card alreadyCorrelatedCard = cardFacade.findByNcmElementKey(ncmElementKey);
        Chassis alreadyCorrelatedChassis =
                chassisFacade.findStackableByNcmElementKey(ncmElementKey);

        if (((alreadyCorrelatedCard != null) && (!alreadyCorrelatedCard.equals(card)))
                || (alreadyCorrelatedChassis != null)) {
            if (alreadyCorrelatedCard != null) { throw new CorrelationConflictException(
                    "The mirror card " + ncmElementKey + " is already correlated to "
                            + alreadyCorrelatedCard + " different from " + card); }
            if (alreadyCorrelatedChassis != null) { throw new CorrelationConflictException(
                    "The mirror element " + ncmElementKey + " is already correlated to "
                            + alreadyCorrelatedChassis); }
        } else {
            card.setNcmElementKey(ncmElementKey);
        }
    }

    /**
     * Checks that tying node to device keeps correlation consistent and, when exactly one side is
     * correlated, copies that key to the other side.
     */
    @Override
    public void completeCorrelationForTie(Node node, Device device) throws CorrelationConflictException {
        // A device that is not correlatable, such as something other than a chassis or stack, may
        // only be tied to a node that is not correlated.
        if (!(device instanceof ICorrelatable)) {
            if (node.getNcmDeviceKey() != null) { throw new CorrelationConflictException(
                    "A correlated node can only be tied to a chassis or a stack, not a "
                            + device.getClass().getSimpleName() + "."); }

            return;
        }

        String deviceType = device.getClass().getSimpleName();
        ICorrelatable correlatable = ((ICorrelatable) device);

        // When neither side is correlated there is nothing to check. When both are, their keys
        // have to match.
        if ((node.getNcmDeviceKey() == null) && (correlatable.getNcmDeviceKey() == null)) { return; }

        if ((node.getNcmDeviceKey() != null) && (correlatable.getNcmDeviceKey() != null)) {
            if (!node.getNcmDeviceKey().equals(correlatable.getNcmDeviceKey())) { throw new CorrelationConflictException(
                    "The " + deviceType + " " + device.getName() + " and the node " + node.getName()
                            + " are correlated to different mirror devices."); }
            return;
        }

        // When the node is correlated, the device may have no ties, or only its single tie to this
        // same node, before it inherits the node's key.
        if (node.getNcmDeviceKey() != null) {
            if (device.getNodeDeviceTies().size() > 1) { throw new CorrelationConflictException("The "
                    + deviceType + " " + device.getName()
                    + " is tied to multiple nodes, which is not allowed because the node is correlated with the mirror."); }

            if (device.getNodeDeviceTies().size() == 1) {
                NodeDeviceTie tie = (NodeDeviceTie) device.getNodeDeviceTies().iterator().next();

                if (!tie.getNode().equals(node)) { throw new CorrelationConflictException("The " + deviceType
                        + " " + device.getName()
                        + " will be tied to multiple nodes, which is not allowed because the node is correlated with the mirror."); }
            }

            correlatable.setNcmDeviceKey(node.getNcmDeviceKey());
        } else {
            // When the device is correlated, the node may have no ties, or only its single tie to
            // this device, before it inherits the device's key.
            if (node.getNodeDeviceTies().size() > 1) { throw new CorrelationConflictException("The node "
                    + node.getName()
                    + " is tied to multiple devices, which is not allowed because the " + deviceType
                    + " is correlated with the mirror."); }

            if (node.getNodeDeviceTies().size() == 1) {
                NodeDeviceTie tie = (NodeDeviceTie) node.getNodeDeviceTies().iterator().next();

                if (!tie.getDevice().equals(correlatable)) { throw new CorrelationConflictException(
                        "The node " + node.getName()
                                + " will be tied to multiple devices, which is not allowed because the "
                                + deviceType + " is correlated with the mirror."); }
            }

            node.setNcmDeviceKey(correlatable.getNcmDeviceKey());
        }
    }

    /**
     * Returns the mirror differences for a correlated node, chassis or stack. It returns null when
     * the entity is of another type or not correlated, and "NONE" when the query finds no
     * differences.
     */
    @Override
    public String getMirrorDiff(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);

        if (ent instanceof Node) {
            Node node = (Node) ent;

            if (node.getNcmDeviceKey() == null || node.getNcmDeviceKey().isEmpty()) { return null; }

            String diff = getMirrorDiff(node.getNcmDeviceKey());

            return (diff == null || diff.isEmpty() ? "NONE" : diff);
        } else if (ent instanceof ICorrelatable) {
            ICorrelatable dev = (ICorrelatable) ent;

            if (dev.getNcmDeviceKey() == null || dev.getNcmDeviceKey().isEmpty()) { return null; }

            String diff = getMirrorDiff(dev.getNcmDeviceKey());

            return (diff == null || diff.isEmpty() ? "NONE" : diff);
        } else {
            return null;
        }
    }

    /**
     * Runs the differences statement for one mirror key. Query failures become an unchecked
     * IllegalStateException rather than a null result.
     */
    @Override
    public String getMirrorDiff(String ncmDeviceKey) {
        SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
        String differences = null;

        try {
            differences = (String) sqlMap.queryForObject("core.selectDifferences", ncmDeviceKey);
        }
        catch (Exception e) {
            log.error("getMirrorDiff: failed to query for differences", e);
            throw new IllegalStateException("getMirrorDiff: failed to query for differences", e);
        }

        return differences;
    }

    /**
     * Applies the session's default classification names to a new security object. It does nothing
     * outside a JSF request, or for entities that are not security objects.
     */
    private void addDefaultClassifications(Key key) {

        Keyed ent = elementDesignerBean.findEntity(key);

        if (ent == null) { return; }

        if (ent instanceof SecurityObject) {
            FacesContext currentInstance = FacesContext.getCurrentInstance();

            if (currentInstance == null) { return; }

            // getSession(true) asks JSF to create a session when none exists, so the null check is
            // only a guard.
            HttpSession session = (HttpSession) currentInstance.getExternalContext().getSession(true);

            if (session == null) { return; }

            List<String> c12ns = SecurityCommands.getDefaultClassificationNames(session);
            securityLogic.setClassificationsByName((SecurityObject) ent, c12ns);
        }
    }

    /**
     * Pulls current mirror data for a correlated node, chassis or stack and hands it to the
     * matching reconciler, returning the merge text. A missing key or missing mirror data throws.
     * An entity of any other type yields an empty string.
     */
    @Override
    public String mergeMirrorData(Key key) throws CorrelationConflictException {
        Keyed ent = pluginRegistry.findEntity(key);
        StringBuilder sb = new StringBuilder();
        if (ent instanceof Node) {
            Node node = (Node) ent;

            if (node.getNcmDeviceKey() == null || node.getNcmDeviceKey().isEmpty()) { throw new CorrelationConflictException(
                    "NcmDeviceKey not found for node: " + node); }

            MirrorDeviceNodeData mirrorData = getMirrorDeviceNodeData(node.getNcmDeviceKey());

            if (mirrorData == null) { throw new CorrelationConflictException("Mirror data not found for NcmDeviceKey: "
                    + node.getNcmDeviceKey() + " for node: " + node); }

            Reconciler nodeReconciler = new NodeReconcilerImpl(node, mirrorData, this, vinny, addressFacade,
                    linkabilityBean);

            sb.append(nodeReconciler.merge());

        }
        // Chassis are merged through getNcmKey and the correlated-device query with the chassis's
        // own id, where stacks use their device key directly.
        if (ent instanceof ICorrelatable && ent instanceof Chassis) {
            ICorrelatable dev = (ICorrelatable) ent;
            Chassis chassis = (Chassis) ent;
            String correlatedNcmKey = chassis.getNcmKey();
            if (correlatedNcmKey == null || correlatedNcmKey.isEmpty()) { throw new CorrelationConflictException(
                    "NcmDeviceKey not found for chassis: " + dev); }

            MirrorDeviceChassisData mirrorData = getMirrorDeviceChassisDataForCorrelatedDevice(correlatedNcmKey,
                    ((Device) dev).getId());

            if (mirrorData == null) { throw new CorrelationConflictException("Mirror data not found for NcmDeviceKey: "
                    + correlatedNcmKey + " for chassis: " + dev); }

            Reconciler chassisReconciler = new ChassisReconcilerImpl(chassis, mirrorData, this, vinny);

            sb.append(chassisReconciler.merge());

        }
        if (ent instanceof ICorrelatable && ent instanceof Stack) {
            ICorrelatable dev = (ICorrelatable) ent;
            Stack stack = (Stack) ent;
            if (dev.getNcmDeviceKey() == null || dev.getNcmDeviceKey().isEmpty()) { throw new CorrelationConflictException(
                    "NcmDeviceKey not found for device: " + dev); }

            MirrorDeviceStackData mirrorData = getMirrorDeviceStackData(dev.getNcmDeviceKey());

            if (mirrorData == null) { throw new CorrelationConflictException("Mirror data not found for NcmDeviceKey: "
                    + dev.getNcmDeviceKey() + " for device: " + dev); }

            Reconciler stackReconciler = new StackReconcilerImpl(stack, mirrorData, this, vinny, vfdCommands);
            sb.append(stackReconciler.merge());
        }

        // The three type checks are independent ifs, so the returned text joins every merge that
        // applied.
        return sb.toString();
    }

    /**
     * Clears this mirror key from every kind of holder, whether a node, a chassis or stack by
     * device key, a stack member by element key, or a card. Holders that are not found are
     * skipped.
     */
    @Override
    public void uncorrelate(String ncmKey) {
        // find node
        Node correlatedNode = getCorrelatedNode(ncmKey);
        if (correlatedNode != null) {
            correlatedNode.setNcmDeviceKey(null);
        }

        // find chassis or stack
        Device correlatedDevice = getCorrelatedDevice(ncmKey);
        if (correlatedDevice != null && correlatedDevice instanceof ICorrelatable) {
            ((ICorrelatable) correlatedDevice).setNcmDeviceKey(null);
        }

        // find chassis in stack
        Chassis correlatedStackableChassis = chassisFacade.findStackableByNcmElementKey(ncmKey);
        if (correlatedStackableChassis != null) {
            correlatedStackableChassis.setNcmElementKeyForStackable(null);
        }

        // find card
        Card correlatedCard = cardFacade.findByNcmElementKey(ncmKey);
        if (correlatedCard != null) {
            correlatedCard.setNcmElementKey(null);
        }
    }

    /**
     * Clears the mirror link stored on one design entity according to its type. A chassis loses
     * both its device key and its stackable element key, and other types are left unchanged.
     */
    @Override
    public void uncorrelate(Key nrmKey) {
        Keyed ent = pluginRegistry.findEntity(nrmKey);

        if (ent instanceof Node) {
            ((Node) ent).setNcmDeviceKey(null);
        } else if (ent instanceof Card) {
            ((Card) ent).setNcmElementKey(null);
        } else if (ent instanceof Chassis) {
            ((Chassis) ent).setNcmDeviceKey(null);
            ((Chassis) ent).setNcmElementKeyForStackable(null);
        } else if (ent instanceof Stack) {
            ((Stack) ent).setNcmDeviceKey(null);
        }

    }
}
