package com.dalvevan.vfd.library;

import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.library.CableConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.CableConnectorDto;
import com.dalvevan.api.vfd.dto.library.JunctionConnectorDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrCollectionDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrGroupDto;
import com.dalvevan.api.vfd.dto.library.raw.RawAntennaSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawCableSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawCardSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawFrameSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionDto;
import com.dalvevan.api.vfd.dto.library.raw.RawPortDto;
import com.dalvevan.api.vfd.dto.library.raw.RawRacewaySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawRackSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSlotDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawStackSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawVerticalRacewaySpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.FilterItem;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.vfd.olv.GlobalQueryCondition;
import com.dalvevan.vfd.olv.GlobalQueryFilterCriteria;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.impl.XMLResponseParser;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.jcouchdb.db.Database;
import org.jcouchdb.db.Options;
import org.jcouchdb.db.Response;
import org.jcouchdb.db.Server;
import org.jcouchdb.document.BaseDocument;
import org.jcouchdb.document.ValueRow;
import org.jcouchdb.document.ViewResult;
import org.jcouchdb.exception.CouchDBException;
import org.jcouchdb.exception.DataAccessException;
import org.svenson.JSON;
import org.svenson.JSONParser;

import rastergraphics.Thumbnail;

/**
 *
 * Implementation of the library interface backed by CouchDB.
 */
@Stateless
public class CouchLibraryImpl implements LibraryLocal
{

    /**
     * Fallback dimensions in metres, used by beReasonable: 24 in × 0.0254 = 0.6096, 19 in × 0.0254
     * = 0.4826, and U_2 = 2 × 1.75 in × 0.0254 = 0.0889.
     */
    private static final double INCH_24 = 0.6096;
    private static final double INCH_19 = 0.4826;
    private static final double U_2 = 0.0889;
    private static final Logger log = Logger.getLogger(CouchLibraryImpl.class);
    /**
     * Connection settings shared by every instance. initDatabaseData fills each one once and never
     * resets it, so a system property changed after first use has no effect.
     */
    private static String couchHost = null;
    private static int couchPort = 0;
    private static String libraryDbName = null;
    private static String customLibraryDbName = null;
    private static String customAttrDbName = null;
    private static String imageCacheDbName = null;
    private static String globalQueryFilterCriteriaDbName = null;
    /**
     * Change counter shared by all instances of this pooled stateless bean. Methods that change
     * vendors or spec summaries increment it. verifyCouchRev then drops an instance's caches when
     * its instanceModRev differs. It starts at 1 because an instance's own value starts at 0, so
     * every instance clears on its first check.
     */
    private static AtomicInteger couchModRev = new AtomicInteger(1);
    private int instanceModRev = 0;

    /**
     * Handles are opened lazily, per instance, by the getters below; null means not opened yet.
     */
    private Database coreDb = null;
    private Database customDb = null;
    private Database customAttrDb = null;
    private Database imageCacheDb = null;
    private Database globalQueryFilterCriteriaDb = null;
    /**
     * Supplies extra Solr filter conditions for listSpecDescriptions.
     */
    @EJB
    private LibraryQueryRulesLocal libraryQueryRules;

    /**
     * Checks the system properties for couch database settings and assigns them
     * to static class variables if they are not yet set.
     */
    private static void initDatabaseData() {
        // Each setting is read only while it is still unset, so the first call wins. A missing or
        // empty property falls back to the built-in default.
        if (couchHost == null) {
            couchHost = System.getProperty("VND-LIB-COUCH-HOST");
            if (couchHost == null || couchHost.isEmpty()) {
                couchHost = "localhost";
            }
        }
        if (couchPort == 0) {
            // parseInt throws on a missing or non-numeric property. The exception is ignored, and
            // the check below supplies 5984, as it also does for values below 1.
            try {
                couchPort = Integer.parseInt(System.getProperty("VND-LIB-COUCH-PORT"));
            } catch (Exception ex) {
            }
            if (couchPort < 1) {
                couchPort = 5984;
            }
        }
        if (libraryDbName == null) {
            libraryDbName = System.getProperty("VND-LIB-MAIN-DB");
            if (libraryDbName == null || libraryDbName.isEmpty()) {
                libraryDbName = "vis-library";
            }
        }
        if (customLibraryDbName == null) {
            customLibraryDbName = System.getProperty("VND-LIB-CUSTOM-DB");
            if (customLibraryDbName == null || customLibraryDbName.isEmpty()) {
                customLibraryDbName = "vis-custom";
            }
        }
        if (customAttrDbName == null) {
            customAttrDbName = System.getProperty("VND-CUSTOM-ATTR-DB");
            if (customAttrDbName == null || customAttrDbName.isEmpty()) {
                customAttrDbName = "custom-attributes";
            }
        }
        if (imageCacheDbName == null) {
            imageCacheDbName = System.getProperty("VND-LIB-IMAGECACHE-DB");
            if (imageCacheDbName == null || imageCacheDbName.isEmpty()) {
                imageCacheDbName = "vis-image-cache";
            }
        }
        if (globalQueryFilterCriteriaDbName == null) {
            globalQueryFilterCriteriaDbName = System.getProperty("VND-SAVED-SEARCH-CRITERIA-DB");
            if (globalQueryFilterCriteriaDbName == null || globalQueryFilterCriteriaDbName.isEmpty()) {
                globalQueryFilterCriteriaDbName = "global-query-criteria";
            }
        }
    }

    /**
     * If the core library database object is not set, the method loads the
     * database name and assigns the core library database objects with the
     * provided data.
     *
     * @return a Database object representing the core library database.
     */
    private Database getLibraryDb() {
        // The core library is opened without an existence check; if it is missing, the failure
        // shows up on the first query.
        if (coreDb == null) {
            initDatabaseData();
            coreDb = new Database(couchHost, couchPort, libraryDbName);
        }
        return coreDb;
    }

    /**
     * If the custom database object is not set, calls the other implementation
     * of the getCustomLibraryDb method and sets the provided custom database
     * object with the returned one.
     *
     * @return a Database object representing the custom library database.
     */
    private Database getCustomLibraryDb() {
        // Opens without creating. A missing custom library still yields a handle, and queries on
        // it fail with CouchDBException.
        if (customDb == null) {
            customDb = getCustomLibraryDb(false);
        }
        return customDb;
    }

    /**
     * If the custom database object is not set, loads the database name and
     * assigns the custom database objects with the provided data.
     *
     * @param createIfMissing if true, creates custom library database if it
     * does not already exist.
     * @return a Database object representing the custom library
     */
    private Database getCustomLibraryDb(boolean createIfMissing) {
        // createIfMissing only matters on the first call of an instance. Once customDb is set the
        // flag is ignored, so a handle cached by the no-argument getter is never upgraded to a
        // created database.
        if (customDb == null) {
            initDatabaseData();
            customDb = new Database(couchHost, couchPort, customLibraryDbName);
            boolean foundDb = false;
            try {
                // Probe: getStatus fails when the database is missing or the server cannot be
                // reached.
                customDb.getStatus().getName();
                foundDb = true;
            } catch (Exception e) {
                log.debug("Exception getting db name.", e);
            }
            if (!createIfMissing && foundDb) {
                return customDb;
            }
            // Reached when the probe failed, and also when createIfMissing is true even though the
            // probe succeeded. Any failure here is only logged at debug level, and the handle
            // opened above is returned.
            try {
                if (createIfMissing) {
                    log.debug("attempting to create custom library db");
                    customDb.getServer().createDatabase(customLibraryDbName);
                    // A fresh handle is opened after creation, and the design document is
                    // installed so that the vfd views queried elsewhere exist.
                    customDb = new Database(couchHost, couchPort, customLibraryDbName);
                    updateViewsToCustomLibraryDb(customDb);
                }
            } catch (Exception e) {
                log.debug("Exception creating custom db.", e);
            }
        }
        return customDb;
    }

    /**
     * If the custom attribute database object is not set, calls the other
     * implementation of the getCustomAttrDb method and sets the provided custom
     * attribute database object with the returned one.
     *
     * @return a Database object representing the custom attribute database.
     */
    private Database getCustomAttrDb() {
        if (customAttrDb == null) {
            customAttrDb = getCustomAttrDb(false);
        }
        return customAttrDb;
    }

    /**
     * If the custom attribute database object is not set, loads the database
     * name and assigns the custom attribute database objects with the provided
     * data.
     *
     * @param createIfMissing if true, creates custom attribute database if it
     * does not already exist.
     * @return a Database object representing the custom attribute database
     */
    private Database getCustomAttrDb(boolean createIfMissing) {
        // Same one-time rule as getCustomLibraryDb: the flag is ignored once customAttrDb is set.
        // Existence is checked through listDatabases here, and a failure of that call is not
        // caught.
        if (customAttrDb == null) {
            initDatabaseData();
            customAttrDb = new Database(couchHost, couchPort, customAttrDbName);
            List<String> databases = customAttrDb.getServer().listDatabases();
            boolean exists = databases.contains(customAttrDbName);
            if (!exists && createIfMissing) {
                try {
                    customAttrDb.getServer().createDatabase(customAttrDbName);
                    customAttrDb = new Database(couchHost, couchPort, customAttrDbName);
                    updateViewsToCustomAttrDb(customAttrDb);
                } catch (Exception e) {
                    log.debug("Exception creating custom attribute db.", e);
                }
            }
        }
        return customAttrDb;
    }

