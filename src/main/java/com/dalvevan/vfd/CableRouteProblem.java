package com.dalvevan.vfd;

import com.dalvevan.search.IAction;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.SearchNode;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.polygon.Intersections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Represents a search problem for routing a cable between equipment through raceways.
 * <p>
 * State representation: an equipment, or a (raceway, u) pair, where u is the entry parameter on the raceway
 * <p>
 * Path (action): (dist. on floor, dist. along raceways)
 */
public class CableRouteProblem implements IProblem {

	private static final Logger log = Logger.getLogger(CableRouteProblem.class);
	
	// We can adjust these constants to taste, to bias the path-finding toward more or less cable along
	// the horizontal plane of the floor
	private static final double RACEWAY_COST = 1.0;
	/**
	 * Cost per unit of distance: raceway 1, vertical raceway 5, floor 10. Example: 2 units of
	 * floor plus 3 along a horizontal raceway cost 2*10 + 3*1 = 23.
	 */
	private static final double VERTICAL_RACEWAY_COST = 5.0;
	private static final double FLOOR_COST = 10.0;
	
	private static final double TOLERANCE = 0.02;
	
	Set<IState> initialStates;
	Set<IState> goalStates;
	CableRouterLocal cableRouter;
	VfdItemLocatorLocal itemLocator;
	/**
	 * Every raceway the search can reach needs an entry here and in racewayIntersections.
	 */
	Map<IRaceway,List<Point3d>> racewayPolygon;
	Map<IState,Point3d> goalPoint;

	/** raceway -> (raceway -> intersections between r1 and r2) */
	public Map<IRaceway,Map<IRaceway,Intersections>> racewayIntersections;
	
	public CableRouteProblem(Set<IState> initialStates, Set<IState> goalStates, Map<IRaceway,List<Point3d>> racewayPolygon, CableRouterLocal cableRouter, VfdItemLocatorLocal itemLocator)  {
		this.initialStates = initialStates;
		this.goalStates = goalStates;
		this.racewayPolygon = racewayPolygon;
		this.cableRouter = cableRouter;
		this.itemLocator = itemLocator;

		// Goal points are computed once. Each goal must be a CableRouteState wrapping Equipment,
		// or the cast throws.
		goalPoint = new HashMap<IState,Point3d>(goalStates.size());
		for (IState goal : goalStates) {
			Equipment equipment = (Equipment)((CableRouteState)goal).getObject();
			Point3d center = new Point3d(0.0,0.0,0.0);
			center = itemLocator.locationOnPlan(equipment, center);

			goalPoint.put(goal, center);
		}
		
		// Find raceways that cross
		racewayIntersections = cableRouter.getRacewayIntersections(racewayPolygon);
		
		if (log.isDebugEnabled()) {
			for (IState state : initialStates)
				log.debug("CableRouteProblem: From " + ((CableRouteState)state).getObject());
			for (IState state : goalStates)
				log.debug("CableRouteProblem: To   " + ((CableRouteState)state).getObject());
			log.debug(String.format("CableRouteProblem: %d raceways, %d intersecting pairs", racewayPolygon.size(), racewayIntersections.size()/2));
		}
	}


	/**
	 * Initial state of the problem.
	 */
	public Set<IState> getInitialStates() {
		return(initialStates);
	}


	/**
	 * Adds the weighted floor and raceway distances of the action to the cost so far.
	 * <p>
	 * Moving a negligible distance along a raceway gets a prohibitive cost.
	 */
	public double getPathCost(double cost, IState state1, IAction action, IState state2) {
		// The weight follows state1, the state being left, so raceway distance after a vertical
		// raceway costs 5 per unit. A raceway move under 1e-6 returns a flat 1e9, not cost plus
		// 1e9.
		CableRouteAction cableRouteAction = (CableRouteAction)action;

		// Disallow illogical transitions, such as moving 0 distance on the raceway
		if ((state1 != null) && (
				( ((CableRouteState)state1).getObject() instanceof IRaceway) && (cableRouteAction.getDistanceInRaceway() < 1e-6)))
			return 1e9;

		// actions take less to complete (lower cost) when going down raceways
		
		if (( ((CableRouteState)state1).getObject() instanceof VerticalRaceway))
			return cost + cableRouteAction.getDistanceOnFloor()*FLOOR_COST +  cableRouteAction.getDistanceInRaceway()*VERTICAL_RACEWAY_COST;
		else
			return cost + cableRouteAction.getDistanceOnFloor()*FLOOR_COST +  cableRouteAction.getDistanceInRaceway()*RACEWAY_COST;
	}


