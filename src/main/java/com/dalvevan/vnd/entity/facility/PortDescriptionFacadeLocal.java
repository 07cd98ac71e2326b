/*
 * Local EJB contract implemented by PortDescriptionFacade, extending KeyedFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.List;

import javax.ejb.Local;

/**
 * Access to static description data for a generic type of devices.
 *
 */
@Local
public interface PortDescriptionFacadeLocal extends KeyedFacade {

    public PortDescription create();

    public PortDescription edit(PortDescription port);

    public PortDescription find(Object id);

    public List<PortDescription> findAll();

    /**
     * deviceModel is always bound; a null or empty searchString lists every port of that device,
     * and a maxItems of 0 or less means no limit.
     */
    public List<PortDescription> findByDeviceAndSearchString(DeviceModel deviceModel, String searchString, int maxItems);
}
