package com.dalvevan.api.vnd;

import com.dalvevan.vnd.entity.rule.AbstractBoundRule;

/**
 * One parameter of a bound rule, as a rule's pattern text names it (e.g. "${speed}"), with the
 * text following it.
 */
public interface RuleParameter {

    /**
     * The name of the rule property the parameter stands for.
     */
    String getName();

    /**
     * The pattern text following the parameter.
     */
    String getSuffix();

    void setSuffix(String suffix);

    /**
     * The bound rule the parameter belongs to.
     */
    AbstractBoundRule getBoundRule();
}
