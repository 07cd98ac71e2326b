package com.dalvevan.vfd.entity;

import com.dalvevan.vfd.entity.facility.NameSequence;

/**
 * An entity that the rename rules can name: they set its automatic names and record the name
 * sequence (and the value drawn from it) that the name was made with.
 */
public interface AutoNameable {

    void setAutoPartialName(String autoPartialName);

    void setAutoDisplayName(String autoDisplayName);

    void setNamedWithSequence(NameSequence nameSequence);

    void setNamedWithSequenceValue(String sequenceValue);
}
