package com.dalvevan.vnd.entity.rule;

import com.dalvevan.api.vnd.RuleParameter;

import java.beans.PropertyDescriptor;

/**
 * A RuleParameterProvider creates a RuleParameter object for a given rule
 * and pattern string, from a given PropertyDescriptor.  Providers are
 * registered with BasicRuleParameter.registerParameterProvider().
 * 
 * @see RuleParameter
 * @see BasicRuleParameter
 * @see AbstractBoundRule
 */
public interface RuleParameterProvider {
    /**
     * Return null to decline; BasicRuleParameter then tries the next registered provider. Thrown
     * exceptions are logged and also skipped.
     */
    public RuleParameter getRuleParameter(PropertyDescriptor propDesc, AbstractBoundRule boundRule, String pattern);
}
