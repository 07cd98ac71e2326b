package com.dalvevan.vfd.polygon;

/*
* This visitor is invoked by LineSegmentIntersection.visitAllIntersections
* for the events encountered in the sweep line intersection algorithm.
* 
* The following methods are called in this order as the sweep line
* algorithm processes events:
* 
* start - is called before processing any events
* event - is called upon processing each event
* 
* Then, depending on the event type, one of the following is called:
* 
*       add - is called when a segment is added to the sweep line
*       remove - is called when a segment is removed from the sweep line
*       swap - is called when two segments have changed order in the
*              sweep line
*       point - is called when a point event is processed
* 
* Then once for each intersection found while processing the event:
* 
* intersect - is called with the sweep position, the two segments and
*             their crossing point
*                
* Finally,
*
* finish - is called once all events have been processed
*/
public interface IntersectionVisitor {
    void start(SweepLine sweepLine);
    void event(Event event);
    void add(Segment segment);
    void remove(Segment segment);
    void swap(Segment a, Segment b);
    void point(Point point);
    /**
     * sweepX is the x of the event being processed, not of the crossing. The crossing (cx, cy) can
     * lie to the right of sweepX.
     */
    void intersect(double sweepX, Segment a, Segment b, double cx, double cy);
    void finish();
    /**
     * Not part of the sequence above; visitAllIntersections never calls it.
     */
    void clear();
}
