package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.api.mixin.MixinData;

import java.util.Set;

import javax.ejb.Local;

/**
 * Interface for handling mixins.
 * <p>
 */
@Local
public interface MixinService {

	/**
	 * Returns mixin data for an element
	 * @param entity Object to query input
	 * @param name Name of mixin
	 * @return Associated mixin data
	 */
	MixinData getMixinData(Object entity, String name);

	/**
	 * Returns mixin data for an element
	 * @param entity Object to query input
	 * @return All associated mixin data
	 */
	Set<MixinData> getAllMixinData(Object entity);

	/**
	 * Returns value from mixin data from an element
	 * @param entity Object to query input
	 * @param name Name of mixin
	 * @param attribute Attribute to get data out of the mixin
	 * @return Associated mixin data for the attribute
	 */
	Object getMixinValue(Object entity, String name, String attribute);

}
