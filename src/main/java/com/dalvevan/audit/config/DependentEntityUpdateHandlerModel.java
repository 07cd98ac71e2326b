package com.dalvevan.audit.config;

import com.dalvevan.audit.AuditLog;

import java.util.List;

/**
 * Defines which sets of entities need to be updated post change of
 * source entity 
 *
 */
public class DependentEntityUpdateHandlerModel {
  
  /**
   * The class name of the source entity whose change will trigger the update.
   */
  public String sourceEntityClass;
  
  /**
   * The change type this handler applies to.
   */
  public AuditLog.ChangeType changeType;
  
  /**
   * The class name of the entity which will be updated if 
   * there is a change in the source entity.
   */
  public String targetEntityClass;
  
  /**
   * The name of the source entity method which yields the dependent entity 
   * instances.
   */
  public String dependentEntitiesMethodName;
  
  /**
   * The list of target entity properties which are relevant for issuing updates.
   */
  public List<String> relevantProperties;

  /**
   * @return the sourceEntityClass
   */
  public String getSourceEntityClass() {
    // Holds a fully qualified class name. The provider loads it with Class.forName and also
    // matches entities of any subclass.
    return sourceEntityClass;
  }

  /**
   * @param sourceEntityClass the sourceEntityClass to set
   */
  public void setSourceEntityClass(final String sourceEntityClass) {
    this.sourceEntityClass = sourceEntityClass;
  }

  /**
   * @return the changeType
   */
  public AuditLog.ChangeType getChangeType() {
    // The provider groups handlers by this value. Handlers with the same change type keep the
    // order they have in the YAML.
    return changeType;
  }

  /**
   * @param changeType the changeType to set
   */
  public void setChangeType(final AuditLog.ChangeType changeType) {
    this.changeType = changeType;
  }

  /**
   * @return the targetEntityClass
   */
  public String getTargetEntityClass() {
    return targetEntityClass;
  }

  /**
   * @param targetEntityClass the targetEntityClass to set
   */
  public void setTargetEntityClass(final String targetEntityClass) {
    this.targetEntityClass = targetEntityClass;
  }

  /**
   * @return the dependentEntitiesMethodName
   */
  public String getDependentEntitiesMethodName() {
    // Only the method name is kept here. Nothing in this class checks that the method exists on
    // the source class.
    return dependentEntitiesMethodName;
  }

  /**
   * @param dependentEntitiesMethodName the dependentEntitiesMethodName to set
   */
  public void setDependentEntitiesMethodName(final String dependentEntitiesMethodName) {
    this.dependentEntitiesMethodName = dependentEntitiesMethodName;
  }

  /**
   * @return the relevantProperties
   */
  public List<String> getRelevantProperties() {
    // Returns the list itself, so changes made by a caller change this handler.
    return relevantProperties;
  }

  /**
   * @param relevantProperties the relevantProperties to set
   */
  public void setRelevantProperties(final List<String> relevantProperties) {
    this.relevantProperties = relevantProperties;
  }

}
