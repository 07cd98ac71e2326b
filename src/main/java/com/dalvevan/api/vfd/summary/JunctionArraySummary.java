/*
 * Keeps a junction array and its model, both fixed at construction, and a set of junction
 * summaries filled in afterwards through setJunctions.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.Set;

import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionArrayModel;

/**
 * Summary of a junction array (patch panel, wallplate, adapter), its model and its junctions.
 */
public class JunctionArraySummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedJunctionArray junctionArray;

    private final DetachedJunctionArrayModel model;

    /**
     * Null until set. JunctionSummary does not override equals or hashCode, so the set tells its
     * members apart by identity and never merges two summaries of the same junction.
     */
    private Set<JunctionSummary> junctions;

    public JunctionArraySummary(DetachedJunctionArray junctionArray, DetachedJunctionArrayModel model) {
        this.junctionArray = junctionArray;
        this.model = model;
    }

    public DetachedJunctionArray getJunctionArray() {
        return junctionArray;
    }

    public DetachedJunctionArrayModel getModel() {
        return model;
    }

    public Set<JunctionSummary> getJunctions() {
        return junctions;
    }

    public void setJunctions(Set<JunctionSummary> junctions) {
        this.junctions = junctions;
    }
}
