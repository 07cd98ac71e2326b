/*
 * Gives display labels for facility objects: a type label, a full name and a short name. Each
 * method takes its answer from the first instanceof branch that matches. Each also logs the
 * object's toString first, so a null argument throws before any branch is tried.
 */
package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.VfdModel;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Service to handle name queries.
 * 
 */
@Stateless
public class NameServiceImpl implements NameService {

	private static final Logger log = Logger.getLogger(NameServiceImpl.class);

	/**
	 * Constructor
	 */
	public NameServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public String getTypeName(Object object) {
		log.debug("getType("+object.toString()+")");
		// A facility map reports its map model's type, or "Map" when it has none. Bays, global
		// coordinates and registration marks get fixed labels, and anything else gets its simple
		// class name, e.g. an Elevation gives "Elevation".
		if (object instanceof FacilityMap) {
			MapModel mapModel = ((FacilityMap)object).getMapModel();
			return (mapModel == null) ? "Map" : mapModel.getType();
		} else if (object instanceof Bayline) {
			return "Bay";
		} else if (object instanceof GlobalCoordinate) {
			return "Global Coordinate";
		} else if (object instanceof RegistrationMark) {
			return "Registration Line";
		} else {
			return object.getClass().getSimpleName();
		}
	}

	/**
	 * Items, models, slot descriptions and elevations are the only named types, and slot
	 * descriptions answer with their label. Any other type logs a warning and gets "unknown".
	 */
	@Override
	public String getName(Object object) {
		log.debug("getName("+object.toString()+")");
		if (object instanceof VfdItem) {
			return ((VfdItem)object).getName();
		} else if (object instanceof VfdModel) {
			return ((VfdModel)object).getName();
		} else if (object instanceof SlotDescription) {
			return ((SlotDescription)object).getLabel();
		} else if (object instanceof Elevation) {
			return ((Elevation)object).getName();
		} else {
			//
			// Shouldn't be an active case but here as a safety net
			//
			log.warn("getName: unsupported object type: "+object.getClass().getSimpleName());
			return "unknown";
		}
	}
	
	/**
	 * Matches getName except that items give their partial name instead of their full name.
	 */
	@Override
	public String getShortName(Object object) {
		log.debug("getShortName("+object.toString()+")");
		if (object instanceof VfdItem) {
			return ((VfdItem)object).getPartialName();
		} else if (object instanceof VfdModel) {
			return ((VfdModel)object).getName();
		} else if (object instanceof SlotDescription) {
			return ((SlotDescription)object).getLabel();
		} else if (object instanceof Elevation) {
			return ((Elevation)object).getName();
		} else {
			//
			// Shouldn't be an active case but here as a safety net
			//
			log.warn("getShortName: unsupported object type: "+object.getClass().getSimpleName());
			return "unknown";
		}

	}

}
