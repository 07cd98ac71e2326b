/*
 * Passes mixin lookups to the mixin manager for entities that implement Keyed. Any other entity
 * gets no mixin data: an empty set for the full lookup, or null for single lookups.
 */
package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.mixin.MixinManager;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Service to handle mixins.
 * 
 */
@Stateless
public class MixinServiceImpl implements MixinService {
	/** Instance of the mixin manager */
	@EJB
	private MixinManager mixinManager;
	
	/** Constructor */
	public MixinServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public Set<MixinData> getAllMixinData(Object entity) {
		if (entity instanceof Keyed) {
			return mixinManager.getAllMixinDataForObject((Keyed)entity);
		} else {
			return new HashSet<MixinData>(0);
		}
	}

	/** {@inheritDoc} */
	@Override
	public MixinData getMixinData(Object entity, String mixinName) {
		if (entity instanceof Keyed) {
			return mixinManager.getMixinDataForObject((Keyed)entity, mixinName);
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object getMixinValue(Object entity, String mixinName, String attributeName) {
		if (entity instanceof Keyed) {
			// Null is returned when the entity isn't Keyed or the manager has no mixin of that
			// name; otherwise the attribute is read from the mixin data.
			MixinData mixinData = mixinManager.getMixinDataForObject((Keyed)entity, mixinName);
			if (mixinData != null) {
				return mixinData.get(attributeName);
			}
		}
		return null;
	}

}
