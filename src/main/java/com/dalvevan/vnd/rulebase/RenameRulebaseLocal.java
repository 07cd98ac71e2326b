/*
 * Local EJB view of the naming rules operations, adding no members.
 */
package com.dalvevan.vnd.rulebase;

import javax.ejb.Local;

@Local
public interface RenameRulebaseLocal extends RenameRulebase {
}
