package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.search.IAction;
import com.dalvevan.search.IProblem;
import com.dalvevan.search.IState;
import com.dalvevan.search.MultiStageProblem;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.IGoalMatcher;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.goalmatchers.CableState2GoalMatcher;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * The initial problem when searching for cables to follow.
 */
@SuppressWarnings("unchecked")
public class CableProblemStage1 implements MultiStageProblem
{
    
    // value added to a state's penalty when it is included in the set of objects to avoid
    public static final double PENALTY = 1000000;

    private static final Logger log = Logger.getLogger(CableProblemStage1.class);
    
    private final Set<IState> initialStates;
    private final IGoalMatcher goalMatcher;
    private final Set<Object> objectsToAvoid;
    private Set<SearchNode> previousSolutions;
    private final VfdItemLocatorLocal itemLocator;
    private final double maximumCablingDistance;
    private final boolean allowAirGaps;
    private boolean ignoreNextStage = false;
    private final Set<Cable> poisonPath;
    private final Set<BoundConnector> initialConnectors;
    private final Set<BoundConnector> goalConnectors;
    private final CableProblemCache cache;
    
    public CableProblemStage1(Set<BoundConnector>initialConnectors, Set<BoundConnector>goalConnectors,
            IGoalMatcher goalMatcher, Set<Cable>poisonPath, Set<SearchNode> previousSolutions,
            VfdItemLocatorLocal itemLocator, double maximumCablingDistance, boolean allowAirGaps,
            CableProblemCache cache)
    {
        this.cache = cache;
        this.initialConnectors = initialConnectors;
        this.goalConnectors = goalConnectors;
        Set<IState> initialStates = new HashSet<IState>();
        // Each start state is flagged as initial (true), so traversingDevice lets it expand even
        // when its equipment is a Device. Its side is derived from the connector's side, because
        // getTransitionsFrom only follows matings whose side passes areOppositeSides against the
        // state's side.
        for(BoundConnector bc: initialConnectors)
            initialStates.add(new CableState1(bc.getEquipment(),
                    CableState1.calculateOppositeSide(bc.getConnector()), true));
        this.initialStates = initialStates;
        this.goalMatcher = goalMatcher;
        this.itemLocator = itemLocator;
        this.maximumCablingDistance = maximumCablingDistance;
        this.allowAirGaps = allowAirGaps;
        this.poisonPath = poisonPath;
        // Cables and every piece of equipment they touch both go in here. getPoisonPenalty only
        // tests the equipment held by a state.
        objectsToAvoid = new HashSet<Object>();
        if(poisonPath != null)
        {
            for(Cable cable: poisonPath)
            {
                objectsToAvoid.add(cable);
                objectsToAvoid.addAll(cable.getConnectedEquipment());
            }
        }
        // With no earlier solutions the empty set makes isNewSolution accept every node. The same
        // set object is handed on to stage 2 in nextStage.
        if(previousSolutions != null)
            this.previousSolutions = previousSolutions;
        else
            this.previousSolutions = new HashSet<SearchNode>();
    }

    public boolean isIgnoreNextStage()
    {
        return ignoreNextStage;
    }

    public void setIgnoreNextStage(boolean ignoreNextStage)
    {
        this.ignoreNextStage = ignoreNextStage;
    }

    @Override
    public double getPathCost(double costSoFar, IState s1, IAction action, IState s2)
    {
        double incrementalCost = 0.0;
        if(action instanceof CableMatingAction1)
        {
            CableMatingAction1 matingAction = (CableMatingAction1) action;
            // A direct mating with no cable is free, and any chain of cables costs 1 however long
            // it is. For example, a route through 3 cables and a route through 1 cable both add 1.
            incrementalCost += (matingAction.getNumCables()==0) ? 0 : 1; 
        }
        else if(action instanceof CableAirGapAction1)
        {
            // An air gap costs the same as one cable chain, so cost counts hops between equipment,
            // not distance.
            incrementalCost += 1;
        }
        else
        {
            // Any other action type adds nothing to the cost and is only logged.
            log.warn("getPathCost: unexpected action type: "+action.getClass().getName());
        }
        return costSoFar + incrementalCost;
    }

    private double getPoisonPenalty(IState s1, IAction action, IState s2)
    {
        // penalize a path that reaches any of the cables
        // or equipment we are supposed to avoid
        double incrementalPenalty = 0.0;
        if(s2 instanceof CableState1)
        {
            CableState1 cableState2 = (CableState1) s2;
            // The penalty is added once per step that lands on avoided equipment, so two such
            // steps total 2000000. It is kept apart from cost, so cost stays a whole hop count.
            incrementalPenalty = objectsToAvoid.contains(cableState2.getEquipment())
                    ? PENALTY : 0.0;
        }
        else
        {
            log.warn("getPoisonPenalty: unexpected state type: "+s2.getClass().getName());
            incrementalPenalty = 0.0;
        }
        return incrementalPenalty;
    }
    
