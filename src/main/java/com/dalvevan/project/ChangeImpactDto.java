package com.dalvevan.project;

import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.project.entity.ChangeImpact;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A helper class to help with displaying ChangeImpact info
 * 
 */
public class ChangeImpactDto implements Comparable<ChangeImpactDto> {
	/**
	 * Shared by compareTo for both purpose and summary comparisons.
	 */
	private static AlphaNumericComparator comp = new AlphaNumericComparator(false);

	private DetachedChangeImpact changeImpact;
	private String objectSummary;
	private Key key;

	/**
	 * The summary reads "label - name".
	 */
	public ChangeImpactDto(ChangeImpact changeImpact, VfdItem item) {
		this.changeImpact = changeImpact;
		this.key = item.getKey();
		this.objectSummary = String.format("%s - %s", item.getDisplayLabel(), item.getName());
	}

	public ChangeImpactDto(ChangeImpact changeImpact, CloudElement element) {
		this.changeImpact = changeImpact;
		this.key = element.getKey();
		this.objectSummary = String.format("%s - %s", element.getDisplayLabel(), element.getName());
	}

	/**
	 * Ports have no key, so getKey returns null for these.
	 */
	public ChangeImpactDto(ChangeImpact changeImpact, Device device, PortDescription portDescription) {
		this.changeImpact = changeImpact;
		this.key = null;
		this.objectSummary = String.format("Port %d on %s - %s", portDescription.getNumber(),
			device.getDisplayLabel(), device.getName());
	}

	/**
	 * Get the change impact.
	 * 
	 * @return the change impact.
	 */
	public DetachedChangeImpact getChangeImpact() {
		return changeImpact;
	}

	/**
	 * Get the key of the impacted object, or null for a port.
	 * 
	 * @return the key
	 */
	public Key getKey() {
		return key;
	}

	/**
	 * Get a descriptive summary of the impacted object.
	 * 
	 * @return the summary
	 */
	public String getObjectSummary() {
		return objectSummary;
	}

	/**
	 * Impacts with a non-empty purpose come first, ordered by purpose and then by summary. Impacts
	 * whose purposes are both null or empty are ordered by summary.
	 */
	@Override
	public int compareTo(ChangeImpactDto other) {
		String myPurpose = getChangeImpact().getPurpose();
		if ((myPurpose != null) && !myPurpose.isEmpty()) {
			String otherPurpose = other.getChangeImpact().getPurpose();
			if ((otherPurpose == null) || otherPurpose.isEmpty()) {
				return -1;
			} else {
				int cmp = comp.compare(myPurpose, otherPurpose);
				if (cmp == 0) {
					cmp = comp.compare(objectSummary, other.getObjectSummary());
				}
				return cmp;
			}
		} else {
			String otherPurpose = other.getChangeImpact().getPurpose();
			if ((otherPurpose == null) || otherPurpose.isEmpty()) {
				return comp.compare(objectSummary, other.getObjectSummary());
			}
			return 1;
		}
	}
}
