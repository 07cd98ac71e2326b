/*
 * Keeps extra, per-entity attribute values ("mixin data") whose shape comes from JSON files and
 * whose values live in a Tokyo Cabinet table database with one record per entity id and mixin
 * name. Definitions and assignments are read lazily into static caches. The selectors of an entity
 * (its class names, node type or protocol) are matched against the assignments to decide which
 * mixins apply to it. Values are written as string columns through convertToString and typed again
 * through convertToObject on read. Static state and the single database handle are shared by every
 * instance and guarded by the sync lock, and each database operation opens the cabinet, does its
 * work and closes it again.
 */
package com.dalvevan.mixin;

import com.dalvevan.api.mixin.AttrDef;
import com.dalvevan.api.mixin.Mixin;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.ImageSymbol;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;

import org.apache.log4j.Logger;
import org.svenson.JSON;
import org.svenson.JSONParser;

import tokyocabinet.TDB;
import tokyocabinet.TDBQRY;

/**
 * Manage mixin data for entities. This uses json files for definitions and
 * assignments. The data itself is stored in a tokyo cabinet table database,
 * one record per entity and mixin.
 */
public class MixinManagerTokyoImpl implements MixinManager {

    private static final Logger log = Logger.getLogger(MixinManagerTokyoImpl.class);

    /**
     * Definitions keyed by mixin name; null means "not loaded yet", and loadDefinitions rebuilds
     * the map whenever it finds null. Being static, the cache is shared by every instance.
     */
    private static Map<String, Mixin> mixinMap = null;
    /**
     * Parsed assignment rules, each pairing a list of selectors with the mixin names it grants;
     * null means "not loaded yet", as for mixinMap.
     */
    private static Set<MixinAssignment> assignments = null;
    /**
     * Lock for the static caches and the shared database handle, held by every method here that
     * reads or writes records.
     */
    private static final Object sync = new Object();
    /**
     * Both JSON file names are resolved against getPersistDir(), and setDatabase can replace them.
     */
    private static String definitionFile = "mixinDefinition.json";
    private static String assignmentFile = "mixinAssignment.json";
    /**
     * The leading slash stays after getPersistDir adds its own. With VND-PERSIST-DIR=/data the
     * path becomes "/data//stores/mixinData.tdb", and with the property unset it is the absolute
     * "/stores/mixinData.tdb".
     */
    private static String dbFile = "/stores/mixinData.tdb";
    /**
     * Typed as Object so that setDatabase can inject a handle. getTokyoCabinet creates a TDB on
     * first use and casts it on every call.
     */
    private static Object tokyoCabinet = null;
    @EJB
    private ProtocolFacadeLocal protocolFacade;

    @Override
    public void compactDb() {
        synchronized (sync) {
            try {
                openCabinet();
                // optimize runs while the lock is held, and the finally block closes the file even
                // if optimize throws.
                getTokyoCabinet().optimize();
            } finally {
                closeCabinet();
            }
        }
    }

    @Override
    public Map<String, Mixin> readMixinDefinitions() {
        return null;
    }

    /**
     * copy mixindata from one object to another.
     *
     * @param source
     * @param target
     */
    @Override
    public void copyAllMixinDataForObject(Keyed source, Keyed target) {
        //copy data from one object to another
        loadDefinitions();
        // Yields one MixinData per mixin assigned to the source, holding typed values, or an empty
        // map when nothing is stored.
        Set<MixinData> srcData = getAllMixinDataForObject(source);

        Set<MixinData> tgtData = new HashSet<MixinData>();

        for (MixinData src : srcData) {
            MixinData tgt = new MixinData(src.getMixin(), new HashMap<String, Object>());
            for (String name : src.keySet()) {
                // Values that MixinData reports as default, and attributes whose definition sets
                // noCopy, are left out, so the target never receives them.
                if (!src.isDefault(name) && !src.getAttrDef(name).getNoCopy()) {
                    tgt.put(name, src.get(name));
                }
            }
            // A mixin with nothing to copy is still added. saveAllMixinDataForObject then writes a
            // record that holds only the entityId and mixin_name columns.
            tgtData.add(tgt);
        }
        // The target's existing records are updated by mixin name and missing ones are created.
        // Records for mixins the source lacks are left alone.
        saveAllMixinDataForObject(target, tgtData);

    }

