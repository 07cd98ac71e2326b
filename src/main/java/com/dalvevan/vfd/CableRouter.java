/*
 * Computes cable and raceway geometry on a facility plan and edits the stored path records of a
 * cable. Raceway centerlines become polylines in plan coordinates, with the corners of horizontal
 * raceways replaced by arcs. Positions along a centerline are a parameter from 0 to 1 in which
 * every polyline segment gets an equal share. Raceway crossings come from a sweep-line pass per
 * height level, plus a point-on-segment test for vertical raceways, and the results are kept in
 * the injected intersection calculator. Cable geometry walks a cable's ordered paths and clips
 * each raceway path between entry and exit parameters derived from its neighbours. Routing runs a
 * cost-first search over raceway states, and path edits renumber sequences by list position.
 */
package com.dalvevan.vfd;

import com.google.inject.Inject;
import com.dalvevan.api.vnd.exception.InvalidStateException;
import com.dalvevan.search.CutoffException;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.IStrategy;
import com.dalvevan.search.SearchNode;
import com.dalvevan.search.strategies.CostFirstStrategy;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.EquipmentPath;
import com.dalvevan.vfd.entity.equipment.Path;
import com.dalvevan.vfd.entity.equipment.PolygonPath;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.RacewayPath;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.AllIntersectionCalc;
import com.dalvevan.vfd.polygon.AmoebaLocal;
import com.dalvevan.vfd.polygon.Intersections;
import com.dalvevan.vfd.polygon.LineSegmentIntersection;
import com.dalvevan.vfd.polygon.Segment;
import com.dalvevan.vfd.polygon.SweepLine;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.EquipmentPathFacadeLocal;
import com.dalvevan.vnd.entity.facility.PolygonPathFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayPathFacadeLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * The injected intersection helpers hold state between calls: getRacewayIntersections clears and
 * refills them, so what allIntersectionCalc holds reflects only the most recent intersection run.
 */
@Stateless
public class CableRouter implements CableRouterLocal
{
	private static final Logger log = Logger.getLogger(CableRouter.class);
	
    /**
     * The segment store and the sweep line are both cleared before each height level is processed,
     * so they only ever hold one level's segments.
     */
    @EJB @Inject private LineSegmentIntersection lsi;
    @EJB @Inject private SweepLine sweepLine;
    /**
     * Accumulates intersections keyed by raceway, then by other raceway, across all levels of one
     * getRacewayIntersections call; closestIntersectionPoint reads it directly after recomputing.
     */
    @EJB @Inject private AllIntersectionCalc allIntersectionCalc;
    @EJB	@Inject	private VfdItemLocatorLocal vfdItemLocator;
    @EJB @Inject private EquipmentPathFacadeLocal equipmentPathFacade;
	@EJB @Inject private RacewayPathFacadeLocal racewayPathFacade;
	@EJB @Inject private VinnyLocal vinny;
	@EJB private PolygonPathFacadeLocal polygonPathFacade;
	@EJB @Inject private AmoebaLocal amoeba;

	/**
	 * Returns null for an index outside the list, which trimLine takes to mean there is no
	 * previous or next segment at that end.
	 */
	private Point3d pnt(List<Point3d> poly, int index) { 
		return index >= 0 && index < poly.size() ? poly.get(index) : null;
	}

	/**
	 * Builds the centerline in the raceway's local frame: each polygon segment is trimmed where
	 * the rounded corners begin, and the trimmed ends are joined by arc points from appendCorner.
	 * The polygon needs at least two points, because the first trimLine call reads points 0 and 1.
	 */
	private List<Point3d> approximateHorRacewayCenterline(Raceway raceway, double tolerance) {
		// Corner radius of the centerline, half the width beyond the inner radius; e.g. inner
		// radius 0.5 and width 0.4 give 0.7.
		double radius = raceway.getInnerRadius() + (raceway.getWidth() / 2.0);
		List<Point3d> approx = new ArrayList<Point3d>();
		List<Point3d> poly = raceway.getPolygon();
		Transform3D xform = vfdItemLocator.xformToPlan(raceway);
		int i = 0;
		// The first segment has no predecessor, so its start stays at polygon point 0 and no arc
		// is drawn before it.
		Point3d pnts[] = trimLine(pnt(poly, i-1), pnt(poly, i), pnt(poly, i+1), pnt(poly, i+2), radius);
		// first point
		approx.add(pnts[0]);
		approx.add(pnts[1]);
		Point3d lastPoint = pnts[1];
		int n = poly.size();
		// Segments 1 to n-2 each get the arc for the corner before them, then their trimmed end;
		// the last segment's end is untrimmed because pnt returns null past the list.
		for (i = 1; i < n - 1; i++) {
			pnts = trimLine(pnt(poly, i-1), pnt(poly, i), pnt(poly, i+1), pnt(poly, i+2), radius);
			// Arc from the previous segment's trimmed end to this segment's trimmed start, around
			// the corner center that trimLine returned.
			appendCorner(lastPoint, pnts[2], pnts[0], tolerance, approx);
			approx.add(pnts[1]);
			lastPoint = pnts[1];
		}
		// transform into plan coordinates
		for (Point3d p : approx) {
			// All arithmetic above is done in raceway-local coordinates; only the finished points
			// are moved onto the plan.
			xform.transform(p);
		}
		return approx;
	}
	

	@Override
	public List<Point3d> approximateRacewayCenterline(IRaceway raceway, double tolerance) {
		// Any raceway that is not a horizontal Raceway is cast to VerticalRaceway, so other
		// IRaceway types would fail here.
		if(raceway instanceof Raceway) {
			return approximateHorRacewayCenterline((Raceway)raceway, tolerance);
		}
		return approximateVerRacewayCenterLine(raceway);
	}
	
	/**
	 * The vertical raceway's polygon points are transformed to the plan and then shifted along
	 * plan y by half the model depth.
	 */
	private List<Point3d> approximateVerRacewayCenterLine(IRaceway raceway) {
		List<Point3d> poly = ((VerticalRaceway)raceway).getPolygon();
		Transform3D xform = vfdItemLocator.xformToPlan((VerticalRaceway)raceway);
		double depth = ((VerticalRacewayModel)((VerticalRaceway)raceway).getModel()).getDepth();
		for (Point3d p : poly) {
			xform.transform(p);
			p.y = p.y + depth/2;
		}
		return poly;
	}
	
	private void appendCorner(Point3d p1, Point3d center, Point3d p2, double tolerance, List<Point3d> approx) {
		double radius = center.distance(p1);	// XXX assumes p1 and p2 are equidistant from center
		// Chord step whose sagitta r(1 - cos(step/2)) equals the tolerance; e.g. radius 1 and
		// tolerance 0.02 give about 0.40 rad, so a quarter turn needs ceil(1.571/0.40) = 4 points.
		double stepAngle = 2.0 * Math.acos((radius - tolerance) / radius);
		// translate p1, p2 to the origin
		Vector3d v1 = new Vector3d();
		v1.sub(p1, center);
		Vector3d v2 = new Vector3d();
		v2.sub(p2, center);
		double arcAngle = v1.angle(v2);
		int n = (int) Math.ceil(arcAngle / stepAngle);
		Transform3D rotation = new Transform3D();
		Vector3d axis = new Vector3d();
		// The cross product is normal to the plane of the corner, so rotating about it turns the
		// p1 direction toward p2.
		axis.cross(v1, v2);
		Point3d radiusVector = new Point3d(p1.x - center.x, p1.y - center.y, p1.z - center.z);
		// Starting at i = 1 skips p1, which the caller has already added, and i = n lands on the
		// p2 direction so the arc meets the next trimmed segment.
		for (int i = 1; i <= n; i++) {
			rotation.setRotation(new AxisAngle4d(axis, (arcAngle * i) / n));
			Point3d wayPoint = new Point3d();
			rotation.transform(radiusVector, wayPoint);
			wayPoint.add(center);
			approx.add(wayPoint);
		}
	}
			