	/**
	 * No penalty.  Some states may be less desirable... for now, we'll ignore
	 */
	public double getPathPenalty(double penalty, IState state1, IAction action, IState state2) {
		return(penalty);
	}


	public boolean isGoal(SearchNode node) {
		// Matching relies on CableRouteState equality, since successors build new goal states from
		// each goal's object rather than reuse the goal instances.
		return(goalStates.contains(node.getState()));
	}
	
	/**
	 * Walks parent links up to the root, so each check costs the path depth.
	 */
	private boolean willCauseLoop(IState state, SearchNode solution) {
		while (solution != null) {
			if (state.equals(solution.getState())) {
				log.debug("willCauseLoop: " + state);
				return true;
			}

			solution = solution.getParent();
		}
		
		return false;
	}

	/**
	 * From a raceway, follows intersections to other raceways and goes to the goals;
	 * from equipment, goes onto raceways or directly to the goals.
	 */
	public Set<SearchNode> successor(SearchNode node) {
		Set<SearchNode> succ = new HashSet<SearchNode>();

		CableRouteState state = (CableRouteState)node.getState();
		Object object = state.getObject();
		if (object instanceof IRaceway) {
			IRaceway raceway = (IRaceway)object;
			List<Point3d> racewayPoly = racewayPolygon.get(raceway);
			successors_racewayToRaceways(node, succ, raceway, racewayPoly);
			successors_racewayToGoals(node, succ, racewayPoly);
		} else if (object instanceof Equipment) {
			Equipment equipment = (Equipment)object;
			Point3d center = new Point3d(0.0, 0.0, 0.0);
			center = itemLocator.locationOnPlan(equipment, center);

			successors_equipToRaceways(node, succ, center);
			successors_equipToGoals(node, succ, center);
		}

		if (log.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer("successor to " + node + "\n");
			for (SearchNode n : succ)
				buf.append(String.format("\t%s\n", n));

			log.debug("successor: " + buf.toString());
		}
			
		return succ;
	}

	/**
	 * One successor per goal: along the raceway from the entry parameter to the point nearest the
	 * goal center, then straight across the floor to the goal.
	 */
	private void successors_racewayToGoals(SearchNode node,
			Set<SearchNode> succ, List<Point3d> racewayPoly) {
		CableRouteState state = (CableRouteState)node.getState();

		for (IState goal : goalStates) {
			Point3d goalCenter = goalPoint.get(goal);

			// A horizontal raceway only leads to goals at its own height
			if (state.getObject() instanceof Raceway) {
				Raceway hRaceway = (Raceway)state.getObject();
				Point3d hRacewayLoc = new Point3d(0.0, 0.0, 0.0);
				hRacewayLoc = itemLocator.locationOnPlan(hRaceway, hRacewayLoc);
				
				// Heights are compared with exact double equality.
				if (hRacewayLoc.z != goalCenter.z)
					continue;
			}

			double uClosest = cableRouter.closestPointParameter(racewayPoly, goalCenter);
			Point3d pointClosest = cableRouter.getPoint(racewayPoly, uClosest);
			double distanceInRaceway = cableRouter.distanceAlongRaceway(racewayPoly, state.getEntryParam(), uClosest);
			double distanceOnFloor = goalCenter.distance(pointClosest);

			CableRouteAction action = new CableRouteAction(distanceOnFloor, distanceInRaceway);
			CableRouteState nextState = new CableRouteState( ((CableRouteState)goal).getObject());

			if (!willCauseLoop(nextState, node)) {
				double cost = getPathCost(node.getCost(), state, action, nextState);
				double penalty = getPathPenalty(node.getPenalty(), state, action, nextState);
				
				succ.add(new SearchNode(nextState, node, action, cost, penalty));
			}
		}
	}