    /**
     * delete all the mixin data for an object
     * @param entity
     */
    @Override
    public void deleteAllMixinDataForObject(Keyed entity) {
        synchronized (sync) {

            openCabinet();
            TDBQRY qry = new TDBQRY(getTokyoCabinet());

            //delete data for our entity
            String entId = Long.valueOf(entity.getKey().getId()).toString();

            qry.addcond("entityId", 8, entId);
            List<Object> primaryKeys = new ArrayList<Object>();
            // search returns the primary keys of matching records as byte arrays. Each one is
            // turned back into a String before use with get or out.
            primaryKeys.addAll(qry.search());
            for (int i = 0; i < primaryKeys.size(); i++) {
                Object key = primaryKeys.get(i);
                // out removes the whole record, with all of its mixin columns, in one step.
                getTokyoCabinet().out(new String((byte[]) key));
            }

            closeCabinet();
        }
    }

    /**
     * delete the mixin data for a collection of objects
     * @param entities
     * @param sendRenameNotification
     */
    @Override
    public void deleteAllMixinDataForObjects(Collection<? extends Object> entities, boolean sendRenameNotification) {
        // Entries that are not Keyed are skipped without notice, and sendRenameNotification is not
        // read here.
        synchronized (sync) {
            List<String> entIds = new ArrayList<String>(entities.size());

            for (Object entity : entities) {
                if (entity instanceof Keyed) {
                    entIds.add(Long.valueOf(((Keyed) entity).getKey().getId()).toString());
                    log.debug("deleteAllMixinDataForObjects - key " +  ((Keyed) entity).getKey().toString());
                }
            }

            // When no entity qualifies, the method returns before the cabinet is opened, so there
            // is nothing to close.
            if (entIds.isEmpty()) {
                return;
            }

            openCabinet();
            List<Object> primaryKeys = new ArrayList<Object>();

            // One query runs per id, and keys from every query are gathered before the first
            // record is removed.
            for (String entId : entIds) {
                //delete data for entity
                TDBQRY qry = new TDBQRY(getTokyoCabinet());
                qry.addcond("entityId", 8, entId);
                primaryKeys.addAll(qry.search());
            }

            for (int i = 0; i < primaryKeys.size(); i++) {
                Object key = primaryKeys.get(i);
                getTokyoCabinet().out(new String((byte[]) key));
            }

            closeCabinet();
        }
    }

    @Override
    public Set<MixinData> getAllMixinDataForObject(Keyed entity) {
        synchronized (sync) {
            loadDefinitions();
            Set<MixinData> dataSet = new HashSet<MixinData>();
            // Only mixins granted by a matching assignment are returned. With none, the method
            // returns an empty set without touching the database.
            Set<Mixin> mixins = getMixinDefinitionsForObject(entity);
            if (mixins.isEmpty()) {
                //we didn't match any mixins
                return dataSet;
            }
            openCabinet();
            TDBQRY qry = new TDBQRY(getTokyoCabinet());
            //get data for entity
            String entId = Long.valueOf(entity.getKey().getId()).toString();

            qry.addcond("entityId", 8, entId);
            List<Object> primaryKeys = new ArrayList<Object>();
            primaryKeys.addAll(qry.search());
            log.debug("Found " + primaryKeys.size() + " primary keys for mixin data");

            //we found all the mixin data for an entity
            //we need to find the mixin data for each mixin definition associated with this entity
            Map<String, Map<String, Object>> mixinData = new HashMap<String, Map<String, Object>>(primaryKeys.size());
            for (int i = 0; i < primaryKeys.size(); i++) {

                Object key = primaryKeys.get(i);
                if (key == null) {
                    log.warn("tokyocabinet query returned a null primary key.");
                }
                // A record comes back as a map of column name to String, and it includes the
                // entityId and mixin_name columns.
                Map<String, Object> data = (Map<String, Object>) getTokyoCabinet().get(new String((byte[]) key));
                mixinData.put((String) data.get("mixin_name"), data);
            }

            closeCabinet();

            // Records stored for mixins that no longer apply to the entity are ignored. Each
            // applicable mixin yields exactly one MixinData.
            for (Mixin mixin : mixins) {
                Map<String, Object> data = null;
                if (mixinData.isEmpty()) {
                    // there wasn't any saved data for this mixin
                    data = new HashMap<String, Object>();
                } else {
                    Map<String, Object> tmpData = mixinData.get((String) mixin.getName());
                    if (tmpData == null) {
                        data = new HashMap<String, Object>();
                    } else {
                        // Only attributes named in the definition are converted. Undefined
                        // columns, entityId and mixin_name among them, remain raw strings in the
                        // map.
                        Map<String, AttrDef> defs = mixin.getAttrDefs();
                        for (String attrName : defs.keySet()) {
                            AttrDef ad = defs.get(attrName);
                            if (ad != null) {
                                Object val = tmpData.get(attrName);
                                // A defined attribute with no stored column gets its key put with
                                // a null value. For a FLOAT attribute, a stored "3.5" becomes
                                // Double 3.5.
                                val = convertToObject(ad, val);
                                tmpData.put(attrName, val);
                            }
                        }
                        data = tmpData;
                    }
                }
                dataSet.add(new MixinData(mixin, data));
            }
            return dataSet;
        }
    }

