/*
 * Holds a first-stage search state: a piece of equipment, the side of it the route is on, and
 * whether it is a starting state. The static helpers map a junction connector's face to a side or
 * to its opposite. Equality and hashing cover all three fields, so states can be stored in hash
 * sets.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.JunctionConnector;

public class CableState1 extends CableState {
	public enum Side { FRONT, BACK, NA };

	/**
	 * Only a junction connector on the FRONT or BACK face gives a real side; every other
	 * connector, or any other face, gives NA.
	 */
	public static Side calculateSide(Connector connector) {
		if (connector instanceof JunctionConnector) {
			JunctionConnector jc = (JunctionConnector) connector;
			if (jc.getFace().equals(Face.FRONT)) return Side.FRONT;
			if (jc.getFace().equals(Face.BACK)) return Side.BACK;
		}
		return Side.NA;
	}

	/**
	 * Mirror of calculateSide: FRONT and BACK swap, and everything else is NA.
	 */
	public static Side calculateOppositeSide(Connector connector) {
		if (connector instanceof JunctionConnector) {
			JunctionConnector jc = (JunctionConnector) connector;
			if (jc.getFace().equals(Face.FRONT)) return Side.BACK;
			if (jc.getFace().equals(Face.BACK)) return Side.FRONT;
		}
		return Side.NA;
	}

	private final Equipment equipment;
	private final Side side;
	private final boolean initialState;

	public Side getSide() {
		return side;
	}

	public CableState1(Equipment equipment, Side side, boolean initialState) {
		this.side = side;
		this.equipment = equipment;
		this.initialState = initialState;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public boolean isInitialState() {
		return initialState;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((equipment == null) ? 0 : equipment.hashCode());
		// The constants 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (initialState ? 1231 : 1237);
		result = prime * result + ((side == null) ? 0 : side.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableState1 other = (CableState1) obj;
		if (equipment == null) {
			if (other.equipment != null)
				return false;
		} else if (!equipment.equals(other.equipment))
			return false;
		// States at the same equipment and side still differ if only one of them is a starting
		// state.
		if (initialState != other.initialState)
			return false;
		if (side != other.side)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CableState1 [equipment=" + equipment + ", side=" + side
				+ ", initialState=" + initialState + "]";
	}



}
