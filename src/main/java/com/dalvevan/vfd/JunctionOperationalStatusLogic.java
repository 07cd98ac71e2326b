/*
 * Reads and toggles whether single junctions of a junction array are out of service. Each method
 * reloads the array, and the junction where one is given, from its facade by the detached object's
 * id. The array's own out-of-service flag serves as the default, and a JunctionOperationalStatus
 * override for one junction can differ from it. The toggles either pass an existing override to
 * vinny.whack or create one with the opposite of the array's flag. The row/column variants check
 * the indices against the array's JunctionArrayModel before picking the junction.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.JunctionOperationalStatus;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionOperationalStatusFacadeLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class JunctionOperationalStatusLogic implements JunctionOperationalStatusLogicLocal {

    private static final Logger log = Logger.getLogger(JunctionOperationalStatusLogic.class);

    @EJB private JunctionFacadeLocal junctionFacade;
    @EJB private JunctionArrayFacadeLocal junctionArrayFacade;
    @EJB private JunctionOperationalStatusFacadeLocal junctionOperationalStatusFacade;
    @EJB private VinnyLocal vinny;

	/**
	 * A row or column outside the model's grid logs an error and reports the junction as out of
	 * service (true) rather than throwing.
	 */
	public boolean isJunctionOutOfService(
			DetachedJunctionArray dJunctionArray, int row, int col) {
        JunctionArray junctionArray = junctionArrayFacade.find(dJunctionArray.getId());
        JunctionArrayModel junctionArrayModel = (JunctionArrayModel) junctionArray.getModel();
        if (row < 0 || row >= junctionArrayModel.getNumRows() || col < 0 || col >= junctionArrayModel.getNumColumns()) {
        	log.error("Given row & column indices are inappropriately out of bound for Junction Array Model: " + junctionArrayModel.getName());
        	return true;
        }
        Junction junction = ((JunctionArrayModel) junctionArray.getModel()).getJunction(row, col);
        return junctionArray.isJunctionOutOfService(junction);
	}

	/**
	 * Takes the junction itself, loaded by id, so no index check against the model is made.
	 */
	@Override
	public boolean isOutOfService(
			DetachedJunctionArray dJunctionArray, DetachedJunction dJunction) {
        JunctionArray junctionArray = junctionArrayFacade.find(dJunctionArray.getId());
        Junction junction = junctionFacade.find(dJunction.getId());
        return junctionArray.isJunctionOutOfService(junction);
	}

	/**
	 * If a JOS override exists, remove it, reverting the status to it's default.
	 * Else, if the override status is the same as the former default, then
	 * set it to the opposite status as the former default.
	 * */
	public void toggleJunctionOutofService(DetachedJunctionArray dJunctionArray,
			int row, int col) {
        JunctionArray junctionArray = junctionArrayFacade.find(dJunctionArray.getId());
        JunctionArrayModel junctionArrayModel = (JunctionArrayModel) junctionArray.getModel();
        if (row < 0 || row >= junctionArrayModel.getNumRows() || col < 0 || col >= junctionArrayModel.getNumColumns()) {
        	log.error("Given row & column indices are inappropriately out of bound for Junction Array Model: " + junctionArrayModel.getName());
        	return;
        }
        Junction junction = ((JunctionArrayModel) junctionArray.getModel()).getJunction(row, col);

        JunctionOperationalStatus junctionOperationalStatus = junctionArray.getJunctionOperationalStatusOverride(junction);
        if(junctionOperationalStatus != null) {
        	vinny.whack(junctionOperationalStatus);
        }
        else {
        	// An override is created only when the junction's current status matches the array
        	// default, and its flag is the opposite of the array's. Example: for an in-service
        	// array, the new override marks this junction out of service. When the two already
        	// differ and no override exists, nothing changes.
        	if (junctionArray.isOutOfService() == junctionArray.isJunctionOutOfService(junction) ) {
        		junctionOperationalStatus = junctionOperationalStatusFacade.create().with(junctionArray, junction, !junctionArray.isOutOfService());
        		// The new override is added to the array's collection as well as being created
        		// through the facade.
        		junctionArray.addToJunctionOperationalStatuses(junctionOperationalStatus);
        	}
        }
	}

	/**
	 * Same toggle as the row/column version, but the junction is loaded by id, with no bounds
	 * check against the model.
	 */
	@Override
	public void toggleOutofService(DetachedJunctionArray dJunctionArray,
			DetachedJunction dJunction) {
        JunctionArray junctionArray = junctionArrayFacade.find(dJunctionArray.getId());
        Junction junction = junctionFacade.find(dJunction.getId());
        JunctionOperationalStatus junctionOperationalStatus = junctionArray.getJunctionOperationalStatusOverride(junction);
        if(junctionOperationalStatus != null) {
        	vinny.whack(junctionOperationalStatus);
        }
        else {
        	if (junctionArray.isOutOfService() == junctionArray.isJunctionOutOfService(junction) ) {
        		junctionOperationalStatus = junctionOperationalStatusFacade.create().with(junctionArray, junction, !junctionArray.isOutOfService());
        		junctionArray.addToJunctionOperationalStatuses(junctionOperationalStatus);
        	}
        }

	}
}
