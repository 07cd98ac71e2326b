/*
 * Reads a YAML classpath resource or stream into a DependentEntityUpdateConfigModel and indexes
 * its handlers by change type in a HashMap filled once during construction. A lookup takes the
 * list for the given change type and keeps each handler whose source class, loaded by name, is the
 * entity's class or a supertype of it. An IOException while reading ends construction with
 * IllegalStateException after logging.
 */
package com.dalvevan.audit.config;

import com.dalvevan.audit.AuditLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ho.yaml.Yaml;

/**
 * Loads the YAML which provides the configuration. 
 * 
 * <p>The implementation groups all of the 
 * {@link DependentEntityUpdateHandlerModel} based on the
 * {@link AuditLog.ChangeType}.
 *
 */
public class DependentEntityUpdateHandlerProviderImpl implements DependentEntityUpdateHandlerProvider {

  /**
   * Classpath resource name used by the no-argument constructor; it is resolved through the class
   * loader, so it has no leading slash.
   */
  private static final String DEPENDENT_ENTITY_UPDATE_CONFIG_YAML = "com/dalvevan/audit/config/DependentEntityUpdateConfig.yaml";
  
  private static final Logger log = Logger.getLogger(DependentEntityUpdateHandlerProviderImpl.class);
  
  /**
   * Key is the change type; each value holds that type's handlers in the order the YAML lists
   * them.
   */
  Map<AuditLog.ChangeType, List<DependentEntityUpdateHandlerModel>> updateHandlers;
  
  public DependentEntityUpdateHandlerProviderImpl() {
    this(DEPENDENT_ENTITY_UPDATE_CONFIG_YAML);
  }
  
  public DependentEntityUpdateHandlerProviderImpl(final String configFilename) {
    loadYamlAndPopulateMap(configFilename);
  }

  public DependentEntityUpdateHandlerProviderImpl(InputStream configFileStream) {
    loadYamlAndPopulateMap(configFileStream);
  }
  
  /**
   * The first handler seen for a change type creates its list, and later ones append; for example
   * two handlers of one type and one of another give two keys with lists of sizes 2 and 1.
   */
  private void populateMap(DependentEntityUpdateConfigModel dependentEntityUpdateConfigModel) {
    for (DependentEntityUpdateHandlerModel model: 
      dependentEntityUpdateConfigModel.getUpdateHandlers()) {
      List<DependentEntityUpdateHandlerModel> handlers = updateHandlers.get(model.getChangeType());
      if (null == handlers) {
        handlers = new ArrayList<DependentEntityUpdateHandlerModel>();
        updateHandlers.put(model.changeType, handlers);
      }
      handlers.add(model);
    }
  }
  
  private void loadYamlAndPopulateMap(final String configFilename) {
    
    InputStream yamlStream = getClass().getClassLoader().getResourceAsStream(configFilename);
    loadYamlAndPopulateMap(yamlStream);
  }
  
  private void loadYamlAndPopulateMap(InputStream yamlStream) {
    try{

      DependentEntityUpdateConfigModel dependentEntityUpdateConfigModel = null;
      
      dependentEntityUpdateConfigModel = (DependentEntityUpdateConfigModel) 
                  Yaml.loadType(yamlStream, DependentEntityUpdateConfigModel.class);
      
      // The map is created only after parsing succeeds, so a failed parse never leaves a
      // half-filled map.
      updateHandlers = new HashMap<AuditLog.ChangeType, List<DependentEntityUpdateHandlerModel>>();
      populateMap(dependentEntityUpdateConfigModel);
    } catch(IOException e) {
      log.fatal("DependentEntityUpdateHandlerProviderImpl: Failed loading yaml file", e);
      throw new IllegalStateException("Failed loading dependent entity update configuration", e);
    } finally {
      // Runs on every outcome, so the stream the string constructor opened is closed here too; a
      // failed close is only printed.
      try {
        if (null != yamlStream)
          yamlStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public List<DependentEntityUpdateHandlerModel> getDependentEntityUpdateHandlers(final Object entity,
      AuditLog.ChangeType changeType) {
    // A new list is built on every call, and it is empty when the change type has no entry or no
    // source class matches.
    List<DependentEntityUpdateHandlerModel> handlers = new ArrayList<DependentEntityUpdateHandlerModel>();
    List<DependentEntityUpdateHandlerModel> localHandlerList = updateHandlers.get(changeType);
    Class sourceEntityClass; 
    if (null != localHandlerList )
      for (DependentEntityUpdateHandlerModel model: localHandlerList) {
          try {
            // The class is resolved on every call. A name that cannot be loaded is logged and
            // skipped, and the scan goes on with the next handler.
            sourceEntityClass = Class.forName(model.getSourceEntityClass());
            // Matches subclasses: a handler naming a supertype applies to an entity of a subclass,
            // but a handler naming a subclass does not apply to an entity of its supertype.
            if (sourceEntityClass.isAssignableFrom(entity.getClass())) {
              handlers.add(model);
            }
          } catch (ClassNotFoundException e) {
            log.error("Error occurred while loading update handler metadata: " + e.getMessage());
            e.printStackTrace();
          }
      }
    
    return handlers;
  }

}
