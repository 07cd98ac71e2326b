/*
 * Client view of the connection point facade: keyed create, edit, find and list operations, plus
 * deletion by id.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

public interface JunctionArrayConnectionPointFacadeLocal extends KeyedFacade {

    JunctionArrayConnectionPoint create();
    JunctionArrayConnectionPoint edit(JunctionArrayConnectionPoint item);
    JunctionArrayConnectionPoint find(Object id);
    List<JunctionArrayConnectionPoint> findAll();

    void deleteJunctionArrayConnectionPoint(Object id);
}
