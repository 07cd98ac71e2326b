package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of an optical card model.
 */
public interface DetachedOpticalCardModel extends DetachedCardModel {

    double getDbLoss();
}
