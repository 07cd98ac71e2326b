/*
 * Shared base for the reconcilers, holding the step that the card and chassis reconcilers use to
 * copy a mirror name onto a device and report the change.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vnd.mirror.Reconciler;

public abstract class AbstractReconcilerImpl implements Reconciler {

	/**
	 * Returns an empty string when the name is null, the UNNAMED placeholder or already equal;
	 * otherwise it overwrites the display name and returns one MODIFIED report line.
	 */
	protected String setNameIfMismatch(String nameToSet, Device d) {
		if (nameToSet != null && !nameToSet.equals(UNNAMED) && !nameToSet.equals(d.getUserDisplayName())) {
			String oldName = d.getUserDisplayName();
			d.setUserDisplayName(nameToSet);
			return "MODIFIED: '" + "UserDisplayName" + "' FROM: '" + oldName + "' TO: '" + nameToSet + "' FOR: '" + d + "'\n";
		}
		return "";
	}
	
	protected static final String UNNAMED = "Unnamed";
}