	/**
	 * Returns {start, end, previous corner center} for the segment currP1-currP2, with each end
	 * pulled back from its corner by the tangent offset of the rounded corner there. The center is
	 * null when there is no previous segment.
	 */
	private Point3d[] trimLine(Point3d prevP2, Point3d currP1, Point3d currP2, Point3d nextP1, double radius) {
		double currLen = currP1.distance(currP2);
		Point3d p1, center;
		if (prevP2 != null) {
			// we have a previous line segment; initialize p1 to be the end of the arc, counterclockwise
			double prevLen = prevP2.distance(currP1);
			// Caps the offset at 45% of the shorter adjacent segment, so the two arcs on one
			// segment take at most 90% of it and never overlap; e.g. lengths 10 and 4 at a right
			// angle give offset 1.8, so a radius of 3 is reduced to 1.8.
			double d = Math.min(prevLen, currLen) * 0.45;
			double r1 = Math.min(radius, roundCornerRadius(prevP2, currP1, currP2, d));
			double cornerOffset = roundCornerOffset(prevP2, currP1, currP2, r1);
			p1 = pointOnLineAtDistance(currP1, currP2, cornerOffset);
			// Same corner and offset as p1, so the center lies at the radius inside the corner
			// from both tangent points.
			center = roundCornerCenter(prevP2, currP1, currP2, cornerOffset, r1);
		}
		else {
			center = null;
			p1 = currP1;
		}
		Point3d p2;
		if (nextP1 != null) {
			double nextLen = currP2.distance(nextP1);
			double d = Math.min(currLen, nextLen) * 0.45;
			double r2 = Math.min(radius, roundCornerRadius(currP1, currP2, nextP1, d));
			double cornerOffset = roundCornerOffset(currP1, currP2, nextP1, r2);
			// Measured backward from the segment's end point toward its start.
			p2 = pointOnLineAtDistance(currP2, currP1, cornerOffset);
		}
		else {
			p2 = currP2;
		}
		return new Point3d[] { p1, p2, center };
	}

	/**
	 * Finds the arc center: walk the offset from the corner back along end1, then turn 90 degrees
	 * toward the inside of the corner and move out by the radius.
	 */
	private Point3d roundCornerCenter(Point3d end1, Point3d endCommon, Point3d end2, double offset, double radius) {
		// translate end1, end2 to the origin
		Vector3d v1 = new Vector3d();
		v1.sub(end1, endCommon);
		Vector3d v2 = new Vector3d();
		v2.sub(end2, endCommon);
		Vector3d axis = new Vector3d();
		axis.cross(v1, v2);
		// start at endCommon, walking along end1 by the distance of the offset
		Vector3d vOffset = new Vector3d(v1);
		vOffset.normalize();
		vOffset.scale(offset);
		Point3d center = new Point3d(endCommon);
		center.add(vOffset);
		// rotate the offset 90 degrees counterclockwise around its orthogonal axis
		Transform3D rotate = new Transform3D();
		rotate.setRotation(new AxisAngle4d(axis, Math.PI / 2));
		// Rotating v1 about v1 x v2 turns it toward v2, which points the perpendicular toward the
		// inside of the bend.
		rotate.transform(v1, vOffset);
		// move the radius from the arc
		vOffset.normalize();
		vOffset.scale(radius);
		center.add(vOffset);
		return center;
	}
	
	/**
	 * Radius for which the tangent points lie the given distance from the corner, offset /
	 * tan(angle/2); a right angle gives radius equal to the offset. A straight joint returns a
	 * huge value so the caller's min keeps the raceway radius.
	 */
	private double roundCornerRadius(Point3d end1, Point3d endCommon, Point3d end2, double offset) {
		double angle = turningAngle(end1, endCommon, end2);
		if (angle == 0.0) {
			return 1.0e9;	
		}
		return offset / Math.tan(angle / 2.0);
	}

	/**
	 * Inverse of roundCornerRadius; a full reversal (angle pi) would need tan(pi/2), so a huge
	 * value is returned instead.
	 */
	private double roundCornerOffset(Point3d end1, Point3d endCommon, Point3d end2, double radius) {
		double angle = turningAngle(end1, endCommon, end2);
		if (angle == Math.PI) {
			return 1.0e9;	
		}
		return radius * Math.tan(angle / 2.0);
	}
	
	/**
	 * The second vector is reversed, so the result is the deflection: 0 for a straight
	 * continuation and pi/2 for a right-angle turn.
	 */
	private double turningAngle(Point3d end1, Point3d endCommon, Point3d end2) {
		Vector3d v1 = new Vector3d();
		v1.sub(end1, endCommon);
		Vector3d v2 = new Vector3d();
		v2.sub(endCommon, end2);
		return v1.angle(v2);
	}
	
	/**
	 * A near-zero-length line has no direction, so the start point is returned as a copy.
	 */
	private Point3d pointOnLineAtDistance(Point3d p1, Point3d p2, double distFromP1) {
		double len = p1.distance(p2);
		if (len < 1.0e-9) {
			return new Point3d(p1);
		}
		Point3d p = new Point3d();
		p.interpolate(p1, p2, distFromP1 / len);
		return p;
	}
	
	/**
	 * Unclamped parameter of q's projection on the line through p1 and p2; e.g. p1 (0,0), p2 (2,0)
	 * and q (3,1) give 1.5. A zero-length line gives 0.
	 */
	private double projectionOntoLine(Point3d p1, Point3d p2, Point3d q) {
		Vector3d qVector = new Vector3d();
		qVector.sub(q, p1);
		Vector3d pVector = new Vector3d();
		pVector.sub(p2, p1);
		double pLength = pVector.length();
		if (pLength > 0.0) {
			return pVector.dot(qVector) / Math.pow(pLength, 2.0);
		} else {
			return 0.0;
		}
	}
	
	private Point3d pointOnSegment(Point3d p1, Point3d p2, double u) {
		Point3d q = new Point3d();
		q.interpolate(p1, p2, u);
		return q;
	}
	
	/**
	 * Parameters outside 0 to 1 are clamped to the nearer endpoint, so the result is the distance
	 * to the segment rather than to the infinite line.
	 */
	private double distanceToSegment(Point3d p1, Point3d p2, Point3d q) { 
		double u = projectionOntoLine(p1, p2, q);
		Point3d f;
		if (u <= 0.0) {
			f = p1;
		} else if (u >= 1.0) {
			f = p2;
		} else {
			f = pointOnSegment(p1, p2, u);
		}
		return q.distance(f);
	}
	
	@Override
	public double closestPointParameter(IRaceway raceway, Point3d p, double tolerance) {
		List<Point3d> poly = approximateRacewayCenterline(raceway, tolerance);
		return closestPointParameter(poly, p);
	}

	@Override
	public double closestPointParameter(List<Point3d> poly, Point3d p) {
		if (poly.size() < 2) {
			return 0.0;
		}
		double dBest = Double.MAX_VALUE;
		int iBest = -1; // index of start point of segment with double dBest
		for (int i = 0; i < poly.size() - 1; i++) {
			double d = distanceToSegment(poly.get(i), poly.get(i+1), p);
			// Strict less-than keeps the earliest segment when two are equally close, e.g. at a
			// shared vertex.
			if (d < dBest) {
				dBest = d;
				iBest = i; 
			}
		}
		return (iBest + 
				Math.max(0.0, 
						Math.min(1.0, 
								projectionOntoLine(poly.get(iBest), poly.get(iBest+1), p))))
								/ (poly.size() - 1);
	}

