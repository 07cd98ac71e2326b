package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of the optical information (loss in dB) of the path between two bound
 * connectors.
 */
public interface DetachedOpticalPathInfo extends DetachedEntity, Keyed {

    double getDbLoss();
}
