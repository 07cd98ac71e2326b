/*
 * Holds a cable and its model, both fixed at construction with no null check. CableEndSummary and
 * JunctionConnectorSummary refer to cables through it.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.api.vfd.dto.model.DetachedCableModel;

/**
 * Summary of a cable and its model.
 */
public class CableSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedCable cable;

    private final DetachedCableModel model;

    /**
     * Either argument may be null; nothing here checks.
     */
    public CableSummary(DetachedCable cable, DetachedCableModel model) {
        this.cable = cable;
        this.model = model;
    }

    public DetachedCable getCable() {
        return cable;
    }

    public DetachedCableModel getModel() {
        return model;
    }
}
