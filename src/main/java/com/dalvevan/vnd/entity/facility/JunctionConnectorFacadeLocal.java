/*
 * Local EJB view of the junction connector facade. It adds label searches, with or without a
 * gender filter, to create, merge, find and list.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.JunctionConnector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface JunctionConnectorFacadeLocal extends EntityFacade {
     JunctionConnector create();

     JunctionConnector edit(JunctionConnector item);

     JunctionConnector find(Object id);

     List<JunctionConnector> findAll();

     List<JunctionConnector> findByLabel(String label, int maxItems, boolean ignoreCase);

     List<JunctionConnector> findByLabelAndGender(String label, Gender gender, int maxItems, boolean ignoreCase);
}