    /**
     * Loads the json file to the provided custom library database and logs the
     * information for the loaded document.
     *
     * @param db a Database object representing the custom library database.
     */
    private void updateViewsToCustomLibraryDb(Database db) {
        // Loads the vfd design document from the classpath. A failure to store it is ignored
        // without logging.
        try {
            LibDocument vfd = loadDesignDocumentFromResource("/customLibrary/design_vfd.json");
            if (vfd != null) {
                try {
                    db.createDocument(vfd);
                    log.debug("loaded " + vfd.getId());
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            log.debug("Exception creating custom db design documents.", e);
        }
    }

    /**
     * Loads the json file to the provided custom attribute database and logs
     * the information for the loaded document.
     *
     * @param db a Database object representing the custom attribute database.
     */
    private void updateViewsToCustomAttrDb(Database db) {
        // As for the custom library, a failure to store the design document is ignored without
        // logging.
        try {
            LibDocument vfd = loadDesignDocumentFromResource("/customAttributes/design_vfd.json");
            if (vfd != null) {
                try {
                    db.createDocument(vfd);
                    log.debug("loaded " + vfd.getId());
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            log.debug("Exception creating custom attribute db design documents.", e);
        }
    }

    /**
     * If the image cache database object is not set, loads the database name
     * and assigns the image cache database objects with the provided or loaded
     * data.
     *
     * @return a Database object representing the image cache database.
     */
    private Database getImageCacheDatabase() {
        // The image cache is created whenever the status probe fails. Creation goes through the
        // core library's server, which uses the same host and port. A failure to create is not
        // caught.
        if (imageCacheDb == null) {
            initDatabaseData();
            imageCacheDb = new Database(couchHost, couchPort, imageCacheDbName);
            try {
                imageCacheDb.getStatus().getName();
            } catch (Exception e) {
                getLibraryDb().getServer().createDatabase(imageCacheDbName);
                imageCacheDb = new Database(couchHost, couchPort, imageCacheDbName);
            }
        }
        return imageCacheDb;
    }

    /**
     * If the global query filter criteria database object is not set, loads the
     * database name and assigns the global query filter criteria database
     * objects with the provided or loaded data.
     *
     * @param createIfMissing if true, creates the global query filter criteria
     * database if it does not already exist.
     * @return a Database object representing the global query filter criteria
     * database.
     */
    private Database getGlobalQueryFilterCriteriaDatabase(boolean createIfMissing) {
        // With createIfMissing false, a missing database is only logged as fatal and the handle is
        // still returned, so later calls fail on use.
        if (globalQueryFilterCriteriaDb == null) {
            initDatabaseData();
            globalQueryFilterCriteriaDb = new Database(couchHost, couchPort, globalQueryFilterCriteriaDbName);
            try {
                globalQueryFilterCriteriaDb.getStatus().getName();
            } catch (Exception e) {
                if (createIfMissing) {
                    log.warn(globalQueryFilterCriteriaDbName + " couch database not found. Creating");
                    getLibraryDb().getServer().createDatabase(globalQueryFilterCriteriaDbName);
                    globalQueryFilterCriteriaDb = new Database(couchHost, couchPort, globalQueryFilterCriteriaDbName);
                } else {
                    log.fatal(globalQueryFilterCriteriaDbName + " couch database not found.");
                }
            }
        }
        return globalQueryFilterCriteriaDb;
    }

    /**
     * Clears this instance's vendor, subtype and stack type caches when another write has advanced
     * couchModRev, then records the value seen. The filter cache and the database handles are
     * kept.
     */
    private void verifyCouchRev() {
        if (couchModRev.get() != instanceModRev) {
            vendorNamesById = null;
            vendorIdsByName = null;
            vendorsBoth = null;
            vendorsCore = null;
            vendorsCustom = null;
            vendorsByTypeCoreLib = null;
            vendorsByTypeCustom = null;
            vendorsByTypeBoth = null;
            subtypesByCategory = null;
            stackTypes = null;
        }
        instanceModRev = couchModRev.get();
    }

    /**
     * Returns null on any failure, including a missing resource. The reader uses the platform
     * default charset, and every line break becomes '\n'.
     */
    private LibDocument loadDesignDocumentFromResource(String path) {
        InputStream is = this.getClass().getResourceAsStream(path);
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is));

            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                buf.append(line);
                buf.append('\n');
            }
            return JSONParser.defaultJSONParser().parse(LibDocument.class, buf.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads a LibDocument specification from the database.
     *
     * @param libraryReference unique identifier of the specification
     * @return the LibDocument object requested, or null if there is no match.
     */
    private LibDocument findDocument(String libraryReference, String version, Database[] foundIn) {
        // Looks the reference up in both libraries. When both hold it, the higher "version" wins
        // and a tie goes to the core copy. If foundIn is not null, it receives the database the
        // returned document came from; callers need that to read its attachments. A
        // CouchDBException from either lookup, such as not found, counts as absence.
        LibDocument doc = null;
        LibDocument doc2 = null;
        try {
            doc = getLibraryDb().getDocument(LibDocument.class, libraryReference);
            if (doc != null) {
                doc.setLibToCustom(false); //this is a core doc, we retrieved it from the core library
            }
        } catch (CouchDBException ex) {
        }
        try {
            // The custom lookup passes createIfMissing, so the first lookup on a fresh instance
            // may create the custom library and load its design document.
            doc2 = getCustomLibraryDb(true).getDocument(LibDocument.class, libraryReference);
            if (doc2 != null) {
                doc2.setLibToCustom(true); //this is a custom doc, we retrieved it from the custom library
            }
        } catch (CouchDBException ex) {
        }
        if (doc == null && doc2 == null) {
            //there is no doc with that library ref
            return null;
        }
        if (doc != null && doc2 != null) {
            // Versions are compared as integers. Example: core version 3 and custom version 5
            // return the custom copy; core 4 and custom 4 return the core copy.
            if (doc2.getInt("version") > doc.getInt("version")) {
                doc = doc2;
                if (foundIn != null) {
                    foundIn[0] = getCustomLibraryDb();
                }
            } else if (foundIn != null) {
                foundIn[0] = getLibraryDb();
            }
        } else {
            if (doc == null) {
                doc = doc2;
                if (foundIn != null) {
                    foundIn[0] = getCustomLibraryDb();
                }
            } else {
                if (foundIn != null) {
                    foundIn[0] = getLibraryDb();
                }
            }
        }
        // The version filter runs after the winner is picked, so a version held only by the losing
        // copy is not found. With core 3 and custom 5, asking for "3" returns null. A null or
        // empty version matches any.
        if (version != null && !version.isEmpty() && !doc.getString("version").equals(version)) {
            return null;
        }

        return doc;
    }

    /**
     * Loads a read-only specification from the database.
     *
     * @param libraryReference unique identifier of the specification
     * @return the SpecDto object requested, or null if there is no match.
     */
    @Override
    public SpecDto findSpec(String libraryReference, String version) {
        // Gives null when findDocument finds nothing or when toRawSpecDto does not handle the
        // type.
        LibDocument doc = findDocument(libraryReference, version, null);
        return toSpecDto(doc);
    }

    /**
     * Loads the data from custom attribute db for the provided library
     * reference and adds the retrieved data to a custom attribute group DTO.
     *
     * @param libraryReference a string key that is passed to the custom
     * attribute database to retrieve data.
     * @return the CustomAttrGroupDto object filled with data from the custom
     * attribute db.
     */
    @Override
    public CustomAttrCollectionDto getCustomAttribute(String libraryReference) {
        // Returns a collection in every case, empty when the document is missing or the read
        // fails. Groups are added in the order of the "groups" list. A group whose map is missing
        // or holds no attributes is left out.
        LibDocument doc = null;
        CustomAttrCollectionDto customAttrCollectionDto = new CustomAttrCollectionDto();
        try {
            doc = getCustomAttrDb().getDocument(LibDocument.class, libraryReference);
        } catch (CouchDBException e) { //if doc doesnt exist in DB return empty customAttrGroupDto
        }

        if (doc != null) {
            customAttrCollectionDto.setId(doc.getId());
            customAttrCollectionDto.setRev(doc.getRevision());
            List<String> groups = doc.getList("groups");
            for (String group : groups) {
                LibMap map = doc.getMap(group);
                if (map != null) {
                    CustomAttrGroupDto groupDto = new CustomAttrGroupDto();
                    for (Object key : map.getKeys()) {
                        if (key instanceof String) {
                            String attrName = (String) key;
                            Object value = map.get(attrName);
                            groupDto.addAttribute(attrName, value);
                        } else {
                            log.error("custom attribute for " + libraryReference + " has invalid field key for group " + group);
                        }
                    }
                    if (groupDto.numAttributes() > 0) {
                        customAttrCollectionDto.addGroup(group, groupDto);
                    }
                }
            }
        }
        return customAttrCollectionDto;
    }

    /**
     * Saves custom attributes to the custom attributes database. The provided
     * parameters are used as a key and it used to retrieve data. All mixins
     * data is stored in custom attributes database.
     *
     * @param libraryReference a string key containing the provided library
     * reference data.
     * @param type a string key that contains the provided custom attribute type
     * data.
     * @param specName the name of the specification.
     * @param mixins a set containing the provided custom attribute data.
     */
    @Override
    public void saveCustomAttributes(String libraryReference, String type, String specName, Set<MixinData> mixins) {
        // The document is rebuilt from scratch on every save, so any property not written below is
        // dropped. Only the revision is taken from the stored copy, which lets the write update it
        // instead of conflicting.
        LibDocument newDoc = new LibDocument();
        newDoc.setRevision(null);
        LibDocument doc;
        try {
            doc = getCustomAttrDb().getDocument(LibDocument.class, libraryReference);
            newDoc.setRevision(doc.getRevision());
        } catch (CouchDBException e) //doc doesnt exist in DB, leave rev null
        {
            // Dropping the cached handle makes getCustomAttrDb(true) below repeat its
            // exists-or-create check. A handle cached earlier by getCustomAttrDb(false) would
            // otherwise skip creation.
            customAttrDb = null;
        }
        newDoc.setId(libraryReference);
        newDoc.setProperty("spec_name", specName);
        newDoc.setProperty("type", type);
        List<String> groups = new ArrayList<>();

        for (MixinData data : mixins) {
            String groupName = data.getName();
            // Each mixin becomes one property named after it, and its name is recorded in
            // "groups". A repeated mixin name is listed twice, and its property holds the last
            // map.
            groups.add(groupName);
            Map<String, Object> groupMap = new HashMap<>();
            for (Object name : data.keySet()) {
                String mixinName = (String) name;
                Object value = data.get(name);
                if (value != null) {
                    if (value instanceof Date) {
                        // Dates are stored as text in MM/dd/yyyy HH:mm form, so seconds are lost
                        // and the values read back as strings.
                        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        value = sdf.format(value);
                        groupMap.put(mixinName, value);
                    } else {
                        groupMap.put(mixinName, value);
                    }
                } else if (data.getAttrDef(mixinName).getAllowNull()) {
                    groupMap.put(mixinName, null);
                }
            }
            newDoc.setProperty(groupName, groupMap);
        }
        newDoc.setProperty("groups", groups);
        try {
            // Save failures are ignored.
            getCustomAttrDb(true).createOrUpdateDocument(newDoc);
        } catch (CouchDBException ex) {
        }
    }

    /**
     * Matches a name ending in a space and a number in parentheses. For "Router (2)", group 1 is
     * "Router" and group 2 is "2".
     */
    private final Pattern suffixPattern = Pattern.compile("(.*) \\(([0-9]+)\\)$");

    /**
     * Returns false when another spec already uses the exact name for this type and vendor. A hit
     * in a published view is tolerated only when its id equals pubId, and a hit among drafts only
     * when its id equals unpubId, so a spec does not clash with itself or its own original. Each
     * view is queried with limit 1, so only the first matching row is compared.
     */
    private boolean hasUniqueName(String type, String name, String vendorName, String unpubId, String pubId) {
        log.debug("hasUniqueName(" + type + "," + name + "," + vendorName + "," + unpubId + "," + pubId + ")");
        // Names are matched through the vendor id. A vendor name that is not known puts a null id
        // into the key.
        String vendorId = getVendorId(vendorName);
        // Equal start and end keys select only the exact [type, vendorId, name] triple.
        String[] startKey = new String[]{
            type,
            vendorId,
            name
        };
        String[] endKey = new String[]{
            type,
            vendorId,
            name
        };
        Options opts = new Options().startKey(startKey).endKey(endKey).limit(1);
        ViewResult<List> result = getLibraryDb().queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        if (!result.getRows().isEmpty()) {
            log.debug("-- found.1 " + result.getRows().get(0).getId());
            if (pubId == null || pubId.isEmpty() || !pubId.equals(result.getRows().get(0).getId())) {
                return false;
            }
        }
        // Custom published specs count too. getCustomLibraryDb(true) may create the custom library
        // on first use.
        result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        if (!result.getRows().isEmpty()) {
            log.debug("-- found.2 " + result.getRows().get(0).getId());
            if (pubId == null || pubId.isEmpty() || !pubId.equals(result.getRows().get(0).getId())) {
                return false;
            }
        }
        // Drafts are compared against unpubId, the id of the spec's own draft.
        result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndNameUnpub", List.class, opts, null);
        if (!result.getRows().isEmpty()) {
            log.debug("-- found.3 " + result.getRows().get(0).getId());
            if (unpubId == null || unpubId.isEmpty() || !unpubId.equals(result.getRows().get(0).getId())) {
                return false;
            }
        }
        log.debug("-- no match found");
        return true;
    }

    /**
     * Returns name unchanged when no view holds it; otherwise returns "base (n)". Example: a taken
     * "Router" gives "Router (1)", and a taken "Router (2)" gives at least "Router (3)". Existing
     * suffixed names can raise the number further.
     */
    private String makeUniqueName(String type, String name, String vendorName) {
        String vendorId = getVendorId(vendorName);
        String[] startKey = new String[]{
            type,
            vendorId,
            name
        };
        String[] endKey = new String[]{
            type,
            vendorId,
            name
        };
        Options opts = new Options().startKey(startKey).endKey(endKey).limit(1);
        ViewResult<List> result = getLibraryDb().queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        if (result.getRows().isEmpty()) {
            result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        }
        if (result.getRows().isEmpty()) {
            result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndNameUnpub", List.class, opts, null);
        }
        if (result.getRows().isEmpty()) {
            //no conflict
            return name;
        }
        String baseName;
        int nextIndex;
        // A name that already ends in " (n)" is renumbered from n + 1 instead of getting a second
        // suffix.
        Matcher m = suffixPattern.matcher(name);
        if (m.matches()) {
            baseName = m.group(1);
            nextIndex = Integer.parseInt(m.group(2)) + 1;
        } else {
            baseName = name;
            nextIndex = 1;
        }
        baseName += " (";
        // prefixLen marks where the number starts in stored names. For "Router (" it is 8, so
        // "Router (12)" leaves "12)".
        int prefixLen = baseName.length();
        startKey = new String[]{
            type,
            vendorId,
            baseName
        };
        // The high sentinel end key turns this into a prefix range: every key that starts with
        // "base (" and continues with characters sorting below the sentinel falls inside.
        endKey = new String[]{
            type,
            vendorId,
            baseName + '\u9999'
        };

        // Every suffixed name of each view is read, so nextIndex ends one past the highest number
        // in use.
        opts = new Options().startKey(startKey).endKey(endKey);
        //we have a conflict, now look for any similar names with relevant suffixes
        result = getLibraryDb().queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        for (ValueRow<List> row : result.getRows()) {
            // Value element 0 of these view rows holds the stored spec name.
            String s = row.getValue().get(0).toString();
            s = s.substring(prefixLen);
            if (s.endsWith(")")) {
                try {
                    // Strips the closing parenthesis and adds one: "12)" gives 13. Suffixes that
                    // are not plain integers are skipped.
                    int i = Integer.parseInt(s.substring(0, s.length() - 1)) + 1;
                    if (i > nextIndex) {
                        nextIndex = i;
                    }
                } catch (Exception ex2) {
                    //ok, was not a valid integer.
                }
            }
        }
        result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndName", List.class, opts, null);
        for (ValueRow<List> row : result.getRows()) {
            String s = row.getValue().get(0).toString();
            s = s.substring(prefixLen);
            if (s.endsWith(")")) {
                try {
                    int i = Integer.parseInt(s.substring(0, s.length() - 1)) + 1;
                    if (i > nextIndex) {
                        nextIndex = i;
                    }
                } catch (Exception ex2) {
                    //ok, was not a valid integer.
                }
            }
        }
        result = getCustomLibraryDb(true).queryView("vfd/byTypeVendorAndNameUnpub", List.class, opts, null);
        for (ValueRow<List> row : result.getRows()) {
            String s = row.getValue().get(0).toString();
            s = s.substring(prefixLen);
            if (s.endsWith(")")) {
                try {
                    int i = Integer.parseInt(s.substring(0, s.length() - 1)) + 1;
                    if (i > nextIndex) {
                        nextIndex = i;
                    }
                } catch (Exception ex2) {
                    //ok, was not a valid integer.
                }
            }
        }
        // Produces, for example, "Router (13)". The result is not checked against the views again.
        return String.format("%s%d)", baseName, nextIndex);
    }

    /**
     * @param searchFilter contains the search criteria
     * @return a list of lightweight spec descriptions matching the criteria.
     */
    @Override
    public List<SpecDescriptionKey> listSpecDescriptions(LibrarySearchFilter searchFilter) {
        log.debug("listSpecDescriptions(" + searchFilter + ")");
        // Builds a Solr query from the filter, runs it with one retry, and re-sorts the hits by
        // score, then by name. After a second failure an empty list is returned.
        SolrQuery query = new SolrQuery();
        query.addSortField("score", SolrQuery.ORDER.desc);
        query.addSortField("name", SolrQuery.ORDER.asc);
        query.setIncludeScore(true);

        // A limit of 0 or less means the default of 25 rows.
        if (searchFilter.getLimit() > 0) {
            query.setRows(searchFilter.getLimit());
        } else {
            query.setRows(25);
        }

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("entity-type", "libraryDocument");
        if (searchFilter.getVendorName() != null && !searchFilter.getVendorName().isEmpty()) {
            queryParams.put("vendor", searchFilter.getVendorName());
        }
        // The lower-cased enum name must match the stored type names, which use underscores.
        // PatchPanel gives "patchpanel", which is stored as "patch_panel".
        String type = searchFilter.getSpecType().toString().toLowerCase();
        if (type.equals("patchpanel")) {
            type = "patch_panel";
        }
        if (type.equals("verticalraceway")) {
            type = "vertical_raceway";
        }
        queryParams.put("type", type);
        if (!searchFilter.getSubtype().isEmpty()) {
            queryParams.put("spec-subtype", searchFilter.getSubtype());
        }
        if (!searchFilter.getStackType().isEmpty()) {
            queryParams.put("stack-type", searchFilter.getStackType());
        }
        if (searchFilter.getWhichLib() != WhichLib.BOTH) {
            if (searchFilter.getWhichLib() == WhichLib.CORE) {
                queryParams.put("spec-custom", "false");
            } else if (searchFilter.getWhichLib() == WhichLib.CUSTOM) {
                queryParams.put("spec-custom", "true");
            }
        }
        // Each term is field:value with the value escaped, and terms are joined by spaces. HashMap
        // order is arbitrary, so term order varies. Example: "entity-type:libraryDocument
        // type:rack ".
        StringBuffer sb = new StringBuffer();
        for (String s : queryParams.keySet()) {
            sb.append(s).append(":").append(ClientUtils.escapeQueryChars(queryParams.get(s))).append(" ");

        }
        // add filter input to query
        if (searchFilter.getNameFilter() != null && !searchFilter.getNameFilter().isEmpty() && !searchFilter.getNameFilter().equals("*")) {
            // The name filter is appended without escaping, so Solr parses it as query syntax. An
            // empty filter or "*" adds nothing.
            sb.append(" ").append(searchFilter.getNameFilter());
        }
        String queryString = sb.toString();
        String publishedConditions = null;
        // Published mode matches published custom specs and every core spec. Unpublished mode
        // matches only drafts.
        if (searchFilter.getPublished()) {
            publishedConditions = "spec-unpublished:false OR spec-custom:false";
        } else {
            publishedConditions = "spec-unpublished:true";
        }

        String ruleConditions = this.libraryQueryRules.getQueryFromRules(searchFilter);

        // The published and rule conditions are applied both as filter queries and inside the main
        // query string, e.g. "(type:rack ) AND (spec-unpublished:true)".
        query.addFilterQuery(publishedConditions);
        if (ruleConditions != null && ruleConditions.length() > 0) {
            query.addFilterQuery(ruleConditions);
            queryString = String.format("(%s) AND (%s) AND (%s)", queryString, publishedConditions, ruleConditions);
        } else {
            queryString = String.format("(%s) AND (%s)", queryString, publishedConditions);
        }
        log.debug("Query:" + queryString);

        query.setQuery(queryString);
        List<SpecDescriptionKey> beans = null;
        int tryNumber = 1;
        int tryLimit = 2;
        // Two attempts with a one-second pause between them. Only SolrServerException is retried.
        // An interrupted sleep is ignored, and the second attempt still runs.
        while (beans == null && tryNumber <= tryLimit) {
            try {
                long startTime = System.currentTimeMillis();
                CommonsHttpSolrServer solrServer = getServer();
                if (solrServer == null) {
                    throw new SolrServerException("Solr server is not available");
                }
                beans = solrServer.query(query).getBeans(SpecDescriptionKey.class);
                log.debug("listSpecDescriptions on try # " + tryNumber + " query took " + (System.currentTimeMillis() - startTime) + " milliseconds");
            } catch (SolrServerException ex) {
                if (tryNumber == tryLimit) {
                    log.error("Exception during search on final try.", ex);
                    return new ArrayList<>(0);
                } else {
                    log.error("Exception during search on try # " + tryNumber, ex);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex1) {
                    }
                }
            }
            tryNumber++;
        }
        if (log.isDebugEnabled()) {
            log.debug("listSpecDescriptions returning:");
            StringBuffer buf = new StringBuffer();
            for (SpecDescriptionKey bean : beans) {
                log.debug("bean: " + bean.getLibraryReference()+", "+bean.getVersion());
                buf.append(bean.toString() + "\n");
            }
            log.debug(buf.toString());
        }
        // Sorted again here so that the highest score comes first and equal scores are ordered by
        // name with AlphaNumericComparator.
        Collections.sort(beans, new Comparator<SpecDescriptionKey>() {
            private final AlphaNumericComparator comparator = new AlphaNumericComparator(false);

            @Override
            public int compare(SpecDescriptionKey arg0, SpecDescriptionKey arg1) {
                if (arg0.getScore() < arg1.getScore()) {
                    return 1;
                }
                if (arg0.getScore() > arg1.getScore()) {
                    return -1;
                }
                return comparator.compare(arg0.getName(), arg1.getName());
            }
        });
        return beans;
    }

    /**
     * Solr client created once per instance by getServer. It stays null while creation keeps
     * failing, so each call tries again.
     */
    CommonsHttpSolrServer server = null;
    static String GLOBAL_SEARCH_SOLR_URL_PROPERTY = "global_search.solr_server_url";

    private String getSolrServerUrl(ConfigClient config) throws Exception {
        return config.getString(GLOBAL_SEARCH_SOLR_URL_PROPERTY);
    }

    /**
     * The Solr URL comes from the config service. Read and connect timeouts default to 1000 ms and
     * 100 ms; if either read fails, the settings not yet read keep their defaults. The long values
     * are cast to int for the client.
     */
    private CommonsHttpSolrServer getServer() {
        String solrServerUrl = "";
        if (server == null) {
            try {
                ConfigClient config = new ConfigClientImpl(System.getProperty("CONFIG_SERVICE_URL", "http://localhost:4567"));

                solrServerUrl = getSolrServerUrl(config);

                long soReadTimeoutMillis = 1000;
                long connectionTimeoutMillis = 100;
                try {
                    soReadTimeoutMillis = config.getLong("couch_lib.solr_read_timeout_milliseconds");
                    connectionTimeoutMillis = config.getLong("couch_lib.solr_connection_timeout_milliseconds");
                    log.debug("getServer:config returned values for couch_lib.solr_read_timeout_milliseconds:" + soReadTimeoutMillis + ", couch_lib.solr_connection_timeout_milliseconds:" + connectionTimeoutMillis);
                } catch (Exception ex) {
                    log.warn("getServer: could not reach config, using default for couch_lib.solr_read_timeout_milliseconds:" + soReadTimeoutMillis + ", couch_lib.solr_connection_timeout_milliseconds:" + connectionTimeoutMillis, ex);
                }
                server = new CommonsHttpSolrServer(solrServerUrl);
                server.setSoTimeout((int) soReadTimeoutMillis);
                server.setConnectionTimeout((int) connectionTimeoutMillis);
                server.setDefaultMaxConnectionsPerHost(100);
                server.setMaxTotalConnections(100);
                server.setFollowRedirects(false);
                server.setAllowCompression(true);
                server.setMaxRetries(1);
                server.setParser(new XMLResponseParser());
            } catch (Exception ex) {
                // On failure the server stays null and null is returned; no exception reaches the
                // caller from here.
                log.fatal("The url to the solr server is invalid: " + solrServerUrl + "\nVerify the config-service is available and the '" + GLOBAL_SEARCH_SOLR_URL_PROPERTY + "' value is set correctly.", ex);
            }
        }
        return server;
    }

    /**
     * @return a sorted list of all vendor names
     */
    @Override
    public List<String> listVendors() {
        // Names from both libraries, one per vendor id, in a new list sorted with
        // AlphaNumericComparator.
        verifyCouchRev();
        List<String> names = new ArrayList<>(getVendorNamesByIdMap().values());

        Collections.sort(names, new AlphaNumericComparator(false));
        return names;
    }

    /**
     * Creates a list of all vendors as per the requested WhichLib and returns
     * it.
     *
     * @param whichLib BOTH lists all vendors, CORE the core library vendors,
     * anything else the custom library vendors
     * @return list data containing list of all the vendors.
     */
    @Override
    public List<String> listVendors(WhichLib whichLib) {
        // Each list is cached per instance until verifyCouchRev clears it. The cached list itself
        // is returned, so callers must not modify it. Any value other than BOTH or CORE is treated
        // as custom.
        verifyCouchRev();
        if (whichLib == WhichLib.BOTH) {
            if (vendorsBoth == null) {
                vendorsBoth = listVendors();//BOTH
            }
            return vendorsBoth;
        } else if (WhichLib.CORE.equals(whichLib)) {
            if (vendorsCore == null) {
                vendorsCore = new ArrayList<>(updateVendors(whichLib));//ONLY CORE.
            }
            return vendorsCore;
        }else {
            if(vendorsCustom == null) {
                vendorsCustom = new ArrayList<>(updateVendors(whichLib)); // ONLY CUSTOM
            }
            return vendorsCustom;
        }
    }

    private List<String> vendorsCustom = null; // user-defined vendors
    private List<String> vendorsCore = null; // CORE
    private List<String> vendorsBoth = null; // BOTH
    private Map<String, String> vendorNamesById = null;

    private Map<String, String> vendorIdsByName = null;
    

    /**
     * Rebuilds both vendor maps from the vfd/vendors views. Core entries are loaded first, and a
     * custom entry is added only when its id is not already present, so the core name wins for a
     * shared id. Names are keyed lower-cased; of two vendors whose names differ only in case,
     * idsByName keeps the later one.
     */
    private synchronized void loadVendorMaps() {
        Map<String, String> namesById = new HashMap<>();
        Map<String, String> idsByName = new HashMap<>();
        try {
            ViewResult<String> result = getLibraryDb().queryView("vfd/vendors", String.class, null, null);
            for (ValueRow<String> row : result.getRows()) {
                namesById.put(row.getId(), row.getValue());
                idsByName.put(row.getValue().toLowerCase(), row.getId());
            }
            result = getCustomLibraryDb(true).queryView("vfd/vendors", String.class, null, null);
            for (ValueRow<String> row : result.getRows()) {
                if (!namesById.containsKey(row.getId())) {
                    namesById.put(row.getId(), row.getValue());
                    idsByName.put(row.getValue().toLowerCase(), row.getId());
                }
            }
        } catch (CouchDBException ex) {//e.g. the view does not exist in the database
        }
        // The maps are installed even after a failed view, holding only what was read before it.
        // They stay cached until the next reload.
        vendorNamesById = namesById;
        vendorIdsByName = idsByName;
    }

    private Map<String, String> getVendorNamesByIdMap() {
        if (vendorNamesById == null) {
            loadVendorMaps();
        }
        return vendorNamesById;
    }

    private Map<String, String> getVendorIdsByNameMap() {
        if (vendorIdsByName == null) {
            loadVendorMaps();
        }
        return vendorIdsByName;
    }

    /**
     * An unknown id triggers a full reload on every call and then returns null. Unlike
     * getVendorId, this does not call verifyCouchRev.
     */
    private String getVendorName(String libref) {
        if (vendorNamesById == null || !vendorNamesById.containsKey(libref)) {
            loadVendorMaps();
        }
        return vendorNamesById.get(libref);
    }

    /**
     * Lookup is case-insensitive. A null name throws. An unknown vendor returns null after one
     * reload.
     */
    private String getVendorId(String name) {
        name = name.toLowerCase();
        verifyCouchRev();
        if (vendorIdsByName == null || !vendorIdsByName.containsKey(name)) {
            loadVendorMaps();
        }
        return vendorIdsByName.get(name);
    }

    private Map<String, List<String>> vendorsByTypeCoreLib = null, vendorsByTypeCustom = null;
    private Map<String, List<String>> vendorsByTypeBoth = null;

    /**
     * Results are cached per type and per library. The case-insensitive set merges names that
     * differ only in case and keeps the first one added. For BOTH, the core names are added first.
     */
    private List<String> listVendorsForType(String type, WhichLib whichLib) {
        verifyCouchRev();
        List<String> cachedList = null;
        Set<String> vendorNames = new TreeSet<>(new Comparator<String>() {
            //sort case-insensitively
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        if (WhichLib.BOTH.equals(whichLib)) {
            if (null == vendorsByTypeBoth) {
                vendorsByTypeBoth = new HashMap<>();
            }
            cachedList = vendorsByTypeBoth.get(type);
            if (null == cachedList) {
                //core look up
                vendorNames.addAll(this.updateVendorsForType(WhichLib.CORE, type));
                //custom look up
                vendorNames.addAll(this.updateVendorsForType(WhichLib.CUSTOM, type));
                cachedList = new ArrayList<>(vendorNames);
                vendorsByTypeBoth.put(type, cachedList);
            }
        } else if (WhichLib.CORE.equals(whichLib)) {
            if (null == vendorsByTypeCoreLib) {
                vendorsByTypeCoreLib = new HashMap<>();
            }
            cachedList = vendorsByTypeCoreLib.get(type);
            if (null == cachedList) {
                //core look up
                vendorNames.addAll(this.updateVendorsForType(WhichLib.CORE, type));
                cachedList = new ArrayList<>(vendorNames);
                vendorsByTypeCoreLib.put(type, cachedList);
            }
        } else {
            if (null == vendorsByTypeCustom) {
                vendorsByTypeCustom = new HashMap<>();
            }
            cachedList = vendorsByTypeCustom.get(type);
            if (null == cachedList) {
                //custom look up
                vendorNames.addAll(this.updateVendorsForType(WhichLib.CUSTOM, type));
                cachedList = new ArrayList<>(vendorNames);
                vendorsByTypeCustom.put(type, cachedList);
            }
        }

        return cachedList;
    }

    /**
     * Queries the grouped count view over keys [type, vendorId]. The range runs from [type] up to
     * [type, high sentinel], so it takes every vendor of that type. Key element 1 is the vendor
     * id, mapped here to its name. A failed query returns what was collected so far, possibly
     * nothing.
     */
    private Set<String> updateVendorsForType(WhichLib whichLib, String type) {
        Set<String> vendorNames = new TreeSet<>(new Comparator<String>() {
            //sort case-insensitively
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        try {
            Database database = null;
            if (WhichLib.CORE.equals(whichLib)) {
                database = getLibraryDb();
            } else {
                // The custom library is opened without creation here.
                database = getCustomLibraryDb();
            }

            //select distinct(vendor) from LibDocument where LibDocument.type = ?
            String[] startKey = new String[]{
                type
            };
            String[] endKey = new String[]{
                type,
                "\u9999"
            };
            Options opts = new Options().startKey(startKey).endKey(endKey).group(true);

            ViewResult<Long> result = database.queryView("vfd/countByTypeAndVendor", Long.class, opts, null);

            for (ValueRow<Long> row : result.getRows()) {
                List data = (List) row.getKey();
                String name = getVendorName(data.get(1).toString());
                vendorNames.add(name);
            }

        } catch (CouchDBException ex) {
        }
        return vendorNames;
    }

    private Set<String> updateVendors(WhichLib whichLib) {
        Set<String> vendorNames = new TreeSet<>(new Comparator<String>() {
            //sort case-insensitively
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        try {
            Database database = null;
            if (WhichLib.CORE.equals(whichLib)) {
                database = getLibraryDb();
            } else {
                database = getCustomLibraryDb();
            }

            //select distinct(vendor) from LibDocument
            ViewResult<String> result = database.queryView("vfd/vendors", String.class, null, null);

            for (ValueRow<String> row : result.getRows()) {
                vendorNames.add(row.getValue());
            }

        } catch (CouchDBException ex) {
        }
        return vendorNames;
    }

    /**
     * @return a list of vendors having at least one chassis spec
     */
    @Override
    public List<String> listChassisVendors() {
        return listVendorsForType("chassis", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one card spec
     */
    @Override
    public List<String> listCardVendors() {
        return listVendorsForType("card", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one patch panel spec
     */
    @Override
    public List<String> listPatchPanelVendors() {
        return listVendorsForType("patch_panel", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one adapter spec
     */
    @Override
    public List<String> listAdapterVendors() {
        return listVendorsForType("adapter", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one antenna spec
     */
    @Override
    public List<String> listAntennaVendors() {
        return listVendorsForType("antenna", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one wallplate spec
     */
    @Override
    public List<String> listWallplateVendors() {
        return listVendorsForType("wallplate", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one rack spec
     */
    @Override
    public List<String> listRackVendors() {
        return listVendorsForType("rack", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one frame spec
     */
    @Override
    public List<String> listFrameVendors() {
        return listVendorsForType("frame", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one stack spec
     */
    @Override
    public List<String> listStackVendors() {
        return listVendorsForType("stack", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one cable spec
     */
    @Override
    public List<String> listCableVendors() {
        return listVendorsForType("cable", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one raceway spec
     */
    @Override
    public List<String> listRacewayVendors() {
        return listVendorsForType("raceway", WhichLib.BOTH);
    }

    /**
     * @return a list of vendors having at least one vertical raceway spec
     */
    @Override
    public List<String> listVerticalRacewayVendors() {
        return listVendorsForType("vertical_raceway", WhichLib.BOTH);
    }

    /**
     * Creates a list of all chassis vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list data containing list of chassis vendors.
     */
    @Override
    public List<String> listChassisVendors(WhichLib whichLib) {
        return listVendorsForType("chassis", whichLib);
    }

    /**
     * Creates and returns a list of all card vendors as per the requested
     * whichLib.
     *
     * @param whichLib the library or libraries to look in.
     * @return list data containing list of card vendors.
     */
    @Override
    public List<String> listCardVendors(WhichLib whichLib) {
        return listVendorsForType("card", whichLib);
    }

    /**
     * Creates a list of all patch panel vendors as per the requested WhichLib
     * and returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of patch panel vendors.
     */
    @Override
    public List<String> listPatchPanelVendors(WhichLib whichLib) {
        return listVendorsForType("patch_panel", whichLib);
    }

    /**
     * Creates a list of all adapter vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of adapter vendors.
     */
    @Override
    public List<String> listAdapterVendors(WhichLib whichLib) {
        return listVendorsForType("adapter", whichLib);
    }

    /**
     * Creates a list of all antenna vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of antenna vendors.
     */
    @Override
    public List<String> listAntennaVendors(WhichLib whichLib) {
        return listVendorsForType("antenna", whichLib);
    }

    /**
     * Creates a list of all wallplate vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of wallplate vendors.
     */
    @Override
    public List<String> listWallplateVendors(WhichLib whichLib) {
        return listVendorsForType("wallplate", whichLib);
    }

    /**
     * Creates a list of all frame vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of frame vendors.
     */
    @Override
    public List<String> listFrameVendors(WhichLib whichLib) {
        return listVendorsForType("frame", whichLib);
    }

    /**
     * Creates a list of all stack vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of stack vendors.
     */
    @Override
    public List<String> listStackVendors(WhichLib whichLib) {
        return listVendorsForType("stack", whichLib);
    }

    /**
     * @param whichLib the library or libraries to look in.
     * @return a list of vendors having at least one rack spec
     */
    @Override
    public List<String> listRackVendors(WhichLib whichLib) {
        return listVendorsForType("rack", whichLib);
    }

    /**
     * Creates a list of all cable vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of cable vendors.
     */
    @Override
    public List<String> listCableVendors(WhichLib whichLib) {
        return listVendorsForType("cable", whichLib);
    }

    /**
     * Creates a list of all raceway vendors as per the requested WhichLib and
     * returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of raceway vendors.
     */
    @Override
    public List<String> listRacewayVendors(WhichLib whichLib) {
        return listVendorsForType("raceway", whichLib);
    }

    /**
     * Creates a list of all vertical raceway vendors as per the requested
     * WhichLib and returns it.
     *
     * @param whichLib the library or libraries to look in.
     * @return list containing list of vertical raceway vendors.
     */
    @Override
    public List<String> listVerticalRacewayVendors(WhichLib whichLib) {
        return listVendorsForType("vertical_raceway", whichLib);
    }

    private Map<String, List<String>> subtypesByCategory = null;

    @SuppressWarnings("unchecked")
    private List<String> listSubtypes(String type) {
        // Cached per type until verifyCouchRev clears subtypesByCategory; this method does not
        // call verifyCouchRev itself. Subtypes from both libraries are merged without duplicates,
        // taken from key element 1. A core view failure propagates; a custom one is ignored.
        if (subtypesByCategory == null) {
            subtypesByCategory = new HashMap<>();
        }
        if (subtypesByCategory.get(type) == null) {
            Set<String> names = new HashSet<>();
            String[] startKey = new String[]{
                type
            };
            String[] endKey = new String[]{
                type,
                "\u9999"
            };
            Options opts = new Options().startKey(startKey).endKey(endKey).group(true);
            ViewResult<Integer> result = getLibraryDb().queryView("vfd/subtypes", Integer.class, opts, null);
            for (ValueRow<Integer> row : result.getRows()) {
                ((Set) names).add(((List) row.getKey()).get(1));
            }
            try {
                result = getCustomLibraryDb(true).queryView("vfd/subtypes", Integer.class, opts, null);
                for (ValueRow<Integer> row : result.getRows()) {
                    ((Set) names).add(((List) row.getKey()).get(1));
                }
            } catch (CouchDBException ex) {//e.g. the view does not exist in the database
            }
            List<String> list = null;
            try {
                list = new ArrayList<>(names);
                Collections.sort(list, new AlphaNumericComparator(false));
            } catch (Throwable ex) {//just in case there are nulls or something
            }
            // If sorting failed, list is null. Storing null makes the next call query again.
            subtypesByCategory.put(type, list);
            return list;
        }
        return subtypesByCategory.get(type);
    }

    /**
     * @return a list of all chassis subtypes
     */
    @Override
    public List<String> listChassisSubtypes() {
        return listSubtypes("chassis");
    }

    /**
     * @return a list of all card subtypes
     */
    @Override
    public List<String> listCardSubtypes() {
        return listSubtypes("card");
    }

    /**
     * @return a list of all adapter subtypes
     */
    @Override
    public List<String> listAdapterSubtypes() {
        return listSubtypes("adapter");
    }

    /**
     * @return a list of all patch panel subtypes
     */
    @Override
    public List<String> listPatchPanelSubtypes() {
        return listSubtypes("patch_panel");
    }

    /**
     * @return a list of all cable subtypes
     */
    @Override
    public List<String> listCableSubtypes() {
        return listSubtypes("cable");
    }

    /**
     * @return a list of all wallplate subtypes
     */
    @Override
    public List<String> listWallplateSubtypes() {
        return listSubtypes("wallplate");
    }

    /**
     * @return a list of all antenna subtypes
     */
    @Override
    public List<String> listAntennaSubtypes() {
        return listSubtypes("antenna");
    }

    /**
     * @return a list of all frame subtypes
     */
    @Override
    public List<String> listFrameSubtypes() {
        return listSubtypes("frame");
    }

    /**
     * @return a list of all raceway subtypes
     */
    @Override
    public List<String> listRacewaySubtypes() {
        return listSubtypes("raceway");
    }

    /**
     * @return a list of all vertical raceway subtypes
     */
    @Override
    public List<String> listVerticalRacewaySubtypes() {
        return listSubtypes("vertical_raceway");
    }

    /**
     * @return a list of all rack subtypes
     */
    @Override
    public List<String> listRackSubtypes() {
        return listSubtypes("rack");
    }

    /**
     * @return a list of all stack subtypes
     */
    @Override
    public List<String> listStackSubtypes() {
        return listSubtypes("stack");
    }

    /**
     * @return always null
     */
    @Override
    public List<String> listBusTypes() {
        return null;
    }

    /**
     * @return a list of all connector types
     */
    @Override
    public List<String> listConnectorTypes() {
        return listSubtypes("connector_type");
    }

    /**
     * @return a list of all fiber classifications
     */
    @Override
    public List<String> listFiberClassifications() {
        return listSubtypes("fiber_classification");
    }

    /**
     * @return a list of all fiber quality standards
     */
    @Override
    public List<String> listFiberQualityStandards() {
        return listSubtypes("fiber_quality_standard");
    }

    /**
     * @return a list of all port capabilities
     */
    @Override
    public List<String> listPortCapabilities() {
        return listSubtypes("port_capability");
    }

    /**
     * @return a list of all port types
     */
    @Override
    public List<String> listPortTypes() {
        return listSubtypes("port_type");
    }

    /**
     * @return a list of all slot types
     */
    @Override
    public List<String> listSlotTypes() {
        return listSubtypes("slot_type");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> listChassisWithStackTypeUnPub() {
        // Each view row key is ["chassis", element 1, element 2]. Element 1 maps to element 2, and
        // a repeated element 1 keeps the last row. Only the custom library is read, and the result
        // is not cached.
        Map<String, String> chassisWithStackTypeUnpub = new HashMap<String, String>();
        String[] startKey = new String[]{
            "chassis"
        };
        String[] endKey = new String[]{
            "chassis",
            "\u9999"
        };
        Options opts = new Options().startKey(startKey).endKey(endKey).group(true);
        ViewResult<Integer> result = getCustomLibraryDb(true).queryView("vfd/listChassisWithStackTypeUnpub", Integer.class, opts, null);
        for (ValueRow<Integer> row : result.getRows()) {
            List<String> keys = (List<String>) row.getKey();
            chassisWithStackTypeUnpub.put(keys.get(1), keys.get(2));
        }
        return chassisWithStackTypeUnpub;
    }
    private Map<String, String> stackTypes = null;

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> listStackTypes() {
        // Maps stack name to library id, sorted by name. Core rows are read first. Custom rows are
        // taken only when key element 3 is true, and they replace a core entry of the same name.
        // Cached until verifyCouchRev clears it; this method does not call it.
        if (stackTypes == null) {
            Map<String, String> keyNnames = new TreeMap<String, String>();
            String[] startKey = new String[]{
                "stack"
            };
            String[] endKey = new String[]{
                "stack",
                "\u9999"
            };
            Options opts = new Options().startKey(startKey).endKey(endKey).group(true);
            ViewResult<Integer> result = getLibraryDb().queryView("vfd/stackTypes", Integer.class, opts, null);
            for (ValueRow<Integer> row : result.getRows()) {
                List<String> keys = (List<String>) row.getKey();
                String LibID = keys.get(2);
                String name = keys.get(1);
                keyNnames.put(name, LibID);
            }
            try {
                result = getCustomLibraryDb(true).queryView("vfd/stackTypes", Integer.class, opts, null);
                for (ValueRow<Integer> row : result.getRows()) {
                    List<?> keys = (List<?>) row.getKey();
                    if(keys.get(3)!=null && (Boolean)keys.get(3))
                    {
                    String LibID = (String) keys.get(2);
                    String name = (String) keys.get(1);
                    keyNnames.put(name, LibID);
                    }
                }
            } catch (CouchDBException ex) {
            }
            stackTypes = keyNnames;
        }
        return stackTypes;
    }

    /**
     * Cached image sizes in pixels. createScaledImage fits each source inside its box and keeps
     * the aspect ratio.
     */
    private static String PNG_MIME_TYPE = "image/png";
    private static int PRETTY_PICTURE_WIDTH = 243;
    private static int PRETTY_PICTURE_HEIGHT = 150;
    private static int THUMBNAIL_WIDTH = 64;
    private static int THUMBNAIL_HEIGHT = 64;
    private static int TINY_PICTURE_WIDTH = 32;
    private static int TINY_PICTURE_HEIGHT = 16;
    /**
     * Decoded lazily by getBlankPicture and kept for the life of the instance.
     */
    private byte[] blankPicture = null;

    /**
     * Creates the pretty picture, thumbnail, and tiny picture for a specific
     * spec and saves them to the image cache db. Some small sanity checking is
     * performed on the image.
     *
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return whether or not the image is valid
     */
    private boolean createPictures(String libraryReference, String version) {
        // Writes the three cached sizes for a spec into the image cache database. The source is
        // the spec's raw picture, taken from whichever library findDocument picked. A missing or
        // undecodable picture is replaced by the blank image and recorded as "valid": false. A
        // version that does not match the stored one finds no document, so it also yields the
        // blank image.
        Database[] foundIn = new Database[1];
        LibDocument libraryRefDoc = findDocument(libraryReference, version, foundIn);
        byte[] rawData = null;
        if (libraryRefDoc != null) {
            try {
                // The picture is read from the library the document was found in; pictureName
                // names its attachment.
                rawData = foundIn[0].getAttachment(libraryReference, libraryRefDoc.getString("pictureName"));
            } catch (CouchDBException ex) {//no raw data is an expected state
            }
        }
        if (rawData == null) {
            log.debug("createPictures(" + libraryReference + ") has no raw data, use blank image");
        } else {
            log.debug("createPictures(" + libraryReference + ") has raw data");
        }

        Database db = getImageCacheDatabase();
        //we need the doc rev here, so write a stub of a doc
        BaseDocument doc = new BaseDocument();
        doc.setId(libraryReference);
        boolean valid;
        if (rawData == null) {
            valid = false;
            rawData = getBlankPicture();
        } else {
            valid = true;
        }
        byte[] data = createScaledImage(rawData, PRETTY_PICTURE_WIDTH, PRETTY_PICTURE_HEIGHT);
        if (data == null) {
            log.debug("    raw data cannot be processed, use blank image");
            valid = false;
            rawData = getBlankPicture();
            data = rawData;
        }
        doc.setProperty("valid", valid);
        db.createOrUpdateDocument(doc);
        // Each createAttachment returns the new revision, which must be passed to the next one.
        // CouchDB rejects an attachment write that carries an older revision as a conflict.
        doc.setRevision(db.createAttachment(libraryReference, doc.getRevision(), "pretty_picture.png", PNG_MIME_TYPE, data));

        // If the pretty picture could not be built, rawData now holds the blank image, so the
        // smaller sizes are scaled from it as well.
        data = createScaledImage(rawData, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        doc.setRevision(db.createAttachment(libraryReference, doc.getRevision(), "thumbnail.png", PNG_MIME_TYPE, data));

        data = createScaledImage(rawData, TINY_PICTURE_WIDTH, TINY_PICTURE_HEIGHT);
        doc.setRevision(db.createAttachment(libraryReference, doc.getRevision(), "tiny_picture.png", PNG_MIME_TYPE, data));

        return valid;
    }

    /**
     * Takes the provided data and target width/height parameters to scale the
     * image.
     *
     * @return a byte array representing the scaled image, or null if the raw
     * data cannot be converted to an image
     */
    private byte[] createScaledImage(byte[] rawData, int targetW, int targetH) {
        // Only shrinks: an image already inside the box is re-encoded as PNG at its own size.
        // Returns null when ImageIO cannot decode the bytes.
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        BufferedImage bImage;
        try {
            bImage = ImageIO.read(bais);
            if (bImage == null) {
                return null;
            }
        } catch (IOException ex) {//the raw data is not a picture? in any case return null.
            return null;
        }
        //does it need to be resized?
        int w = bImage.getWidth();
        int h = bImage.getHeight();
        if (w <= targetW && h <= targetH) {
            return toByteArray(bImage, "png");
        }
        // A source relatively wider than the box keeps the target width and derives the height:
        // 486x150 into 243x150 gives a height of 243*150/486 = 75. Otherwise the height is kept:
        // 100x400 into 64x64 gives a width of 64*100/400 = 16. Neither side goes below 2 px. The
        // long multiply avoids int overflow on large images.
        if (((double) w) / ((double) h) > ((double) targetW / (double) targetH)) {
            targetH = (int) (((long) targetW * h) / w);
            if (targetH < 2) {
                targetH = 2;
            }
        } else {
            targetW = (int) (((long) targetH * w) / h);
            if (targetW < 2) {
                targetW = 2;
            }
        }
        BufferedImage thumbnail = Thumbnail.createThumbnail(bImage, targetW, targetH);
        return toByteArray(thumbnail, "png");
    }

    /**
     * Writes a buffered image to byte array.
     *
     * @param o - buffered Image
     * @return byte array
     */
    private byte[] toByteArray(BufferedImage o, String type) {
        // A null image gives an empty array, not null. A write failure is rethrown as
        // IllegalStateException.
        byte[] b;
        if (o != null) {
            BufferedImage image = (BufferedImage) o;
            // Create a ByteArrayOutputStream for an array of bytes
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            try {
                ImageIO.write(image, type, baos);
            } catch (IOException e) { // Should never happen
                throw new IllegalStateException(e.toString());
            }
            b = baos.toByteArray();
        } else {
            //Buffer is null
            b = new byte[0];
        }
        return b;
    }

    /**
     * If the blankPicture field contains null, assigns to the field a byte
     * array containing the blank image.
     *
     * @return a byte array representing blank, transparent image.
     */
    private byte[] getBlankPicture() {
        // Decoded once per instance from the embedded base64 text.
        if (blankPicture == null) {
            String base64 = "iVBORw0KGgoAAAANSUhEUgAAAKUAAAClCAIAAACySaqNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAB8VJREFUeNrsm01vTd8egLXe6aGNl0g1iKTRMpFUa2AkDIwkjL1NCV/AyERiTowZS8UH6IQg0dZbIjShKL20aLyUFkXvc8/vWtk5+7TXnfR/nD7PYGfttddee1vPWr+11tZTMzk5OUdmDbU2gb5F36Jv0bfoW/Qt+hZ9i75F36Jv0bfoW9+ib9G36Fv0LfoWfYu+Rd+ib9G36Fv0LfoWfYu+Rd+ib9G36Fv0LfoWfYu+Rd+ib9G36Fv0LfoWfYu+Rd+ib9G3vkXfom/Rt+hb9C36Fn2LvkXfom/Rt+hb36Jv0bfoW/Qt+hZ9i75F36Jv0bfoW/Qt+ta36Fv0LfoWfYu+Rd+ib9G36Fv0LfqWxLzZ80/99OlTV1fXjx8/SvJ//vy5a9eu1atX67t6QOrNmzfb2trWr19fcmlgYODq1at79+5duHCh8bxK6O3tXbNmTV72f7r8vHmFQuHatWvO31UCI3hycnLr1q2M8vzVFStW0BV+/fr14MGDqm+KGhqiyv5J3759+/z584fffPnyhbm5ubm5vr5+cHAwP39j+vv371+/fuWu8fHxpqamdevWLVu2TN+Vzps3b+7cucO6DFsNDQ3Liixfvryuro5O8Pbt24mJifnz5y9YsGDu3LkxqWOazFBOYK+traWLEA9IM9mvXbtW35XLpUuXOjo6iM/Dw8OMYyzib14RTjnWFcmuyxjWo6OjY2NjUZ4cegMlR0ZG7t27d+jQIdfnlQva0Hn9+nUs4gyvS5YsYXwvXrw4ZFOGddmLFy/oEDU1NcT5DRs2tLe30y0I5qGce4nqzAIfP350P1bRYIuQznglaEdwJm7jNWT39PR0d3fjnvylS5cS2AjdrNtv3LixY8cOVnNMBP9dxNbWUlXZxZ2+K8s3khCJsJIdV2dnJyGasb6gCDnkM6CZtpna6QfPnz/fs2cPg7v2N/r+G9YjNTX5zLt37yI7Zu7GxkbCOHGezkEkIH9oaIgwQGC4ffv2li1bqns/VlW+y45IgjaLdhbqyN60aRNb7bSCI6dQKBDb+/v7uZcFGtM5pyla+L3l7/P95MkT5mzUrimyaNEiHDPWOZImP763kKBYX19fdnZwfFc0ZfeW7969YzJmzmYzzbBGKsE8xndM4aRRzu6cYhSubt9V/j2VEc/OCqOs2BnNJJiqOWbTTPlxClnf1fflsfrjeXxHS/4YzZThyDo8pcmPoUwi1u1B/sur8bzi9mP5TNZfmJuYmGCgM8rHx8ejHyCb9I8i7MpCf0NDg+vzv2n+zgfhlStXstfC6OvXr5m805wdptl8o5nJmwSnFK7iybs692Mcky3SGzduHBgYYGRjnbG+atWqmLNTeGfOjg6B8tbWVu5N39L1XenxPBQijzTrcDLZeWPx8ePHxPBnz54R1VmNs/vCN8UY2fjG9NjYWEtLC+UpwOwe/2+m74qG4Ts4OIg5/GGUY3w8aWxsHBoaGh0dpSu8evVqZGQkPrjSJyjDLM6xvr6eDdv79++j0wwPD5NTfb6r6v9D+/v7r1y58uHDh6kKENXpB7ETi2gfU3h+KNfV1e3fv7+5uVnffzEE6lu3br18+ZLhG+O+qampo6NjNvyl4mz0Lf7eQN9Svcw9derUDD/y0aNH7HbYJv2rCBviOcUff7AvKvmr0O7ubgrEnipOC4VCzLWUv3//PqdPnz5llxVVxV3ks9KOAiR4HAWylUThVFW2NnIoEIUp09fXl6qKq6na7MuU1JCekj0tuVTyAjPH5Ixz9OjRAwcOkLhw4QJpEl1dXXuLnD59Oluyra2Nkjt37qRknLLaItHZ2dlWhAQ1tP2GYhQgQZmUyFfCKXc9fPgwPYgXiNtJczUSHOM9s1ez1cbL5GuIMjyCh5JfUrjsC8wY/0w8zw5HoJkOHz58/vz5y5cvZ/PhxIkTx48fv3jxYsphJJ07d4783t5etkzni8wp/oKESso+rqQSTrmltbU1FaDpGdBEAtLk4ybiUJTJXp2KfBkesW/fPnpk2fcpeYEqn78JZXT85I9m2r17N0EytXUWtkzpLwmhp6eH26dSOxVUMv0UQ4Vhq6WlJfocx/jilr36JzUkRkdHp3/ubPG9fft2hnKk409KYnJFJG1U0o6UZBynnMHBwf/3ZwBUQghhtMXp2bNnjx07lnXDnMouHMF0LPpc+E7jO3t1qkfkyxw8eJA+TVzJF86/QJX7RlgsiP5nSZqMRi/ban8OleCDEBKnJI4cOZI6DZfiGztHOl84JvhHZsnVqWTnyxC0eUR2JkqUvMCs2I8x2lL8jOAZx5IASKsRJ7PrdpqVNp1mqJWdL6kkNT01MBZTnbwGtW3bti1mFnJipKZgXnK1bPzIl6ESnlvWd8kLzArf9PFomhgZMQRp5fb29ulvpKU4smSjfN56tCOtTIVpQMPmzZunsUVviOVelInphmPZq39SQ8qvtF+g/WO+sZJ8nDx5Ej3MaiT+pNefOXOGZR1TYFr0ZYmlOAWya7rGxsY0uXIjYzGNvGQlNutpcReBPX81keopW4ZLvB6vWlI4/wIzid/P/Z4q+hZ9i75F36Jv0bfoW/Qt+hZ9i771LfoWfYu+Rd+ib9G36Fv0LfoWfYu+Rd/6Fn2LvkXfom/Rt+hb9C36Fn2LvkXfom99i75F36Jv0bfoW/Qt+hZ9i75F36Jv0be+Rd+ib9G36Fv0LfoWfYu+Rd+ib9G36Hu28m8BBgCQ0EyYTrIdQAAAAABJRU5ErkJggg==";
            try {
                blankPicture = Base64.decodeBase64(base64.getBytes("ASCII"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        return blankPicture;
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return a byte array representing the pretty picture
     */
    @Override
    public byte[] getPrettyPicture(String libraryReference, String version) {
        return getPrettyPicture(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version the specification version number
     * @param create if there are any missing pictures, whether or not to
     * generate them
     * @return a byte array representing the pretty picture
     */
    @Override
    public byte[] getPrettyPicture(String libraryReference, String version, boolean create) {
        // Any CouchDBException on the first read triggers regeneration when create is true,
        // followed by one more read. That includes a missing document, a missing attachment and an
        // unreachable database. With create false, null is returned.
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "pretty_picture.png");
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (!create) {
                return null;
            }
            createPictures(libraryReference, version);
        }
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "pretty_picture.png");
        } catch (CouchDBException ex2) {//document does not exist. Or DB is not up.
            return null;
        }
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return whether there is a valid pretty picture for the specification.
     */
    @Override
    public boolean hasPrettyPicture(String libraryReference, String version) {
        return hasPrettyPicture(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @param create if there are any missing pictures, whether or not to
     * generate them
     * @return whether there is a valid pretty picture for the specification.
     */
    @Override
    public boolean hasPrettyPicture(String libraryReference, String version, boolean create) {
        // Reports the stored "valid" flag, not whether an image exists: a blank placeholder is
        // stored but reads as false. A missing or non-Boolean flag counts as false. A missing
        // cache document is generated when create is true.
        try {
            BaseDocument doc = getImageCacheDatabase().getDocument(BaseDocument.class, libraryReference);
            Object valid = doc.getProperty("valid");
            if (valid == null || !(valid instanceof Boolean)) {
                return false;
            }
            return (Boolean) valid;
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (create) {
                return createPictures(libraryReference, version);
            }
            return false;
        }
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return a byte array containing the picture
     */
    @Override
    public byte[] getThumbnail(String libraryReference, String version) {
        return getThumbnail(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @param create if there are any missing pictures, whether or not to
     * generate them
     * @return a byte array containing the picture
     */
    @Override
    public byte[] getThumbnail(String libraryReference, String version, boolean create) {
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "thumbnail.png");
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (!create) {
                return null;
            }
            createPictures(libraryReference, version);
        }
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "thumbnail.png");
        } catch (CouchDBException ex2) {//document does not exist. Or DB is not up.
            return null;
        }
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return whether there is a valid thumbnail for the specification.
     */
    @Override
    public boolean hasThumbnail(String libraryReference, String version) {
        return hasThumbnail(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @param create if there are any missing thumbnails, whether or not to
     * generate them
     * @return whether there is a valid thumbnail for the specification.
     */
    @Override
    public boolean hasThumbnail(String libraryReference, String version, boolean create) {
        if (libraryReference == null || libraryReference.isEmpty()) {
            return false;
        }
        try {
            BaseDocument doc = getImageCacheDatabase().getDocument(BaseDocument.class, libraryReference);
            Object valid = doc.getProperty("valid");
            if (valid == null || !(valid instanceof Boolean)) {
                return false;
            }
            return (Boolean) valid;
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (create) {
                return createPictures(libraryReference, version);
            }
            return false;
        }
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return a byte array containing the picture
     */
    @Override
    public byte[] getTinyPicture(String libraryReference, String version) {
        return getTinyPicture(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @param create if there are any missing pictures, whether or not to
     * generate them
     * @return a byte array containing the picture
     */
    @Override
    public byte[] getTinyPicture(String libraryReference, String version, boolean create) {
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "tiny_picture.png");
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (!create) {
                return null;
            }
            createPictures(libraryReference, version);
        }
        try {
            return getImageCacheDatabase().getAttachment(libraryReference, "tiny_picture.png");
        } catch (CouchDBException ex2) {//document does not exist. Or DB is not up.
            return null;
        }
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @return whether there is a valid tiny picture for the specification.
     */
    @Override
    public boolean hasTinyPicture(String libraryReference, String version) {
        return hasTinyPicture(libraryReference, version, true);
    }

    /**
     * @param libraryReference unique identifier of the specification
     * @param version specification version number
     * @param create if there are any missing pictures, whether or not to
     * generate them
     * @return whether there is a valid tiny picture for the specification.
     */
    @Override
    public boolean hasTinyPicture(String libraryReference, String version, boolean create) {
        try {
            BaseDocument doc = getImageCacheDatabase().getDocument(BaseDocument.class, libraryReference);
            Object valid = doc.getProperty("valid");
            if (valid == null || !(valid instanceof Boolean)) {
                return false;
            }
            return (Boolean) valid;
        } catch (CouchDBException ex) {//document does not exist. Or DB is not up.
            if (create) {
                return createPictures(libraryReference, version);
            }
            return false;
        }
    }

    /**
     * Sends a compaction request for the database. CouchDB runs compaction in the background, so
     * success only means the request was accepted. Errors are logged as warnings and not thrown.
     */
    private void myCompact(Database database) {
        Server server = database.getServer();
        Response resp = null;
        try {
            String name = database.getName();
            resp = server.post("/" + name + "/_compact", "");
            if (!resp.isOk()) {
                throw new DataAccessException("error getting database status for database " + name + ": ", resp);
            }
        } catch (Exception ex) {
            log.warn("Unable to compact couch database " + database.getName(), ex);
        } finally {
            // resp is null when post threw, and the resulting exception is ignored. Otherwise
            // destroy releases the response.
            try {
                resp.destroy();
            } catch (Exception ex2) {
            }
        }
    }

    /*
     * Requests compaction of the core and the custom library databases.
     */
    @Override
    public void compactDb() {
        // The custom library is opened as its other users open it, created when missing: a
        // handle to a missing database, once kept, would never be created later.
        myCompact(getLibraryDb());
        try {
            myCompact(getCustomLibraryDb(true));
        } catch (DataAccessException ex) {
        }
    }
    //
    // Filter
    //

    private LibraryFilter loadFilter() {
        // Reads the "default-filter" document from the core library. A missing document gives an
        // empty filter. Items that FilterItem.fromJsonable cannot convert are skipped.
        LibraryFilter filter = new LibraryFilter();
        try {
            LibDocument doc = getLibraryDb().getDocument(LibDocument.class, "default-filter");
            List<Map<String, Object>> items = (List<Map<String, Object>>) doc.getProperty("items");
            for (Map<String, Object> map : items) {
                FilterItem item = FilterItem.fromJsonable(map);
                if (item != null) {
                    filter.add(item);
                }
            }
        } catch (CouchDBException ex) {//not found
        } catch (Exception ex) {
            log.warn("Exception loading filter: " + ex, ex);
        }
        return filter;
    }

    private void saveFilter(LibraryFilter filter) {
        LibDocument doc = null;
        try {
            doc = getLibraryDb().getDocument(LibDocument.class, "default-filter");
        } catch (CouchDBException ex) {//not found
        }
        if (doc == null) {
            doc = new LibDocument();
            doc.setId("default-filter");
            doc.setType("filter");
        }
        List<Map<String, Object>> items = new ArrayList<>(filter.getList().size());
        for (FilterItem item : filter.getList()) {
            items.add(item.toJsonable());
        }
        doc.setProperty("items", items);
        getLibraryDb().createOrUpdateDocument(doc);
    }

    private LibraryFilter defaultFilter = null;

    @Override
    public LibraryFilter getFilter() {
        // Cached per instance; verifyCouchRev does not clear it.
        if (defaultFilter == null) {
            defaultFilter = loadFilter();
        }
        return defaultFilter;
    }

    @Override
    public void setFilter(LibraryFilter filter) {
        defaultFilter = filter;
        saveFilter(defaultFilter);
    }

    // library references
    @Override
    public SpecDescriptionKey expandSpecKey(Key specKey) {
        // the specKey is a key generated by SpecDescriptionKey.getKey
        String[] ret = SpecDescriptionKey.parseKey(specKey);
        // parseKey returns null for a key it cannot parse. Element 1 is the library reference and
        // element 2 the version.
        if (ret == null) {
            return null;
        }
        String libraryReference = ret[1];
        String version = ret[2];
        return expandLibraryReference(libraryReference, version);
    }

    @Override
    public SpecDescriptionKey expandLibraryReference(String libraryReference, String version) {
        return getSpecDescriptionKey(findDocument(libraryReference, version, null));
    }

    /**
     * The document stores the vendor as an id, which is mapped to the vendor name here.
     */
    private SpecDescriptionKey getSpecDescriptionKey(LibDocument doc) {
        if (doc == null) {
            return null;
        }
        String specType = doc.getType();
        String libraryReference = doc.getId();
        String version = doc.getString("version");
        String specName = doc.getString("name");
        String vendorName = getVendorName(doc.getString("vendor"));
        String summary = doc.getString("summary");
        String picture = doc.getString("picture");
        boolean customLibrary = doc.isInCustomLib();
        return new SpecDescriptionKey(specType, specName, libraryReference, version, vendorName, summary, picture, customLibrary);
    }

// ---------------------------------------------------------------------------------
//
//                           Raw specifications
//
// ---------------------------------------------------------------------------------
    /**
     * Retrieves a raw specification.
     *
     * @param libraryReference unique identifier of the specification
     * @return the requested RawSpecDto, or null if there's no match
     */
    @Override
    public RawSpecDto getRawSpec(String libraryReference) {
        return toRawSpecDto(findDocument(libraryReference, null, null));
    }

    /**
     * Creates an unpublished copy of the specification if there isn't already
     * one. Returns the unpublished specification.
     */
    @Override
    public RawSpecDto editRawSpec(String libraryReference) {
        // Returns the draft to edit, one of three cases. A custom draft is returned as it is. A
        // published spec with an existing draft returns that draft. Otherwise a new draft is
        // copied from the published spec. Drafts are always written to the custom library,
        // including when the published spec is in the core library.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null) {
            return null;
        }
        if (doc.isInCustomLib() && doc.getBoolean("published", true) == false) {
            //this is already an unpublished spec, simply return it.
            return toRawSpecDto(doc);
        }
        SpecDescriptionKey unpubKey = getUnpublishedVersion(libraryReference);
        if (unpubKey != null) {
            doc = findDocument(unpubKey.getLibraryReference(), null, null);
            //we have an existing unpublished spec. This is what we edit.
            return toRawSpecDto(doc);
        }
        try {
            //this is a published doc. Convert it to a RawSpecDto and save it
            //   back as a new doc which is an unpublished copy: set the id and
            //   mark it as unpublished.
            RawSpecDto raw = toRawSpecDto(doc);
            LibDocument newDoc = new LibDocument();
            // rawSpecDtoToDoc sets id, version, published and original_id from the DTO, so the
            // lines below must follow it to override those values.
            rawSpecDtoToDoc(newDoc, raw);

            newDoc.setProperty("original_id", doc.getId());
            newDoc.setProperty("original_version", doc.getInt("version"));
            newDoc.setProperty("published", false);
            // The draft is one version ahead of its source: a published version 3 gives draft
            // version 4. publishRawSpec later checks that the original is still at version 3.
            newDoc.setProperty("version", doc.getInt("version") + 1);
            newDoc.setId(doc.getId() + "_edit"); //the draft id is the original id with an "_edit" suffix

            newDoc.setRevision(null); // a new doc must not have a rev
            getCustomLibraryDb(true).createDocument(newDoc); //TODO if ID already exists, we need to use another one

            //the original picture is not copied with the doc, so copy it now
            copyRawPicture(newDoc.getString("original_id"), newDoc.getId());
            return toRawSpecDto(newDoc);
        } catch (CouchDBException ex) {
            log.error("Cannot create unpub version of " + libraryReference, ex);
            return null;
        }
    }

    /**
     * Deletes the unpublished copy of a specification.
     */
    @Override
    public void revertRawSpec(String libraryReference) {
        // Deletes only a custom draft; a core spec or a published custom spec is left alone. A
        // failed delete is ignored, and cached pictures are not touched.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null || doc.isInCoreLib()) {
            return;
        }
        if (doc.getBoolean("published", true) == true) {
            //not a draft
            return;
        }
        try {
            getCustomLibraryDb(true).delete(doc);
        } catch (CouchDBException ex) {
        }
    }

    /**
     * Saves an unpublished specification.
     */
    @Override
    public void saveRawSpec(RawSpecDto spec) {
        // Saves only into an existing custom draft. It returns without writing for a published
        // DTO, a missing document, a core document or a published stored copy.
        if (spec.isPublished()) {
            return;
        }
        LibDocument doc = findDocument(spec.getLibraryReference(), null, null);
        if (doc == null) {
            return;
        }
        if (doc.isInCoreLib()) {
            return;
        }
        if (doc.getBoolean("published", true) == true) {
            //no way to save a published spec
            return;
        }
        // The check ignores the draft itself and its original. A clash renames the DTO passed in,
        // so the caller sees the new name.
        if (!hasUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor(), spec.getLibraryReference(), spec.getOriginalLibraryReference())) {
            spec.setSpecName(makeUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor()));
        }
        rawSpecDtoToDoc(doc, spec);
        try {
            getCustomLibraryDb(true).updateDocument(doc);
            // Incremented only after a successful update, so other instances drop their cached
            // summaries and vendor lists.
            couchModRev.incrementAndGet(); //summaries may change
        } catch (CouchDBException ex) {
            //org.jcouchdb.exception.RevisionConflictException: Document update conflict. entry does not have attachment body
        }

    }

    /**
     * Saves and publishes a specification. The library version should be
     * incremented.
     */
    @Override
    public void publishRawSpec(RawSpecDto spec) {
        // Publishes a custom draft. A draft without an original becomes published in place. A
        // draft with an original is merged into that original, which must be in the custom library
        // and still at the version the draft was copied from. Otherwise the method returns and the
        // draft is left as it is.
        if (spec.isPublished()) {
            return;
        }
        LibDocument doc = findDocument(spec.getLibraryReference(), null, null);
        if (doc == null) {
            return;
        }
        if (doc.isInCoreLib()) {
            return;
        }
        if (doc.getBoolean("published", true) == true) {
            //no way to publish a published spec
            return;
        }
        if (!hasUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor(), spec.getLibraryReference(), spec.getOriginalLibraryReference())) {
            spec.setSpecName(makeUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor()));
        }
        if (spec.getOriginalLibraryReference() == null) {
            //this is a new spec
            spec.setPublished(true);
            try {
                // The DTO version is raised by one, so "0" becomes "1". A version that does not
                // parse becomes "1".
                spec.setVersion("" + (Integer.parseInt(spec.getVersion()) + 1));
            } catch (Exception ex) {
                spec.setVersion("1");
            }
            rawSpecDtoToDoc(doc, spec);
            try {
                getCustomLibraryDb(true).updateDocument(doc);
            } catch (CouchDBException ex) {
            }
        } else {
            //this is an edited spec. The unpub version needs to be removed and
            //   the original version needs to get updated.
            LibDocument origDoc = findDocument(spec.getOriginalLibraryReference(), null, null);
            if (origDoc == null || origDoc.isInCoreLib()) {
                return;
            }
            //the original must still have the version the draft was made from
            if (!origDoc.getString("version").equals(spec.getOriginalVersion())) {
                return;
            }
            spec.setLibraryReference(origDoc.getId());
            spec.setOriginalLibraryReference(null);
            spec.setOriginalVersion(null);
            spec.setPublished(true);
            // Example: an original at version 3 is published as version 4.
            spec.setVersion("" + (origDoc.getInt("version") + 1));
            rawSpecDtoToDoc(origDoc, spec);
            try {
                // The original is updated first. The picture is then copied from the draft, and
                // the draft is deleted last because it is the picture's source.
                getCustomLibraryDb(true).updateDocument(origDoc);
                //copy the picture from the draft to the published version
                //or delete it if the draft has none
                String picName = doc.getString("pictureName");
                if (picName != null && !picName.isEmpty()) {
                    // copyRawPicture removes the original's cache document, so the hasThumbnail
                    // call below regenerates all three cached sizes from the new picture.
                    copyRawPicture(doc.getId(), origDoc.getId());
                    String version = Integer.toString(origDoc.getInt("version"));
                    //the pictures in the image cache db will be inconsistent
                    //start by re-creating the thumbnail
                    this.hasThumbnail(origDoc.getId(), version, true);
                } else {
                    // When the draft has no picture, the original's picture is removed too.
                    deleteRawPicture(origDoc.getId());
                }
                getCustomLibraryDb().delete(doc);
            } catch (CouchDBException ex) {
                //org.jcouchdb.exception.RevisionConflictException: Document update conflict. entry does not have attachment body
            }
        }
        // Reached on both paths, even when a write failed, but not after an early return.
        couchModRev.incrementAndGet(); //summaries may change
    }

    /**
     * Unpublishes a published specification.
     */
    @Override
    public boolean unpublishRawSpec(String libraryReference) {
        // Only a published custom spec without a draft can be unpublished. An already unpublished
        // spec reports true; a core spec or a spec with a draft reports false.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null || doc.isInCoreLib()) {
            return false;
        }
        if (doc.getBoolean("published", true) == false) {
            //already unpublished
            return true;
        }
        SpecDescriptionKey unpubKey = getUnpublishedVersion(libraryReference);
        if (unpubKey != null) {
            //This doc was edited and there is now a draft. Remove the draft
            //    before unpublishing.
            return false;
        }
        try {
            doc.setProperty("published", false);
            getCustomLibraryDb(true).updateDocument(doc);
            couchModRev.incrementAndGet(); //summaries may change
            return true;
        } catch (CouchDBException ex) {
            log.error("Cannot unpub " + libraryReference, ex);
            return false;
        }
    }

    /**
     * Deletes a custom specification, together with its unpublished copy and
     * its cached pictures.
     */
    @Override
    public void deleteRawSpec(String libraryReference) {
        // Works on custom specs only. For a published spec, the draft found by
        // getUnpublishedVersion is deleted first. Only the cache document under libraryReference
        // is removed, not one kept for the draft. Failed deletes are ignored.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null || doc.isInCoreLib()) {
            return;
        }
        if (doc.getBoolean("published", true) == true) {
            //published doc. Also delete the unpub copy if it exists.
            SpecDescriptionKey k = getUnpublishedVersion(libraryReference);
            if (k != null) {
                LibDocument upDoc = findDocument(k.getLibraryReference(), null, null);

                try {
                    getCustomLibraryDb(true).delete(upDoc);
                } catch (CouchDBException ex) {
                }
            }
        }
        try {
            getCustomLibraryDb(true).delete(doc);
        } catch (CouchDBException ex) {
        }
        try {
            Database cacheDb = getImageCacheDatabase();
            LibDocument cacheDoc = cacheDb.getDocument(LibDocument.class, libraryReference);
            if (cacheDoc != null) {
                cacheDb.delete(cacheDoc);
            }
        } catch (CouchDBException ex) {
        }
    }

    /**
     * Creates a basic unpublished specification of the specified type.
     */
    @Override
    public RawSpecDto createRawSpec(LibrarySearchFilter.SpecType type, String name, String vendor) {
        // The name is made unique within type and vendor before the draft is written. The vendor
        // is stored as its id, which is null when the name is unknown. A type not listed in the
        // switch leaves the document without a type.
        LibDocument doc = new LibDocument();
        switch (type) {
            case Chassis:
                doc.setType("chassis");
                break;
            case Card:
                doc.setType("card");
                break;
            case PatchPanel:
                doc.setType("patch_panel");
                break;
            case Adapter:
                doc.setType("adapter");
                break;
            case Wallplate:
                doc.setType("wallplate");
                break;
            case Rack:
                doc.setType("rack");
                break;
            case Raceway:
                doc.setType("raceway");
                break;
            case VerticalRaceway:
                doc.setType("vertical_raceway");
                break;
            case Cable:
                doc.setType("cable");
                break;
            case Antenna:
                doc.setType("antenna");
                break;
            case Frame:
                doc.setType("frame");
                break;
            case Stack:
                doc.setType("stack");
                break;
            default:
                break;
        }
        if (!hasUniqueName(doc.getType(), name, vendor, null, null)) {
            name = makeUniqueName(doc.getType(), name, vendor);
        }
        doc.setProperty("name", name);
        doc.setProperty("vendor", getVendorId(vendor));
        doc.setProperty("version", 0); //if the creator does not change the version, it will still be 0

        doc.setProperty("summary", "");
        doc.setProperty("published", false);
        try {
            getCustomLibraryDb(true).createDocument(doc);
            return toRawSpecDto(doc);
        } catch (CouchDBException ex) {
            return null;
        }
    }

    /**
     * Creates a new unpublished specification from the given raw spec.
     */
    @Override
    public RawSpecDto createRawSpec(RawSpecDto spec) {
        // Only the stored name is made unique. The DTO passed in keeps its name, while the
        // returned DTO, built from the document, carries the new one.
        LibDocument doc = new LibDocument();
        this.rawSpecDtoToDoc(doc, spec);
        // Overrides the version and published state that rawSpecDtoToDoc copied from the DTO.
        doc.setProperty("version", 0); //new doc so first version
        doc.setProperty("published", false);//this doc is yet unpublished
        if (!hasUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor(), null, null)) {
            doc.setProperty("name", makeUniqueName(doc.getType(), spec.getSpecName(), spec.getVendor()));
        }
        try {
            getCustomLibraryDb(true).createDocument(doc);
            return toRawSpecDto(doc);
        } catch (CouchDBException ex) {
            return null;
        }
    }

    /**
     * Retrieves the published version of a specification.
     */
    @Override
    public SpecDescriptionKey getPublishedVersion(String libraryReference) {
        // Core specs and published custom specs are their own published version. A draft leads to
        // its original through original_id. A draft with an empty original_id has no published
        // version.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null) {
            return null;
        }
        if (doc.isInCoreLib()) {
            return getSpecDescriptionKey(doc);
        }
        if (doc.getBoolean("published", true) == true) {
            return getSpecDescriptionKey(doc);
        }
        //this is an unpublished version, return the published copy
        String originalLibraryReference = doc.getString("original_id");
        if (originalLibraryReference.isEmpty()) {
            //not a generated unpub version, there is no published version
            return null;
        }
        //there is a published version
        doc = findDocument(originalLibraryReference, null, null);
        if (doc == null) {
            return null;
        }
        return getSpecDescriptionKey(doc);
    }

    /**
     * Retrieves the unpublished version of a specification, if one exists.
     */
    @Override
    public SpecDescriptionKey getUnpublishedVersion(String libraryReference) {
        // A draft is its own unpublished version, and a core spec has none. For a published custom
        // spec, the draft is found through the unpubByOrigId view, and only the first row is used.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null) {
            return null;
        }
        if (doc.isInCoreLib()) {
            return null;
        }
        if (doc.getBoolean("published", true) == false) {
            return getSpecDescriptionKey(doc);
        }

        //this is a published version, return the unpublished copy
        //start by finding the doc with that original_id
        Options opts = new Options().startKey(libraryReference).endKey(libraryReference);
        // Equal start and end keys select only drafts whose original id is exactly this
        // reference.
        ViewResult<List> result = getCustomLibraryDb().queryView("vfd/unpubByOrigId", List.class, opts, null);
        if (result.getRows().isEmpty()) {
            //there is no such doc
            return null;
        }

        // The view values are [name, version, vendorId, summary, type]. The key built here has no
        // picture and is marked custom.
        ValueRow<List> row = result.getRows().get(0);
        String name = row.getValue().get(0).toString();
        String version = row.getValue().get(1).toString();
        String vendorId = row.getValue().get(2).toString();
        String summary = row.getValue().get(3).toString();
        String specType = row.getValue().get(4).toString();
        return new SpecDescriptionKey(specType, name, row.getId(), version, getVendorName(vendorId), summary, null, true);
    }

    /**
     * Check for uniqueness of raw spec name. This is to prevent duplicated spec
     * names when saving from the editor UI.
     *
     * @param spec raw spec to check
     */
    @Override
    public boolean isRawSpecNameUnique(RawSpecDto spec) {
        // Maps the DTO class to the stored type name. An unknown class uses "?", a type this class
        // never writes, so no stored spec can clash with it.
        String type;
        if (spec instanceof RawChassisSpecDto) {
            type = "chassis";
        } else if (spec instanceof RawCardSpecDto) {
            type = "card";
        } else if (spec instanceof RawStackSpecDto) {
            type = "stack";
        } else if (spec instanceof RawFrameSpecDto) {
            type = "frame";
        } else if (spec instanceof RawJunctionArraySpecDto) {
            type = ((RawJunctionArraySpecDto) spec).getLibraryReferenceType();
        } else if (spec instanceof RawRackSpecDto) {
            type = "rack";
        } else if (spec instanceof RawRacewaySpecDto) {
            type = "raceway";
        } else if (spec instanceof RawVerticalRacewaySpecDto) {
            type = "vertical_raceway";
        } else if (spec instanceof RawCableSpecDto) {
            type = "cable";
        } else if (spec instanceof RawAntennaSpecDto) {
            type = "antenna";

        } else {
            log.warn("Unrecognized raw spec class: " + spec.getClass().getCanonicalName());
            type = "?";
        }
        return hasUniqueName(type, spec.getSpecName(), spec.getVendor(), spec.getLibraryReference(), spec.getOriginalLibraryReference());
    }

    /**
     * Copies the picture from one spec to another, replacing any picture the
     * target already has. Returns false if the source has no picture or the
     * target is not a custom spec.
     */
    @Override
    public boolean copyRawPicture(String sourceLibraryReference, String targetLibraryReference) {
        // The source may be in either library and is read from where findDocument found it; the
        // target must be a custom spec. Any existing target picture is replaced, and the target's
        // cache document is deleted so its scaled images are rebuilt on the next request. The copy
        // is stored as "picture.png" with type image/png, whatever the source format.
        Database[] foundIn = new Database[1];
        LibDocument sourceDoc = findDocument(sourceLibraryReference, null, foundIn);
        if (sourceDoc == null) {
            return false;
        }
        String picName = sourceDoc.getString("pictureName");
        if (picName.isEmpty()) {
            return false;
        }
        byte[] rawData = null;
        if (sourceDoc != null) {
            try {
                rawData = foundIn[0].getAttachment(sourceLibraryReference, picName);
            } catch (CouchDBException ex) {//not found
            }
        }
        if (rawData == null) {
            return false;
        }
        LibDocument targetDoc = findDocument(targetLibraryReference, null, null);
        if (targetDoc == null || targetDoc.isInCoreLib()) {
            return false;
        }
        Database db = getCustomLibraryDb();
        if (!targetDoc.getString("pictureName").isEmpty()) {
            //the draft already has an image. First delete it.
            try {
                // Deleting the attachment changes the revision, so the target document is read
                // again before it is updated.
                db.deleteAttachment(targetDoc.getId(), targetDoc.getRevision(), targetDoc.getString("pictureName"));
            } catch (Exception ex) {
            }
            targetDoc = db.getDocument(LibDocument.class, targetLibraryReference);
        }
        //invalidate copy cache
        try {
            Database cacheDb = getImageCacheDatabase();
            LibDocument cacheDoc = cacheDb.getDocument(LibDocument.class, targetLibraryReference);
            if (cacheDoc != null) {
                cacheDb.delete(cacheDoc);
            }
        } catch (CouchDBException ex) {
        }
        //now write the picture
        targetDoc.setProperty("pictureName", "picture.png");
        // The attachment is written with the revision targetDoc holds after this update.
        db.updateDocument(targetDoc);
        db.createAttachment(targetDoc.getId(), targetDoc.getRevision(), "picture.png", "image/png", rawData);
        return true;
    }

    /**
     * Retrieves the raw picture of a specification, or null if it has none.
     */
    @Override
    public byte[] getRawPicture(String libraryReference) {
        // Returns the picture of whichever copy findDocument picks. Returns null when that copy
        // has no picture or the attachment is missing.
        Database[] foundIn = new Database[1];
        LibDocument sourceDoc = findDocument(libraryReference, null, foundIn);
        if (sourceDoc == null) {
            return null;
        }
        String picName = sourceDoc.getString("pictureName");
        if (picName.isEmpty()) {
            return null;
        }
        byte[] rawData = null;
        if (sourceDoc != null) {
            try {
                rawData = foundIn[0].getAttachment(libraryReference, picName);
            } catch (CouchDBException ex) {//not found
            }
        }
        return rawData;
    }

    /**
     * Deletes the picture associated with a specification.
     */
    @Override
    public void deleteRawPicture(String libraryReference) {
        // Reads the document directly from the custom library, not through findDocument. The
        // pictureName property is cleared first. The attachment is then deleted with the revision
        // from that update, and finally the cached images are dropped.
        Database db = this.getCustomLibraryDb();
        LibDocument doc = db.getDocument(LibDocument.class, libraryReference);
        if (doc == null || doc.getString("pictureName").isEmpty()) {
            return;
        }
        String pictureName = doc.getString("pictureName");
        doc.setProperty("pictureName", null);
        db.updateDocument(doc);
        try {
            db.deleteAttachment(doc.getId(), doc.getRevision(), pictureName);
        } catch (Exception ex) {
        }
        //invalidate copy cache
        try {
            Database cacheDb = getImageCacheDatabase();
            LibDocument cacheDoc = cacheDb.getDocument(LibDocument.class, libraryReference);
            if (cacheDoc != null) {
                cacheDb.delete(cacheDoc);
            }
        } catch (CouchDBException ex) {
        }
    }

    /**
     * Saves the picture for a draft specification.
     */
    @Override
    public boolean saveRawPicture(String libraryReference, byte[] rawData) {
        // Core specs are refused. The bytes are stored unchanged as picture.png; scaling happens
        // later in createPictures, when the cache is rebuilt.
        LibDocument doc = findDocument(libraryReference, null, null);
        if (doc == null || doc.isInCoreLib()) {
            return false;
        }
        Database db = this.getCustomLibraryDb();
        if (!doc.getString("pictureName").isEmpty()) {
            //the draft already has an image. First delete it.
            try {
                db.deleteAttachment(doc.getId(), doc.getRevision(), doc.getString("pictureName"));
            } catch (Exception ex) {
            }
            doc = db.getDocument(LibDocument.class, libraryReference);
        }
        //invalidate copy cache; the pictures are re-created on the next request
        try {
            Database cacheDb = getImageCacheDatabase();
            LibDocument cacheDoc = cacheDb.getDocument(LibDocument.class, libraryReference);
            if (cacheDoc != null) {
                cacheDb.delete(cacheDoc);
            }
        } catch (CouchDBException ex) {
        }

        //now save the picture
        doc.setProperty("pictureName", "picture.png");
        db.updateDocument(doc);
        db.createAttachment(doc.getId(), doc.getRevision(), "picture.png", "image/png", rawData);
        return true;
    }

    /**
     * Keeps null as null rather than returning an empty set.
     */
    private static Set toSet(List list) {
        return list == null ? null : new HashSet(list);
    }

    SpecDto toSpecDto(LibDocument doc) {
        if (doc == null) {
            return null;
        }
        RawSpecDto rsdto = toRawSpecDto(doc);
        if (rsdto == null) {
            return null;
        }
        return rsdto.getCookedDto();
    }

    /**
     * The type comparison ignores case. Vendor documents and unknown types give null, and an
     * unknown type is logged with the whole document.
     */
    RawSpecDto toRawSpecDto(LibDocument doc) {
        if (doc == null) {
            return null;
        }
        String type = doc.getType();
        if (type.equalsIgnoreCase("chassis")) {
            return toRawChassisSpecDto(doc);
        }
        if (type.equalsIgnoreCase("card")) {
            return toRawCardSpecDto(doc);
        }
        if (type.equalsIgnoreCase("patch_panel")) {
            return toRawPatchPanelSpecDto(doc);
        }
        if (type.equalsIgnoreCase("adapter")) {
            return toRawAdapterSpecDto(doc);
        }
        if (type.equalsIgnoreCase("wallplate")) {
            return toRawWallplateSpecDto(doc);
        }
        if (type.equalsIgnoreCase("rack")) {
            return toRawRackSpecDto(doc);
        }
        if (type.equalsIgnoreCase("raceway")) {
            return toRawRacewaySpecDto(doc);
        }
        if (type.equalsIgnoreCase("vertical_raceway")) {
            return toRawVerticalRacewaySpecDto(doc);
        }
        if (type.equalsIgnoreCase("cable")) {
            return toRawCableSpecDto(doc);
        }
        if (type.equalsIgnoreCase("antenna")) {
            return toRawAntennaSpecDto(doc);
        }
        if (type.equalsIgnoreCase("vendor")) {
            return null;
        }
        if (type.equalsIgnoreCase("frame")) {
            return toRawFrameSpecDto(doc);
        }
        if (type.equalsIgnoreCase("stack")) {
            return toRawStackSpecDto(doc);
        }
        log.warn("Unrecognized library entity type '" + type + "':\n" + JSON.defaultJSON().dumpObjectFormatted(doc));
        return null;
    }

    // public chassis / ports / slots / spec hints
    private RawChassisSpecDto toRawChassisSpecDto(LibDocument doc) {
        // The stack reference is resolved to its spec name, which costs a further lookup in both
        // libraries.
        String stackName = null;
        if (doc.getString("stack_type") != null && !doc.getString("stack_type").isEmpty()) {
            SpecDto stack = findSpec(doc.getString("stack_type"), null);
            if (stack != null) {
                stackName = stack.getSpecName();
            }
        }
        // A height, width or depth outside 0.001 to 100 falls back to the default dimensions.
        RawChassisSpecDto dto = new RawChassisSpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                this.getVendorName(doc.getString("vendor")),
                beReasonable(0.001, 100.0, U_2, doc.getDouble("height")),
                beReasonable(0.001, 100.0, INCH_19, doc.getDouble("width")),
                beReasonable(0.001, 100.0, INCH_24, doc.getDouble("depth")),
                doc.getDouble("weight"),
                doc.getDouble("heat_load"),
                doc.getDouble("power_consump"),
                doc.getList("subtypes"),
                this.getRawSlotDtoList(doc),
                null, //raw ports
                doc.getString("stack_type"),
                stackName,
                this.getRawSpecHintMap(doc));
        // Ports are added after construction because reading their optical data needs
        // dto.isOptical(), which only the new DTO can answer.
        dto.setRawPorts(this.getRawPortDtoList(doc, dto.isOptical()));
        if (dto.isOptical()) {
            LibMap opticalMap = doc.getMap("optical_subtype");
            if (opticalMap != null && opticalMap.containsKey("db_loss")) {
                dto.setDbLoss(opticalMap.getDouble("db_loss"));
            }
        }
        // The original reference and version are copied only when original_id is not empty.
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    private RawStackSpecDto toRawStackSpecDto(LibDocument doc) {
        RawStackSpecDto dto = new RawStackSpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                this.getVendorName(doc.getString("vendor")),
                beReasonable(0.001, 100.0, U_2, doc.getDouble("height")),
                beReasonable(0.001, 100.0, INCH_19, doc.getDouble("width")),
                beReasonable(0.001, 100.0, INCH_24, doc.getDouble("depth")),
                doc.getList("subtypes"),
                this.getRawSpecHintMap(doc));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    /**
     * Returns dflt when val lies outside [min, max], with a tolerance of 1e-9 at both ends.
     * Example: a height of 0 gives 0.0889, 150 gives the default, and 100.0000000005 is kept. NaN
     * fails both tests and is returned unchanged.
     */
    private double beReasonable(double min, double max, double dflt, double val) {
        if (val < min - 1.0e-9 || val > max + 1.0e-9) {
            return dflt;
        }
        return val;
    }

    // card / ports / slots 
    private RawCardSpecDto toRawCardSpecDto(LibDocument doc) {
        RawCardSpecDto cdto
                = new RawCardSpecDto(doc.getString("name"),
                        doc.getString("description"),
                        doc.getString("summary"),
                        doc.getId(),
                        doc.getString("version"),
                        doc.getString("part_number"),
                        doc.getString("contract_id"),
                        doc.getString("material_id"),
                        doc.getBoolean("published", true),
                        this.getVendorName(doc.getString("vendor")),
                        doc.getDouble("height"),
                        doc.getDouble("width"),
                        doc.getDouble("depth"),
                        doc.getDouble("weight"),
                        doc.getDouble("heat_load"),
                        doc.getDouble("power_consump"),
                        doc.getList("subtypes"),
                        this.getRawSlotDtoList(doc),
                        null, //raw ports
                        doc.getString("bus_type"),
                        doc.getBoolean("multi_slot"),
                        this.getRawSpecHintMap(doc));
        cdto.setRawPorts(this.getRawPortDtoList(doc, cdto.isOptical()));
        if (cdto.isOptical()) {
            LibMap opticalMap = doc.getMap("optical_subtype");
            if (opticalMap != null && opticalMap.containsKey("db_loss")) {
                cdto.setDbLoss(opticalMap.getDouble("db_loss"));
            }
        }
        if (!doc.getString("original_id").isEmpty()) {
            cdto.setOriginalLibraryReference(doc.getString("original_id"));
            cdto.setOriginalVersion(doc.getString("original_version"));
        }
        return cdto;
    }

    // raw slots
    private List<RawSlotDto> getRawSlotDtoList(LibDocument doc) {
        List<Map> list = (List<Map>) doc.getProperty("slots");
        if (list == null) {
            return new ArrayList<>(0);
        }
        List<RawSlotDto> slots = new ArrayList<>(list.size());
        for (Map map : list) {
            LibMap m = new LibMap(map);
            // A repeat below 1 is treated as 1.
            int repeat = m.getInt("repeat");
            if (repeat < 1) {
                repeat = 1;
            }
            RawSlotDto data = new RawSlotDto(repeat,
                    m.getString("slot_type"),
                    m.getInt("slot_number"),
                    m.getString("bus_type"),
                    m.getList("label"),
                    m.getDouble("width"),
                    m.getDouble("height"),
                    m.getFace("face"));
            slots.add(data);
        }
        // Slots are returned in their natural order, which rawSlotDtoListForDoc also applies when
        // writing.
        Collections.sort(slots);
        return slots;
    }

    private Map<String, String> getRawSpecHintMap(LibDocument doc) {
        List<String> hints = doc.getList("spec_hints");

        Map<String, String> specHints = new HashMap<>();
        if (hints == null) {
            return specHints;
        }

        for (String hint : hints) {
            // Hints are stored as "key=>value". An entry that does not split into exactly two
            // parts is skipped. "a=>b=>c" is ignored, and so is "a=>", because split drops the
            // trailing empty part. A repeated key keeps the last value.
            String[] kV = hint.split("=>");
            if (kV == null || kV.length != 2) {
                continue;
            }
            specHints.put(kV[0], kV[1]);
        }
        return specHints;
    }

    // raw ports
    private List<RawPortDto> getRawPortDtoList(LibDocument doc, boolean deviceIsOptical) {
        List<RawPortDto> ports = new ArrayList<>();
        List<Map> list = (List<Map>) doc.getProperty("ports");
        if (list == null) {
            return ports;
        }
        for (Map map : list) {
            LibMap m = new LibMap(map);
            int repeat = m.getInt("repeat");
            if (repeat < 1) {
                repeat = 1;
            }
            RawPortDto data = new RawPortDto(repeat,
                    toSet(m.getList("port_type")),
                    toSet(m.getList("capabilities")),
                    m.getInt("port_number"),
                    m.getList("name"),
                    null
            );
            LibMap opticalMap = m.getMap("optical_subtype");
            // Optical values are read only for an optical port on an optical device, and only when
            // both keys are present. The key spellings must match those written by
            // rawPortDtoListForDoc.
            if (deviceIsOptical && data.isOptical() && opticalMap != null && opticalMap.containsKey("inputSensivity") && opticalMap.containsKey("outputPower")) {
                data.setOpticalInputSensivity(opticalMap.getDouble("inputSensivity"));
                data.setOpticalOutputPower(opticalMap.getDouble("outputPower"));
            }
            data.setPortConnectorAsgDtos(getRawPortConnectorAsgDtoList(m));
            ports.add(data);
        }
        Collections.sort(ports);
        return ports;
    }

    //raw port connectors
    private List<PortConnectorAsgDto> getRawPortConnectorAsgDtoList(LibMap doc) {
        List<PortConnectorAsgDto> cxs = new ArrayList<>();
        List<Map> list = (List<Map>) doc.get("connectors");
        if (list == null) {
            return cxs;
        }
        for (int i = 0; i < list.size(); i++) {
            LibMap m = new LibMap(list.get(i));
            PortConnectorDto cdto = new PortConnectorDto(
                    m.getString("connector_type"),
                    m.getString("label"),
                    m.getGender("gender"),
                    m.getFace("face"),
                    new ArrayList<PortConnectorAsgDto>());
            // The list index becomes the assignment position. The assignment is also added to its
            // connector's list, so the two are linked both ways.
            PortConnectorAsgDto adto = new PortConnectorAsgDto(i, null, cdto);
            cdto.getPortConnectorAsg().add(adto);
            cxs.add(adto);
        }
        return cxs;
    }

    // junction / junction array 
    private RawJunctionArraySpecDto toRawPatchPanelSpecDto(LibDocument doc) {
        return toRawJunctionArraySpecDto(doc, "patch_panel");
    }

    private RawJunctionArraySpecDto toRawAdapterSpecDto(LibDocument doc) {
        return toRawJunctionArraySpecDto(doc, "adapter");
    }

    private RawJunctionArraySpecDto toRawWallplateSpecDto(LibDocument doc) {
        return toRawJunctionArraySpecDto(doc, "wallplate");
    }

    private RawJunctionArraySpecDto toRawJunctionArraySpecDto(LibDocument doc, String libRefType) {
        
        RawJunctionArraySpecDto dto = new RawJunctionArraySpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                this.getVendorName(doc.getString("vendor")),
                libRefType,
                beReasonable(0.001, 100.0, U_2, doc.getDouble("height")),
                beReasonable(0.001, 100.0, INCH_19, doc.getDouble("width")),
                beReasonable(0.001, 100.0, INCH_24, doc.getDouble("depth")),
                doc.getDouble("weight"),
                doc.getInt("num_rows"),
                doc.getInt("num_columns"),
                doc.getList("subtypes"),
                this.getRawJunctionDtoList(doc));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        
        return dto;
    }

    // junctions
    private List<RawJunctionDto> getRawJunctionDtoList(LibDocument doc) {
        List<RawJunctionDto> junctions = new ArrayList<>();
        List<Map> list = (List<Map>) doc.getProperty("junctions");
        if (list == null) {
            return junctions;
        }
        for (Map map : list) {
            LibMap m = new LibMap(map);
            //normally a junction has "repeat": [row, col];
            //without a repeat entry both default to 1
            int colRepeat;
            int rowRepeat;
            if (m.get("repeat") == null) {
                colRepeat = 1;
                rowRepeat = 1;

            } else {
                List reps = m.getList("repeat");
                // Element 0 is the row repeat and element 1 the column repeat, the same order
                // rawJunctionDtoListForDoc writes.
                rowRepeat = ((Number) reps.get(0)).intValue();
                colRepeat = ((Number) reps.get(1)).intValue();
            }
            RawJunctionDto data = new RawJunctionDto(
                    rowRepeat,
                    colRepeat,
                    m.getList("name"),
                    m.getInt("row"),
                    m.getInt("column"),
                    null, //front connector
                    null //back connector
            );
            List<JunctionConnectorDto> cxs = getRawJunctionConnectorDtoList(m);
            // Only FRONT and BACK connectors are kept. A later connector on the same face replaces
            // an earlier one.
            for (JunctionConnectorDto jcdto : cxs) {
                if (jcdto.getFace() == Face.FRONT) {
                    data.setFrontConnector(jcdto);
                } else if (jcdto.getFace() == Face.BACK) {
                    data.setBackConnector(jcdto);
                }
            }
            junctions.add(data);
        }
        Collections.sort(junctions);
        return junctions;
    }

    //raw junction connectors
    private List<JunctionConnectorDto> getRawJunctionConnectorDtoList(LibMap doc) {
        List<JunctionConnectorDto> cxs = new ArrayList<>();
        List<Map> list = (List<Map>) doc.get("connectors");
        if (list == null) {
            return cxs;
        }
        for (int i = 0; i < list.size(); i++) {
            LibMap m = new LibMap(list.get(i));
            JunctionConnectorDto cdto = new JunctionConnectorDto(
                    m.getString("connector_type"),
                    m.getString("label"),
                    m.getGender("gender"),
                    m.getFace("face"));
            cxs.add(cdto);
        }
        return cxs;
    }

    // rack
    private RawRackSpecDto toRawRackSpecDto(LibDocument doc) {
        RawRackSpecDto dto = new RawRackSpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("height"),
                doc.getDouble("width"),
                doc.getDouble("depth"),
                doc.getDouble("weight"),
                doc.getInt("mount_positions"),
                doc.getDouble("spacings"),
                doc.getDouble("first_displacement"),
                doc.getBoolean("measure_upwards", true),
                doc.getList("subtypes"));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    // frame
    private RawFrameSpecDto toRawFrameSpecDto(LibDocument doc) {
        RawFrameSpecDto dto = new RawFrameSpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("height"),
                doc.getDouble("width"),
                doc.getDouble("depth"),
                doc.getDouble("weight"),
                doc.getInt("mount_positions_per_column"),
                doc.getInt("column"),
                doc.getDouble("mount_width"),
                doc.getDouble("vertical_spacings"),
                doc.getDouble("vertical_displacement"),
                doc.getBoolean("measure_upwards", true),
                doc.getList("subtypes"));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    // raceway
    private RawRacewaySpecDto toRawRacewaySpecDto(LibDocument doc) {
        RawRacewaySpecDto dto = new RawRacewaySpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("width"),
                doc.getDouble("depth"),
                doc.getDouble("inner_radius"),
                doc.getDouble("weight_capacity"),
                doc.getList("subtypes"));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    // vertical raceway
    private RawVerticalRacewaySpecDto toRawVerticalRacewaySpecDto(LibDocument doc) {
        RawVerticalRacewaySpecDto dto = new RawVerticalRacewaySpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("width"),
                doc.getDouble("depth"),
                doc.getList("subtypes"));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    // cable
    private RawCableSpecDto toRawCableSpecDto(LibDocument doc) {
        RawCableSpecDto dto = new RawCableSpecDto(doc.getString("name"),
                doc.getString("description"),
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("diameter"),
                doc.getDouble("density"),
                doc.getList("subtypes"),
                this.getRawCableConnectorAsgDtos(doc));
        // Fiber data is read only for bundle or patch cables, from the nested fiber_subtype map
        // and its bundle or patch sub-map.
        if (dto.isFiberBundle() || dto.isFiberPatch()) {
            LibMap fiberMap = doc.getMap("fiber_subtype");
            if (fiberMap != null) {
                dto.setFiberMode(fiberMap.getString("mode"));
                dto.setFiberClassification(fiberMap.getString("classification"));
                dto.setFiberQualityStandard(fiberMap.getString("quality_standard"));

                if (dto.isFiberBundle()) {
                    LibMap bundleMap = fiberMap.getMap("bundle_subtype");
                    if (bundleMap != null) {
                        dto.setNumberOfFiberStrands(bundleMap.getInt("number_fiber_strands"));

                    }
                }
                if (dto.isFiberPatch()) {
                    LibMap patchMap = fiberMap.getMap("patch_subtype");
                    if (patchMap != null) {
                        dto.setDbLoss(patchMap.getDouble("db_loss"));
                        dto.setLength(patchMap.getDouble("length"));
                    }
                }
            }
        }
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    List<CableConnectorAsgDto> getRawCableConnectorAsgDtos(LibDocument doc) {
        List<CableConnectorAsgDto> cxs = new ArrayList<>();
        List<Map> list = (List<Map>) doc.getProperty("connectors");
        if (list == null) {
            return cxs;
        }
        for (int i = 0; i < list.size(); i++) {
            LibMap m = new LibMap(list.get(i));
            CableConnectorDto cdto = new CableConnectorDto(
                    m.getString("connector_type"),
                    m.getString("label"),
                    m.getGender("gender"),
                    new ArrayList<CableConnectorAsgDto>());
            CableConnectorAsgDto adto = new CableConnectorAsgDto(i, null, cdto);
            cdto.getCableConnectorAsgDto().add(adto);
            cxs.add(adto);
        }
        return cxs;
    }

    private RawAntennaSpecDto toRawAntennaSpecDto(LibDocument doc) {
        RawAntennaSpecDto dto = new RawAntennaSpecDto(
                doc.getString("name"), //spec name
                doc.getString("description"), //description
                doc.getString("summary"),
                doc.getId(),
                doc.getString("version"),
                doc.getString("part_number"),
                doc.getString("contract_id"),
                doc.getString("material_id"),
                doc.getBoolean("published", true),
                getVendorName(doc.getString("vendor")),
                doc.getDouble("height"),
                doc.getDouble("width"),
                doc.getDouble("depth"),
                doc.getDouble("weight"),
                doc.getDouble("heat_load"),
                doc.getDouble("power_consump"),
                doc.getDouble("beamWidth"),
                doc.getDouble("beamHeight"),
                doc.getLong("minFrequency"),//in Hertz
                doc.getLong("maxFrequency"),
                doc.getDouble("electricalDowntilt"),
                doc.getDouble("gain"),
                doc.getList("subtypes"),
                this.getRawSlotDtoList(doc),
                null); //raw ports
        dto.setRawPorts(this.getRawPortDtoList(doc, dto.isOptical()));
        if (!doc.getString("original_id").isEmpty()) {
            dto.setOriginalLibraryReference(doc.getString("original_id"));
            dto.setOriginalVersion(doc.getString("original_version"));
        }
        return dto;
    }

    /**
     * Updates all the data in LibDocument with the data present in the raw Spec
     * Dto.
     *
     * @param doc LibDocument containing all the data.
     * @param dto raw Spec Dto which has new data to be updated.
     */
    void rawSpecDtoToDoc(LibDocument doc, RawSpecDto dto) {
        // Writes the DTO's fields onto doc; keys not written here stay on the document unchanged.
        // The summary is recomputed and also stored back into the DTO.
        if (doc == null || dto == null) {
            return;
        }

        dto.setSummary(Summarizer.summarize(dto));
        doc.setProperty("name", dto.getSpecName());
        doc.setProperty("description", dto.getDescription());
        doc.setProperty("summary", dto.getSummary());

        doc.setId(dto.getLibraryReference());
        // A null version is stored as 1. A version that is not a number throws
        // NumberFormatException.
        doc.setProperty("version", Integer.parseInt(dto.getVersion() != null ? dto.getVersion() : "1"));
        doc.setProperty("part_number", dto.getPartNumber());
        doc.setProperty("contract_id", dto.getContractId());
        doc.setProperty("material_id", dto.getMaterialId());
        doc.setProperty("name", dto.getSpecName());

        doc.setProperty("published", dto.isPublished());
        doc.setProperty("vendor", getVendorId(dto.getVendor()));
        // Without an original reference, existing original_id and original_version values are
        // cleared, so a published spec no longer points at a draft source.
        if (dto.getOriginalLibraryReference() != null) {
            doc.setProperty("original_id", dto.getOriginalLibraryReference());
            doc.setProperty("original_version", dto.getOriginalVersion());
        } else if (doc.getProperty("original_id") != null) {
            doc.setProperty("original_id", null);
            doc.setProperty("original_version", null);
        }

        // The document type follows the DTO class and overrides any type already set.
        if (dto instanceof RawChassisSpecDto) {
            doc.setType("chassis");
            rawChassisSpecDtoToDoc(doc, (RawChassisSpecDto) dto);
        } else if (dto instanceof RawCardSpecDto) {
            doc.setType("card");
            rawCardSpecDtoToDoc(doc, (RawCardSpecDto) dto);
        } else if (dto instanceof RawJunctionArraySpecDto) {
            doc.setType(((RawJunctionArraySpecDto) dto).getLibraryReferenceType());
            rawJunctionArraySpecDtoToDoc(doc, (RawJunctionArraySpecDto) dto);
        } else if (dto instanceof RawRackSpecDto) {
            doc.setType("rack");
            rawRackSpecDtoToDoc(doc, (RawRackSpecDto) dto);
        } else if (dto instanceof RawRacewaySpecDto) {
            doc.setType("raceway");
            rawRacewaySpecDtoToDoc(doc, (RawRacewaySpecDto) dto);
        } else if (dto instanceof RawVerticalRacewaySpecDto) {
            doc.setType("vertical_raceway");
            rawVerticalRacewaySpecDtoToDoc(doc, (RawVerticalRacewaySpecDto) dto);
        } else if (dto instanceof RawCableSpecDto) {
            doc.setType("cable");
            rawCableSpecDtoToDoc(doc, (RawCableSpecDto) dto);
        } else if (dto instanceof RawAntennaSpecDto) {
            doc.setType("antenna");
            rawAntennaSpecDtoToDoc(doc, (RawAntennaSpecDto) dto);
        } else if (dto instanceof RawFrameSpecDto) {
            doc.setType("frame");
            rawFrameSpecDtoToDoc(doc, (RawFrameSpecDto) dto);
        } else if (dto instanceof RawStackSpecDto) {
            doc.setType("stack");
            rawStackSpecDtoToDoc(doc, (RawStackSpecDto) dto);
        } else {
            log.warn("Unrecognized raw spec class: " + dto.getClass().getCanonicalName());
        }

    }

    private void rawChassisSpecDtoToDoc(LibDocument doc, RawChassisSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("weight", dto.getWeight());
        doc.setProperty("heat_load", dto.getHeatLoad());
        doc.setProperty("power_consump", dto.getPowerConsumption());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("slots", rawSlotDtoListForDoc(dto.getRawSlots()));
        doc.setProperty("ports", rawPortDtoListForDoc(dto.getRawPorts(), dto.isOptical()));
        doc.setProperty("stack_type", dto.getStackLibraryRef());
        doc.setProperty("spec_hints", rawSpecHintListForDoc(dto.getSpecHints()));

        // Optical data is written only for an optical chassis; otherwise a stored optical_subtype
        // is cleared.
        if (dto.isOptical()) {
            Map<String, Object> opticalMap = new HashMap<>();
            opticalMap.put("db_loss", dto.getDbLoss());
            doc.setProperty("optical_subtype", opticalMap);
        } else if (doc.propertyNames().contains("optical_subtype")) {
            doc.setProperty("optical_subtype", null);
        }
    }

    private void rawCardSpecDtoToDoc(LibDocument doc, RawCardSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("weight", dto.getWeight());
        doc.setProperty("heat_load", dto.getHeatLoad());
        doc.setProperty("power_consump", dto.getPowerConsumption());
        doc.setProperty("multi_slot", dto.isTwoSlotsRequired());
        doc.setProperty("bus_type", dto.getBusType());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("slots", rawSlotDtoListForDoc(dto.getRawSlots()));
        doc.setProperty("ports", rawPortDtoListForDoc(dto.getRawPorts(), dto.isOptical()));

        doc.setProperty("spec_hints", rawSpecHintListForDoc(dto.getSpecHints()));

        if (dto.isOptical()) {
            Map<String, Object> opticalMap = new HashMap<>();
            opticalMap.put("db_loss", dto.getDbLoss());
            doc.setProperty("optical_subtype", opticalMap);
        } else if (doc.propertyNames().contains("optical_subtype")) {
            doc.setProperty("optical_subtype", null);
        }
    }

    // raw slots
    private List<Map> rawSlotDtoListForDoc(List<RawSlotDto> slots) {
        if (slots == null) {
            return null;
        }
        // Sorts the caller's list in place.
        Collections.sort(slots);
        List<Map> list = new ArrayList<>(slots.size());
        for (RawSlotDto dto : slots) {
            Map m = new HashMap<>();
            m.put("repeat", dto.getRepeat());
            m.put("label", dto.getLabels());
            m.put("slot_type", dto.getType());
            m.put("slot_number", dto.getNumber());
            m.put("bus_type", dto.getBusType());
            m.put("width", dto.getWidth());
            m.put("height", dto.getHeight());
            m.put("face", dto.getFace());
            list.add(m);
        }
        return list;
    }

    // raw ports
    private List<Map> rawPortDtoListForDoc(List<RawPortDto> ports, boolean deviceIsOptical) {
        if (ports == null) {
            return null;
        }
        // Sorts the caller's list in place. Optical values are written under the same condition
        // that getRawPortDtoList reads them.
        Collections.sort(ports);
        List<Map> list = new ArrayList<>(ports.size());
        for (RawPortDto dto : ports) {
            Map m = new HashMap<>();
            m.put("repeat", dto.getRepeat());
            m.put("name", dto.getLabels());
            m.put("port_type", dto.getTypes());
            m.put("port_number", dto.getNumber());
            m.put("capabilities", dto.getCapabilities());
            m.put("connectors", rawPortConnectorAsgDtoListForDoc(dto.getPortConnectorAsgDtos()));
            if (deviceIsOptical && dto.isOptical()) {
                Map<String, Object> opticalMap = new HashMap<>();
                opticalMap.put("inputSensivity", dto.getOpticalInputSensivity());
                opticalMap.put("outputPower", dto.getOpticalOutputPower());
                m.put("optical_subtype", opticalMap);
            }
            list.add(m);
        }
        return list;
    }

    //raw port connectors
    private List<Map> rawPortConnectorAsgDtoListForDoc(List<PortConnectorAsgDto> cxs) {
        if (cxs == null) {
            return null;
        }
        List<Map> list = new ArrayList<>(cxs.size());
        for (PortConnectorAsgDto adto : cxs) {
            PortConnectorDto cdto = adto.getConnector();
            Map m = new HashMap<>();
            m.put("label", cdto.getLabel());
            m.put("connector_type", cdto.getType());
            // Gender is stored as M, F or X. Any other value, including null, becomes X.
            m.put("gender", cdto.getGender() == Gender.MALE ? "M" : (cdto.getGender() == Gender.FEMALE ? "F" : "X"));
            m.put("face", cdto.getFace().toString());
            list.add(m);
        }
        return list;
    }

    private List<String> rawSpecHintListForDoc(Map<String, String> specHints) {
        List<String> specHintList = new ArrayList<>();

        // Keys or values containing "=>" do not survive a round trip, because getRawSpecHintMap
        // skips entries that split into more than two parts.
        for (String k : specHints.keySet()) {
            String v = specHints.get(k);
            specHintList.add(String.format("%s=>%s", k, v));
        }

        return specHintList;
    }

    // junction array
    private void rawJunctionArraySpecDtoToDoc(LibDocument doc, RawJunctionArraySpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("weight", dto.getWeight());
        doc.setProperty("num_rows", dto.getRows());
        doc.setProperty("num_columns", dto.getCols());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("junctions", rawJunctionDtoListForDoc(dto.getRawJunctions()));
    }

    //raw junctions
    private List<Map> rawJunctionDtoListForDoc(List<RawJunctionDto> junctions) {
        if (junctions == null) {
            return null;
        }
        Collections.sort(junctions);
        List<Map> list = new ArrayList<>(junctions.size());
        for (RawJunctionDto jdto : junctions) {
            Map m = new HashMap<>();
            List<Integer> reps = new ArrayList<>(2);
            reps.add(jdto.getRowRepeat());
            reps.add(jdto.getColRepeat());
            m.put("repeat", reps);
            m.put("name", jdto.getLabels());
            m.put("row", jdto.getRow());
            m.put("column", jdto.getCol());
            List<Map> cxs = new ArrayList<>(2);
            // Front is written before back, and a missing connector is left out.
            if (jdto.getFrontConnector() != null) {
                cxs.add(rawJunctionConnectorDtoForDoc(jdto.getFrontConnector()));
            }
            if (jdto.getBackConnector() != null) {
                cxs.add(rawJunctionConnectorDtoForDoc(jdto.getBackConnector()));
            }
            m.put("connectors", cxs);
            list.add(m);
        }
        return list;
    }

    // antenna
    private void rawAntennaSpecDtoToDoc(LibDocument doc, RawAntennaSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("weight", dto.getWeight());
        doc.setProperty("heat_load", dto.getHeatLoad());
        doc.setProperty("power_consump", dto.getPowerConsumption());
        doc.setProperty("beamWidth", dto.getBeamWidth());
        doc.setProperty("beamHeight", dto.getBeamHeight());
        doc.setProperty("minFrequency", dto.getMinFrequency());
        doc.setProperty("maxFrequency", dto.getMaxFrequency());
        doc.setProperty("electricalDowntilt", dto.getElectricalDowntilt());
        doc.setProperty("gain", dto.getGain());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("slots", rawSlotDtoListForDoc(dto.getRawSlots()));
        doc.setProperty("ports", rawPortDtoListForDoc(dto.getRawPorts(), dto.isOptical()));
    }

    // raw junction connectors
    private Map rawJunctionConnectorDtoForDoc(JunctionConnectorDto cdto) {
        Map m = new HashMap<>();
        m.put("connector_type", cdto.getType());
        m.put("label", cdto.getLabel());
        m.put("gender", cdto.getGender() == Gender.MALE ? "M" : (cdto.getGender() == Gender.FEMALE ? "F" : "X"));
        m.put("face", cdto.getFace().toString());
        return m;
    }

    // rack
    private void rawRackSpecDtoToDoc(LibDocument doc, RawRackSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("weight", dto.getWeight());
        doc.setProperty("mount_positions", dto.getMountPositions());
        doc.setProperty("spacings", dto.getSpacing());
        doc.setProperty("first_displacement", dto.getFirstDisplacement());
        doc.setProperty("measure_upwards", dto.isMeasureUpwards());
    }

    // frame
    private void rawFrameSpecDtoToDoc(LibDocument doc, RawFrameSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("weight", dto.getWeight());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("mount_positions_per_column", dto.getMountPositionsPerColumn());
        doc.setProperty("vertical_spacings", dto.getVerticalSpacing());
        doc.setProperty("vertical_displacement", dto.getVerticalDisplacement());
        doc.setProperty("measure_upwards", dto.isMeasureUpwards());
        doc.setProperty("column", dto.getColumn());
        doc.setProperty("mount_width", dto.getMountWidth());
    }

    // stack
    private void rawStackSpecDtoToDoc(LibDocument doc, RawStackSpecDto dto) {
        doc.setProperty("height", dto.getHeight());
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());

        doc.setProperty("subtypes", dto.getTypes());
        doc.setProperty("spec_hints", rawSpecHintListForDoc(dto.getSpecHints()));
    }

    // raceway
    private void rawRacewaySpecDtoToDoc(LibDocument doc, RawRacewaySpecDto dto) {
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());
        doc.setProperty("inner_radius", dto.getInnerRadius());
        doc.setProperty("weight_capacity", dto.getWeightCapacity());

        doc.setProperty("subtypes", dto.getTypes());
    }

    // vertical raceway
    private void rawVerticalRacewaySpecDtoToDoc(LibDocument doc, RawVerticalRacewaySpecDto dto) {
        doc.setProperty("width", dto.getWidth());
        doc.setProperty("depth", dto.getDepth());

        doc.setProperty("subtypes", dto.getTypes());
    }

    // cable
    private void rawCableSpecDtoToDoc(LibDocument doc, RawCableSpecDto dto) {
        doc.setProperty("diameter", dto.getDiameter());
        doc.setProperty("density", dto.getDensity());
        doc.setProperty("connectors", rawCableConnectorAsgDtosForDoc(dto.getCableConnectorAsgDtos()));

        doc.setProperty("subtypes", dto.getTypes());
        // fiber_subtype is written only for bundle or patch cables and is cleared otherwise.
        if (dto.isFiberBundle() || dto.isFiberPatch()) {
            Map<String, Object> fiberMap = new HashMap<>();
            fiberMap.put("mode", dto.getFiberMode());
            fiberMap.put("classification", dto.getFiberClassification());
            fiberMap.put("quality_standard", dto.getFiberQualityStandard());
            if (dto.isFiberBundle()) {
                Map<String, Object> bundleMap = new HashMap<>();
                bundleMap.put("number_fiber_strands", dto.getNumberOfFiberStrands());
                fiberMap.put("bundle_subtype", bundleMap);
            }
            if (dto.isFiberPatch()) {
                Map<String, Object> patchMap = new HashMap<>();
                patchMap.put("db_loss", dto.getDbLoss());
                patchMap.put("length", dto.getLength());
                fiberMap.put("patch_subtype", patchMap);
            }
            doc.setProperty("fiber_subtype", fiberMap);

        } else if (doc.propertyNames().contains("fiber_subtype")) {
            doc.setProperty("fiber_subtype", null);
        }
    }

    List<Map> rawCableConnectorAsgDtosForDoc(List<CableConnectorAsgDto> cxs) {
        if (cxs == null) {
            return null;
        }
        List<Map> list = new ArrayList<>(cxs.size());
        for (CableConnectorAsgDto adto : cxs) {
            CableConnectorDto cdto = adto.getConnector();
            Map m = new HashMap<>();
            m.put("label", cdto.getLabel());
            m.put("connector_type", cdto.getType());
            m.put("gender", cdto.getGender() == Gender.MALE ? "M" : (cdto.getGender() == Gender.FEMALE ? "F" : "X"));
            list.add(m);
        }
        return list;
    }

    @Override
    public List<VendorData> listVendorUsage() {
        // Keyed by lower-cased vendor name, so the result is ordered by that key. Counts for the
        // same name from both libraries are added together.
        Map<String, VendorData> map = new TreeMap<>();
        Options opts = new Options().group(true);
        ViewResult<Integer> result = getLibraryDb().queryView("vfd/countByVendor", Integer.class, opts, null);
        for (ValueRow<Integer> row : result.getRows()) {
            String name = getVendorName(row.getKey().toString());
            map.put(name.toLowerCase(), new VendorData(name, row.getValue()));
        }
        try {
            result = getCustomLibraryDb(true).queryView("vfd/countByVendor", Integer.class, opts, null);
            for (ValueRow<Integer> row : result.getRows()) {
                String name = getVendorName(row.getKey().toString());
                VendorData data = map.get(name.toLowerCase());
                if (data == null) {
                    map.put(name.toLowerCase(), new VendorData(name, row.getValue()));
                } else {
                    data.setCount(data.getCount() + row.getValue());
                }
            }
        } catch (CouchDBException ex) {

        }
        return new ArrayList<>(map.values());
    }

    /**
     * retrieve the vendors exclusively from the custom library
     */
    @Override
    public List<VendorData> listCustomVendorData() {
        // Counts are matched to vendor names case-insensitively, and a vendor with no specs gets
        // 0. A failed view returns what was collected so far.
        List<VendorData> list = new ArrayList<>();
        try {
            Map<String, Integer> map = new HashMap<>();
            Options opts = new Options().group(true);
            ViewResult<Integer> result = getCustomLibraryDb(true).queryView("vfd/countByVendor", Integer.class, opts, null);
            for (ValueRow<Integer> row : result.getRows()) {
                String name = getVendorName(row.getKey().toString());
                map.put(name.toLowerCase(), row.getValue());
            }

            ViewResult<String> result2 = getCustomLibraryDb(true).queryView("vfd/vendors", String.class, null, null);
            for (ValueRow<String> row : result2.getRows()) {
                Integer count = map.get(row.getValue().toLowerCase());
                VendorData data = new VendorData(row.getValue(), count == null ? 0 : count);
                list.add(data);
            }
        } catch (CouchDBException ex) {
        }
        return list;
    }

    @Override
    public List<VendorData> listCoreVendorData() {
        // Works like listCustomVendorData for the core library, but view failures are not caught.
        List<VendorData> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        Options opts = new Options().group(true);
        ViewResult<Integer> result = getLibraryDb().queryView("vfd/countByVendor", Integer.class, opts, null);
        for (ValueRow<Integer> row : result.getRows()) {
            String name = getVendorName(row.getKey().toString());
            map.put(name.toLowerCase(), row.getValue());
        }

        ViewResult<String> result2 = getLibraryDb().queryView("vfd/vendors", String.class, null, null);
        for (ValueRow<String> row : result2.getRows()) {
            Integer count = map.get(row.getValue().toLowerCase());
            VendorData data = new VendorData(row.getValue(), count == null ? 0 : count);
            list.add(data);
        }
        return list;
    }

    /**
     * Adds a new Vendor to the custom library, unless the name is already used.
     *
     * @param name name of desired Vendor.
     */
    @Override
    public void addVendor(String name) {
        // The counter is advanced before the name check, so even a rejected name makes other
        // instances drop their caches. The check is case-insensitive through getVendorId. A failed
        // create is ignored, and the maps are reloaded either way.
        couchModRev.incrementAndGet(); // May be redundant?
        if (getVendorId(name) != null) {
            throw new IllegalArgumentException("Vendor name '" + name + "' is already used.");
        }
        LibDocument doc = new LibDocument();
        doc.setType("vendor");
        doc.setProperty("name", name);
        try {
            getCustomLibraryDb(true).createDocument(doc);
        } catch (Exception ex) { //unknown error
        }
        loadVendorMaps();
    }

    /**
     * Deletes all Vendor data from given name from the custom library
     *
     * @param name name of Vendor to be deleted.
     */
    @Override
    public void deleteVendor(String name) {
        // Only vendors stored in the custom library can be deleted. The delete is refused with
        // IllegalArgumentException when the core library's count view has rows for the id.
        String id = getVendorId(name);
        if (id == null) {
            return;
        }
        LibDocument doc = null;
        try {
            doc = getCustomLibraryDb(true).getDocument(LibDocument.class, id);
        } catch (Exception ex) {
        }
        if (doc == null) {
            return;
        }
        Options opts = new Options().startKey(id).endKey(id).group(true);
        ViewResult<Integer> result = getLibraryDb().queryView("vfd/countByVendor", Integer.class, opts, null);
        if (!result.getRows().isEmpty()) {
            throw new IllegalArgumentException("Vendor '" + name + "' is not empty.");
        }
        try {
            getCustomLibraryDb().delete(doc);
        } catch (Exception ex) {
        }
        couchModRev.incrementAndGet();
        loadVendorMaps();

    }

    /**
     * Alters the data of a vendor from the custom library
     *
     * @param oldName previous name of the vendor
     * @param newName new name of the vendor
     */
    @Override
    public void renameVendor(String oldName, String newName) {
        // An identical name changes nothing. A change of case only skips the collision check,
        // because the case-insensitive getVendorId would find the vendor itself.
        if (oldName.equals(newName)) {
            return;
        }
        if (!oldName.equalsIgnoreCase(newName)) {
            if (getVendorId(newName) != null) {
                throw new IllegalArgumentException("Vendor name '" + newName + "' is already used.");
            }
        }
        String id = getVendorId(oldName);
        if (id == null) {
            throw new IllegalArgumentException("Vendor '" + newName + "' not found.");
        }

        //retrieve the doc. It must be in the custom library to be editable.
        LibDocument doc = null;
        try {
            // A core vendor has no custom document, so this lookup fails and is reported as not
            // found.
            doc = getCustomLibraryDb(true).getDocument(LibDocument.class, id);
            doc.setProperty("name", newName);
            getCustomLibraryDb().updateDocument(doc);

        } catch (Exception ex) { //unknown error
            throw new IllegalArgumentException("Vendor '" + newName + "' not found in custom database.");
        }
        loadVendorMaps();
    }

    // ---------------------------------------------------------------------------------
    //
    //                           Global Query Filter Criteria
    //
    // ---------------------------------------------------------------------------------
    /**
     * Saves a Global Query Filter Criteria.
     *
     * @param searchName - name of the criteria
     * @param criteria - criteria to save
     * @throws VndPersistenceException
     */
    @Override
    public GlobalQueryFilterCriteria saveGlobalQueryFilterCritera(String searchName, GlobalQueryFilterCriteria criteria) throws VndPersistenceException {
        // The search name is the document id. The revision comes from the criteria, so saving over
        // an existing entry needs the revision it was read with. The saved entry is read back to
        // return its new revision.
        BaseDocument doc = new BaseDocument();
        if (criteria == null || searchName == null) {
            throw new VndPersistenceException("GlobalQueryFilter criteria is null or the searchName is null");
        }
        doc.setId(searchName);
        doc.setProperty("name", criteria.getName());
        doc.setProperty("objectType", criteria.getObjectType());
        doc.setRevision(criteria.get_rev());

        List<Map<String, String>> conditions = new ArrayList<Map<String, String>>();
        for (GlobalQueryCondition conditionObj : criteria.getConditions()) {
            Map<String, String> conditionMap = new HashMap<String, String>();

            conditionMap.put("argValue1", conditionObj.getArgValue1());
            conditionMap.put("argValue2", conditionObj.getArgValue2());
            conditionMap.put("columnCategory", conditionObj.getColumnCaetgory());
            conditionMap.put("columnKey", conditionObj.getColumnKey());
            conditionMap.put("operator", conditionObj.getOperator());
            conditions.add(conditionMap);
        }
        doc.setProperty("conditions", conditions);
        try {
            getGlobalQueryFilterCriteriaDatabase(true).createOrUpdateDocument(doc);
            return getSavedGlobalQueryFilterCriteria(searchName);
        } catch (Exception e) {
            throw new VndPersistenceException("Error saving GlobalQueryFilter criteria " + searchName + " - " + e.getMessage(), e);
        }
    }

    /**
     * Retrieves the Global Query Filter Criteria with the specified search
     * name.
     *
     * @param searchName - name of the criteria
     * @return GlobalQueryFilterCriteria
     * @throws VndPersistenceException
     */
    @Override
    public GlobalQueryFilterCriteria getSavedGlobalQueryFilterCriteria(String searchName) throws VndPersistenceException {
        GlobalQueryFilterCriteria criteria = new GlobalQueryFilterCriteria();
        BaseDocument doc = null;
        doc = getGlobalQueryFilterCriteriaDatabase(true).getDocument(BaseDocument.class, searchName);
        if (doc != null) {
            String name = (String) doc.getProperty("name");
            criteria.setName(name);
            String objectType = (String) doc.getProperty("objectType");
            criteria.setObjectType(objectType);
            criteria.set_rev(doc.getRevision());

            List<Map<String, Object>> conditions = (List<Map<String, Object>>) doc.getProperty("conditions");
            List<GlobalQueryCondition> conditionObjs = new ArrayList<GlobalQueryCondition>();
            for (Map<String, Object> conditionMap : conditions) {
                LibMap condition = new LibMap(conditionMap);
                GlobalQueryCondition conditionObj = new GlobalQueryCondition();
                conditionObj.setArgValue1(condition.getString("argValue1"));
                conditionObj.setArgValue2(condition.getString("argValue2"));
                conditionObj.setColumnCaetgory(condition.getString("columnCategory"));
                conditionObj.setColumnKey(condition.getString("columnKey"));
                conditionObj.setOperator(condition.getString("operator"));
                conditionObjs.add(conditionObj);
            }
            criteria.setConditions(conditionObjs);
        } else {
            throw new VndPersistenceException("Could not find saved search criteria for name " + searchName);
        }
        return criteria;
    }

    /**
     * Deletes a Global Query Filter Criteria with the specified search name.
     *
     * @param searchName - name of the criteria
     * @throws VndPersistenceException
     */
    @Override
    public void deleteSavedGlobalQueryFilterCriteria(String searchName) throws VndPersistenceException {
        BaseDocument doc = null;
        doc = getGlobalQueryFilterCriteriaDatabase(true).getDocument(BaseDocument.class, searchName);
        if (doc != null) {
            getGlobalQueryFilterCriteriaDatabase(true).delete(doc);
        } else {
            throw new VndPersistenceException("Could not find saved search criteria for name " + searchName);
        }
    }

    /**
     * Retrieves a sorted list of the names of the saved Global Query Filter
     * Criteria.
     *
     * @return a List object containing all the names.
     */
    @Override
    public List<String> getSavedGlobalQueryFilterCriteriaNames() {
        // Every document id in the database counts as a saved search name. Names are sorted in
        // String order, which is case-sensitive.
        ViewResult<Map> results = getGlobalQueryFilterCriteriaDatabase(true).listDocuments(null, null);
        List<ValueRow<Map>> rows = results.getRows();
        List<String> searchNames = new ArrayList<String>();
        for (ValueRow<Map> row : rows) {
            String name = row.getId();
            searchNames.add(name);
        }
        Collections.sort(searchNames);
        return searchNames;
    }
}