	private void successors_racewayToRaceways(SearchNode node,
			Set<SearchNode> succ, IRaceway raceway1, List<Point3d> racewayPoly1) {
		CableRouteState state = (CableRouteState)node.getState();

		// Must be non-null for raceway1, even if empty, or keySet() below throws.
		Map<IRaceway, Intersections> intersectionsMap = racewayIntersections.get(raceway1);

		for (IRaceway raceway2 : intersectionsMap.keySet()) {
			Intersections intersections = intersectionsMap.get(raceway2);
			// Each crossing point gives its own successor, with its own entry parameter on
			// raceway2.
			for (double coords[] : intersections.getCoordinates()) {
				Point3d p = new Point3d(coords[0], coords[1], coords[2]);
				List<Point3d> racewayPoly2 = racewayPolygon.get(raceway2);

				double uOnRaceway = cableRouter.closestPointParameter(racewayPoly1, p);
				double uOnOther   = cableRouter.closestPointParameter(racewayPoly2, p);
				
				CableRouteState nextState = new CableRouteState(raceway2, uOnOther);

				if (!willCauseLoop(nextState, node)) {

					// Distance along raceway1 from its entry point to the intersection
					double dist = cableRouter.distanceAlongRaceway(racewayPoly1, state.getEntryParam(), uOnRaceway);

					log.debug(String.format("racewayToRaceways: r1 %s (%f thru %f), r2 %s (at %f), p %s = %f", raceway1, state.getEntryParam(), uOnRaceway, raceway2, uOnOther, p, dist));

					// A raceway-to-raceway hop has no floor distance.
					CableRouteAction action = new CableRouteAction(0.0, dist);

					double cost = getPathCost(node.getCost(), state, action, nextState);
					double penalty = getPathPenalty(node.getPenalty(), state, action, nextState);

					succ.add(new SearchNode(nextState, node, action, cost, penalty));
				}
			}
		}
	}

	private void successors_equipToGoals(SearchNode node, Set<SearchNode> succ,
			Point3d center) {
		CableRouteState state = (CableRouteState)node.getState();

		for (IState goal : goalStates) {
			Point3d goalCenter = goalPoint.get(goal);

			// Equipment only leads directly to goals at its own height
			if (state.getObject() instanceof Equipment) {
				Equipment equip = (Equipment)state.getObject();
				
				if (center.z != goalCenter.z)
					continue;
			}

			double dist = goalCenter.distance(center);

			CableRouteAction action = new CableRouteAction(dist, 0.0);
			CableRouteState nextState = new CableRouteState( ((CableRouteState)goal).getObject());
			
			double cost = getPathCost(node.getCost(), state, action, nextState);
			double penalty = getPathPenalty(node.getPenalty(), state, action, nextState);
			
			if (!willCauseLoop(nextState, node))
				succ.add(new SearchNode(nextState, node, action, cost, penalty));
		}
	}

	private void successors_equipToRaceways(SearchNode node, Set<SearchNode> succ,
			Point3d center) {
		CableRouteState state = (CableRouteState)node.getState();

		// equip to raceway
		for (IRaceway r : racewayPolygon.keySet()) {
			List<Point3d> poly = racewayPolygon.get(r);

			// Equipment only reaches horizontal raceways at its own height
			Equipment equip = (Equipment)state.getObject();
			// A horizontal raceway's height is its first polygon vertex z, so the polygon is taken
			// as flat.
			if (state.getObject() instanceof Equipment && r instanceof Raceway) {
				if (center.z != poly.get(0).z)
					continue;
			}

			// vertical raceways have to be logically "reachable" from the equipment!
			if (r instanceof VerticalRaceway) {
				// The polygon is already on the plan, placement height included. Example: placed at
				// z 100 with vertices at z 0 and 240, it admits equipment from 100 to 340. A last
				// vertex below the first admits none.
				double sZ = poly.get(0).z;
				double eZ = poly.get(poly.size()-1).z;
				
				if (center.z < sZ || center.z > eZ)
					continue;
			}
			
			// The entry point is the raceway point nearest the equipment center; its parameter is
			// the start for later distances along this raceway.
			double uClosest = cableRouter.closestPointParameter(poly, center);
			CableRouteState nextState = new CableRouteState(r, uClosest);

			if (willCauseLoop(nextState, node))
				continue;

			Point3d pointClosest = cableRouter.getPoint(poly, uClosest);
			double dist = pointClosest.distance(center);

			// Leaving equipment, this distance is weighted by FLOOR_COST.
			CableRouteAction action = new CableRouteAction(dist, 0.0);

			double cost = getPathCost(node.getCost(), state, action, nextState);
			double penalty = getPathPenalty(node.getPenalty(), state, action, nextState);

			succ.add(new SearchNode(nextState, node, action, cost, penalty));
		}
	}


}
