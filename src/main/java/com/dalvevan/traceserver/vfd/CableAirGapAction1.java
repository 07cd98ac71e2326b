/*
 * Immutable action linking two pieces of equipment with a distance. It is compared and hashed by
 * value over all three fields, so equal instances can stand in for each other as keys in
 * hash-based collections.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;

public class CableAirGapAction1 extends CableAction1 {

	private final Equipment fmEquipment;
	private final Equipment toEquipment;
	private final double distance;
	
	
	
	public CableAirGapAction1(Equipment fmEquipment,
			Equipment toEquipment, double distance) {
		this.fmEquipment = fmEquipment;
		this.toEquipment = toEquipment;
		this.distance = distance;
	}
	
	public Equipment getFmEquipment() {
		return fmEquipment;
	}
	public Equipment getToEquipment() {
		return toEquipment;
	}
	public double getDistance() {
		return distance;
	}
	
	/**
	 * Starts at 1 and, for each field, multiplies by 31 and adds that field's hash: first the
	 * distance's 64-bit pattern folded by XOR of its halves, then fmEquipment, then toEquipment,
	 * with null counting as 0. Field order matters, so swapping the equipment usually changes the
	 * result.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(distance);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((fmEquipment == null) ? 0 : fmEquipment.hashCode());
		result = prime * result
				+ ((toEquipment == null) ? 0 : toEquipment.hashCode());
		return result;
	}
	/**
	 * Distance is compared by bit pattern to match hashCode, so NaN equals NaN while 0.0 and -0.0
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableAirGapAction1 other = (CableAirGapAction1) obj;
		if (Double.doubleToLongBits(distance) != Double
				.doubleToLongBits(other.distance))
			return false;
		if (fmEquipment == null) {
			if (other.fmEquipment != null)
				return false;
		} else if (!fmEquipment.equals(other.fmEquipment))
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
		return "CableAirGapAction1 [fmEquipment=" + fmEquipment
				+ ", toEquipment=" + toEquipment + ", distance=" + distance
				+ "]";
	}
	
	
}
