/*
 * Stateless session bean backing the service-order interface; each of its four operations ignores
 * its arguments and returns null, so callers get null for status, templates, tasks and new project
 * keys.
 */
package com.dalvevan.vnd.SO;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.UserRoles;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class SOBean implements SOLocal {

  @Override
  public SOStatus getProjectStatus(RealmKey projectKey) {
    return null;
  }

  @Override
  public List<SOProjectTemplate> getProjectTemplates(Key cloud, Key selection, UserRoles roles) {
    return null;
  }

  @Override
  public List<SOTask> getWaitingTasks(UserRoles roles) {
    return null;
  }

  @Override
  public RealmKey startProject(RealmKey projectTemplateKey, Key cloud, Key selection, UserRoles roles) {
    return null;
  }
}