    /**
     * Returns null when definitions fail to load or the name is unknown. It does not check whether
     * the mixin is assigned to this entity.
     */
    @Override
    public MixinData getMixinDataForObject(Keyed entity, String mixinName) {
        synchronized (sync) {
            if (!loadDefinitions()) {
                return null;
            }
            Mixin mixin = getMixinDefinition(mixinName);
            if (mixin == null) {
                return null;
            }

            Map<String, Map<String, Object>> mixinData;
            try {
                openCabinet();
                TDBQRY qry = new TDBQRY(getTokyoCabinet());
                //get data for entity
                String entId = Long.valueOf(entity.getKey().getId()).toString();
                qry.addcond("entityId", 8, entId);
                // A second condition on mixin_name narrows the search to the record of this one
                // mixin.
                qry.addcond("mixin_name", 0, mixinName);
                List<Object> primaryKeys = new ArrayList<Object>();
                primaryKeys.addAll(qry.search());
                log.debug("found " + primaryKeys.size() + " primary keys for mixin data");

                //we found all the mixin data for an entity
                //we need to find the mixin data for each mixin definition associated with this entity
                mixinData = new HashMap<String, Map<String, Object>>(primaryKeys.size());
                for (int i = 0; i < primaryKeys.size(); i++) {

                    Object key = primaryKeys.get(i);
                    if (key == null) {
                        log.warn("tokyocabinet query returned a null primary key.");
                    }
                    Map<String, Object> data = (Map<String, Object>) getTokyoCabinet().get(new String((byte[]) key));
                    mixinData.put((String) data.get("mixin_name"), data);
                }

            } finally {
                closeCabinet();
            }
            Map<String, Object> data = null;
            // With no stored record, the result is a MixinData whose value map is empty.
            if (mixinData.isEmpty()) {
                // there wasn't any saved data for this mixin
                data = new HashMap<String, Object>();
            } else {
                Map<String, Object> tmpData = mixinData.get((String) mixin.getName());
                if (tmpData == null) {
                    data = new HashMap<String, Object>();
                } else {
                    Map<String, AttrDef> defs = mixin.getAttrDefs();
                    for (String attrName : defs.keySet()) {
                        AttrDef ad = defs.get(attrName);
                        if (ad != null) {
                            Object val = tmpData.get(attrName);
                            val = convertToObject(ad, val);
                            tmpData.put(attrName, val);
                        }
                    }
                    data = tmpData;
                }
            }
            return new MixinData(mixin, data);
        }
    }

