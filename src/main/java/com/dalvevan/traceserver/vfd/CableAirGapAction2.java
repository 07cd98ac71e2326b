/*
 * Immutable connector-level counterpart of CableAirGapAction1: two bound connectors plus a
 * distance, with value equality and hashing over all three fields.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.model.BoundConnector;

public class CableAirGapAction2 extends CableAction2 {

	private final BoundConnector fmConnector;
	private final BoundConnector toConnector;
	private final double distance;
	
	public CableAirGapAction2(BoundConnector fmConnector,
			BoundConnector toConnector, double distance) {
		this.fmConnector = fmConnector;
		this.toConnector = toConnector;
		this.distance = distance;
	}
	
	public BoundConnector getFmConnector() {
		return fmConnector;
	}
	public BoundConnector getToConnector() {
		return toConnector;
	}
	public double getDistance() {
		return distance;
	}
	
	/**
	 * Same scheme as the equipment version: the distance bits are folded to 32 by XOR of the
	 * halves, then fmConnector and toConnector are added, with nulls as 0. Equal actions always
	 * hash alike because equals checks exactly these fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(distance);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((fmConnector == null) ? 0 : fmConnector.hashCode());
		result = prime * result
				+ ((toConnector == null) ? 0 : toConnector.hashCode());
		return result;
	}
	/**
	 * The getClass test, rather than instanceof, keeps equality symmetric: a subclass instance
	 * never equals a CableAirGapAction2. Comparing distance bits treats NaN as equal to itself, as
	 * hashCode does.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableAirGapAction2 other = (CableAirGapAction2) obj;
		if (Double.doubleToLongBits(distance) != Double
				.doubleToLongBits(other.distance))
			return false;
		if (fmConnector == null) {
			if (other.fmConnector != null)
				return false;
		} else if (!fmConnector.equals(other.fmConnector))
			return false;
		if (toConnector == null) {
			if (other.toConnector != null)
				return false;
		} else if (!toConnector.equals(other.toConnector))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "CableAirGapAction2 [fmConnector=" + fmConnector
				+ ", toConnector=" + toConnector + ", distance=" + distance
				+ "]";
	}
	
}
