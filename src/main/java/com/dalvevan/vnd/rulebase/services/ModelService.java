/*
 * Declares lookups of an equipment item's model, the model's type and the model's name.
 */
package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.VfdModel;

import javax.ejb.Local;

/**
 * Interface for handling model queries.
 * 
 */
@Local
public interface ModelService {

	VfdModel getModel(Equipment equipment);

	String getModelType(Equipment equipment);

	String getModelName(Equipment equipment);

}
