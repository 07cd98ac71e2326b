package com.dalvevan.vfd.entity.facility;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;

/**
 * A sequence of designators used by the rename rules to number items, one per scope (a designator
 * such as "rack") within a container, or within no container. It records how designators are
 * written (numbers padded to a width, or letters in upper or lower case) and the next value to
 * hand out.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "NameSequence.findByScopeAndContainer",
            query = "SELECT o FROM NameSequence o WHERE o.container = :container AND o.scope = :scope"),
    @NamedQuery(name = "NameSequence.findByScopeAndContainerIgnoreCase",
            query = "SELECT o FROM NameSequence o WHERE o.container = :container AND lower(o.scope) = lower(:scope)"),
    @NamedQuery(name = "NameSequence.findByScopeAndNullContainer",
            query = "SELECT o FROM NameSequence o WHERE o.container IS NULL AND o.scope = :scope")
})
public class NameSequence implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How the values of a sequence are written as designators.
     */
    public enum SequenceType {
        /** Decimal numbers, padded to a fixed width. */
        NUMERIC,
        /** Letters: A, B, ... Z, AA, AB ... */
        ALPHA
    }

    @Id
    @GeneratedValue
    private Long id;

    @Enumerated(EnumType.STRING)
    private SequenceType type;

    private Character padCharacter;

    private int numChars;

    private boolean uppercase;

    private String scope;

    @Cascade
    @ManyToOne
    private VfdContainer container;

    private long nextValue = 1;

    /**
     * Sets how the sequence is written and the scope it numbers.
     */
    public NameSequence with(SequenceType type, Character padCharacter, int numChars, boolean uppercase,
            String scope) {
        this.type = type;
        this.padCharacter = padCharacter;
        this.numChars = numChars;
        this.uppercase = uppercase;
        this.scope = scope;
        return this;
    }

    public Long getId() {
        return id;
    }

    public SequenceType getType() {
        return type;
    }

    public Character getPadCharacter() {
        return padCharacter;
    }

    public int getNumChars() {
        return numChars;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public String getScope() {
        return scope;
    }

    public VfdContainer getContainer() {
        return container;
    }

    public void setContainer(VfdContainer container) {
        this.container = container;
    }

    public long getNextValue() {
        return nextValue;
    }

    public void setNextValue(long nextValue) {
        this.nextValue = nextValue;
    }

    @Override
    public String toString() {
        return "NameSequence[" + id + ", " + scope + ", next=" + nextValue + "]";
    }
}
