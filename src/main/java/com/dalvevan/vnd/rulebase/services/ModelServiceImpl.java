/*
 * Reads the model of a piece of equipment and derives the model's name and type from it. Every
 * lookup returns null when the equipment has no model, and each found result is written to the
 * debug log.
 */
package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.VfdModel;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Service to handle model queries.
 * 
 */
@Stateless
public class ModelServiceImpl implements ModelService {

	private static final Logger log = Logger.getLogger(ModelServiceImpl.class);

	/**
	 * Constructor
	 */
	public ModelServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public VfdModel getModel(Equipment equipment) {
		// The null check comes before logging because the log line calls toString on the model; a
		// null equipment throws here.
		if (equipment.getModel() == null) {
			return null;
		}
		log.debug("getModel("+equipment.toString()+") -> "+equipment.getModel().toString());
		return equipment.getModel();
	}

	/** {@inheritDoc} */
	@Override
	public String getModelName(Equipment equipment) {
		if (equipment.getModel() == null) {
			return null;
		}
		log.debug("getModelName("+equipment.toString()+") -> "+equipment.getModel().getName());
		return equipment.getModel().getName();
	}

	/** {@inheritDoc} */
	@Override
	public String getModelType(Equipment equipment) {
		VfdModel equipmentModel = equipment.getModel();
		if (equipmentModel == null) {
			return null;
		}
		// Only device, junction array, rack and raceway models carry a type. They are tested in
		// this order and the first match wins, while any other model type is logged and yields
		// null.
		if (equipmentModel instanceof DeviceModel) {
			log.debug("getModel("+equipment.toString()+") -> "+((DeviceModel)equipmentModel).getType());
			return ((DeviceModel)equipmentModel).getType();
		} else if ((Object)equipmentModel instanceof JunctionArrayModel) {
			log.debug("getModel("+equipment.toString()+") -> "+((JunctionArrayModel)(Object)equipmentModel).getType());
			return ((JunctionArrayModel)(Object)equipmentModel).getType();
		} else if (equipmentModel instanceof RackModel) {
			log.debug("getModel("+equipment.toString()+") -> "+((RackModel)equipmentModel).getType());
			return ((RackModel)equipmentModel).getType();
		} else if ((Object)equipmentModel instanceof RacewayModel) {
			log.debug("getModel("+equipment.toString()+") -> "+((RacewayModel)(Object)equipmentModel).getType());
			return ((RacewayModel)(Object)equipmentModel).getType();
		}
		log.debug("getModel("+equipment.toString()+") -> is not equipmentModel returning null");
		return null;
	}
}
