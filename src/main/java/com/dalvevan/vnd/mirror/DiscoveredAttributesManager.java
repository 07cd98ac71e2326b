package com.dalvevan.vnd.mirror;

import com.dalvevan.api.vnd.mirror.MirrorDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.svenson.JSONParser;

/**
 * This class gets the custom attributes for each entity defined by the user from a configuration file.
 * The file also defines the entityType and its attributes; these attributes are checked if they are valid i.e Discovered Attributes
 * for those entities.
 * At initialization, bars all the invalid attributes from the discovered, i.e vnd model.
 * 
 *
 */
public class DiscoveredAttributesManager {

	private static final Logger log = Logger.getLogger(DiscoveredAttributesManager.class);
	
	// To keep a copy of custom attributes from the file
	Map<String,List<String>> customAttributesFromFile;
	// Admissible discovered attributes per entity type (Chassis, Card and Node).
	Map<String,List<String>> admissibleAttributes = new HashMap<String,List<String>>()
		    {
		private static final long serialVersionUID = 1L;

			{
		        put("Chassis", new ArrayList<String>(Arrays.asList(
		        		"IP_Address",
		        		"Name",
		        		"Spec_Name",
		        		"Mac_Address",
		        		"Mask_Address",
		        		"Agent",
		        		"Last_Discovery_Date",
		        		"Failed_Attempts"
		      		)));
		        
		        put("Card", new ArrayList<String>(Arrays.asList(
		        		"IP_Address",
		        		"Name",
		        		"Spec_Name",
		        		"Mac_Address",
		        		"Mask_Address"
		      		)));
		       	put("Node", new ArrayList<String>(Arrays.asList(
		        		"IP_Address",
		        		"Name",
		        		"Spec_Name",
		        		"Mac_Address",
		        		"Mask_Address",
		        		"Agent",
		        		"Last_Discovery_Date",
		        		"Failed_Attempts"
		      		)));
		    }};
	private static String discoveredAttrDefinitionFile = "discoveredAttributesDefinition.json";   

	// constructor
	public DiscoveredAttributesManager(){
		log.debug("Initialising Discovered Attributes Manager");
		// Get the discovered attribute definitions for the showcase.
		getCustomAttributesFromFile();
		barInvalidAttributes();
	}
	
	// read the configured file with entitytype and discovered Attributes and copy them to the customAttributesFromFile.
	private void getCustomAttributesFromFile(){
		log.debug("getCustomAttributesFromFile");
		// The map is created before any reading, so it is empty rather than null when the file is
		// absent or unreadable.
		customAttributesFromFile = new HashMap<String,List<String>>();
	
		String persistDir = getPersistDir();
		log.debug("loading discoveredAttributes from "+persistDir+discoveredAttrDefinitionFile);
		// With VND-PERSIST-DIR set to /opt/vnd this reads
		// /opt/vnd/discoveredAttributesDefinition.json; unset, the bare file name is used.
		String discoveredAttrDef = loadResource(persistDir+discoveredAttrDefinitionFile);
		if(discoveredAttrDef!=null){
			try{
			// Expected shape: {"discoveredAttributes": [{"for": ["Card"], "are": ["Name", ...]}]}.
			Map<String,Object> m = (Map<String, Object>) JSONParser.defaultJSONParser().parse(Map.class,discoveredAttrDef );
			log.debug("Found "+m.size()+" Discovered attributes definitions");
			
			List<Object> list= (List<Object>)m.get("discoveredAttributes");
			//convert the content of the file(JSONObject) to a map for easy retrieval
			for(Object map : list)
			{
				// Only the first entry of "for" is used, and a later item for the same type
				// replaces an earlier one.
				customAttributesFromFile.put(((List<String>) ((Map) map).get("for")).get(0), (List<String>)((Map) map).get("are"));
				log.debug(((List<String>) ((Map) map).get("for")).size()+"::"+((List<String>) ((Map) map).get("for")).get(0)+"::"+(( List<String>)((Map) map).get("are")));
			}
			}catch(Throwable e){
				log.error("Could not parse discoveredAttributesDefinition.json: "+ e.getMessage());
		}
		}else{
			log.warn("There were no discovered attributes definitions found.");
		}
	}
	
