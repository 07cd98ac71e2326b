/*
 * Pairs a cable summary and an end index, both fixed at construction, with a list of connector
 * summaries set afterwards.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.List;

/**
 * One end of a cable (end 0 is the A end) with the equipment connectors mated to it.
 */
public class CableEndSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CableSummary cable;

    /**
     * Not range-checked; any int is accepted.
     */
    private final int end;

    private List<BriefEquipmentConnectorSummary> equipmentConnectors;

    public CableEndSummary(CableSummary cable, int end) {
        this.cable = cable;
        this.end = end;
    }

    public CableSummary getCable() {
        return cable;
    }

    public int getEnd() {
        return end;
    }

    public List<BriefEquipmentConnectorSummary> getEquipmentConnectors() {
        return equipmentConnectors;
    }

    /**
     * Stores the given list itself, so later changes to it show through getEquipmentConnectors;
     * the field is null until set.
     */
    public void setEquipmentConnectors(List<BriefEquipmentConnectorSummary> equipmentConnectors) {
        this.equipmentConnectors = equipmentConnectors;
    }
}
