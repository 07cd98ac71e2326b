package com.dalvevan.api.vfd.summary;

import com.dalvevan.api.vfd.dto.model.DetachedJunction;

/**
 * Brief summary of a connector of a junction array, with the junction it belongs to.
 */
public class BriefJunctionArrayConnectorSummary extends BriefEquipmentConnectorSummary {

    private static final long serialVersionUID = 1L;

    private DetachedJunction junction;

    public DetachedJunction getJunction() {
        return junction;
    }

    public void setJunction(DetachedJunction junction) {
        this.junction = junction;
    }
}
