package com.dalvevan.api.vfd.summary;

import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;

/**
 * Summary of a chassis and its model, with its ports and slots.
 */
public class ChassisSummary extends DeviceSummary {

    private static final long serialVersionUID = 1L;

    public ChassisSummary(DetachedChassis chassis, DetachedChassisModel model) {
        super(chassis, model);
    }
}