    @Override
    public double getPathPenalty(double penaltySoFar, IState s1, IAction action, IState s2)
    {
        return penaltySoFar + getPoisonPenalty(s1, action, s2);
    }

    @Override
    public Set<IState> getInitialStates()
    {
        return initialStates;
    }

    public Set<CableTransition> getTransitionsFrom(CableState myState)
    {
        // follow all possible cable paths to 
        // possible final equipment states where we might 
        // continue moving forward, each reached via
        // the minimum number of cables on any one route.
        
        Set<CableTransition> transitions = cache.getTransitionsFrom(myState);
        // The cache is filled even when the computed set is empty, so later calls for an equal
        // state skip this work.
        if(transitions == null)
        {
            transitions = new HashSet<CableTransition>();
            Map<CableState1,Integer> otherStates = new HashMap<CableState1,Integer>();
            if(myState instanceof CableState1)
            {
                // A non-initial state on a Device gets no transitions at all, so stage 1 never
                // passes through a device it has reached.
                if(!traversingDevice((CableState1)myState))
                {
                    CableState1 myStage1State = (CableState1) myState;
                    Equipment myEquipment = myStage1State.getEquipment();
                    for(Mating mating: myEquipment.getAllMatings())
                    {
                        BoundConnector myConn = myConnector(myEquipment, mating);
                        BoundConnector otherConn = otherConnector(myEquipment, mating);
                        CableState1.Side mySide = CableState1.calculateSide(myConn.getConnector());
                        if(areOppositeSides(myStage1State.getSide(), mySide))
                        {
                            Pair<Integer,BoundConnector> pair = followCables(myConn, otherConn);
                            int numCables = pair.getA();
                            otherConn = pair.getB();
                            if(otherConn != null)
                            {
                                CableState1.Side otherSide = CableState1.calculateSide(otherConn.getConnector()); 
                                CableState1 otherState = new CableState1(otherConn.getEquipment(),
                                        otherSide, false);
                                // Several matings can reach the same far state. Only the fewest
                                // cables are kept, so routes of 3 and 1 cables give one transition
                                // carrying 1.
                                Integer minCables = otherStates.get(otherState);
                                if(minCables == null)
                                    minCables = numCables;
                                else
                                    minCables = Math.min(numCables, minCables);
                                otherStates.put(otherState, minCables);
                            }
                        }
                            
                    }
                    for(Map.Entry<CableState1,Integer> entry: otherStates.entrySet())
                    {
                        CableState1 otherState = entry.getKey();
                        Integer minCables = entry.getValue();
                        CableMatingAction1 action = new CableMatingAction1(myEquipment,
                                otherState.getEquipment(), minCables);
                        transitions.add(new CableTransition(otherState, action, false));
                    }
                    // now add in some air gap transitions;
                    // junction arrays only from their back side
                    if(allowAirGaps 
                            && (!(myEquipment instanceof JunctionArray) 
                                    || myStage1State.getSide().equals(CableState1.Side.BACK)))
                    {
                        for(Equipment other: findPotentialPatchTargets(myEquipment,
                                maximumCablingDistance))
                        {
                            CableAction1 action = new CableAirGapAction1(myEquipment, other,
                                    cablingDistanceBetween(myEquipment, other));
                            CableState1 otherState = new CableState1(other,
                                    (other instanceof JunctionArray) ? CableState1.Side.FRONT : CableState1.Side.NA, false);
                            transitions.add(new CableTransition(otherState, action, false));
                        }
                    }
                }
            }
            else
            {
                log.warn("getTransitionsFrom: unexpected CableState type: "+myState.getClass().getName());
            }
            cache.putTransitionsFrom(myState, transitions);
        }
        return transitions;
    }

    private boolean traversingDevice(CableState1 myState)
    {
        // The start state is exempt so the search can leave the device it begins on.
        return !myState.isInitialState() && (myState.getEquipment() instanceof Device);
    }
    
