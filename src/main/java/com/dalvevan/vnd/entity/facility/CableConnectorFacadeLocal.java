/*
 * Local EJB view of the CableConnector bean: the usual create, edit, find and findAll, label
 * searches with a result cap and a case flag, and three methods that resolve the connector type
 * and gender shown on a given cable.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.ConnectorType;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface CableConnectorFacadeLocal extends EntityFacade 
{
    CableConnector create();

    CableConnector edit(CableConnector item);

    CableConnector find(Object id);

    List<CableConnector> findAll();

    List<CableConnector> findByLabel(String label, int maxItems, boolean ignoreCase);

    List<CableConnector> findByLabelAndGender(String label, 
                            Gender gender, int maxItems, boolean ignoreCase);

    public ConnectorType getInferredType(Cable cable, Connector connector);
    
    public Gender getInferredGender(Cable cable, Connector connector);
    
    /**
     * Returns the inferred type and gender together as a single Map.Entry, or null where no mating
     * is found.
     */
    public Map.Entry<ConnectorType,Gender> getInferredInfo(Cable cable, Connector connector);
}
