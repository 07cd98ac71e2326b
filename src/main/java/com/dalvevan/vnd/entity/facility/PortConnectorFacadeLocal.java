/*
 * Local EJB contract implemented by PortConnectorFacade, extending EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.PortConnector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PortConnectorFacadeLocal extends EntityFacade {

    public PortConnector create();

    public PortConnector edit(PortConnector item);

    public PortConnector find(Object id);

    public List<PortConnector> findAll();

    /**
     * A maxItems of 0 or less means no limit; ignoreCase selects the case-insensitive named query.
     */
    public List<PortConnector> findByLabel(String label, int maxItems, boolean ignoreCase);

    public List<PortConnector> findByLabelAndGender(String label, Gender gender, int maxItems, boolean ignoreCase);

}
