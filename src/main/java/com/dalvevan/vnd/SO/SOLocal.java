/*
 * Local EJB contract for service orders: startProject turns a template key plus cloud, selection
 * and roles into a project key, which getProjectStatus later accepts.
 */
package com.dalvevan.vnd.SO;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.UserRoles;

import java.util.List;

import javax.ejb.Local;

/**
 * General interface to start and track service orders.
 *
 */
@Local
public interface SOLocal {
  
  public RealmKey startProject(RealmKey projectTemplateKey, Key cloud, Key selection, UserRoles roles);
  
  public List<SOTask> getWaitingTasks(UserRoles roles);
  
  public SOStatus getProjectStatus(RealmKey projectKey);
  
  public List<SOProjectTemplate> getProjectTemplates(Key cloud, Key selection, UserRoles roles);
}
