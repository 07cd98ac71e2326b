/*
 * Refines a route found by the first search stage into concrete connector-to-connector steps. The
 * constructor flattens the stage-1 solution chain into outerPath. Each call to successor reads the
 * stage-1 step at the current state's outer index plus one. A mating step follows the existing
 * matings and cables from the state's outgoing connector and must end on that step's equipment. An
 * air-gap step offers each free connector there that fits the required side. getInternalSuccessors
 * turns the arrival connector into new states, getPathCost prices each step, and free-connector
 * lookups are stored in the shared CableProblemCache.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.search.IAction;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.MultiStageProblem;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CableProblemStage2 implements MultiStageProblem {
	private static final Logger log = Logger.getLogger(CableProblemStage2.class);

	private final double maximumCablingDistance;
	private final boolean allowAirGaps;
	/**
	 * Fixed at false; nothing in this class changes it.
	 */
	private final boolean ignoreNextStage = false;
	private final Set<Cable> poisonPath;
	private final Set<IState> initialStates;
	private final IGoalMatcher goalMatcher;
	private final VfdItemLocatorLocal itemLocator;
	/**
	 * Holds every poison-path cable plus the equipment each of those cables connects to.
	 */
	private final Set<Object> objectsToAvoid;
	/**
	 * Ordered from the stage-1 root to the stage-1 solution, so position i is the i-th outer step.
	 */
	private final List<SearchNode> outerPath; // the list from stage 1
	private final Set<BoundConnector> initialConnectors;
	private final CableProblemCache cache;

	/**
	 * Never null: the constructor substitutes an empty set when none is given.
	 */
	private Set<SearchNode> previousSolutions;

	public static final double PENALTY = 1000000.0;

	public CableProblemStage2(SearchNode stage1Solution,	Set<BoundConnector> initialConnectors,
			IGoalMatcher goalMatcher,
			Set<Cable> poisonPath, Set<SearchNode> previousSolutions,
			VfdItemLocatorLocal itemLocator, double maximumCablingDistance, boolean allowAirGaps, CableProblemCache cache) {
		this.cache = cache;
		this.initialConnectors = initialConnectors;
		// Each initial connector becomes one state at outer position 0, whose outgoing connector
		// is that connector and which has no incoming connector.
		Set<IState> initialStates = new HashSet<IState>();
		for (BoundConnector bc : initialConnectors) {
			initialStates.add(new CableState2(bc.getEquipment(), -1, null, bc.getConnector(), 0));
		}
		this.initialStates = initialStates;
		this.goalMatcher = goalMatcher;
		this.itemLocator = itemLocator;
		this.maximumCablingDistance = maximumCablingDistance;
		this.allowAirGaps = allowAirGaps;
		this.poisonPath = poisonPath;
		this.objectsToAvoid = new HashSet<Object>();
		if (this.poisonPath != null) {
			for (Cable cable : poisonPath) {
				objectsToAvoid.add(cable);
				objectsToAvoid.addAll(cable.getConnectedEquipment());
			}
		}
		if (previousSolutions != null) {
			this.previousSolutions = previousSolutions;
		} else {
			this.previousSolutions = new HashSet<SearchNode>();
		}

		outerPath = createOuterPath(stage1Solution);
	}

	/**
	 * For a Card, climbs through the first DevicePlacement whose container is Equipment, recursing
	 * until it reaches a non-card. A card with no such placement is logged and returned unchanged;
	 * any other equipment is returned as is.
	 */
	private Equipment getTopLevelEquipment(Equipment equipment) {
		if (equipment instanceof Card) {
			for (VfdItemPlacement placement : equipment.getContainers()) {
				if (placement instanceof DevicePlacement && placement.getContainer() instanceof Equipment) {
					return getTopLevelEquipment((Equipment) placement.getContainer());
				}
			}
			log.warn("getTopLevelEquipment: card does not seem to be inside of a chassis");
			return equipment;
		}

		return equipment;
	}

	/**
	 * Recurses to the root first, so the list runs root to leaf, with one top-level equipment
	 * entry per node; a null node gives an empty list.
	 */
	private List<Equipment> equipmentListFromSearchNode(SearchNode s) {
		List<Equipment> list = null;
		if (s == null) {
			list = new ArrayList<Equipment>();
		} else {
			list = equipmentListFromSearchNode(s.getParent());
			Equipment e = getTopLevelEquipment(((CableState2) s.getState()).getEquipment());
			list.add(e);
		}
		return list;
	}

	/**
	 * Same root-first recursion as equipmentListFromSearchNode, so the recursion depth equals the
	 * stage-1 path length.
	 */
	private List<SearchNode> createOuterPath(SearchNode node /* must be CableState1 */) {
		if (node == null) {
			return new ArrayList<SearchNode>();
		} else {
			List<SearchNode> path = createOuterPath(node.getParent());
			path.add(node);
			return path;
		}
	}

	@Override
	public double getPathCost(double costSoFar, IState state1, IAction action, IState state2) {
		double incrementalCost = 0.0;
		// A mating step costs 1 only if it crossed at least one cable; a direct mating between two
		// pieces of equipment adds only the position cost.
		if (action instanceof CableMatingAction2) {
			incrementalCost += connectorPositionCost((CableAction2) action);
			incrementalCost += ((CableMatingAction2)action).getCables().isEmpty() ? 0.0 : 1.0;
		} else if (action instanceof CableAirGapAction2) {
			incrementalCost += connectorPositionCost((CableAction2) action);
			incrementalCost += 1.0;
		} else {
			log.warn("getPathCost: unexpected action type: " + action.getClass().getName());
			incrementalCost += 1.0;
		}
		return costSoFar + incrementalCost;
	}

	/**
	 * Adds the position costs of both ends; either end may be null and then counts as 0.
	 */
	private double connectorPositionCost(CableAction2 action) {
		if (action == null) return 0.0;
		return connectorPositionCost(action.getFmConnector()) +
				connectorPositionCost(action.getToConnector());
	}

	/**
	 * Position costs are tiny next to the 1.0 step cost, so they only break ties between routes
	 * with the same number of steps. For example, a junction at row 3, column 5 costs 3*0.001 +
	 * 5*0.000001 = 0.003005, and port number 4 costs 0.004.
	 */
	private double connectorPositionCost(BoundConnector boundConnector) {
		double rowCost = 0.001;
		double colCost = 0.000001;
		double portnumCost = 0.001;
		if (boundConnector == null) return 0.0;
		Connector connector = boundConnector.getConnector();
		if (connector == null) return 0.0;
		if (connector instanceof PortConnector) {
			PortConnector pconn = (PortConnector)connector;
			double cost = Double.MAX_VALUE;
			// When a port connector has several port assignments, the lowest port number decides
			// the cost.
			for (PortConnectorAsg asg : pconn.getPortConnectorAsgs()) {
				PortDescription port = asg.getPortDescription();
				cost = Math.min(cost, port.getNumber() * portnumCost);
			}
			return cost;
		} else if (connector instanceof JunctionConnector) {
			JunctionConnector jconn = (JunctionConnector) connector;
			Junction junc = jconn.getJunction();
			return junc.getRow()*rowCost + junc.getColumn()*colCost;
		}
		return 0.0;
	}

	@Override
	public double getPathPenalty(double penaltySoFar, IState state1, IAction action, IState state2) {
		return 0.0;
	}

	@Override
	public Set<IState> getInitialStates() {
		return initialStates;
	}

	@Override
	public Set<SearchNode> successor(SearchNode searchNode) {
		Set<SearchNode> successors = new HashSet<SearchNode>();
		CableState2 originalState = (CableState2) searchNode.getState();
		if (log.isDebugEnabled()) {
			log.debug("successor: find successors for state " + originalState);
		}

		// A state at outer index i is extended by the stage-1 step at i+1; the initial states at 0
		// therefore start from the first step after the stage-1 root.
		int outerIndex = originalState.getOuterPathIndex() + 1;

		if (outerIndex >= outerPath.size()) {
			log.debug("successor: find successors for state - returning empty set due to outerPathSize");
			return successors;
		}

		CableAction1 outerAction;
		CableState1 outerState;
		// A stage-1 node whose action or state is not of the stage-1 types ends this branch with
		// no successors instead of failing the search.
		try {
			SearchNode outerSearchNode = outerPath.get(outerIndex);
			outerAction = (CableAction1) outerSearchNode.getAction();
			outerState = (CableState1) outerSearchNode.getState();
		} catch (Exception e) {
			log.fatal("successors: cannot get outer search node or action", e);
			return successors;
		}

		// The step after next is only needed to decide whether the air-gap target must leave the
		// junction through a mated connector.
		CableAction1 nextOuterAction = null;
		if (outerIndex+1 < outerPath.size()) {
			nextOuterAction = (CableAction1) outerPath.get(outerIndex+1).getAction();
		}

		if (outerAction instanceof CableMatingAction1) {
			// we are are going to have a mating action,
			// traverse cable from our source (bound) connector
			if (originalState.getOutBoundConnector().isConnected()) {
				CableMatingAction2 action = new CableMatingAction2();
				action.setFmConnector(originalState.getOutBoundConnector());
				BoundConnector fmConnector = originalState.getOutBoundConnector();
				BoundConnector toConnector = fmConnector.getMatingConnector();
				// prepare to traverse
				Mating m = fmConnector.getMating();
				// Hops across consecutive cables until the far side is not a cable. The limit of
				// 10 recorded cables stops a loop of cables from running forever, and a cable with
				// no opposite mating returns null, which also ends the loop.
				while (isCable(toConnector) && action.getCables().size() < 10) {
					log.debug("successors: following cable " + toConnector + " from equipment mating " + m);

					Pair<Mating, BoundConnector> otherEnd = traverseCable(action, m, toConnector);
					toConnector = otherEnd.getB();
					m = otherEnd.getA();
				}
				// The chain must end on exactly the equipment the stage-1 step named; otherwise
				// this branch has no successor.
				if (toConnector != null && toConnector.getEquipment().equals(outerState.getEquipment())) {
					action.setToConnector(toConnector);
					successors.addAll(getInternalSuccessors(searchNode, action));
				}
			}
		} else if (outerAction instanceof CableAirGapAction1) {
			CableAirGapAction1 action1 = (CableAirGapAction1) outerAction;
			// we are starting an outer air gap. For there to be a inner
			// action, the fromConnector must be unmated
			if (!originalState.getOutBoundConnector().isConnected()) {
				Equipment equipment = outerState.getEquipment();
				CableState1.Side requiredSide = outerState.getSide();
				boolean nextStepIsCabled = (nextOuterAction != null &&
						nextOuterAction instanceof CableMatingAction1);
				// A FRONT or BACK side only makes sense on a junction array; asking for it on
				// other equipment gives no successors.
				if (!requiredSide.equals(CableState1.Side.NA) && !(equipment instanceof JunctionArray)) {
					log.warn("successors: cannot patch to side '" + requiredSide.name() + "' on a non-junction array: " + equipment.getClass().getName());
				} else {
					for (BoundConnector toConnector : availableConnectors(equipment, requiredSide, nextStepIsCabled)) {
						// Each free connector becomes its own branch, carrying the distance the
						// stage-1 air-gap step recorded.
						CableAirGapAction2 action = new CableAirGapAction2(originalState.getOutBoundConnector(), toConnector, action1.getDistance());
						successors.addAll(getInternalSuccessors(searchNode, action));
					}
				}
			}
		}

		return successors;
	}

	/**
	 * Finds the cable's mating at the other end and works out which side of that mating is the
	 * cable. The cable side becomes the far cable connector and the other side the far equipment
	 * connector, and the cable segment with its strand is added to the action. Returns the far
	 * mating and far equipment connector, both null when the cable has no opposite mating.
	 */
	private Pair<Mating,BoundConnector> traverseCable(CableMatingAction2 action, Mating nearMating, BoundConnector nearCableConnector) {
		log.debug("Traversing cable from equipment mating " + nearMating + " through cable connector " + nearCableConnector);
		BoundConnector farCableConnector;
		BoundConnector farEquipmentConnector = null;
		Cable cable = (Cable) nearCableConnector.getEquipment();
		Mating farMating = cable.getOppositeMating(nearMating, false);
		log.debug("Traversing cable from equipment mating " + nearMating + " through cable connector " + nearCableConnector + " farMating is " + farMating);

		if (farMating != null) {
			if (farMating.getAEquipment().equals(cable)) {
					farCableConnector = new BoundConnector(cable, farMating.getAConnector());
					farEquipmentConnector = new BoundConnector(farMating.getZEquipment(), farMating.getZConnector());
			} else {
					farCableConnector = new BoundConnector(cable, farMating.getZConnector());
					farEquipmentConnector = new BoundConnector(farMating.getAEquipment(), farMating.getAConnector());
			}
			action.addCable(nearCableConnector, farCableConnector, cable.getMatingStrand(nearMating));
		}
		log.debug("Traversing cable from equipment mating " + nearMating + " through cable connector " + nearCableConnector + " returning " + farEquipmentConnector);

		return new Pair(farMating, farEquipmentConnector);
	}

	private Set<BoundConnector> availableConnectors(Equipment equipment,
			CableState1.Side requiredSide, boolean nextStepIsCabled) {
		// The cache key is the equipment, the side and nextStepIsCabled together, because each
		// combination can give a different result.
		Set<BoundConnector> boundConnectors = cache.availableConnectors(equipment, requiredSide, nextStepIsCabled);
		if (boundConnectors == null) {
			boundConnectors = new HashSet<BoundConnector>();
			Set<Connector> connectors = new HashSet<Connector>();

			if (equipment instanceof JunctionArray) {
				// Any side other than FRONT, including NA, is looked up on the back face.
				Face face = requiredSide.equals(CableState1.Side.FRONT) ? Face.FRONT : Face.BACK;
				connectors = findUnusedConnectorsOnFace((JunctionArray) equipment, face, nextStepIsCabled);
			} else if (equipment instanceof Device) {
				connectors = findUnusedConnectorsOnDevice((Device)equipment);
			} else {
				log.warn("availableConnectors: unexpected equipment type: " + equipment.getClass().getName());
			}
			for (Connector connector : connectors) {
				boundConnectors.add(new BoundConnector(equipment, connector));
			}
			// Empty results are cached too, including those for unexpected equipment types, so
			// they are not computed again.
			cache.putAvailableConnectors(equipment, requiredSide, nextStepIsCabled, boundConnectors);
		}
		return boundConnectors;
	}



	/**
	 * Builds the states that follow arriving at the action's target connector. On a junction array
	 * there is one state per other connector of the same junction, so the signal can leave by any
	 * of them. On a device there is a single state with no outgoing connector. Any other equipment
	 * yields nothing.
	 */
	private Set<SearchNode> getInternalSuccessors(SearchNode searchNode,
			CableAction2 action) {
		CableState2 originalState = (CableState2) searchNode.getState();
		Set<SearchNode> successors = new HashSet<SearchNode>();
		BoundConnector inConn = action.getToConnector();
		Equipment equipment = inConn.getEquipment();
		CableState2 state;
		if (equipment instanceof JunctionArray) {
			JunctionArray ja = (JunctionArray) equipment;
			// Arriving on a junction array assumes the target connector is a JunctionConnector;
			// any other connector type makes this cast throw.
			JunctionConnector jc = (JunctionConnector) inConn.getConnector();
			Junction j = jc.getJunction();
			for (JunctionConnector otherConnector : j.getJunctionConnectors()) {
				if (!otherConnector.equals(jc)) {
					state = new CableState2(ja, -1, jc, otherConnector, originalState.getOuterPathIndex()+1);
					double pathCost = this.getPathCost(searchNode.getCost(),originalState, action, state);
					double pathPenalty = this.getPathPenalty(searchNode.getCost(),originalState, action, state);
					successors.add(new SearchNode(state, searchNode,
							action, pathCost, pathPenalty));
				}
			}
		} else if (equipment instanceof Device){
			state = new CableState2(equipment, -1, inConn.getConnector(), null, originalState.getOuterPathIndex()+1);
			double pathCost = this.getPathCost(searchNode.getCost(),originalState, action, state);
			double pathPenalty = this.getPathPenalty(searchNode.getCost(),originalState, action, state);
			successors.add(new SearchNode(state, searchNode,
					action, pathCost, pathPenalty));
		}
		return successors;

	}

	/**
	 * Takes every connector assigned to any port of the device model, then drops those already
	 * mated; a device without a model yields an empty set.
	 */
	private Set<Connector> findUnusedConnectorsOnDevice(Device equipment) {
		Set<Connector> connectors = new HashSet<Connector>();
		DeviceModel model = (DeviceModel) equipment.getModel();
		if (model != null) {
			for (PortDescription port : model.getPorts()) {
				for (PortConnectorAsg asg : port.getPortConnectorAsgs()) {
					connectors.add(asg.getPortConnector());
				}
			}
			removeUsedConnectors(equipment, connectors);
		}
		return connectors;
	}

	/**
	 * Offers a junction's connector on the requested face only if that face connector is unmated.
	 * The junction's connectors on the other faces must be mated exactly when the next stage-1
	 * step is cabled. For example, with nextStepIsCabled true, a junction with an unmated front
	 * and a mated back offers its front connector, while one with an unmated back is skipped.
	 */
	private Set<Connector> findUnusedConnectorsOnFace(JunctionArray equipment, Face face, boolean nextStepIsCabled) {
		Set<Connector> result = new HashSet<Connector>();
		JunctionArrayModel model = equipment.getModel();
		Set<Connector> matedConnectors = new HashSet<Connector>();
		// Only the side of each mating that belongs to this junction array counts as used.
		for (Mating m : equipment.getAllMatings()) {
			if (m.getAEquipment().equals(equipment)) {
				matedConnectors.add(m.getAConnector());
			} else {
				matedConnectors.add(m.getZConnector());
			}
		}
		if (model != null) {
			for (Junction j : model.getJunctions()) {
				boolean ok = true;
				Connector connOnFace = null;
				for (JunctionConnector c : j.getJunctionConnectors()) {
					if (c.getFace().equals(face)) {
						if (!matedConnectors.contains(c)) {
							connOnFace = c;
						} else {
							ok = false;
							break;
						}
					} else {
						// If the next step is cabled, the exit must already carry a mating for the
						// mating step to follow; if it is an air gap, the exit must be free.
						if (matedConnectors.contains(c) != nextStepIsCabled) {
							ok = false;
							break;
						}
					}
				}
				if (ok) {
					result.add(connOnFace);
				}
			}
		}
		return result;
	}


	/**
	 * Changes the given set in place, removing this equipment's own connector from each of its
	 * matings.
	 */
	private void removeUsedConnectors(Equipment equipment, Set<Connector> connectors) {
		for (Mating mating : equipment.getAllMatings()) {
			if (mating.getAEquipment().equals(equipment)) {
				connectors.remove(mating.getAConnector());
			} else {
				connectors.remove(mating.getZConnector());
			}
		}
	}

	boolean isCable(BoundConnector connector) {
		return connector != null && connector.getEquipment() instanceof Cable;
	}

	@Override
	public boolean isGoal(SearchNode node) {
		return goalMatcher.isGoal(node);
	}

	@Override
	public IProblem nextStage(SearchNode solution) {
		return null;
	}

	List<SearchNode> getOuterPath() {
		return outerPath;
	}

	@Override
	public double getTheoreticalMinCost(int previousSearchDepth,
			double previousBestCost) {
		// Any further goal needs at least one more step costing about 1, so the bound is kept just
		// under one step above the previous best.
		return previousBestCost + 0.99; // the best next stage2 goal has one more than previousbest
	}
}
