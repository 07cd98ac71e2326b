/*
 * Local EJB view of the wiring rulebase, adding no methods.
 */
package com.dalvevan.vnd.rulebase;

import javax.ejb.Local;

@Local
public
interface WiringRulebaseLocal extends WiringRulebase {
}
