package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of an optical chassis model.
 */
public interface DetachedOpticalChassisModel extends DetachedChassisModel {

    double getDbLoss();
}