	@Override
	public Point3d getPoint(List<Point3d> poly, double u) {
		int numSegments = poly.size() - 1;
		if (u <= 0.0) {
			return poly.get(0);
		} else if (u >= 1.0) {
			return poly.get(poly.size() - 1);
		} else if (numSegments < 1) {
			return poly.get(0);
		}
		// E.g. u = 0.75 on three points: 0.75 * 2 = 1.5 gives segment 1 at local fraction 0.5.
		int index = (int) (u * numSegments);
		u = (u * numSegments) - index;
		return pointOnSegment(poly.get(index), poly.get(index+1), u);
	}
	
	@Override
	public Point3d getPoint(IRaceway raceway, double u, double tolerance) {
		return getPoint(approximateRacewayCenterline(raceway, tolerance), u);
	}
	
//-----------------------------------------
    // methods related to raceway intersection
//-----------------------------------------
	
	// register an appropriately oriented set of line segments for the raceway
	private void addRaceway(Raceway raceway, List<Point3d> poly) {
		Point3d prev = null;
		// Four values per segment, x1 y1 x2 y2; z is dropped, so the intersection search is planar
		// and only meaningful within one height level.
		double points[] = new double[Math.max(0, poly.size() - 1) * 4];
		int i = 0;
		for (Point3d p : poly) {
			if (prev != null) {
				// process current piece representing centerline of raceway
				// coordinates appended in order x1, y1, x2, y2	
				points[i++] = prev.x;
				points[i++] = prev.y;
				points[i++] = p.x;
				points[i++] = p.y;
			}
			prev = p;
		}
		lsi.addLineSegments(points, raceway);
	}
	
	/**
	 * Runs one planar sweep over raceways that share a height; results are added to
	 * allIntersectionCalc, which is not cleared here.
	 */
	private void calculateHorRacewayIntersections(Map<Raceway, List<Point3d>> raceways) {
		// Clean up state from last intersection tests
		lsi.clear();
		
		// Reset state for next intersection tests
		sweepLine.clear();
		
		// Add raceways to searcher
		for (Raceway raceway : raceways.keySet()) {
			addRaceway(raceway, raceways.get(raceway));
		}
		
		// Now discovers all intersections
		lsi.visitAllIntersections(sweepLine, allIntersectionCalc);
		
	}	
	
	@Override
	public Map<IRaceway, Map<IRaceway, Intersections>> getRacewayIntersections(
			Map<IRaceway, List<Point3d>> raceways) {
		// Horizontal raceways are grouped by the z of their first centerline point, because the
		// sweep works in the plane only.
		Map<Double, List<Raceway>> hRacewaysByZ = findHorRacewaysByZ(raceways);
		// Cleared once per call, so results from every height level accumulate in it.
		allIntersectionCalc.clear();
		Map<IRaceway, Map<IRaceway, Intersections>> racewayIntersections = new HashMap<IRaceway, Map<IRaceway, Intersections>>();
		//Hold z values of horizontal raceways as well as the projection of horizontal raceways into polygons for intersection tests
		for (Double  z : hRacewaysByZ.keySet()) {
			Map<Raceway, List<Point3d>> racewayPolys = new HashMap<Raceway, List<Point3d>>();
			for (Raceway raceway : hRacewaysByZ.get(z)) {
				racewayPolys.put(raceway, raceways.get(raceway));
			}
		  calculateHorRacewayIntersections(racewayPolys);
		  // The calculator still holds entries from levels processed earlier; only outer raceways
		  // of the current level are taken, so earlier levels' coordinates do not get this level's
		  // z.
		  for (Map.Entry<Object, Map<Object, Intersections>> outerEntry : allIntersectionCalc.getAllIntersections().entrySet()) {
			  Raceway outerRaceway = (Raceway) outerEntry.getKey();
			  if (!racewayPolys.containsKey(outerRaceway)) {
				  continue;
			  }
			  Map<IRaceway, Intersections> intersectionsByRaceway = new HashMap<IRaceway, Intersections>();
		      for (Map.Entry<Object, Intersections> innerEntry : outerEntry.getValue().entrySet()){
		    	Raceway innerRaceway = (Raceway)innerEntry.getKey();
		    	Intersections intersec = innerEntry.getValue();
		    	List<double[]> corList = intersec.getCoordinates();
		    	// Replaces each planar x, y coordinate with x, y and the level's z;
		    	// closestIntersectionPoint reads index 2 of these arrays.
		    	for(int i = 0; i < corList.size(); i++) {
		    		corList.set(i, new double[]{corList.get(i)[0], corList.get(i)[1], z});
		    	}
		    	intersectionsByRaceway.put(innerRaceway, innerEntry.getValue());
		      }
		      racewayIntersections.put(outerRaceway, intersectionsByRaceway);
		  }
		}
		
		//Calculate Vertical Raceway Intersections
		for(IRaceway raceway : raceways.keySet()) {
			if(raceway instanceof Raceway) {
				continue;
			}
			// Vertical raceways are handled after all horizontal levels, by testing their
			// centerline points against horizontal raceways at the same z.
			Map<IRaceway, Intersections> verIntersection = calculateVerRacewayIntersections((VerticalRaceway)raceway, raceways);
			Map<Object, Map<Object, Intersections>> allIntersections = allIntersectionCalc.getAllIntersections();
			// Each pair is stored in both directions, in the calculator and in the result map, so
			// a lookup with either raceway first finds the same Intersections.
			if(allIntersections.get(raceway) == null) {
				allIntersections.put(raceway, new HashMap<Object, Intersections>());
			}
			if(racewayIntersections.get(raceway) == null) {
				racewayIntersections.put(raceway, new HashMap<IRaceway, Intersections>());
			}
			
			for(IRaceway other : verIntersection.keySet()) {
				allIntersections.get(raceway).put(other, verIntersection.get(other));
				if(allIntersections.get(other) == null) {
					allIntersections.put(other, new HashMap<Object, Intersections>());
				}
				allIntersections.get(other).put(raceway, verIntersection.get(other));
				
				racewayIntersections.get(raceway).put(other, verIntersection.get(other));
				if(racewayIntersections.get(other) == null) {
					racewayIntersections.put(other, new HashMap<IRaceway, Intersections>());
				}
				racewayIntersections.get(other).put(raceway, verIntersection.get(other));
			}
		}
		return racewayIntersections;
	}
	
	
	
	/**
	 * Tests every centerline point of the vertical raceway against the horizontal raceways whose
	 * level z equals that point's z exactly.
	 */
	private Map<IRaceway, Intersections> calculateVerRacewayIntersections(VerticalRaceway vRaceway, Map<IRaceway, List<Point3d>> raceways) {
		Map<IRaceway, Intersections> verIntersections = new HashMap<IRaceway, Intersections>();
		for(Point3d p : raceways.get(vRaceway)) {
			List<Segment> segments = new ArrayList<Segment>();
			Map<Double, List<Raceway>> hRacewaysByZ = findHorRacewaysByZ(raceways);
			List<Raceway> sameZHorRaceways = hRacewaysByZ.get(p.z);
			if(sameZHorRaceways != null) {
				for(Raceway r : sameZHorRaceways) {
				    createAndAddToSegments(r, raceways.get(r), segments);
				}
				// Half the diagonal of the vertical raceway's cross-section; e.g. width 0.3 and
				// depth 0.4 give 0.5 / 2 = 0.25.
				double tolerance = Math.pow(Math.pow(vRaceway.getDepth(), 2.0) + Math.pow(vRaceway.getWidth(), 2.0), 0.5) / 2.0;
				// When several points hit the same horizontal raceway, putAll keeps the entry from
				// the later point.
				verIntersections.putAll(findVerToHorRacewayIntersections(segments, new Point3d(p.x, p.y, p.z), vRaceway, tolerance));
			}
		}
		return verIntersections;
		
	}
	
