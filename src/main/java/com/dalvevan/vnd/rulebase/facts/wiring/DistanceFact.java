package com.dalvevan.vnd.rulebase.facts.wiring;

/**
 * Fact for the wiring rules: the cabling distance between the two pieces of equipment being
 * wired, in metres.
 */
public class DistanceFact
{
    private final double distance;

    public DistanceFact(double distance)
    {
        this.distance = distance;
    }

    public double getDistance()
    {
        return distance;
    }

    @Override
    public String toString()
    {
        return "DistanceFact [" + distance + "]";
    }
}
