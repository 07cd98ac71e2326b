package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a fiber bundle cable model.
 */
public interface DetachedFiberBundleCableModel extends DetachedCableModel {

    String getMode();

    String getClassification();

    String getQualityStandard();

    int getNumberStrands();
}
