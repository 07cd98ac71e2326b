package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a fiber patch cable model.
 */
public interface DetachedFiberPatchCableModel extends DetachedCableModel {

    String getMode();

    String getClassification();

    String getQualityStandard();

    double getDbLoss();
}