    Pair<Integer, BoundConnector> followCables(BoundConnector myConn,
            BoundConnector otherConn)
    {
        Mating m = myConn.getMating();
        int numCables = 0;
        // The loop counts every cable passed. If otherConn is not a cable it returns 0 with
        // otherConn unchanged. If a cable's far end has no mating it returns a null connector, and
        // the caller then drops that mating.
        while(isCable(otherConn))
        {
            numCables++;
            Pair<Mating, BoundConnector> pair = traverseCable(m, otherConn);
            if(pair == null)
                return new Pair<Integer, BoundConnector>(numCables, null);
            m = pair.getA();
            otherConn = pair.getB();
        }
        return new Pair<Integer, BoundConnector>(numCables, otherConn);
    }

    Pair<Mating,BoundConnector> traverseCable(Mating nearMating,
            BoundConnector nearCableConnector)
    {
        // A cable is only crossed when its lifecycle state is compatible, as a container, with a
        // Sketch child state. Otherwise this returns null instead of a pair.
        LifeCycleState sketchState = new LifeCycleState().with("Sketch", "None", false);
        BoundConnector farEquipmentConnector = null;
        Cable cable = (Cable) nearCableConnector.getEquipment();
        if(!LifeCycleState.isContainerStateCompatibleWithChildState(cable.getLifeCycleState(),
                sketchState))
            return null;
        Mating farMating = cable.getOppositeMating(nearMating, false);
        if(farMating != null)
        {
            // The far mating has the cable on one end, so the connector on the other end is
            // returned.
            if(farMating.getAEquipment().equals(cable))
            {
                farEquipmentConnector = new BoundConnector(farMating.getZEquipment(), farMating.getZConnector());
            }
            else
            {
                farEquipmentConnector = new BoundConnector(farMating.getAEquipment(), farMating.getAConnector());
            }
        }
        return new Pair<Mating,BoundConnector>(farMating, farEquipmentConnector);
    }

    boolean isCable(BoundConnector otherConn)
    {
        return (otherConn != null) && (otherConn.getEquipment() instanceof Cable);
    }

    private boolean areOppositeSides(CableState1.Side a, CableState1.Side b)
    {
        // NA means the state was reached in the middle, for example by an air gap, so a mating on
        // any side may be followed.
        if(a.equals(CableState1.Side.NA)) // always allowed to start or end in the middle
            return true;
        else
            return !a.equals(b);
    }

    private BoundConnector myConnector(Equipment equipment, Mating mating)
    {
        if(mating.getAEquipment().equals(equipment))
        {
            return new BoundConnector(mating.getAEquipment(), mating.getAConnector());
        }
        else
        {
            return new BoundConnector(mating.getZEquipment(), mating.getZConnector());
        }
    }

    private BoundConnector otherConnector(Equipment equipment, Mating mating)
    {
        if(mating.getZEquipment().equals(equipment))
        {
            return new BoundConnector(mating.getAEquipment(), mating.getAConnector());
        }
        else
        {
            return new BoundConnector(mating.getZEquipment(), mating.getZConnector());
        }
    }

    @Override
    public Set<SearchNode> successor(SearchNode searchNode)
    {
        Set<SearchNode> successors = new HashSet<SearchNode>();
        CableState state1 = (CableState) searchNode.getState();
        if(log.isDebugEnabled())
            log.debug("successor: find successors for state "+state1);
        for(CableTransition transition: getTransitionsFrom(state1))
        {
            // The check starts at the parent of the node being expanded and walks up to the root.
            // Any transition back to equipment already on that ancestor chain is dropped, which
            // prevents cycles.
            if(!goingBackToEarlierDevice(searchNode.getParent(), transition.getResultState()))
            {
                CableState state2 = transition.getResultState();
                CableAction1 action = transition.getAction();
                double pathCost = getPathCost(searchNode.getCost(), state1, action, state2);
                double pathPenalty = getPathPenalty(searchNode.getPenalty(), state1, action, state2);
                SearchNode newSearchNode = new SearchNode(state2, searchNode, action, pathCost, pathPenalty); 
                if(log.isDebugEnabled())
                    log.debug("\t\tAdding search node with path cost "+pathCost);
                successors.add(newSearchNode);
            }
        }
        // Every successor is filtered, not only goals. A successor is dropped when its whole
        // equipment list from the root equals that of a previous solution.
        Set<SearchNode> filteredSolutions = filterNewSolutions(successors);
        return filteredSolutions;
    }

    /**
     * Find the top level equipment that contains
     * the given card.
     */
    private Equipment getTopLevelEquipment(Equipment equipment)
    {
        if(equipment instanceof Card)
        {
            // The search climbs through DevicePlacement containers that are Equipment until it
            // reaches something that is not a Card.
            for(VfdItemPlacement placement: equipment.getContainers())
                if(placement instanceof DevicePlacement
                        && (placement.getContainer() instanceof Equipment))
                {
                    return getTopLevelEquipment((Equipment)placement.getContainer());
                }
            // if card's parent is NOT a device, just return itself
            log.warn("getTopLevelEquipment: card does not seem to be inside of a chassis");
            return equipment;
        }
        else
            return equipment;
    }

