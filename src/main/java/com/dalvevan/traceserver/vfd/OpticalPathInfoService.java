/*
 * Stateless EJB that stores and reads the measured dB loss of an optical path between two bound
 * connectors. Lookups by ends first refresh both connectors from the facades and then use the
 * first match. Reading and updating the loss go through the path info key.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedOpticalPathInfo;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.equipment.OpticalPathInfo;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vnd.entity.facility.ConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.OpticalPathInfoFacadeLocal;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class OpticalPathInfoService implements OpticalPathInfoServiceLocal {

    @EJB
    private OpticalPathInfoFacadeLocal opticalPathInfoFacade;

    @EJB
    private ConnectorFacadeLocal connectorFacade;

    @EJB
    private EquipmentFacadeLocal equipmentFacade;

    /**
     * Replaces the equipment and connector in bc with the entities found by their ids and returns
     * the same object, so the caller's BoundConnector is changed as well.
     */
    private BoundConnector refresh(BoundConnector bc){
        bc.setEquipment(equipmentFacade.find(bc.getEquipment().getId()));
        bc.setConnector(connectorFacade.find(bc.getConnector().getId()));
        return bc;
    }

    @Override
    public DetachedOpticalPathInfo findOpticalPathInfo(BoundConnector start, BoundConnector end) {
        List<OpticalPathInfo> list = opticalPathInfoFacade.findByEnds(refresh(start), refresh(end));
        if(list.isEmpty()) return null;
        return list.get(0);
    }

    @Override
    public Key findOrCreateOpticalPathInfo(BoundConnector start, BoundConnector end, double dbLoss) {
        List<OpticalPathInfo> list = opticalPathInfoFacade.findByEnds(refresh(start), refresh(end));

        if(!list.isEmpty()){
            OpticalPathInfo opi = list.get(0);
            opi.setDbLoss(dbLoss);
            return opi.getKey();
        } else{
            OpticalPathInfo opi = opticalPathInfoFacade.create();
            opi.with(start, end);
            opi.with(dbLoss);
            return opi.getKey();
        }
    }

    @Override
    public double getDbLoss(Key pathInfoKey) {
        OpticalPathInfo opi = opticalPathInfoFacade.find(pathInfoKey.getId());
        if(opi == null) return 0;
        return opi.getDbLoss();
    }

    @Override
    public void updateDbLoss(Key pathInfoKey, double dbLoss) {
        OpticalPathInfo opi = opticalPathInfoFacade.find(pathInfoKey.getId());
        if(opi == null) return;
        opi.setDbLoss(dbLoss);
    }


}