    @Override
    public void saveAllMixinDataForObject(Keyed entity, Set<MixinData> dataSet) {

        // loadDefinitions takes the lock itself, so calling it before the synchronized block is
        // enough to fill the caches.
        loadDefinitions();

        synchronized (sync) {

            try {
            openCabinet();

            TDBQRY qry = new TDBQRY(getTokyoCabinet());
            //get data for entity
            String entId = Long.valueOf(entity.getKey().getId()).toString();
            qry.addcond("entityId", 8, entId);
            List<Object> primaryKeys = new ArrayList<Object>();
            primaryKeys.addAll(qry.search());
            log.debug("Found " + primaryKeys.size() + " primary keys for mixin data");

            //key is the mixin name, value is the primary key
            Map<String, String> mixin2PrimaryKey = new HashMap<String, String>(primaryKeys.size());

            for (int i = 0; i < primaryKeys.size(); i++) {

                Map<String, Object> oldData = (Map<String, Object>) getTokyoCabinet().get(new String((byte[]) primaryKeys.get(i)));
                mixin2PrimaryKey.put((String) oldData.get("mixin_name"), new String((byte[]) primaryKeys.get(i)));
            }

            for (MixinData data : dataSet) {
                Map<String, String> columns = new HashMap<String, String>(data.size());
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    // Each value is turned to text by its attribute definition, and null values
                    // are placed in the map as null.
                    columns.put(e.getKey(), convertToString(e.getKey(), data));
                }
                // These two columns go in after the attributes, so they override any attribute
                // that happens to use either name.
                columns.put("entityId", Long.valueOf(entity.getKey().getId()).toString());
                columns.put("mixin_name", (String) data.getName());

                if (mixin2PrimaryKey.get(data.getName()) != null) {
                    log.debug("Updating an existing key");
                    // put replaces the whole record, so columns absent from the new data are gone
                    // afterwards. Failures are logged, not thrown.
                    if (!getTokyoCabinet().put(mixin2PrimaryKey.get(data.getName()), columns)) {
                        log.error(getTokyoCabinet().errmsg());
                    }
                } else {
                    log.debug("Creating a new key");
                    // genuid hands out a fresh unique number from the database, which then serves
                    // as the key of the new record.
                    Long primaryKey = getTokyoCabinet().genuid();
                    if (!getTokyoCabinet().put(primaryKey.toString(), columns)) {
                        log.error(getTokyoCabinet().errmsg());
                    }
                }
            }
            } finally {
                closeCabinet();
            }
        }
    }

    /**
     * Works like saveAllMixinDataForObject for a single mixin. The entity's records for other
     * mixins are left untouched.
     */
    @Override
    public void saveMixinDataForObject(Keyed entity, MixinData data) {

        loadDefinitions();

        synchronized (sync) {
            try {
            openCabinet();
            TDBQRY qry = new TDBQRY(getTokyoCabinet());
            //get data for entity
            String entId = Long.valueOf(entity.getKey().getId()).toString();
            qry.addcond("entityId", 8, entId);
            List<Object> primaryKeys = new ArrayList<Object>();
            primaryKeys.addAll(qry.search());
            log.debug("Found " + primaryKeys.size() + " primary keys for mixin data");

            //key is the mixin name, value is the primary key
            Map<String, String> mixin2PrimaryKey = new HashMap<String, String>();

            for (int i = 0; i < primaryKeys.size(); i++) {
                Map<String, Object> oldData = (Map) getTokyoCabinet().get(new String((byte[]) primaryKeys.get(i)));
                mixin2PrimaryKey.put((String) oldData.get("mixin_name"), new String((byte[]) primaryKeys.get(i)));
            }

            Map<String, Object> columns = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = e.getKey();
                String val = convertToString(name, data);
                columns.put(name, val);
            }
            columns.put("entityId", Long.valueOf(entity.getKey().getId()).toString());
            columns.put("mixin_name", (String) data.getName());

            //check for a primary key
            log.debug("checking for primary key");
            if (mixin2PrimaryKey.get(data.getName()) != null) {
                log.debug("Updating an existing key");
                if (!getTokyoCabinet().put(mixin2PrimaryKey.get(data.getName()), columns)) {
                    log.error(getTokyoCabinet().errmsg());
                }
            } else {
                log.debug("Creating a new key");
                // The unique number is turned into its decimal string so it matches the String
                // keys that the search results are converted to.
                String guid = Long.valueOf(getTokyoCabinet().genuid()).toString();
                log.debug("PrimaryKey: " + guid);
                if (!getTokyoCabinet().put(guid, columns)) {
                    log.error(getTokyoCabinet().errmsg());
                }
            }
            } finally {
                closeCabinet();
            }
        }
    }

    /**
     * Logs the library's error message when close fails and reports the result as a boolean.
     */
    private boolean closeCabinet() {
        boolean close = getTokyoCabinet().close();
        if (!close) {
            log.error("Error closing TokyoCabinet file: " + getTokyoCabinet().errmsg());
        }
        return close;
    }

    /**
     * Turns a stored string back into the type its definition names, and returns null when the
     * column was absent. Values are expected to be the Strings written by convertToString.
     */
    private Object convertToObject(AttrDef ad, Object val) {
        if (val == null) {
            return null;
        }
        switch (ad.getType()) {
            case FLOAT:
                Double dbl;
                // An empty string means "no value" for every type except STRING, so it becomes
                // null rather than a parse error.
                if (!((String) val).isEmpty()) {
                    dbl = Double.parseDouble((String) val);
                    val = dbl;
                } else {
                    dbl = null;
                    val = dbl;
                }
                break;

            case STRING:
                break;

            case BOOL:
                Boolean bool;
                if (!((String) val).isEmpty()) {
                    // parseBoolean gives true only for "true" in any letter case. Any other
                    // non-empty text, such as "yes", becomes false.
                    bool = Boolean.parseBoolean((String) val);
                    val = bool;
                } else {
                    bool = null;
                    val = bool;
                }
                break;

            case INT:
                Long lng;
                if (!((String) val).isEmpty()) {
                    // INT values are held as Long, so "42" becomes Long 42. Non-numeric text
                    // throws NumberFormatException out of this method.
                    lng = Long.parseLong((String) val);
                    val = lng;
                } else {
                    lng = null;
                    val = lng;
                }
                break;

            case DATETIME:
                Date date;
                if (!((String) val).isEmpty()) {
                    // The pattern matches the one in convertToString, so dates written there parse
                    // back here. No zone is set, so the default time zone applies to both.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        date = sdf.parse((String) val);
                        val = date;
                    } catch (ParseException e) {
                        // the unparsed string is kept
                        log.error("Unable to parse date in tokyoCabinet: " + (String) val);
                    }
                } else {
                    date = null;
                    val = date;
                }
                break;
            default:
                // A type that no case covers is logged, and the value becomes null.
                log.error("Invalid object type(" + ad.getType().toString() + ") in db for " + ad.getName() + ". Setting value to NULL.");
                val = null;
        }
        return val;
    }

    /**
     * Renders one attribute of data as a column string, or null when the value is null. A non-null
     * value needs a definition for strAttr, since its type chooses the format.
     */
    private String convertToString(String strAttr, MixinData data) {
        AttrDef ad = data.getAttrDef(strAttr);
        Object val = data.get(strAttr);
        if (val == null) {
            return null;
        }
        String retVal = "";
        switch (ad.getType()) {
            case DATETIME:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                retVal = sdf.format((Date) val);
                break;
            default:
                // Every non-date type uses toString. For example, Long 42 becomes "42" and Boolean
                // true becomes "true", which convertToObject parses back.
                retVal = val.toString();
        }
        return retVal;
    }

    /**
     * Produces the same "select"/"mixins" shape that toAssignment reads, so that saveAssignments
     * writes a file loadDefinitions can load again.
     */
    private Map fromAssignment(MixinAssignment a) {
        Map data = new HashMap();
        data.put("select", a.getSelectors());
        data.put("mixins", a.getMixinNames());
        return data;
    }

    /**
     * Builds the JSON form of one attribute definition. Boolean flags are written only when true,
     * and default, pickList and svcList only when non-null, which keeps the output short.
     */
    Map fromAttrDef(AttrDef def) {
        Map data = new HashMap();
        data.put("type", def.getType().toString());
        if (def.getDefaultValue() != null) {
            data.put("default", def.getDefaultValue());
        }
        if (def.getAllowNull()) {
            data.put("allowNull", true);
        }
        if (def.getNoCopy()) {
            data.put("noCopy", true);
        }
        if (def.getIndex()) {
            data.put("index", true);
        }
        if (def.getPickList() != null) {
            data.put("pickList", def.getPickList());
        }
        if (def.getSvcList() != null) {
            data.put("svcList", def.getSvcList());
        }
        return data;
    }

    /**
     * Returns the VND-PERSIST-DIR property with a trailing slash, or an empty string when it is
     * unset. For example, "/data" becomes "/data/".
     */
    private String getPersistDir() {
        String persistDir = System.getProperty("VND-PERSIST-DIR");
        if (persistDir == null) {
            persistDir = "";
        } else {
            persistDir += "/";
        }
        return persistDir;
    }

    /**
     * Creates the handle lazily. One object is then reused for every open and close cycle unless
     * setDatabase replaces it.
     */
    private TDB getTokyoCabinet() {
        if (tokyoCabinet == null) {
            tokyoCabinet = new TDB();
        }
        return (TDB) tokyoCabinet;
    }

    /**
     * Fills the two caches if they are empty and reports false when either file cannot be found or
     * parsed. Setting NRM-DEBUG-MIXINS to true clears both caches, which forces a re-read on every
     * call.
     */
    private boolean loadDefinitions() {
        synchronized (sync) {
            String debugMixins = System.getProperty("NRM-DEBUG-MIXINS");
            if (debugMixins != null && debugMixins.equalsIgnoreCase("true")) {
                mixinMap = null;
                assignments = null;
            }

            boolean checkDefs = false;
            boolean checkAsg = false;

            if (mixinMap == null) {
                // The map is assigned before its file is read. A missing or unparsable file
                // therefore leaves a non-null, possibly partial map: this call returns false, and
                // later calls do not try again.
                mixinMap = new HashMap<String, Mixin>();
                checkDefs = true;
                String persistDir = getPersistDir();
                log.debug("loading mixinDefinitions from " + persistDir + definitionFile);
                String mixinDef = loadResource(persistDir + definitionFile);
                if (mixinDef == null) {
                    log.error("There were no mixin definitions found.");
                    return false;
                }
                try {
                    // The top-level JSON object maps each mixin name to an object of attribute
                    // name to attribute settings. Any error in toMixin, for example an unknown
                    // type, is caught below as a parse failure.
                    Map<String, Map> m = (Map<String, Map>) JSONParser.defaultJSONParser().parse(Map.class, mixinDef);
                    log.debug("Found " + m.size() + " mixin definitions");

                    Set<Map.Entry<String, Map>> entries = m.entrySet();
                    for (Map.Entry<String, Map> e : entries) {
                        String name = e.getKey();
                        Mixin mixin = toMixin(name, e.getValue());
                        mixinMap.put(name, mixin);
                    }
                } catch (Throwable e) {
                    log.error("Could not parse mixinDefinition.json: " + e.getMessage());
                    return false;
                }
            }

            if (assignments == null) {
                assignments = new HashSet<MixinAssignment>();
                checkAsg = true;
                String persistDir = getPersistDir();
                log.debug("loading mixinAssignments from " + persistDir + assignmentFile);
                String mixinAsg = loadResource(persistDir + assignmentFile);
                if (mixinAsg == null || mixinAsg.isEmpty()) {
                    log.error("There were no mixin assignments found.");
                    return false;
                }
                try {

                    Map<String, Object> asgMap = (Map<String, Object>) JSONParser.defaultJSONParser().parse(Map.class, mixinAsg);
                    log.debug("Found " + asgMap.size() + " objects");
                    // The file is expected to hold an "assignments" array of objects, each with
                    // "select" and "mixins" lists.
                    List<Object> list = (List<Object>) asgMap.get("assignments");
                    for (Object map : list) {
                        assignments.add(toAssignment((Map<String, List>) map));
                    }
                } catch (Throwable e) {
                    log.error("Could not parse mixinAssignment.json: " + e.getMessage());
                    return false;
                }
            }

            // Cross-checks run only for a cache that was filled during this call. Mismatches are
            // logged and do not change the result.
            if (checkDefs) {
                // verify that all assignments have matching definitions
                for (MixinAssignment asg : assignments) {
                    for (String name : asg.getMixinNames()) {
                        if (mixinMap.get(name) == null) {
                            log.error("An assignment has been created for a definition that doesn't exist: \"" + name + "\"");
                        }
                    }
                }
            }

            if (checkAsg) {
                // verify that all definitions have assignments
                for (Mixin def : mixinMap.values()) {
                    boolean found = false;
                    for (MixinAssignment asg : assignments) {
                        if (asg.getMixinNames().contains(def.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        log.error("Definition \"" + def.getName() + "\" does not have a matching assignment.");
                    }
                }
            }
        }
        return true;
    }

    private boolean openCabinet() {
        String persistDir = getPersistDir();
        // Opens the file in the mode given by the library flag value shown. Failure is logged and
        // returned, not thrown.
        boolean open = getTokyoCabinet().open(persistDir + dbFile, 71);
        if (!open) {
            log.error("Error opening TokyoCabinet file: " + getTokyoCabinet().errmsg());
        } else {
            // Indexes on entityId and mixin_name are set on every open. The searches here filter
            // on those two columns.
            getTokyoCabinet().setindex("entityId", 1);
            getTokyoCabinet().setindex("mixin_name", 0);
        }
        return open;
    }

    /**
     * The selectors and mixin names are taken as lists from the "select" and "mixins" keys. A
     * missing key leaves the field null.
     */
    private MixinAssignment toAssignment(Map<String, List> data) {
        MixinAssignment a = new MixinAssignment();
        a.setSelectors(data.get("select"));
        a.setMixinNames(data.get("mixins"));
        return a;
    }

    Set<Mixin> getAllMixinDefinitions() {
        loadDefinitions();
        // Returns a new set, so callers cannot change the cache's collection. The Mixin objects
        // inside are the cached ones.
        return new HashSet<Mixin>(mixinMap.values());
    }

    /**
     * Lists every selector that can be offered, built from a fixed set of entity classes, fixed
     * node types and, when the facade is present, all protocols it finds.
     */
    Set<String> getAllSelectors() {
        Set<String> selectors = new HashSet<String>();
        Class[] classes = {Node.class, Cloud.class, Site.class, Link.class, Plan.class,
            FacilityMap.class, Region.class, Bayline.class, ImageSymbol.class, Card.class,
            Chassis.class, Stack.class, Adapter.class, Wallplate.class, PatchPanel.class,
            Rack.class, Frame.class,
            Cable.class, Raceway.class, VerticalRaceway.class
        };

        for (Class cls0 : classes) {
            Class cls = cls0;
            // Each class adds its simple name and those of its superclasses up to Object. The walk
            // stops at a name already present, because that class's ancestors were added by an
            // earlier class.
            while (cls != Object.class && !selectors.contains(cls.getSimpleName())) {
                selectors.add(cls.getSimpleName());
                cls = cls.getSuperclass();
            }
        }
        //add NodeTypes
        String[] nodeTypes = {"Router", "Switch", "Hub", "Laptop", "PC", "Server", "Firewall", "AccessPt"};
        for (String nodeType : nodeTypes) {
            // For example, "Router" becomes the selector "nodeType:Router", the same form
            // getSelectorsForObject builds from a Node.
            selectors.add("nodeType:" + nodeType);
        }
        if (protocolFacade != null) {
            for (Protocol p : protocolFacade.findAll()) {
                selectors.add("protocol:" + p.getName());
            }
        }
        return selectors;
    }

    /**
     * The ids of the entities that have stored values.
     */
    Set<Long> getStoredEntityIds() {
        // An empty query has no conditions, so it returns the key of every record. Each record's
        // entityId column is parsed as a Long, and duplicate ids collapse in the set.
        synchronized (sync) {
            Set<Long> ids = new HashSet<Long>();
            openCabinet();
            try {
                for (Object key : new TDBQRY(getTokyoCabinet()).search()) {
                    ids.add(Long.valueOf((String) getTokyoCabinet().get(new String((byte[]) key)).get("entityId")));
                }
            } finally {
                closeCabinet();
            }
            return ids;
        }
    }

    /**
     * Each assignment is cloned, so the caller's edits reach the cache only through
     * saveAssignments.
     */
    Set<MixinAssignment> getAssignments() {
        loadDefinitions();
        Set<MixinAssignment> set = new HashSet<MixinAssignment>();
        for (MixinAssignment a : assignments) {
            set.add(a.clone());
        }
        return set;
    }

    /**
     * Returns null for an unknown name, and also when the definitions could not be loaded.
     */
    Mixin getMixinDefinition(String mixinName) {
        loadDefinitions();
        return mixinMap.get(mixinName);
    }

    /**
     * Gathers the mixin names of every assignment that matches the entity's selectors. Names with
     * no definition are dropped, and a warning is logged when that happens.
     */
    Set<Mixin> getMixinDefinitionsForObject(Keyed entity) {
        if (!loadDefinitions()) {
            return new HashSet<Mixin>();
        }
        Set<String> selectors = getSelectorsForObject(entity);
        log.debug("getMixinDefinitionsForObject(" + entity + ") - select " + selectors);
        Set<String> mixinNames = new HashSet<String>();
        for (MixinAssignment a : assignments) {
            log.debug("    match=" + a.matches(selectors) + " : " + a.getMixinNames());
            if (a.matches(selectors)) {
                mixinNames.addAll(a.getMixinNames());
            }
        }
        log.debug("    mixins: " + mixinNames);
        Set<Mixin> mixins = new HashSet<Mixin>();
        for (String name : mixinNames) {
            log.debug("adding mixin: " + name);
            Mixin m = getMixinDefinition(name);
            if (m != null) {
                mixins.add(getMixinDefinition(name));
            }
        }
        if (mixinNames.size() != mixins.size()) {
            log.warn("Mixin assignments may not match mixin definitions!");
        }
        log.debug("returning mixins!");
        return mixins;
    }

    /**
     * Selectors for one entity. A Node whose node type is Router gets "nodeType:Router" plus the
     * simple name of its class and of each superclass below Object, and a Link gets "protocol:"
     * followed by the string form of its protocol.
     */
    Set<String> getSelectorsForObject(Keyed entity) {
        Set<String> selectors = new HashSet<String>();
        if (entity instanceof Node) {
            selectors.add("nodeType:" + ((Node) entity).getNodeType());
        }
        if (entity instanceof Link) {
            selectors.add("protocol:" + ((Link) entity).getProtocol());
        }

        Class cls = entity.getClass();
        while (cls != Object.class) {
            selectors.add(cls.getSimpleName());
            cls = cls.getSuperclass();
        }

        return selectors;
    }

    /**
     * Reads a whole text file, trying the file system first and the classpath second. Each line
     * ends with '\n' in the result, and the method returns null when neither source exists or
     * reading fails.
     */
    String loadResource(String fileName) {
        // try as Java(tm)IO file first
        File file = new File(fileName);
        InputStream is = null;

        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            log.error("ERROR: FileNotFound " + fileName);
            log.error("Attempting to load as stream...");
        }
        if (is == null) {
            is = getClass().getResourceAsStream("/" + fileName);
            if (is == null) {
                log.error("ERROR: File not found as stream " + fileName);
                return null;
            }
        }

        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                buf.append(line).append('\n');
            }
            return buf.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Replaces the cached assignments with clones of the given set, then writes them out as JSON.
     * The cache changes even if the file cannot be written.
     */
    void saveAssignments(Set<MixinAssignment> set) {
        loadDefinitions();
        synchronized (sync) {
            assignments = new HashSet<MixinAssignment>();
            for (MixinAssignment a : set) {
                assignments.add(a.clone());
            }
            List list = new ArrayList(assignments.size());
            for (MixinAssignment a : assignments) {
                list.add(fromAssignment(a));
            }
            Map<String, List> asgMap = new HashMap<String, List>(1);
            asgMap.put("assignments", list);
            // The output has the shape {"assignments":[{"select":[...],"mixins":[...]}]}, the same
            // one loadDefinitions parses.
            String json = JSON.defaultJSON().forValue(asgMap);

            String persistDir = getPersistDir();
            String mixinAsg = persistDir + assignmentFile;

            // The file is always written under the persist directory, even if it was first loaded
            // from the classpath.
            saveResource(mixinAsg, json);
        }
    }

    /**
     * Overwrites fileName with json using the platform default charset, the same charset
     * loadResource uses when reading.
     */
    void saveResource(String fileName, String json) {
        File file = new File(fileName);
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            log.error("ERROR: FileNotFound " + fileName);
            log.error("Attempting to load as stream...");
        }

        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(out));
            bw.write(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Injects the database handle and the definition and assignment file names, then clears both
     * caches so the next loadDefinitions call reads the new files. Because the fields are static,
     * the change applies to every instance.
     */
    void setDatabase(Object tc, String defs, String asgs) {
        tokyoCabinet = tc;
        definitionFile = defs;
        assignmentFile = asgs;
        mixinMap = null;
        assignments = null;
    }

    @SuppressWarnings("unchecked")
    AttrDef toAttrDef(String name, Map<String, Object> data) {
        AttrDef def = new AttrDef();
        def.setName(name);
        String type = (String) data.get("type");
        // The type name is upper-cased before valueOf, so "float" maps to FLOAT. An unknown name
        // throws IllegalArgumentException.
        def.setType(AttrDef.Type.valueOf(type.toUpperCase()));
        Object val;

        val = data.get("allowNull");
        // A flag is applied only when the JSON holds a real Boolean. A string such as "true" is
        // ignored.
        if (val != null && val instanceof Boolean) {
            def.setAllowNull((Boolean) val);
        }
        val = data.get("noCopy");
        if (val != null && val instanceof Boolean) {
            def.setNoCopy((Boolean) val);
        }
        val = data.get("index");
        if (val != null && val instanceof Boolean) {
            def.setIndex((Boolean) val);
        }
        // The pick list is read from the "picklist" key and applied only when it is a JSON array.
        val = data.get("picklist");
        if (val != null && val instanceof List) {
            def.setPickList((List<String>) val);
        }
        val = data.get("svcList");
        if (val instanceof String) {
            def.setSvcList((String) val);
        }

        val = data.get("default");
        // Make sure default value is in the pick list
        if (def.getPickList() == null || def.getPickList().contains(val)) {
            def.setDefaultValue(val);
        } else if (val != null) {
            log.error("Default value for " + name + " does not match an item in the picklist. A default value will not be set.");
        }

        return def;
    }

    /**
     * Each key of the mixin's JSON object is an attribute name whose value holds that attribute's
     * settings, turned into an AttrDef by toAttrDef.
     */
    Mixin toMixin(String name, Map<String, Object> data) {
        Mixin mixin = new Mixin();
        mixin.setName(name);
        Map<String, AttrDef> defs = new HashMap<String, AttrDef>();
        for (String attrName : data.keySet()) {
            defs.put(attrName, toAttrDef(attrName, (Map<String, Object>) data.get(attrName)));
        }
        mixin.setAttrDefs(defs);
        return mixin;
    }

    @Override
    public List<String> getMixinAssignmentsForSelectors(List<String> selectors) {
        return null;
    }

    @Override
    public void dumpMixinData(String msg, Keyed entity) {
    }

    @Override
    public Set<MixinData> normalizeData(Set<MixinData> dataSet) {
        return null;
    }

    @Override
    public Set<MixinData> getAllMixinDataForObject(List<String> selectors) {
        return null;
    }
}
