/*
 * Names the two pieces of equipment at the A and Z ends of a direct, one-to-one wiring. It holds
 * them as mutable references with getters and setters and a printable form.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.vfd.entity.equipment.Equipment;

public class OneToOneWiringPlan {
	/**
	 * The A side and the Z side are kept apart, so the order of the two ends matters to whoever
	 * reads them.
	 */
	private Equipment aEquipment;
	private Equipment zEquipment;

	public OneToOneWiringPlan(Equipment aEquipment, Equipment zEquipment) {
		this.aEquipment = aEquipment;
		this.zEquipment = zEquipment;
	}

	public Equipment getaEquipment() {
		return aEquipment;
	}

	public void setaEquipment(Equipment aEquipment) {
		this.aEquipment = aEquipment;
	}

	public Equipment getzEquipment() {
		return zEquipment;
	}

	public void setzEquipment(Equipment zEquipment) {
		this.zEquipment = zEquipment;
	}

	@Override
	public String toString() {
		return "OneToOneWiringPlan [aEquipment=" + aEquipment + ", zEquipment="
				+ zEquipment + "]";
	}





}
