package com.dalvevan.vnd.rulebase;

import com.dalvevan.vfd.entity.AutoNameable;
import com.dalvevan.vnd.rulebase.services.NamingDependency;

/**
 * autoName writes the rule-suggested names onto the object, while getNamingDependencies only
 * reports what a name depends on.
 */
public interface RenameRulebase {
  /**
   * Applies the name suggested by the naming rules to the object.
   * 
   * @param obj is the object to name
   */
  public void autoName(AutoNameable obj);

  /**
   * Runs the naming rules to determine what the object's name depends on.
   * 
   * @param obj
   * @return the collected naming dependencies
   */
  public NamingDependency getNamingDependencies(Object obj);

}
