/*
 * Local EJB view of the junction array facade. It covers entity lookup and merge, plus port
 * counting, utilization and connection queries over an array's junctions and matings. The
 * utilization methods return fractions, while the summary method returns HTML text.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface JunctionArrayFacadeLocal extends EntityFacade {
     public JunctionArray create();

     public JunctionArray edit(JunctionArray item);

     public JunctionArray find(Object id);

     public List<JunctionArray> findAll();

     /**
      * A maxItems of zero or less means no limit; ignoreCase selects the case-insensitive query.
      */
     public List<JunctionArray> findByName(String name, int maxItems, boolean ignoreCase);
     
     public int getJunctionCount(JunctionArray junctionArray);
     
     public Set<Junction> getJunctions(JunctionArray junctionArray);
     
     public double FrontPortUtilization(JunctionArray junctionArray);
     
     public double BackPortUtilization(JunctionArray junctionArray);
     
     public String formatJunctionArrayUtilizationSummaryProperty(String unusedVal, JunctionArray junctionArray);

     public boolean isConnected(JunctionArray junctionArray, Connector connector);

	 public Equipment getConnectedEquipment(JunctionArray junctionArray, Connector connector);
}