	private void createAndAddToSegments(Raceway r, List<Point3d> poly, List<Segment> segments) {
		Point3d prev = null;
		for (Point3d p : poly) {
			if(prev != null) {
				Segment segment = new Segment(prev.x, prev.y, p.x, p.y, r);
				segments.add(segment);				
			}
			prev = p;
		}
	}
	
	/**
	 * Each segment carries its raceway, so a hit records one intersection at the tested point
	 * against that raceway.
	 */
	private Map<IRaceway, Intersections> findVerToHorRacewayIntersections(List<Segment> segments, Point3d ptToTest, VerticalRaceway vRaceway, double tolerance) {
		Map<IRaceway, Intersections> interSections = new HashMap<IRaceway, Intersections>();
		for(Segment s : segments) {
			if(isPtOnSegment(s, ptToTest, tolerance)) {
				Intersections intersect = new Intersections(vRaceway, s.getPolygon());
				intersect.addIntersection(ptToTest.x, ptToTest.y, ptToTest.z);
				interSections.put((IRaceway)s.getPolygon(), intersect);
			}
		}
		return interSections;
	}
	
	/**
	 * Checks in the xy plane: the distance to the segment must be within the tolerance, and the
	 * point must fall inside the segment's x range, or its y range for a segment with no x extent.
	 */
	private boolean isPtOnSegment(Segment s, Point3d ptToTest, double tolerance) {
		Point3d segStartPt = new Point3d(s.getX1(), s.getY1(), 0.0);
		Point3d segEndPt = new Point3d(s.getX2(), s.getY2(), 0.0);
		Point3d testPt = new Point3d(ptToTest.x, ptToTest.y, 0.0);
		double perpenDist = distanceToSegment(segStartPt, segEndPt, testPt);
		if(perpenDist > tolerance) {
			return false;
		}
		// The range check has no tolerance, so a point within tolerance but just past a segment
		// end is rejected by that segment.
		if(Math.abs(s.getX2() - s.getX1()) > 1.0e-12) {	
			if(ptToTest.x >= Math.min(s.getX1(), s.getX2()) && (ptToTest.x <= Math.max(s.getX1(), s.getX2()))) {
				return true;
			}
		} else {
			if(ptToTest.y >= Math.min(s.getY1(), s.getY2()) && (ptToTest.y <= Math.max(s.getY1(), s.getY2()) )) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Keys are exact doubles, so raceways at 3.0 and 3.0000001 fall into separate levels and are
	 * never tested against each other.
	 */
	private Map<Double, List<Raceway>> findHorRacewaysByZ(Map<IRaceway, List<Point3d>> raceways) {
		Map<Double, List<Raceway>> racewaysByZ = new HashMap<Double, List<Raceway>>(); 
		for(IRaceway raceway : raceways.keySet()) {
			if(raceway instanceof VerticalRaceway) {
				continue;
			}
			List<Point3d> polygon = raceways.get(raceway);
			Double height = polygon.get(0).z;
			if(racewaysByZ.containsKey(height)) {
				List<Raceway> list = racewaysByZ.get(height);
				list.add((Raceway)raceway);
			} else {
				List<Raceway> list = new ArrayList<Raceway>();
				list.add((Raceway)raceway);
				racewaysByZ.put(height, list);
			}
		}
		
		return racewaysByZ;
	}
	
    /**
     * Approximates every centerline with the same tolerance and delegates to the map form.
     */
    @Override
    public Map<IRaceway, Map<IRaceway, Intersections>> getRacewayIntersections(Collection<IRaceway> raceways, double tolerance)
    {
        Map<IRaceway, List<Point3d>> racewayMap = new HashMap<IRaceway, List<Point3d>>();
        for (IRaceway raceway : raceways)
        {
            racewayMap.put(raceway, approximateRacewayCenterline(raceway, tolerance));
        }

        return getRacewayIntersections(racewayMap);
    }
	
	//-----------------------------------------
    // methods related to routing cables
//-----------------------------------------
    @Override
    public Point3d closestIntersectionPoint(IRaceway raceway, List<Point3d> poly, IRaceway otherRaceway, List<Point3d> otherPoly, Point3d p) {
    	// Recomputes intersections for just these two raceways, which replaces whatever the
    	// calculator held before.
    	Map<IRaceway, List<Point3d>> racewayMap = new HashMap<IRaceway, List<Point3d>>();
    	racewayMap.put(raceway, poly);
    	racewayMap.put(otherRaceway, otherPoly);
    	// Coordinates read below have three entries because getRacewayIntersections appended z to
    	// each.
    	getRacewayIntersections(racewayMap); // fills in allIntersectionCalc for given segments
    	Intersections intersections = allIntersectionCalc.getIntersections(raceway, otherRaceway);
    	// Null when the two centerlines do not cross.
    	if (intersections == null) {
    		return null;
    	}
    	double dBest = Double.MAX_VALUE;
    	Point3d qBest = null;
    	for (double[] coords : intersections.getCoordinates()) {
    		Point3d q = new Point3d(coords[0], coords[1], coords[2]);
    		double d = q.distance(p);
    		if (d < dBest) {
    			dBest = d;
    			qBest = q;
    		}
    	}
    	return qBest;
    }

    /**
     * Approximates both centerlines with the given tolerance and delegates.
     */
    @Override
    public Point3d closestIntersectionPoint(Raceway raceway, Raceway otherRaceway, Point3d p, double tolerance) {
		return closestIntersectionPoint(raceway, approximateRacewayCenterline(raceway, tolerance),
				otherRaceway, approximateRacewayCenterline(otherRaceway, tolerance), p);
    }
    
    /**
     * Numerically minimizes the distance between a point on each polyline over their two
     * parameters and returns the parameter on the first; returns 0.0 if the optimizer throws.
     */
    private double closestApproachParameter(List<Point3d> racewayPoly, List<Point3d> otherPoly) {
    	double[] params = new double[] { 0.0, 0.0 };
    	double[] deltas = new double[] { 1.0, 1.0 };
    	double[] paramTol = new double[] { 0.01, 0.01 };
    	AmoebaLocal.MinimizationTarget target = new AmoebaLocal.MinimizationTarget() {
			// getPoint clamps parameters, so outside 0 to 1 the distance would be flat; the
			// penalty, 1000 per unit past either end, steers the search back into range.
			private double penalty(double u) {
				if (u < 0.0) {
					return -1000.0 * u;
				} else if (u > 1.0) {
					return 1000.0 * (u - 1.0);
				}
				return 0.0;
			}

			@Override
			public double evaluate(double[] p) {
				double u0 = p[0], u1 = p[1];
				Point3d startPoint = getPoint(racewayPoly, u0);
				Point3d endPoint = getPoint(otherPoly, u1);
				double y = startPoint.distance(endPoint) +
					penalty(u0) + penalty(u1);
				log.debug(String.format("eval: %f %f = (%f, %f) (%f, %f), dist %f", u0, u1,
						startPoint.x, startPoint.y, endPoint.x, endPoint.y, y));
				return y;
			}
    	};
    	try {
			// Starts at (0, 0) with initial steps of 1 and stops at parameter tolerances of 0.01;
			// the optimizer writes the result back into params.
			amoeba.optimize(params, deltas, 2, 1.0e-12, paramTol, target);
			return params[0];
		} catch (Exception e) {
			return 0.0;
		}
    }
    
    /**
     * Chooses where the cable enters the raceway from the kind of path before it; any other path
     * type throws, which entryAndExitParameters turns into null.
     */
    private double entryParameter(Path prev, IRaceway raceway, List<Point3d> racewayPoly, double tolerance, Point3d lastPoint) throws Exception {
    	double entry = 0.0;
    	if (prev instanceof PolygonPath) {
    		List<Point3d> poly = ((PolygonPath)prev).getPolygon();
    		// After a free polygon, the entry is the centerline point closest to the polygon's
    		// last vertex.
    		entry = closestPointParameter(raceway, poly.get(poly.size() - 1), tolerance);
    	}
    	else if (prev instanceof RacewayPath) {
    		VfdItem racewayItem = ((RacewayPath)prev).getRaceway();
    		if (racewayItem == null) {
    			racewayItem = ((RacewayPath)prev).getVerticalRaceway();
    		}
    		List<Point3d> prevPoly = approximateRacewayCenterline((IRaceway)racewayItem, tolerance);
    		// After another raceway, the entry is the crossing nearest the last stored point; with
    		// no crossing it falls back to the closest approach of the two centerlines.
    		Point3d closest = closestIntersectionPoint(raceway, racewayPoly, 
    				(IRaceway)racewayItem, prevPoly, lastPoint);
    		if (closest == null) {
    			entry = closestApproachParameter(racewayPoly, prevPoly);
    		}
    		else {
    			entry = closestPointParameter(racewayPoly, closest);
    		}
    	}
    	else if (prev instanceof EquipmentPath) {
    		Equipment prevEquipment = ((EquipmentPath)prev).getEquipment();
    		Point3d prevPoint = getEquipmentPoint(prevEquipment);
			entry = closestPointParameter(racewayPoly, prevPoint);
    	}
    	else {
    		log.warn("entryParameter: unknown class of Path: " + prev.getClass().getSimpleName());
    		throw new Exception("Unknown class of Path");
    	}
    	return entry;
    }
    
    /**
     * Mirrors entryParameter for the path after the raceway, using the first vertex of a following
     * polygon.
     */
    private double exitParameter(Path next, IRaceway raceway, List<Point3d> racewayPoly, double tolerance, Point3d lastPoint) throws Exception {
		double exit = 0.0;    	
		if (next instanceof PolygonPath) {
			List<Point3d> poly = ((PolygonPath)next).getPolygon();
			exit = closestPointParameter(raceway, poly.get(0), tolerance);
		}
		else if (next instanceof RacewayPath) {
			VfdItem racewayItem = ((RacewayPath)next).getRaceway();
			if (racewayItem == null) {
				racewayItem = ((RacewayPath)next).getVerticalRaceway();
			}
    		List<Point3d> nextPoly = approximateRacewayCenterline((IRaceway)racewayItem, tolerance);
    		Point3d closest = closestIntersectionPoint(raceway, racewayPoly, 
					(IRaceway)racewayItem, nextPoly, lastPoint);
			if (closest == null) {
    			exit = closestApproachParameter(racewayPoly, nextPoly);
    		}
    		else {
    			exit = closestPointParameter(racewayPoly, closest);
    		}
		}
		else if (next instanceof EquipmentPath) {
			Equipment nextEquipment = ((EquipmentPath)next).getEquipment();
			Point3d nextPoint = getEquipmentPoint(nextEquipment);
			exit = closestPointParameter(racewayPoly, nextPoint);
		}
		else {
    		log.warn("exitParamaters: unknown class of Path: " + next.getClass().getSimpleName());
    		throw new Exception("Unknown class of Path");
		}
		return exit;
    }
    
    @Override
    public double[] entryAndExitParameters(Path prev, IRaceway raceway, List<Point3d> racewayPoly, Path next, double tolerance, Point3d lastPoint) {
    	try {
    		double entry = entryParameter(prev, raceway, racewayPoly, tolerance, lastPoint);
    		// The exit is looked up from the entry point, so when the next raceway crosses more
    		// than once the crossing nearest the entry is chosen.
    		double exit = exitParameter(next, raceway, racewayPoly, tolerance, getPoint(racewayPoly, entry));
        	return new double[] { entry, exit };
    	}
    	catch (Exception e) {
    		// Any failure yields null, which the caller treats as nothing to draw for that
    		// raceway.
    		e.printStackTrace();
    		return null;
    	}
    }
    
	@Override
	public double[] entryAndExitParameters(Path prev, IRaceway raceway, Path next, double tolerance, Point3d lastPoint) {
		List<Point3d> racewayPoly = approximateRacewayCenterline(raceway, tolerance);
		return entryAndExitParameters(prev, raceway, racewayPoly, next, tolerance, lastPoint);
	}
		
    @Override
    public Point3d getEquipmentPoint(Equipment e) {
    	// Non-volumetric equipment uses its local origin; volumetric equipment uses its parametric
    	// anchor at (0.5, 0.5, 0). Either is then mapped to plan coordinates.
    	Point3d center = new Point3d(0.0, 0.0, 0.0);
    	if (e instanceof IVolumetric) {
    		IVolumetric v = (IVolumetric)e;
    		center = new Point3d(v.getParametricAnchorPoint(0.5, 0.5, 0.0));
    	}
    	return vfdItemLocator.locationOnPlan(e, center);
    }
    
    /**
     * A single straight polyline from one equipment point to the other.
     */
    private CableGeometry getUnroutedCableGeometry(Equipment e1, Equipment e2) {
    	log.debug("getUnroutedCableGeometry: " + e1 + ", " + e2);
		List<List<Point3d>> polygonSegments = new ArrayList<List<Point3d>>(1);
		List<Point3d> segment = new ArrayList<Point3d>(2);
		segment.add(getEquipmentPoint(e1));
		segment.add(getEquipmentPoint(e2));
		polygonSegments.add(segment);
		log.debug("getUnroutedCableGeometry: " + segment.get(0) + " to " + segment.get(1));
		return new CableGeometry(polygonSegments);
    }
    
    /**
     * Two index-aligned lists: segments.get(i) is the geometry produced for paths.get(i).
     */
    class Todo {
    	List<List<Point3d>> segments = new ArrayList<List<Point3d>>();
    	List<Path> paths = new ArrayList<Path>();
    	
    	void storeSegment(List<Point3d> segment, Path path) {
	    	segments.add(segment);
    		paths.add(path);
    	}
    	
    	void storeSegment(Point3d point, Path path) {
    		List<Point3d> segment = new ArrayList<Point3d>(1);
    		segment.add(point);
    		storeSegment(segment, path);
    	}
    	
    	/**
    	 * Last point of the last stored polyline, or null when nothing has been stored yet.
    	 */
    	Point3d lastPoint() {
    		if (!segments.isEmpty()) {
    			List<Point3d> segment = segments.get(segments.size() - 1);
    			if (!segment.isEmpty()) {
    				return segment.get(segment.size() - 1);
    			}
    		}
    		return null;
    	}
    }
    
    /**
     * Entry point, then the whole vertices strictly between entry and exit in the direction of
     * travel, then the exit point; works for either direction.
     */
    private List<Point3d> getPartialRacewayPolygon(List<Point3d> racewayPoly, double uEntry, double uExit) {
		List<Point3d> segment = new ArrayList<Point3d>();
		segment.add(getPoint(racewayPoly, uEntry));
		int n = racewayPoly.size() - 1;
		int jEntry = (int)(uEntry * n);
		int jExit = (int)(uExit * n);
		// E.g. five points (n = 4), entry 0.3 and exit 0.8: jEntry 1 and jExit 3 add vertices 2
		// and 3. The reverse, entry 0.8 and exit 0.3, adds 3 then 2. An equal index adds no
		// vertex.
		if (jEntry < jExit) {
			for (int j = jEntry + 1; j <= jExit; j++) {
				segment.add(racewayPoly.get(j));
			}
		}
		else {
			for (int j = jEntry; j > jExit; j--) {
				segment.add(racewayPoly.get(j));
			}
		}
		segment.add(getPoint(racewayPoly, uExit));
		return segment;
    }
    
    /**
     * Converts each path to a polyline in order. Raceway paths read the paths at i-1 and i+1, so a
     * raceway path needs a path on both sides.
     */
    private void walkCableGeometry(List<Path> paths, double tolerance, Todo todo) {
		log.debug("walkCableGeometry: " + paths.size() + " paths");
		for (int i = 0; i < paths.size(); i++) {
    		Path path = paths.get(i);
    		if (path instanceof EquipmentPath) {
    			EquipmentPath equipmentPath = (EquipmentPath)path;
    			todo.storeSegment(getEquipmentPoint(equipmentPath.getEquipment()), path);
    		}
    		else if (path instanceof PolygonPath) {
    			PolygonPath polygonPath = (PolygonPath)path;
    			todo.storeSegment(polygonPath.getPolygon(), path);
    		}
    		else if (path instanceof RacewayPath) {
    			RacewayPath racewayPath = (RacewayPath)path;
    			VfdItem raceway = racewayPath.getRaceway();
    			if (raceway == null) {
    				raceway = racewayPath.getVerticalRaceway();
    			}
        		List<Point3d> racewayPoly = approximateRacewayCenterline((IRaceway)raceway, tolerance);
    			// The last point stored so far is the reference for picking the entry crossing.
    			double[] params = entryAndExitParameters(paths.get(i-1), (IRaceway)raceway, racewayPoly, paths.get(i+1), tolerance, todo.lastPoint());
    			// A raceway with no parameters stores nothing, so the two lists stay aligned.
    			if (params != null) {
    				List<Point3d> segment = getPartialRacewayPolygon(racewayPoly, params[0], params[1]);
        			todo.storeSegment(segment, path);
    			}
    		}
    		else {
        		log.warn("walkCableGeometry: unexpected Path class: " + path.getClass().getSimpleName());
    		}
    	}
    }
    
    /**
     * Drops the raceway runs: each raceway path closes the current polyline at its entry and opens
     * the next one at its exit. Each closed polyline is tagged with the id of the path just before
     * the raceway.
     */
    private CableGeometry getSuppressedCableGeometry(List<Path> paths, double tolerance) {
    	Todo todo = new Todo();
		walkCableGeometry(paths, tolerance, todo);

    	List<List<Point3d>> segments = new ArrayList<List<Point3d>>();
    	List<Long>  pathIds = new ArrayList<Long>();
    	
    	List<Point3d> segment = new ArrayList<Point3d>();
    	for (int i = 0; i < todo.segments.size(); i++) {
    		List<Point3d> polyline = todo.segments.get(i);
    		Path path = todo.paths.get(i);
    		if (path instanceof RacewayPath) {
    			List<Point3d> prevSeg = todo.segments.get(i - 1);
    			Point3d prevPoint = prevSeg.get(prevSeg.size() - 1);
        		VfdItem raceway = ((RacewayPath)path).getRaceway();
    			if (raceway == null) {
    				raceway = ((RacewayPath)path).getVerticalRaceway();
    			}
    			// Entry moved from the centerline toward the previous point by half the raceway
    			// width, so the line stops at the raceway's edge.
    			segment.add(adjustPointForRacewayWidth(polyline.get(0), prevPoint, (IRaceway)raceway));
    			segments.add(segment);
    			pathIds.add(todo.paths.get(i-1).getId());

    			segment = new ArrayList<Point3d>();
    			
    			List<Point3d> nextSeg = todo.segments.get(i+1);
    			Point3d nextPoint = nextSeg.get(0);
    			// The next polyline starts at the exit, moved toward the first point of the
    			// following path.
    			segment.add(adjustPointForRacewayWidth(polyline.get(polyline.size() - 1), nextPoint, (IRaceway)raceway));
    		}
    		else {
	        	segment.addAll(polyline);
    		}
    	}
		if (!segment.isEmpty()) {
			segments.add(segment);
			// The final polyline is tagged with the second-to-last path, the one before the
			// closing equipment path; updateCablePaths relies on these ids to find the path to
			// edit.
			pathIds.add(todo.paths.get(todo.paths.size() - 2).getId());
		}
		
    	return new CableGeometry(segments, pathIds);
    }
    
	/**
	 * Moves a centerline point toward an outside point by half the raceway width, e.g. 0.2 for
	 * width 0.4. Points within 1e-3 of the raceway polygon's first or last point, in plan
	 * coordinates, are left unchanged.
	 */
	private Point3d adjustPointForRacewayWidth(Point3d racewayPoint, Point3d outsidePoint, IRaceway raceway) {
    	List<Point3d> polygon = null;
    	Transform3D xform = null;
    	double width = 0.0;
		if (raceway instanceof Raceway) {
			polygon = ((Raceway)raceway).getPolygon();
			xform = vfdItemLocator.xformToPlan((Raceway)raceway);
			width = ((Raceway)raceway).getWidth();
		}
		else {
			polygon = ((VerticalRaceway)raceway).getPolygon();
			xform = vfdItemLocator.xformToPlan((VerticalRaceway)raceway);
			width = ((VerticalRaceway)raceway).getWidth();
		}
		Point3d start = new Point3d(polygon.get(0));
		xform.transform(start);
		Point3d end = new Point3d(polygon.get(polygon.size() - 1));
		xform.transform(end);
		if (racewayPoint.distance(start) < 1.0e-3 || racewayPoint.distance(end) < 1.0e-3) {
			return racewayPoint;
		}
		return pointOnLineAtDistance(racewayPoint, outsidePoint, width / 2.0);
	}
    
    /**
     * Joins all stored polylines into one polyline and records, for each raceway path, the index
     * range its points occupy.
     */
    private CableGeometry getFullCableGeometry(List<Path> paths, double tolerance) {
    	Todo todo = new Todo();
		walkCableGeometry(paths, tolerance, todo);
		
		List<CableGeometry.PathDetail> details = new ArrayList<CableGeometry.PathDetail>();
    	List<List<Point3d>> segments = new ArrayList<List<Point3d>>(1);
    	List<Point3d> segment = new ArrayList<Point3d>();
    	for (int i = 0; i < todo.segments.size(); i++) {
    		List<Point3d> polyline = todo.segments.get(i);
    		Path path = todo.paths.get(i);
    		// The first and last index of this path's points within the joined polyline; e.g. 3
    		// points already present and 4 added give enter 3, exit 6.
    		int enter = segment.size();
    		segment.addAll(polyline);
    		int exit = segment.size() - 1;
    		if (path instanceof RacewayPath) {
    			details.add(new CableGeometry.PathDetail(enter, exit, path.getId()));
    		}
    	}
    	segments.add(segment);
		return new CableGeometry(segments).withPathDetails(details);
    }
    
    @Override
    public double calculateCableLength(Cable cable) throws InvalidStateException {
    	// Always measured on the full route, with corner arcs approximated at tolerance 0.02.
    	CableGeometry geom = getCableGeometry(cable, CableRouteMode.FULL_ROUTE, 0.02);
    	double length = 0.0;
    	for (List<Point3d> segment : geom.getAllSegments()) {
    		length += calcSegmentLength(segment);
    	}
    	return length;
    }
    
    @Override
    public double calculateRacewayLength(Raceway raceway) {
    	return calcSegmentLength(approximateRacewayCenterline(raceway, 0.02));
    }
    
    /**
     * Sum of vertex-to-vertex distances; fewer than two points give 0.
     */
    private double calcSegmentLength(List<Point3d> segment) {
    	if (segment.size() < 2) {
    		return 0.0;
    	}
    	Point3d prev = segment.get(0);
    	double length = 0.0;
    	for (int i = 1; i < segment.size(); i++) {
    		Point3d cur = segment.get(i);
    		length += cur.distance(prev);
    		prev = cur;
    	}
    	return length;
    }
    
    /**
     * Climbs the containment chain through the first container placement at each level until a
     * Plan; null if an item has no containers.
     */
    private Plan getEquipmentPlan(Equipment equip) {
    	VfdItem item = equip;
    	while (!(item instanceof Plan)) {
    		if (item.getContainers().isEmpty()) {
    			return null;
    		}
    		item = ((VfdItemPlacement) item.getContainers().iterator().next()).getContainer();
    	}
    	return (Plan)item;
    }
    
    @Override
    public CableGeometry getCableGeometry(Cable cable, CableRouteMode mode, double tolerance) {
    	log.debug("getCableGeometry: " + cable + ", " + mode);
    	log.debug("getCableGeometry: connected equipment: " + cable.getConnectedEquipment());
    	Collection<Equipment> equipment = cable.getEndpointEquipment().values();
    	log.debug("getCableGeometry: endpoint equipment: " + cable.getEndpointEquipment());
    	log.debug("getCableGeometry: got connected equip: " + equipment.size());
    	if (equipment.size() == 2) {
    		Iterator<Equipment> iter = equipment.iterator();
    		Equipment e1 = iter.next();
    		Equipment e2 = iter.next();
    		Plan p1 = getEquipmentPlan(e1);
    		Plan p2 = getEquipmentPlan(e2);
    		// Equipment on different plans, or with only one on a plan, yields empty geometry; two
    		// null plans compare equal and continue.
    		if (p1 != p2 && (p1 == null || p2 == null || !p1.equals(p2))) {
    			return makeEmptyGeom();
    		}
    			
			List<Path> paths = cable.getOrderedCablePaths();
			log.debug("getCableGeometry: got ordered paths: " + paths.size());
    		// With no stored paths there is nothing to route through, so the straight line is
    		// drawn whatever mode was asked for.
    		if (paths.isEmpty()) {
    			mode = CableRouteMode.UNROUTED;	// override
    			log.debug("getCableGeometry: no paths, switching to UNROUTED");
    		}
    		
    		switch (mode) {
    			case FULL_ROUTE:
    				return getFullCableGeometry(paths, tolerance);
    			case SUPPRESS_RACEWAY_ROUTE:
    				return getSuppressedCableGeometry(paths, tolerance);
    			case UNROUTED:
    			default:
    				return getUnroutedCableGeometry(e1, e2);
    		}
    	}
    	return makeEmptyGeom();
    }

	/**
	 * Empty segment and id lists, returned when no geometry can be drawn.
	 */
	private CableGeometry makeEmptyGeom() {
		List<Long>  pathIds = new ArrayList<Long>();
    	List<List<Point3d>> segs = new ArrayList<List<Point3d>>();
    	CableGeometry geom = new CableGeometry(segs, pathIds);
    	return geom;
	}
    
    @Override
    public void unrouteCable(Cable cable) {
    	// Deletes each of the cable's paths through the loop over a copied list.
    	List<Path> pathsToRemove = new ArrayList<Path>(cable.getPaths());
    	for (Path path : pathsToRemove) {
    		vinny.whack(path);
    	}
    }
    
    @Override
    public void routeCableThroughRaceways(Cable cable, Equipment equipment1, List<IRaceway> raceways, Equipment equipment2) {
    	unrouteCable(cable);
    	
    	// Sequences run 0 for the first equipment, 1 to k for k raceways in the given order, and k
    	// + 1 for the second equipment.
    	int seq = 0;
    	equipmentPathFacade.create().with(seq++, cable, equipment1);
    	
    	for (IRaceway raceway : raceways) {
    		if (raceway instanceof Raceway)
    		{
    			racewayPathFacade.create().with(seq++, cable, (Raceway) raceway);
    		}
    		else {
    			racewayPathFacade.create().with(seq++, cable, (VerticalRaceway)raceway);
    		}
    	}
    		
    	equipmentPathFacade.create().with(seq++, cable, equipment2);
    }

	@Override
	public double distanceAlongRaceway(Raceway raceway, double u0, double u1, double tolerance) {
		return distanceAlongRaceway(approximateRacewayCenterline(raceway, tolerance), u0, u1);
	}
	
	private int clamp(int low, int high, int x) {
		return Math.max(low, Math.min(high, x));
	}
	
	@Override
	public double distanceAlongRaceway(List<Point3d> poly, double u0, double u1) {
		if (u0 > u1) {
			double tmp = u0;
			u0 = u1;
			u1 = tmp;
		}
		int numSegments = poly.size() - 1;
		// E.g. three points with u0 0.25 and u1 0.75: startIndex 0 and endIndex 1, so the sum is
		// midpoint of segment 0 to vertex 1 to midpoint of segment 1.
		int startIndex = clamp(0, poly.size() - 1, (int)(u0 * numSegments));
		int endIndex = clamp(0, poly.size() - 1, (int)(u1 * numSegments));
		double dist = 0.0;
		Point3d p = getPoint(poly, u0);
		for (int i = startIndex + 1; i <= endIndex; i++) {
			Point3d q = poly.get(i);
			dist += p.distance(q);
			p = q;
		}
		dist += p.distance(getPoint(poly, u1));
		return dist;
	}
	
    /**
     * Searches raceway states from the first equipment to the second and returns the raceways on
     * the solution path in travel order, or null when no solution is found or the search is cut
     * off.
     */
    @Override
    public List<IRaceway> findPathThroughRaceways(Equipment equipment1, Equipment equipment2, Map<IRaceway, List<Point3d>> racewayPolygons)
    {
    	log.debug(String.format("findPathThroughRaceways: %s to %s, using %d raceways", 
    			equipment1, equipment2, racewayPolygons.size()));

    	Set<IState> initialStates = new HashSet<IState>(1);
        initialStates.add(new CableRouteState(equipment1));

        Set<IState> goalStates = new HashSet<IState>(1);
        goalStates.add(new CableRouteState(equipment2));

        IProblem problem = new CableRouteProblem(initialStates, goalStates, racewayPolygons, this, vfdItemLocator);
        Map<IRaceway, Map<IRaceway, Intersections>> racewayIntersections = ((CableRouteProblem)problem).racewayIntersections;
        try {
            // A cutoff of Double.MAX_VALUE places no practical cost limit on the search.
            IStrategy strategy = new CostFirstStrategy(Double.MAX_VALUE);
            SearchNode solution = strategy.search(problem);
            
        	if (solution != null) {
        		List<IRaceway> result = new ArrayList<IRaceway>();
        		buildResult(result, solution);
            	log.debug("findPathThroughRaceways: solution raceway list length = " + result.size());
        		return result;
        	}
        	
        	log.debug("findPathThroughRaceways: no solution found possible");
        	return null;
               
        } catch (CutoffException e) {
        	log.debug("findPathThroughRaceways: no solution found by cutoff exception");
        	return null;
        }
    }

	@Override
	public List<IRaceway> findPathThroughRaceways(Equipment equipment1, Equipment equipment2, Set<IRaceway> raceways)
    {
    	log.debug(String.format("findPathThroughRaceways: %s to %s, using %d raceways", 
    			equipment1, equipment2, raceways.size()));
    	// Each raceway centerline is approximated once up front and passed into the search
    	// problem.
    	Map<IRaceway, List<Point3d>> racewayPolygons = new HashMap<IRaceway, List<Point3d>>();
    	for (IRaceway r : raceways) {
    		//XXX: Need to confirm if it is reasonable to use
    		// 0.02 as tolerance for approximating the centerline
    		racewayPolygons.put(r, approximateRacewayCenterline(r, 0.02));
    	}
    	return findPathThroughRaceways(equipment1, equipment2, racewayPolygons);
    }

	/**
	 * Recurses to the root first so raceways are appended in order from start to goal; equipment
	 * states are skipped.
	 */
	void buildResult(List<IRaceway> result, SearchNode node) {
		if (node != null) {
			buildResult(result, node.getParent());
			CableRouteState state = (CableRouteState)node.getState();
			log.debug("buildResult: " + state.getObject());
			if (state.getObject() instanceof Raceway || state.getObject() instanceof VerticalRaceway) {
				result.add((IRaceway)state.getObject());
			}
		}
	}

    /**
     * Applies edited suppressed-mode geometry to the stored paths, polyline by polyline. A
     * polyline whose interior points appeared, changed or vanished gets a polygon path added,
     * updated or removed next to the path named by its id. Failures are only logged.
     */
    @Override
    public void updateCablePaths(Cable cable, CableGeometry oldGeometry, CableGeometry newGeometry) {
        
        List<List<Point3d>> oldSegments = oldGeometry.getAllSegments();     	
        List<List<Point3d>> newSegments = newGeometry.getAllSegments();
        
        List<Path> paths = cable.getOrderedCablePaths();
        List<Long> ids = newGeometry.getPathIds();
        try {
        	// The polylines are matched by position, so counts that differ leave the paths
        	// unchanged.
        	if(oldSegments.size() == newSegments.size())
        	{
        	    for(int i=0; i<newSegments.size(); i++)
        	        {
        		   //get new and old segments
        	       List<Point3d> oldSegment = oldSegments.get(i);
        	       List<Point3d> newSegment = newSegments.get(i);   
        	       
        	       int oldSize = oldSegment.size();
        	       int newSize = newSegment.size(); 
        	       log.debug("old geometry size:" + oldSize);
        	       log.debug("new geometry size:" + newSize);
        	       // Two points in both versions means a straight run before and after, so no path
        	       // changes.
        	       if(!(oldSize==2 && newSize==2)) {
        	    	   try {
							int pathIndex = findIndexOfPathById(paths, ids.get(i));
							// Only the interior points are stored; the end points come from the
							// neighbouring equipment or raceway paths.
							if (oldSize == 2 && newSize > 2) {
								paths.add(pathIndex + 1,
										polygonPathFacade.create().with(cable, 0,
												newSegment.subList(1, newSegment.size()-1)));
							} else if (oldSize > 2 && newSize == 2) {
								vinny.whack(paths.remove(pathIndex));
							} else if (oldSize > 2 && newSize > 2) {
								PolygonPath polyPath = (PolygonPath)paths.get(pathIndex);
								polyPath.setPolygon(newSegment.subList(1, newSegment.size()-1));
							} else {
								log.warn("sizes of polygons did not match criteria");
							}
					} catch (Exception e) {
						// With no stored paths the id lookup fails, so a fresh equipment, polygon
						// and equipment chain is built; other failures propagate to the outer
						// handler.
						if (paths.size() == 0) {
							Iterator<Equipment> iterator = cable.getEndpointEquipment().values().iterator();
				    		Equipment aEquipment = iterator.next();
				    		Equipment zEquipment = iterator.next();
							paths.add(equipmentPathFacade.create().with(0, cable, aEquipment));
							paths.add(polygonPathFacade.create().with(
		        	    			   cable,
		        	    			   1, 
		        	    			   newSegment.subList(1, newSegment.size()-1)));
							paths.add(equipmentPathFacade.create().with(2, cable, zEquipment));
						}
						else {
							throw e;
						}
					  }
        	       }	        	       
        	    }
        	  //update sequences in paths
        	  int seq = 0;
        	  // Renumbers every path by its list position, so inserted and removed paths leave no
        	  // gaps.
        	  for(Path p:paths)
        	    {
        		p.setSequence(seq++);
        	    }
        	}
        	else
        	    {
        		log.warn("old geometry does not match new geometry length");
        	    }        
        }  catch (Exception e) {
        	log.warn(e.getMessage());
        }
    }
    
    /**
     * Throws when no path has the id, which updateCablePaths handles.
     */
    private int findIndexOfPathById(List<Path> paths, Long id) throws Exception {
    	int index = 0;
    	for (Path p : paths) {
    		if (p.getId().equals(id)) {
    			return index;
    		}
    		++index;
    	}
    	throw new Exception("Index of path not found");
    }
    
    /**
     * Inserts a raceway path at a place in the cable's path order. A zero point index inserts
     * before the path at pathIndex; otherwise the polygon path at pathIndex is split at that
     * point, with the raceway between the halves.
     */
    @Override
    public void createRacewayPathInCablePaths(int pathIndex, int pointIndex, Cable cableEntity, Raceway racewayEntity) {
    	log.debug("creating raceway path for cable");
    	log.debug(String.format("pathIndex : %d, pointIndex %d", pathIndex, pointIndex));
        RacewayPath racewayPath = racewayPathFacade.create();
        List<Path> orderedPaths = cableEntity.getOrderedCablePaths();
        for (Path p : orderedPaths)
        {
        	log.debug("Path type:" + p.getClass().getSimpleName());
        }

        int x;
        if (pointIndex == 0) { // does not need to split polygon path      
        	//increment sequences
        	for (x=pathIndex; x<orderedPaths.size(); x++)
        	{
        		Path p = orderedPaths.get(x);
        		// Sequences are reset to list index + 1 from pathIndex on, freeing pathIndex for
        		// the raceway.
        		p.setSequence(x+1);       		
        	} 
        	
        	racewayPath.with(pathIndex, cableEntity, racewayEntity); 
        	cableEntity.addToPaths(racewayPath);
        } else { // needs to split polygon path into two polygon paths

        	// The vertex at pointIndex goes into neither half; the raceway takes its place. E.g.
        	// five vertices split at 2 give halves of vertices 0-1 and 3-4.
        	PolygonPath oldPath = (PolygonPath)orderedPaths.get(pathIndex);
        	
        	// first polygon path
        	PolygonPath path1 = polygonPathFacade.create();
        	path1.setSequence(oldPath.getSequence());
        	path1.setCable(cableEntity);
        	List<Point3d> path1Points = new ArrayList<Point3d>();
        	for (x=0; x < pointIndex; x++)
        	{
        		path1Points.add(oldPath.getPolygon().get(x));
        	}
        	path1.setPolygon(path1Points);

        	// second polygon path
        	PolygonPath path2 = polygonPathFacade.create();
        	// Old sequence s gives the first half s, the raceway s + 1 and the second half s + 2.
        	path2.setSequence(oldPath.getSequence()+2);
        	path2.setCable(cableEntity);
        	List<Point3d> path2Points = new ArrayList<Point3d>();
        	log.debug("old path polygon size:" + oldPath.getPolygon().size());
        	for (x=pointIndex+1; x < oldPath.getPolygon().size(); x++)
        	{
        		path2Points.add(oldPath.getPolygon().get(x));
        	} 
        	log.debug(path2Points);
        	path2.setPolygon(path2Points);
        	
        	// increment sequences
        	for (x=pathIndex; x<orderedPaths.size(); x++) orderedPaths.get(x).setSequence(orderedPaths.get(x).getSequence()+2); 

        	// Later paths were shifted by 2 above, so they follow the second half; the old polygon
        	// path is replaced by the two halves in the cable's path set.
        	Set<Path> paths = cableEntity.getPaths();
        	paths.remove(oldPath);
        	paths.add(path1);
        	paths.add(path2);
        	racewayPath.with(path1.getSequence()+1, cableEntity, racewayEntity);
        	cableEntity.addToPaths(racewayPath);
        }
    }
}
