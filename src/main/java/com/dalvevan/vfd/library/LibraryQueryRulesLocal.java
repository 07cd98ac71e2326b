package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LibraryQueryRulesLocal {

	/**
	 * Get query from the rules engine.
	 * @param filter
	 * @return response of the rules engine as a string
	 */
	public abstract String getQueryFromRules(LibrarySearchFilter filter);

	/**
	 * In LibraryQueryRules this is true exactly when getFailedRules_cardAllowedForSlot returns an
	 * empty list, which also happens when the rules server cannot be reached.
	 */
	public abstract boolean isCardAllowedForSlot(String cardLibraryReference,
			Device device, int slotNumber);

	public abstract List<String> getFailedRules_cardAllowedForSlot(
			String cardLibraryReference, Device device, int slotNumber);
}
