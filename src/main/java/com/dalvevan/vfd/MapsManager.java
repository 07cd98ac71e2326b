/*
 * Stateless bean that loads map model definitions from a JSON file and brings the stored MapModel
 * entities into line with them. updateModels is the entry point: getMapDefinitionsFromFile fills
 * customMapDefinitionsFromFile, then validateMapModelsAndUpdateDatabase reads that map. Validation
 * first refuses any change to a model some facility map already uses, then creates or updates
 * models, links their subtypes and passes models absent from the file to vinny.whack.
 * isChangeDetected and the validation both need the map loaded first, and isChangeDetected leaves
 * its reason in feedBackMessage for the validation's error text. Both fields live on the pooled
 * bean instance between calls.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.MapsManagerLocal;
import com.dalvevan.api.vfd.MapsManagerRemote;
import com.dalvevan.api.vfd.dto.model.DetachedMapModel;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.FacilityMapFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.svenson.JSONParser;

@Stateless( name="MapsManagerApi",
            mappedName="com.dalvevan.api.vfd.MapsManagerRemote" )
public class MapsManager implements MapsManagerLocal, MapsManagerRemote {

    private static final Logger log = org.apache.log4j.Logger.getLogger(MapsManager.class);
    
    /**
     * Keyed by the first entry of each definition's "type" array. Each value maps a property name
     * (isBackdropAllowed, isIndependent, canContainEquipment, canContainPlan, iconURL, subtypes)
     * to a string list, and single values are read from index 0. The field is null until the first
     * load.
     */
    Map<String, Map<String, List<String>>> customMapDefinitionsFromFile;
    
    //File name for where Map Definitions needs to be updated from
    private static String mapDefinitionsFile = "mapDefinitions.json";
    
    @EJB
    private MapModelFacadeLocal mapModelFacade;
    @EJB
    private FacilityMapFacadeLocal facilityMapFacade;
    @EJB
    private VinnyLocal vinny;
    
    /**
     * Set only when isChangeDetected returns true, naming the first property found to differ;
     * otherwise it keeps its previous text.
     */
    private String feedBackMessage= "";
    /**
     * This method fetches the model definition from the mapDefinitionsFile file
     * @return false when the file could not be parsed
     */
    
    private boolean getMapDefinitionsFromFile() {
        log.debug("getCustomMapDefinitionsFromFile");
        
        // A fresh map on every load, so a definition dropped from the file does not linger; a
        // parse failure partway through leaves this map partly filled.
        customMapDefinitionsFromFile = new HashMap<String, Map<String, List<String>>>();
        
        String persistDir = getPersistDir();
        log.debug("loading discoveredAttributes from " + persistDir + mapDefinitionsFile );
        
        // With VND-PERSIST-DIR unset this is the bare file name, so loadResource resolves it
        // against the working directory and then the classpath root.
        String mapDefinitions = loadResource(persistDir+mapDefinitionsFile);
        
        // When no file is found the method still returns true with an empty map, so validation
        // then runs against zero definitions.
        if (mapDefinitions != null )
        {
            try{
                
                //Use the Svenson JSON Parser
                Map<String, Object> m = JSONParser.defaultJSONParser().parse(Map.class, mapDefinitions);
                
                // The expected shape is a top-level "Maps" array of objects whose fields are all
                // string arrays, e.g. {"type":["X"],"isIndependent":["true"],"subtypes":[]}.
                log.debug( "Found " + m.size() + " Map definitions" );

                // A missing "Maps" key yields null, the loop then throws, and the catch below
                // turns that into a false return.
                List<Object> list = (List<Object>)m.get("Maps");
                
                for(Object map:list)
                {
                    
                    // A later definition with the same first type value replaces an earlier one.
                    customMapDefinitionsFromFile.put((((List<String>)((Map) map).get("type"))).get(0),((Map <String, List<String>>)map));
                    log.debug( ((List<String>)((Map) map).get("type")).get(0) + "::" + ((Map)map) );
                }
                
            }
            
            catch(Throwable e )
            {
                // Catching Throwable also covers ClassCastException from the casts above when a
                // field is not a list of strings.
                log.error("Could not parse mapDefinitions.json: " + e.getMessage() );
                return false;
            }
            
        }
        else
        {
            log.error ("There were no map definitions found.");
        }
        return true;
    }
    /**
     * This method compares the old present MapModel and the MapModel Definition being fed from the mapDefinitionsFromFile
     * 
     * @param oldMapModel the present MapModel Represented by the database
     * @return A Boolean indicating the match/unmatch
     */
    
    public boolean isChangeDetected(MapModel oldMapModel)
    {
        // A remote caller holds a detached copy: compare the model it names in the database.
        oldMapModel = mapModelFacade.find(oldMapModel.getId());
        // The type must be a key of the loaded map; both callers ensure this, the validation by
        // checking containsKey first and the update loop by iterating over the keys.
        Map<String, List<String>> mapModelDefinition = customMapDefinitionsFromFile.get(oldMapModel.getType());
            
        // The stored subtypes, reduced to their type names so they can be compared with the file's
        // "subtypes" strings.
        List <String> allowedSubtypes= new ArrayList<String>();
        
        for (MapModel m : oldMapModel.getCanContain())
            allowedSubtypes.add(m.getType());
           
        // Properties are checked in a fixed order and only the first difference is reported.
        // Boolean.valueOf treats any text other than "true", in any case, as false, so "TRUE"
        // against a stored true counts as no change.
        if (!Boolean.valueOf(mapModelDefinition.get("isBackdropAllowed").get(0)).equals(oldMapModel.isBackdropAllowed())) {
            feedBackMessage = "isBackdropAllowed property for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else if (!Boolean.valueOf(mapModelDefinition.get("isIndependent").get(0)).equals(oldMapModel.isIndependent())) {
            feedBackMessage = "isIndependent property for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else if (!Boolean.valueOf(mapModelDefinition.get("canContainEquipment").get(0)).equals(oldMapModel.getContainEquipment())) {
            feedBackMessage = "canContainEquipment property for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else if (!Boolean.valueOf(mapModelDefinition.get("canContainPlan").get(0)).equals(oldMapModel.getContainPlan())) {
            feedBackMessage = "canContainPlan property for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else if (!mapModelDefinition.get("iconURL").get(0).equals(oldMapModel.getIconURL())) {
            // The icon URL must match the stored string exactly, including case and trailing
            // characters.
            feedBackMessage = "iconURL property for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else if(!allowedSubtypes.containsAll(mapModelDefinition.get("subtypes")) || !mapModelDefinition.get("subtypes").containsAll(allowedSubtypes)) {
            // Reached when the two subtype lists differ as sets: containsAll in both directions
            // ignores order and repeats, so ["A","A"] against a stored {A} is not a change.
            feedBackMessage = "Subtypes for Map Model '"+oldMapModel.getType() + "' has been changed.";
            return true;
        }
        
        else
            return false;
        
    }
    /**
     * This method compares the old present MapModel with the feeded MapDefinitions 
     * @return Returns a String defining the type of Error 
     */
    
    public String validateMapModelsAndUpdateDatabase()
    {   
       // A snapshot taken before any model is created, so the removal loop at the end only
       // considers models that existed when the method started.
       List <MapModel> existingMapModels = mapModelFacade.findAll();
       
        //check if any of the existingMapModels are in use which are not defined in the mapDefinition File
       for ( MapModel mapModel : existingMapModels) {
           // Checked first, before any database write: a model referenced by at least one facility
           // map, other than "Default Map", must still be defined in the file and must be
           // unchanged, or the method returns an error and alters nothing.
           if(facilityMapFacade.findMapWithMapModel(mapModel).size() > 0  &&  !(mapModel.getType().equals("Default Map"))) {
               if(!customMapDefinitionsFromFile.containsKey(mapModel.getType()))
                   return "Error:-->Inconsistent Model Description File.\n :::::Map Model '"+mapModel.getType() + "' already in use is omitted from the Model Description File.";
                //check if attributes for Map models that are in use in the new MapModelDefinition is changed
                   else if(isChangeDetected(mapModel)) {
                        // feedBackMessage holds the text written by the isChangeDetected call just
                        // made.
                        return "Error:-->Inconsistent Model Description File.\n :::::Map Model already in use is altered in the Model Description File. \n :::::" + feedBackMessage ;
                    }
                }
           }
       
       //creating MapModels for all the new entries in the Definition File and updating MapModels for all the existing entries
        for(String typeName : customMapDefinitionsFromFile.keySet()) {

            MapModel oldModelWithSameType = mapModelFacade.findByTypeName(typeName);
            Map<String, List<String>> mapModelDefinition = customMapDefinitionsFromFile.get(typeName);
            // A type that is not yet stored is created with version "1". Its subtypes are linked
            // in the next loop, once every type from the file exists.
            if (oldModelWithSameType == null )
                    {

                            // The order of the with arguments is backdrop, equipment, plan,
                            // independent, type name, icon URL, version. This differs from the
                            // order in which isChangeDetected compares them.
                            mapModelFacade.create().with(
                                            Boolean.parseBoolean(mapModelDefinition.get("isBackdropAllowed").get(0)),
                                            Boolean.parseBoolean(mapModelDefinition.get("canContainEquipment").get(0)),
                                            Boolean.parseBoolean(mapModelDefinition.get("canContainPlan").get(0)),
                                            Boolean.parseBoolean(mapModelDefinition.get("isIndependent").get(0)),
                                            typeName,
                                            mapModelDefinition.get("iconURL").get(0),
                                            "1"
                            );
                    }
                    else if (isChangeDetected(oldModelWithSameType))
                    {
                            // A changed model reaches this point only if no facility map uses it
                            // or its type is "Default Map", because any other changed model that
                            // is in use ended the method above.
                            oldModelWithSameType.setBackdropAllowed(Boolean.parseBoolean(mapModelDefinition.get("isBackdropAllowed").get(0)));
                            oldModelWithSameType.setContainEquipment(Boolean.parseBoolean(mapModelDefinition.get("canContainEquipment").get(0)));
                            oldModelWithSameType.setContainPlan(Boolean.parseBoolean(mapModelDefinition.get("canContainPlan").get(0)));
                            oldModelWithSameType.setIndependent(Boolean.parseBoolean(mapModelDefinition.get("isIndependent").get(0)));
                            oldModelWithSameType.setIconURL(mapModelDefinition.get("iconURL").get(0));
                            // The version is set back to "1" on every update, as it is on
                            // creation.
                            oldModelWithSameType.setVersion("1");

                            mapModelFacade.edit(oldModelWithSameType);

                            //updating the subTypes
                                Set<MapModel> canContainList = oldModelWithSameType.getCanContain();
                                // Adds each listed subtype that already exists and is not yet
                                // linked.
                                for (String mapModelType : mapModelDefinition.get("subtypes")) {
                                        MapModel childMapModel = mapModelFacade.findByTypeName(mapModelType);
                                            // Subtypes not created yet are linked by the loop that sets subtypes below.
                                            if (childMapModel != null && !(canContainList.equals(null)) && (canContainList != null) && !canContainList.contains(childMapModel) ) {
                                                // Both sides of the relation are updated so that
                                                // canContain and canBeContainedBy stay in agreement.
                                                oldModelWithSameType.addToCanContain(childMapModel);
                                                childMapModel.addToCanBeContainedBy(oldModelWithSameType);

                                    }

                                }

                                // removing the old entries for canContainList
                                Iterator<MapModel> canContainIterateList = canContainList.iterator();
                                // Removals are gathered first and applied after the walk, so the
                                // set returned by getCanContain is not changed while it is being
                                // iterated.
                                List<MapModel> canContainRemoveList = new ArrayList<MapModel>();
                                while(canContainIterateList.hasNext()) {
                                    MapModel m = canContainIterateList.next();
                                    
                                    // A stored subtype whose type name is no longer in the file's
                                    // list gets unlinked on both sides.
                                    if (!mapModelDefinition.get("subtypes").contains(m.getType()) )
                                            canContainRemoveList.add(m);
                                }
                                for(MapModel m:canContainRemoveList) {
                                    oldModelWithSameType.removeFromCanContain(m);
                                    m.removeFromCanBeContainedBy(oldModelWithSameType);
                                }
                            }
                }
        //setting subTypes for all the entries
        for(String typeName : customMapDefinitionsFromFile.keySet()) {
            // All creations are done by now, so each type named in the file has a stored model to
            // look up.
            MapModel mapModel = mapModelFacade.findByTypeName(typeName);
            Map<String, List<String>> mapModelDefinition = customMapDefinitionsFromFile.get(typeName);
            for (String mapModelType : mapModelDefinition.get("subtypes")) {
                        MapModel childMapModel = mapModelFacade.findByTypeName(mapModelType);
                        Set<MapModel> canContainList = mapModel.getCanContain();
                        // The contains check keeps the links unique, so running the update again
                        // with the same file adds nothing.
                        if (!(canContainList.equals(null)) && (canContainList != null) && !canContainList.contains(childMapModel) ) {
                            mapModel.addToCanContain(childMapModel);
                            childMapModel.addToCanBeContainedBy(mapModel);
                        }

                    }
            }
           
        // Models present at the start but missing from the file are passed to vinny.whack. Any
        // such model that a facility map uses has already ended the method with an error, so only
        // unused models reach this point, apart from "Default Map", which is always kept.
        for(MapModel mapModel: existingMapModels)
        {   
            if (mapModel.getType().equals("Default Map"))
                continue;
            if (!customMapDefinitionsFromFile.keySet().contains(mapModel.getType()))
                vinny.whack(mapModel);
        }
        return "Operation Executed Successfully!!";
    }

   
    /**
     * This method can be called from other modules for updating the models
     * 
     * 
     * @return calls appropriate Methods accordingly for Validation and Update
     */
    public String updateModels(){   
        
        // The file is read again on every call, so edits take effect without a restart. A parse
        // failure returns this error before any database access.
        if (!getMapDefinitionsFromFile())
            return "Error:-->Could not parse the Model Description File.";
        return validateMapModelsAndUpdateDatabase();
    }
    
    //get Map Definitions that were taken from Loaded File
    public Map<String, Map<String, List<String>>> getCustomMapDefinitionsFromFile() {
        // Loads only when nothing was ever loaded, and ignores whether parsing succeeded, so after
        // a failure the caller gets the empty or partly filled map.
        if(customMapDefinitionsFromFile == null)
            getMapDefinitionsFromFile();
        return customMapDefinitionsFromFile;
    }
    
    /**
     * Tries the filesystem path first, then the resource of the file's name at the root of the
     * classpath. Returns null if neither exists or reading fails. Lines are rejoined with '\n',
     * including a trailing one, and decoded with the platform default charset.
     */
    private String loadResource(String fileName)
    {
        
        File file = new File( fileName );
        
        InputStream is = null;
        

        try
        {
            is = new FileInputStream( file );

        }
        catch ( FileNotFoundException e )
        {
            log.error( "ERROR: FileNotFound " + fileName );
            log.error( "Attempting to load as stream..." );
        }
        

        // The fallback looks up only the file's name at the classpath root, dropping any directory
        // taken from the persist path.
        if ( is == null )
        {
            is = this.getClass().getResourceAsStream( "/" + file.getName() );
            if ( is == null )
            {
                log.error( "ERROR: File not found as stream " + fileName );
                return null;
            }
        }

        BufferedReader br = null;

        try
        {
            br = new BufferedReader( new InputStreamReader( is ) );
            StringBuilder buf = new StringBuilder();
            String line;

            while ( ( line = br.readLine() ) != null )
            {
                buf.append( line );
                buf.append( '\n' );
            }
            return buf.toString();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing the reader also closes the underlying stream; any error while closing is
                // ignored.
                br.close();
            }
            catch ( Exception ex )
            {
            }
        }

        return null;
    }
    
    private String getPersistDir()
    {
        /**
         * This method will return VND-PERSIST-DIR + / 
         */
       String persistDir =  System.getProperty("VND-PERSIST-DIR");
        // Unset gives "", meaning a relative file name. A value of "/data" becomes "/data/", while
        // "/data/" becomes "/data//".
        if (persistDir == null)
        {
            persistDir = "";
        }
        else
        {
            persistDir += "/";
        }

        return persistDir;
    }
    /**
     * Returns the MapModel entity found by type name through its DetachedMapModel type. The update
     * code above treats a null from findByTypeName as "no such type".
     */
    public DetachedMapModel getMapModelByTypeName(String typeName) {
        
        return mapModelFacade.findByTypeName(typeName);
    }

}