    /**
     * Find a list of the equipment in a complete stage 1 trace.
     * Remember that the path through the top level tree is a list
     * of search nodes, but here we are interested in the list
     * of equipment involved.
     * Note that the equipment is forced to be top level, i.e. cards
     * are rolled up to their containing chassis.
     * @param s most probably a final solution node, but could be any node
     * @return list of equipment (the root will be the first item in the list)
     */
    private List<Equipment> equipmentListFromSearchNode(SearchNode s)
    {
        List<Equipment> list = null;
        if(s == null)
            list = new ArrayList<Equipment>();
        else
        {
            // The recursion runs to the root first, so the root's equipment is the first element
            // of the list.
            list = equipmentListFromSearchNode(s.getParent());
            IState state = s.getState();
            Equipment e;
            // Any state that is not a CableState1 is cast to CableState2, because previous
            // solutions may be complete stage 2 nodes.
            if(state instanceof CableState1)
                e = ((CableState1)state).getEquipment();
            else
                e = ((CableState2)state).getEquipment();
            list.add(getTopLevelEquipment(e));
        }
        return list;
    }

    
    /**
     * Are these two complete search nodes essentially
     * equivalent?  Doesn't matter which actual cables
     * are involved, all that matters is the same
     * equipment items along the way.
     * @param s1 a complete search node (or perhaps two)
     * @param s2 a complete search node (or perhaps two)
     * @return true if they are equivalent
     */
    private boolean solutionsSame(SearchNode s1, SearchNode s2)
    {
        // Cards are rolled up to their chassis, so two routes that differ only in which card they
        // use compare as the same.
        return equipmentListFromSearchNode(s1).equals(equipmentListFromSearchNode(s2));
    }

    /**
     * Is this a new solution, or is it essentially identical
     * to one of the previous solutions?  That is, a new
     * solution must have at least one equipment difference.
     * Remember a solution is a complete SearchNode, from
     * initial state to final state.
     * @param node a complete search node
     * @return true if it is a new solution, not same as any we've seen
     */
    private boolean isNewSolution(SearchNode node)
    {
        for(SearchNode prev: previousSolutions)
            if(solutionsSame(node, prev))
                return false;
        return true;
    }
   
    /**
     * From the given set of search nodes, remove
     * those that do not have a final state that is
     * an essentially new solution compared to
     * previous solutions.  In other words, it keeps
     * those with different equipment, dismisses those
     * that have a combination of equipment we have
     * already seen on an earlier search.
     * @return subset of given successors, possibly all
     */
    private Set<SearchNode> filterNewSolutions(Set<SearchNode> successors)
    {
        Set<SearchNode> keep = new HashSet<SearchNode>();
        for(SearchNode node: successors)
            if(isNewSolution(node))
                keep.add(node);
        return keep;
    }

    private boolean goingBackToEarlierDevice(SearchNode searchNode, CableState proposedState)
    {
        if(searchNode == null)
            return false;
        Equipment proposedEquipment = ((CableState1)proposedState).getEquipment();
        Equipment prevEquipment = ((CableState1)searchNode.getState()).getEquipment();
        if(prevEquipment.equals(proposedEquipment))
            return true;
        else
            return goingBackToEarlierDevice(searchNode.getParent(), proposedState);
    }

    @Override
    public boolean isGoal(SearchNode node)
    {
        return goalMatcher.isGoal(node);
    }

    @Override
    public IProblem nextStage(SearchNode solution)
    {
        IProblem stage2 = null;
        // When ignoreNextStage is set this returns null and no stage 2 problem is built.
        if(!ignoreNextStage)
        {
            IGoalMatcher goalMatcher2 = new CableState2GoalMatcher(goalConnectors);
            stage2 = new CableProblemStage2(solution, initialConnectors, goalMatcher2, poisonPath,
                    previousSolutions, itemLocator, maximumCablingDistance, allowAirGaps, cache);
        }
        return stage2;
    }
    

    private Plan findPlanForItem(VfdItem item)
    {
        if(item instanceof Plan)
            return (Plan) item;
        // The search is depth-first through every container, and the first Plan found wins. It
        // returns null when none is found.
        for(VfdItemPlacement placement: item.getContainers())
        {
            Plan plan = findPlanForItem(placement.getContainer());
            if(plan != null)
                return plan;
        }
        return null;
    }
    
