package com.dalvevan.api.vfd.summary;

import java.util.Set;

/**
 * Summary of a junction array model with its junctions.
 */
public class JunctionArrayModelSummary extends VfdModelSummary {

    private static final long serialVersionUID = 1L;

    private Set<JunctionSummary> junctions;

    public Set<JunctionSummary> getJunctions() {
        return junctions;
    }

    public void setJunctions(Set<JunctionSummary> junctions) {
        this.junctions = junctions;
    }
}
