/*
 * Loads the list-view column configuration once, when the class is first initialised, from two
 * JSON files: a main file giving each object type's query name, columns, default columns and
 * default sort column, and a mixin file adding extra columns per object type. load merges the two
 * into one shared map from object type to ObjectListViewColumnsConfig, which
 * getObjectListViewColumnsConfig hands out. getJsonFromFile looks for each file on the classpath
 * next to this class, then in the directory named by the VND-PERSIST-DIR system property. It
 * yields an empty map when neither works, so a missing main file leaves no object types
 * configured.
 */
package com.dalvevan.vfd.olv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.svenson.JSONParser;

public class ObjectListViewColumnsConfigUtil {
    private static final Logger log = Logger.getLogger(ObjectListViewColumnsConfigUtil.class);
    
    
    private static Map<String,ObjectListViewColumnsConfig> objectListViewColumnsConfigMap;
    
    static {
        load();
    }
    
    /**
     * Returns the shared map itself, not a copy, so a change made by one caller is seen by all
     * later callers.
     */
    public static Map<String,ObjectListViewColumnsConfig> getObjectListViewColumnsConfig() {
    	
    	if ( objectListViewColumnsConfigMap == null ) {
    		load();
    	}
    	
    	
    	return objectListViewColumnsConfigMap;
    }
    
    
    
    private static void load() {
        objectListViewColumnsConfigMap = new HashMap<String,ObjectListViewColumnsConfig>();
        
        Map<String,Object> jsonData = null;
        Map<String,Object> mixinColumnsJsonData = null;
        String filename = "objectListViewColumnsConfig.json";
        jsonData = getJsonFromFile(filename);
        String mixinColumnsFilename = "objectListViewMixinColumnsConfig.json";
        mixinColumnsJsonData = getJsonFromFile(mixinColumnsFilename);
        
        log.trace("Static columns Json: " + jsonData);
        log.trace("Mixin columns Json: " + mixinColumnsJsonData);
        
        // Look through every object type
        for ( String objectType : jsonData.keySet() ) {
            log.debug("Object type: " + objectType);
            // Each object type's value must be a JSON object; the casts here throw
            // ClassCastException on other shapes, and load does not catch it.
            Map<String,Object> configForObjectType = (Map)jsonData.get(objectType);
            String queryName = (String)configForObjectType.get("queryName");
            List<Map<String, Object>> columns = (List)configForObjectType.get("columns");
            List<String> defaultColumnKeys = (List)configForObjectType.get("defaultColumns");
            String defaultSortColumn = (String)configForObjectType.get("defaultSortColumn");
            
            Map<String,ObjectListViewColumn> columnsMap = new HashMap<String,ObjectListViewColumn>();
            if ( columns != null ) {
                for ( Map<String,Object> column : columns ) {
                    String key = (String)column.get("key");
                    String name = (String)column.get("name");
                    String category = (String)column.get("category");
                    String type = (String)column.get("type");
                    // The "default" flag is read as a string, so only "true" in any case gives
                    // true and a missing value gives false; a JSON boolean here would fail the
                    // String cast.
                    Boolean defaultSelected = Boolean.valueOf((String)column.get("default"));
                   
                    // A later column with the same key replaces the earlier one.
                    columnsMap.put(key, new ObjectListViewColumn(key, name, type, category, defaultSelected));
                }
            }
            
            List<ObjectListViewColumn> defaultColumns = new ArrayList<ObjectListViewColumn>();
            if ( defaultColumnKeys != null ) {
                for ( String key : defaultColumnKeys ) {
                    // Mixin columns are added only after this, so default keys resolve only to
                    // columns from the main file.
                    defaultColumns.add(columnsMap.get(key));
                }
            }
            
            // Add in mixin columns
            if ( mixinColumnsJsonData != null ) {
                // Look up list of columns for this object type
                List<Map<String,Object>> mixinColumns = (List)mixinColumnsJsonData.get(objectType);
                if ( mixinColumns != null ) {
                    // Add mixin columns to column list as non-default columns
                    for ( Map<String,Object> column : mixinColumns) {
                        String key = (String)column.get("key");
                        String name = (String)column.get("name");
                        String type = (String)column.get("type");
                        String category = (String)column.get("category");
                        // A mixin column whose key matches a main-file column replaces it in the
                        // map, while any default-column list entry keeps the earlier object.
                        columnsMap.put(key, new ObjectListViewColumn(key, name, type, category, Boolean.valueOf(false)));
                    }  
                }
                
            }
            
            objectListViewColumnsConfigMap.put(objectType, new ObjectListViewColumnsConfig(objectType, queryName, columnsMap, defaultColumns, defaultSortColumn));
            
        }
        
        log.trace("OLV table columns config: " + objectListViewColumnsConfigMap);
    }
    
    /**
     * Helper method to load JSON data from file
     *
     * @param filename name of file to load
     * @return data from file
     */
    private static Map<String, Object> getJsonFromFile(String filename) {
		Map<String, Object> jsonData = new HashMap<String, Object>();
		// A relative name is resolved against this class's package on the classpath.
		InputStream is = ObjectListViewColumnsConfigUtil.class
				.getResourceAsStream(filename);

		/*
		 * If stream is null, then file could not be found in classpath.
		 */
		if (is == null) {
			log.info("Could not find resource " + filename
					+ " in classpath, looking in persist directory");
			// If the property is unset, string concatenation gives a path starting with "null/",
			// which fails to open and is logged like any missing file.
			String perdistDir = System.getProperty("VND-PERSIST-DIR");
            try {
                is = new FileInputStream(perdistDir+"/"+filename);
            } catch (FileNotFoundException e) {
                log.warn("Config file " + filename + " not found.");
            }

			if (is == null) {
				log.warn("Could not find resource " + filename
						+ " in persist directory. Object list view table configuration could not be loaded");
				return jsonData;
			}
		}

		JSONParser parser = JSONParser.defaultJSONParser();
		// Lets the files quote strings with single as well as double quotes.
		parser.setAllowSingleQuotes(true);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder buf = new StringBuilder("");
			// Line breaks are dropped when joining, which JSON tolerates between tokens.
			while ((line = br.readLine()) != null) {
				buf.append(line);
			}

			// A top-level value that is not an object fails this cast; that and any read or parse
			// error is caught below, leaving the empty map as the result.
			jsonData = (Map<String, Object>) parser.parse(buf.toString());

		} catch (Exception ex) {
			log.warn("Cannot load " + filename + ": " + ex, ex);
		} finally {
			// Make sure to close file
			try {
				br.close();
			} catch (Exception ignore) {
			}
		}
		return jsonData;
	}
    
    
}