	// bars invalid attributes from the configured attributes
	private void barInvalidAttributes(){
		log.debug("barInvalidAttributes");
		if(customAttributesFromFile!=null){
			// create a set for the valid discovered attributes for easier comparison
			Set<String> allElementDimAttributes=new HashSet<String>(MirrorDevice.ALL_ELEMENT_DIM_COLUMNS.length);
			
			for(String col:MirrorDevice.ALL_ELEMENT_DIM_COLUMNS){
				allElementDimAttributes.add(col);
			}
			
			// create a map for valid discovered attributes for the entities
			Map<String,List<String>> validCustomAttributes = new HashMap<String,List<String>>();
			
			for (Map.Entry<String,List<String>> entry : customAttributesFromFile.entrySet()) {
				boolean isValid = true;
				List<String> validList = new ArrayList<String>();
				  
				  String entityType = entry.getKey();
				  
				  // bar invalid attributes
				  if(admissibleAttributes.get(entityType) !=null){
				  for(String attr: entry.getValue()){
				  // An attribute passes if the type's admissible list holds it exactly, or its
				  // lower- or upper-case form is in MirrorDevice.ALL_ELEMENT_DIM_COLUMNS. Invalid
				  // names are dropped and the rest kept, e.g. [Name, Foo] for Card becomes [Name].
				  if(admissibleAttributes.get(entityType).contains(attr) || allElementDimAttributes.contains(attr.toLowerCase())|| allElementDimAttributes.contains(attr.toUpperCase())){
					  //valid attribute. add it to the list for that entitytype
					  validList.add(attr);
				  }else{
					  //Invalid attribute
					  isValid=false;
					  
				  }
				  }
			
				  validCustomAttributes.put(entityType, validList);
				  // One error per entity type, however many names were dropped.
				  if(!isValid){
					  log.error("Discovered Attributes defined for "+ entityType+" are Invalid. ");
				  }
				  }else{
					  log.error(entityType + "is not a valid entity for discovered Attributes Showcase");
				  }
			}
			customAttributesFromFile = validCustomAttributes;
		}
	}
	
	// returns discovered attributes by entity type requested
	public List<String> getDiscoveredAttributes(String entityType){
		if(customAttributesFromFile!=null){
			log.debug("GetDiscoveredAttributes for"+entityType+"::"+customAttributesFromFile.get(entityType));
			
			// Returns the stored list itself, or null for a type not configured or not admissible.
			return customAttributesFromFile.get(entityType);
		}
		return null;
	}
	
	// Used to load the file
	private String loadResource(String fileName) {
		File file = new File(fileName);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			log.warn("Discovered attributes definition file not found "+fileName);
			log.warn("Attempting to load as resource...");
		}
		
		// The bare file name with a leading "/" resolves from the classpath root.
		if(is==null){
			is = this.getClass().getResourceAsStream("/"+new File(fileName).getName());
			if(is == null){
				
				log.warn("Discovered attributes definition not found as resource.");
				return null;
			}
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			StringBuilder buf = new StringBuilder();
			String line;
			while((line = br.readLine()) != null){
				// Newlines are re-added so the returned text keeps its line structure.
				buf.append(line);
				buf.append('\n');
			}
			return buf.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			try {
				br.close();
			} catch (Exception e) {
				// Not a problem
			}
		}
	}

	/**
	 * gets the persistence directory from the VND-PERSIST-DIR system property, with a trailing slash,
	 * or an empty string if it is not set.
	 */
	private String getPersistDir(){
		String persistDir = System.getProperty("VND-PERSIST-DIR");
		if(persistDir ==null){
			persistDir = "";
		}else{
			persistDir+="/";
		}
		return persistDir;
	}
}
