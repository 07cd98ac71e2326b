/*
 * Local EJB view for finding, creating and updating the dB loss recorded for an optical path
 * between two bound connectors, addressed either by its ends or by key.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedOpticalPathInfo;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.model.BoundConnector;

import javax.ejb.Local;

@Local
public interface OpticalPathInfoServiceLocal {

    DetachedOpticalPathInfo findOpticalPathInfo(BoundConnector start, BoundConnector end);

    Key findOrCreateOpticalPathInfo(BoundConnector start, BoundConnector end, double dbLoss);

    double getDbLoss(Key pathInfoKey);

    void updateDbLoss(Key pathInfoKey, double dbLoss);

}
