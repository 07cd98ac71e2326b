/*
 * Carries an untyped parent object together with the VfdItemPlacement that links it, as a mutable
 * fact with plain getters and setters. Its text form shows only the parent and prints the word
 * null when no parent is set.
 */
package com.dalvevan.vnd.rulebase.facts;

import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

public class ParentFact {
    public Object parent;
    public VfdItemPlacement placement;

    public ParentFact(Object parent,VfdItemPlacement placement) {
        this.parent = parent;
        this.placement = placement;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public VfdItemPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(VfdItemPlacement placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "ParentFact: parent: " + (parent != null ? parent.toString() : "null");
    }
}
