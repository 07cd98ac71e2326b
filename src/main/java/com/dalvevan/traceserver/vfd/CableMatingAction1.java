/*
 * Immutable equipment-level action pairing two pieces of equipment with a cable count; equality
 * and hashing cover the pair and the count.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;

public class CableMatingAction1 extends CableAction1 {

	private final Equipment fmEquipment;
	private final Equipment toEquipment;
	private final int numCables;
	
	public CableMatingAction1(Equipment fmEquipment,
			Equipment toEquipment, int numCables) {
		this.fmEquipment = fmEquipment;
		this.toEquipment = toEquipment;
		this.numCables = numCables;
	}
	
	public Equipment getFmEquipment() {
		return fmEquipment;
	}
	public Equipment getToEquipment() {
		return toEquipment;
	}
	public int getNumCables() {
		return numCables;
	}
	
	/**
	 * Hashes in the order fmEquipment, numCables, toEquipment with multiplier 31, so the equipment
	 * pair is order-sensitive. For example, with both equipment null and numCables 2, the result
	 * goes 31, then 963, then 29853.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fmEquipment == null) ? 0 : fmEquipment.hashCode());
		result = prime * result + numCables;
		result = prime * result
				+ ((toEquipment == null) ? 0 : toEquipment.hashCode());
		return result;
	}
	/**
	 * Fields are checked in the same order as hashCode, and a null equals only a null. A different
	 * numCables alone makes two otherwise identical actions unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableMatingAction1 other = (CableMatingAction1) obj;
		if (fmEquipment == null) {
			if (other.fmEquipment != null)
				return false;
		} else if (!fmEquipment.equals(other.fmEquipment))
			return false;
		if (numCables != other.numCables)
			return false;
		if (toEquipment == null) {
			if (other.toEquipment != null)
				return false;
		} else if (!toEquipment.equals(other.toEquipment))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "CableMatingAction [fmEquipment=" + fmEquipment
				+ ", toEquipment=" + toEquipment + ", numCables=" + numCables
				+ "]";
	}
	
}
