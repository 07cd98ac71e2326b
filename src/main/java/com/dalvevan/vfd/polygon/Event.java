package com.dalvevan.vfd.polygon;

/**
 *  	Event is a sweeping edge, represents one of:
 *  
 *	a left side of an segment (polygon edge)
 *	a right side of an segment (polygon edge)
 *  an intersection of two segment
 *  a point
 *
 *	Ordering: by x, then at the same x
 *			  Points
 *			  Left sides
 * 			  Intersections
 *			  Right sides
 */
public class Event implements Comparable<Event> {

	/**
	 * Events within 1e-9 in x count as the same x and are then ordered by type.
	 */
	private static final double EPSILON = 1e-09;

	public Segment segment;					// Used within traversal to indicate this edge only
	public Segment intersectingSegment;

	// Used while sweeping to indicate what edges should be computed above and below while advancing
	public Segment below;
	public Segment above;
	public Point point;

	public EventType type;  // used to index into pointers (above, below, segment) and define priority

	public enum EventType { LEFT, RIGHT, INTERSECTION, POINT }

	public double x;		// x-coordinate of the event

	public Event(double x, EventType type, Segment segment) {
		this.x = x;
		this.type = type;
		this.segment = segment;
		this.intersectingSegment = null;
	}

	public Event(double x, EventType type, Segment above, Segment below) {
		this.x = x;
		this.type = type;
		this.above = above;
		this.below = below;
	}

	public Event(double x, EventType type, Point point) {
		this.x = x;
		this.type = type;
		this.point = point;
	}

	/**
	 * A lower value sorts first. The default is never reached for the four defined types.
	 */
	private int getPriority(EventType t) {
		switch(t) {
			case POINT:        return 0;
			case LEFT:         return 1;
			case INTERSECTION: return 2;
			case RIGHT:        return 3;

			default: return 100;
		}
	}

	@Override
	public int compareTo(Event o) {
		// Uses a tolerance rather than exact x. For example, LEFT at 1.0 + 5e-10 still sorts
		// before RIGHT at 1.0.
		if (this.x < o.x - EPSILON) return -1;
		if (this.x > o.x + EPSILON) return 1;
		// The priorities are small, so the subtraction cannot overflow.
		return getPriority(this.type) - getPriority(o.type);
	}

	@Override
	public String toString() {
		return "Event [point=" + point + ", type=" + type + ", x=" + x + "]";
	}
}