    private Chassis findChassisForItem(VfdItem item)
    {
        if(item instanceof Chassis)
            return (Chassis) item;
        for(VfdItemPlacement placement: item.getContainers())
        {
            if(placement instanceof DevicePlacement)
            {
                Chassis chassis = findChassisForItem(placement.getContainer());
                if(chassis != null)
                    return chassis;
            }
        }
        return null;
    }
    
    private Set<Equipment> findDeviceAndJunctionArraysInContainer(
            VfdContainer container)
    {
        Set<Equipment> result = new HashSet<Equipment>();
        for(VfdItemPlacement placement: container.getContent())
        {
            VfdItem item = placement.getItem();
            if((item instanceof JunctionArray) || (item instanceof Device))
                result.add((Equipment) item);
            // The search descends into devices, so cards inside chassis are collected too. It does
            // not descend into cables, site entries or raceways.
            if((item instanceof VfdContainer)
                    && !(item instanceof Cable)
                    && !(item instanceof SiteEntry)
                    && !(item instanceof Raceway))
                result.addAll(findDeviceAndJunctionArraysInContainer((VfdContainer) item));
        }
        return result;
    }
    
    private Point3d getEquipmentPoint(Equipment e)
    {
        // use parametric anchor point based on container anchor
        Point3d center = new Point3d(0.0, 0.0, 0.0);
        if(e instanceof IVolumetric)
        {
            IVolumetric v = (IVolumetric) e;
            // A volumetric item is anchored at the middle of its first two parametric axes, with
            // zero on the third. Any other item uses the origin offset. Both are then mapped to
            // plan coordinates.
            center = new Point3d(v.getParametricAnchorPoint(1/2.0, 1/2.0, 0.0));
        }
        return itemLocator.locationOnPlan(e, center);
    }

    private double cablingDistanceBetween(Equipment equipment1, Equipment equipment2)
    {
        // just use a simple diagonal distance
        // between two points in space
        Point3d p1 = getEquipmentPoint(equipment1);
        Point3d p2 = getEquipmentPoint(equipment2);
        return cablingDistanceBetween(p1, p2);
    }
    
    private double cablingDistanceBetween(Point3d p1, Point3d p2)
    {
        return p1.distance(p2);
    }

    Set<Equipment> findPotentialPatchTargets(Equipment subject,
            double maximumCablingDistance)
    {
        // start with all devices at the same plan
        Plan plan = findPlanForItem(subject);
        Set<Equipment> candidates = findDeviceAndJunctionArraysInContainer(plan);
        // Unless the subject is a junction array, its chassis and all cards under it are removed,
        // so no air gap leads back into its own device.
        if(!(subject instanceof JunctionArray))
        {
            // remove the subject's own device family
            Chassis chassis = findChassisForItem(subject);
            if(chassis != null)
                removeDeviceFamily(chassis, candidates);
            else if(subject instanceof Device)
                removeDeviceFamily((Device) subject, candidates);
        }
        // now throw out those outside the maximum cabling distance
        for(Equipment candidate: new ArrayList<Equipment>(candidates))
        {
            // The 0.01 margin keeps targets that lie just past the limit. With a maximum of 3.0, a
            // candidate at 3.005 is kept and one at 3.02 is removed.
            if(cablingDistanceBetween(subject, candidate)
                    > (maximumCablingDistance + 0.01))
                candidates.remove(candidate);
        }
        return candidates;
    }

    /**
     * Remove the given device (typically a chassis) and
     * all of its components from the given set of
     * candidate devices.  Recurse down through any
     * subordinate devices (like cards), and remove
     * them as well.
     */
    private void removeDeviceFamily(Device subject, Set<Equipment> candidates)
    {
        // remove the subject
        candidates.remove(subject);

        // remove any subordinate devices
        for(VfdItemPlacement placement: subject.getContent())
            if(placement instanceof DevicePlacement)
                removeDeviceFamily((Device) placement.getItem(), candidates);
    }

    /**
     * Estimate the theoretical minimum total cost 
     * for the complete path (stage1 plus stage2)
     * given the results of the previous search.
     * 
     * For Stage 1 in a cable routing problem, that's just
     * under the previous best cost plus 1.
     */
    @Override
    public double getTheoreticalMinCost(int previousSearchDepth, double previousBestCost)
    {
        // Every step costs 0 or 1, so total costs are whole numbers. For a previous best of 2, the
        // result 2.99 lies above 2 and below the next possible cost of 3.
        return previousBestCost + 0.99;
    }

}
