package com.dalvevan.vnd.vinny;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;

/**
 * The answer of a facade's special cascade method: the behaviour Vinny applies to the related
 * entity, and optionally a trigger result of its own (null when there is none).
 */
public class SpecialTriggerResult
{
    private final CascadeBehaviorEnum behavior;
    private final TriggerResult triggerResult;

    public SpecialTriggerResult(CascadeBehaviorEnum behavior, TriggerResult triggerResult)
    {
        this.behavior = behavior;
        this.triggerResult = triggerResult;
    }

    public CascadeBehaviorEnum getBehavior()
    {
        return behavior;
    }

    public TriggerResult getTriggerResult()
    {
        return triggerResult;
    }

    @Override
    public String toString()
    {
        return "SpecialTriggerResult [" + behavior + " " + triggerResult + "]";
    }
}
