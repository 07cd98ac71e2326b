package com.dalvevan.vfd;

import com.dalvevan.api.vnd.exception.InvalidStateException;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Path;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.polygon.Intersections;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.vecmath.Point3d;

/**
 * Geometric tools for calculating coordinates along cables and raceways
 */
@Local
public interface CableRouterLocal {

	/**
	 * Selects how getCableGeometry builds the geometry; these three are the only modes.
	 */
	public enum CableRouteMode { UNROUTED, SUPPRESS_RACEWAY_ROUTE, FULL_ROUTE }
	/** Approximate a raceway, returning the vertices along it. If already linear, just returns vertices.
	 */
	public List<Point3d> approximateRacewayCenterline(IRaceway raceway, double chordHeight);

	/** Finds the parameter of the closest point on the raceway to (x,y,z) */
	public double closestPointParameter(IRaceway raceway, Point3d point, double startParam);

	/** Finds the parameter of the closest point on the poly to (x,y,z), returning u
	 */
	public double closestPointParameter(List<Point3d> poly, Point3d point);

	/**
	 *  returns the Point3d representing the closest intersection
	 */
	public Point3d closestIntersectionPoint(Raceway rseg1, Raceway rseg2, Point3d fromEq, double distanceAlongRaceway);

	/**
	 * Polygon form of closestIntersectionPoint; each polygon must belong to the raceway passed
	 * beside it.
	 */
	public Point3d closestIntersectionPoint(IRaceway r1, List<Point3d> poly1, IRaceway r2, List<Point3d> poly2, Point3d fromEq);

	/**
	 * @param parameter parameter represents distance from the start of the raceway
	 */
	public Point3d getPoint(IRaceway raceway, double startPoint, double parameter);

	/**
	 * @param parameter represents distance from the start of the raceway
	 */
	public Point3d getPoint(List<Point3d> poly, double parameter);

	/**
	 * The result maps each raceway to the raceways it crosses and their crossings, within the
	 * given tolerance.
	 */
	public Map<IRaceway, Map<IRaceway, Intersections>> getRacewayIntersections(Collection<IRaceway> cableRaces, double tolerance);

	/**
	 * Finds the entry and exit parameter on the raceway, either from the
	 * (e)nter and (i)ntersection points on the other raceway.
	 * <p>
	 * returns (enterParameter, exitParameter).
	 */
	public double[] entryAndExitParameters(Path path, IRaceway otherRaceway,
			Path nextPath, double entryParameter,
			Point3d coordOnOtherRaceway);

	/**
	 * Takes an approximate raceway (polyline) and finds the
	 * (e)nter and (i)ntersection points on the other raceway.
	 * <p>
	 * returns the parameter on the given path
	 */
	public double[] entryAndExitParameters(Path firstPath, IRaceway r1, List<Point3d> polyLine1, 
			Path otherPath, double entryParameter, Point3d intersection);

	/** Finds the distance between fromParam and toParam along the raceway segment */
	public double distanceAlongRaceway(Raceway rseg, double fromParam,
			double toParam, double height_offset);

	/** Finds the distance between two points along the given raceway polygon */
	public double distanceAlongRaceway(List<Point3d> poly, double from,	double to);

	/**
	 * @param mode indicates how the cable is in a non-routed or raceway only mode.
	 */
	public CableGeometry getCableGeometry(Cable cable, CableRouteMode mode, double chordHeight);


	/** Unroutes the cable */
	public void unrouteCable(Cable cable);

	/**
	 * Routes a cable through a set of raceways. 
	 */
	public void routeCableThroughRaceways(Cable cable, Equipment fromEquipment, List<IRaceway> racewayPath, Equipment toEquipment);

	/**
	 * Finds a path between two pieces of Equipment
	 */
	public List<IRaceway> findPathThroughRaceways(Equipment fromEquipment, Equipment toEquipment, Set<IRaceway> allRaceways);

	/**
	 * Finds a path between two pieces of Equipment
	 */
	public List<IRaceway> findPathThroughRaceways(Equipment fromEquipment, Equipment toEquipment, Map<IRaceway,List<Point3d>> allPoly);


	/** 
	 * Update cable paths after modifying a cable
	 */
	public void updateCablePaths(Cable cable, CableGeometry oldGeom, CableGeometry newGeom);

	/** Finds point on equipment, even within the context of a slot! */
	public Point3d getEquipmentPoint(Equipment currEq);

	/** Inserts the given raceway into the given cablePath at the chosen location */
	public void createRacewayPathInCablePaths(int cStart, int cEnd, Cable cable, Raceway r);

	/**
	 * Throws the checked InvalidStateException, so callers must handle it, unlike the other
	 * methods here.
	 */
	public double calculateCableLength(Cable cable) throws InvalidStateException;

	/**
	 * Takes a horizontal Raceway only, not an IRaceway.
	 */
	public double calculateRacewayLength(Raceway r);

	/**
	 * Polygon-based form used by CableRouteProblem. Callers index the result by every raceway they
	 * route through, so each such raceway needs an entry even with no crossings.
	 */
	public Map<IRaceway, Map<IRaceway, Intersections>> getRacewayIntersections(Map<IRaceway, List<Point3d>> racewayPolygonMap);

}
