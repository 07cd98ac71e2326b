package com.dalvevan.vfd;

/**
 * Refinement allowing the wiring rules to use ports whose port type is unknown, on both ends.
 */
public class UseUnknownPortTypeRefinement extends Refinement
{
    public UseUnknownPortTypeRefinement()
    {
        super(null);
    }
}
