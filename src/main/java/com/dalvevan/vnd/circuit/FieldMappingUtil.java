package com.dalvevan.vnd.circuit;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup tables filled once during class initialization; this class never changes them
 * afterwards.
 */
public class FieldMappingUtil {
	private static Map<String,String> solrFieldMapping = null;
	private static Map<String,String> hibernateFieldMapping = null;
	
	static {
		solrFieldMapping = new HashMap<String,String>();
		
		// Several keys below map to the same "name-sort" field, so this mapping cannot be inverted
		// to recover the original key.
		solrFieldMapping.put("circuitId","circuit-id-sort");
		solrFieldMapping.put("circuitName","name-sort");
		solrFieldMapping.put("circuitType","circuit-type-sort");
		solrFieldMapping.put("nodeType", "node-type");
		solrFieldMapping.put("nodeName","name-sort");
		solrFieldMapping.put("node", "node-id");
		solrFieldMapping.put("site","site-id");
		solrFieldMapping.put("siteName", "name-sort");
		solrFieldMapping.put("planName","name-sort");
		solrFieldMapping.put("plan","plan-id");
		solrFieldMapping.put("deviceName", "name-sort");
		solrFieldMapping.put("interfaceName","name-sort");
		solrFieldMapping.put("id","entity-id");
		solrFieldMapping.put("channelType","channel-sort");
		
		// Independent of the map above, not its inverse: "circuitId" maps to "circuitid" here but
		// to "circuit-id-sort" there.
		hibernateFieldMapping = new HashMap<String,String>();
		
		hibernateFieldMapping.put("name", "name");
		hibernateFieldMapping.put("circuitId", "circuitid");
		hibernateFieldMapping.put("circuitName", "name");
		hibernateFieldMapping.put("circuitTypeName", "name");
		hibernateFieldMapping.put("bandwidth", "bandwidth");
	}
	
	
	/**
	 * Returns the solr field name for the given field.
	 * @param hibernateFieldName The field name used for the Hibernate entities.
	 * @return The corresponding solr field mapping
	 */
	public static String getSolrField(String hibernateFieldName) {
		// Returns null for any name not in the table; callers must handle that.
		return solrFieldMapping.get(hibernateFieldName);
	}
	
	/**
	 * Returns the hibernate field name for the given field.
	 * @param solrFieldName The field name used for the solr entities.
	 * @return The corresponding hibernate field mapping
	 */
	public static String getHibernateField(String solrFieldName) {
		// Returns null for any name not in the table; callers must handle that.
		return hibernateFieldMapping.get(solrFieldName);
	}
}
