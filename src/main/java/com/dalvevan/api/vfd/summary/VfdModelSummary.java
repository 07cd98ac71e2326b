/*
 * A serializable holder for one library model, which is set after construction and is null until
 * setModel runs.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;

/**
 * Summary of a library model used by equipment.
 */
public class VfdModelSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedVfdModel model;

    public DetachedVfdModel getModel() {
        return model;
    }

    public void setModel(DetachedVfdModel model) {
        this.model = model;
    }
}
