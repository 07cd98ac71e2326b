package com.dalvevan.vnd.rulebase.facts;

import com.dalvevan.vfd.entity.facility.NameSequence;

/**
 * A name suggested by the naming rules: the full (display) name, the short (partial) name, and,
 * when the name is drawn from a sequence, the sequence and the value taken from it.
 */
public class SuggestedName
{
    private String name;
    private String shortName;
    private NameSequence sequence;
    private String sequenceValue;

    /**
     * An empty suggestion, to be filled through the setters.
     */
    public SuggestedName()
    {
    }

    public SuggestedName(String name, String shortName, NameSequence sequence, String sequenceValue)
    {
        this.name = name;
        this.shortName = shortName;
        this.sequence = sequence;
        this.sequenceValue = sequenceValue;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getShortName()
    {
        return shortName;
    }

    /**
     * @return the sequence the name is drawn from, or null when none is.
     */
    public NameSequence getSequence()
    {
        return sequence;
    }

    public String getSequenceValue()
    {
        return sequenceValue;
    }

    @Override
    public String toString()
    {
        return "SuggestedName [name=" + name + ", shortName=" + shortName
                + (sequence == null ? "" : ", sequenceValue=" + sequenceValue) + "]";
    }
}
