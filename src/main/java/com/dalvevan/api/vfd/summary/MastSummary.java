/*
 * Holds a mast and, once set, the summaries of the antennas mounted on it, as one serializable
 * value.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.List;

import com.dalvevan.api.vfd.dto.equipment.DetachedMast;

/**
 * Summary of a mast and the antennas mounted on it.
 */
public class MastSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedMast mast;

    /**
     * Null until setAntennas is called; the setter keeps the caller's list reference as given.
     */
    private List<AntennaSummary> antennas;

    public MastSummary(DetachedMast mast) {
        this.mast = mast;
    }

    public DetachedMast getMast() {
        return mast;
    }

    public List<AntennaSummary> getAntennas() {
        return antennas;
    }

    public void setAntennas(List<AntennaSummary> antennas) {
        this.antennas = antennas;
    }
}
