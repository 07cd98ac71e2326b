package com.dalvevan.audit.config;

import com.dalvevan.audit.AuditLog;

import java.util.List;

/**
 * An interface which provides a list of {@link DependentEntityUpdateHandlerModel} 
 * given the entity instance and {@link com.dalvevan.audit.AuditLog.ChangeType}
 *
 */
public interface DependentEntityUpdateHandlerProvider {

  /**
   * @param entity the changed source entity instance.
   * @param changeType the kind of change
   * @return a List of {@link DependentEntityUpdateHandlerModel} which can be 
   *         used to derive the list of entity instances whose update will be triggered.
   */
  List<DependentEntityUpdateHandlerModel> getDependentEntityUpdateHandlers(Object entity, AuditLog.ChangeType changeType);
}
