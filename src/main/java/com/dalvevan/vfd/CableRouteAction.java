package com.dalvevan.vfd;

import com.dalvevan.search.IAction;

/**
 * Represents an action for use with CableRouteProblem
 */
public class CableRouteAction implements IAction {
	private double distanceInRaceway;
	private double distanceOnFloor;

	/**
	 * Arguments are floor distance first, then raceway distance, the reverse of the field order;
	 * swapping them moves distance between FLOOR_COST and the raceway weights.
	 */
	public CableRouteAction(double distanceOnFloor, double distanceInRacewaySegment) {
		this.distanceOnFloor = distanceOnFloor;
		this.distanceInRaceway = distanceInRacewaySegment;
	}

	/**
	 * (raceway) Distance traveled along the given raceway
	 */
	public double getDistanceInRaceway() {
		return distanceInRaceway;
	}

	/** (equipment) Distance traveled between the two given points */
	public double getDistanceOnFloor() {
		return distanceOnFloor;
	}

	@Override
	public String toString() {
		return "CableRouteAction [distanceInRaceway=" + distanceInRaceway
				+ ", distanceOnFloor=" + distanceOnFloor + "]";
	}

}
