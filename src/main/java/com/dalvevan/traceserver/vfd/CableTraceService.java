/*
 * Stateless EJB that searches for cable routes and follows physical matings.
 * traceMultipleSolutions, reached directly or through the key-based variant, builds one
 * CableSearch and asks it for solutions over and over, wrapping each SearchNode it finds as a
 * path. traceToOtherEnd crosses a connector's mating, walks through chains of cables, makes at
 * most one junction hop and returns the connector it reaches, or null. The injected facades turn
 * ids into entities, and the item locator is handed to the search.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.search.CutoffException;
import com.dalvevan.search.ISearch;
import com.dalvevan.search.SearchNode;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.traceserver.adapters.SearchNodeAsPath;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vnd.entity.facility.ConnectorFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class CableTraceService implements CableTraceServiceLocal {

    private static final Logger log = Logger.getLogger(CableTraceService.class);

    @EJB
    private VfdItemLocatorLocal vfdItemLocator;

    @EJB
    private ConnectorFacadeLocal connectorFacade;

    @EJB
    private EquipmentFacadeLocal equipmentFacade;

    /*!*******************************************************!
     **    Search Code Section                                   **
    !*********************************************************/
    
    @Override
    public List<List<PathElement>> traceMultipleSolutionsFromKeys( Set<Pair<Key,Key>> initialPairs,
                                                                   Set<Pair<Key,Key>> goalPairs,
                                                                   double maxCost, double maximumCablingDistance,
                                                                   boolean allowAirGaps, int maxTraceSolutions) {
        // Each pair holds the equipment key in A and the connector key in B. Both are looked up by
        // id and the resulting BoundConnectors are collected in a set.
        Set<BoundConnector> initial = new HashSet<BoundConnector>();
        for (Pair<Key, Key> p : initialPairs) {
            Equipment e = equipmentFacade.find(p.getA().getId());
            Connector c = connectorFacade.find(p.getB().getId());
            initial.add(new BoundConnector(e, c));
        }

        Set<BoundConnector> goal = new HashSet<BoundConnector>();
        for (Pair<Key, Key> p : goalPairs) {
            Equipment e = equipmentFacade.find(p.getA().getId());
            Connector c = connectorFacade.find(p.getB().getId());
            goal.add(new BoundConnector(e, c));
        }
        
        return traceMultipleSolutions(initial, goal, maxCost, maximumCablingDistance, allowAirGaps, maxTraceSolutions);
    }

    @Override
    public List<List<PathElement>> traceMultipleSolutions( Set<BoundConnector>
                                                           initial, Set<BoundConnector> goal,
                                                           double maxCost, double maximumCablingDistance,
                                                           boolean allowAirGaps, int maxTraceSolutions) {
        
        if (log.isDebugEnabled()) log.debug("------------ Prepare CableSearch:"
                +"\ninitial = "+initial
                +"\ngoal = "+goal
                +"\npoisonPath = "+null
                +"\nmaxCost = "+maxCost
                +"\nitemLocator = "+vfdItemLocator
                +"\nmaximumCablingDistance = "+maximumCablingDistance
                +"\nallowAirGaps = "+allowAirGaps
                +"\nignoreNextStage = "+false);
        
        // As the debug output above labels them, the third argument is the poison path and the
        // last is ignoreNextStage; they are passed as null and false.
        CableSearch cableSearch =  new CableSearch(initial, goal, null, maxCost,
                vfdItemLocator, maximumCablingDistance, allowAirGaps,
                false);
        
        List<List<PathElement>> paths = new ArrayList<List<PathElement>>(maxTraceSolutions);
        
        // Solutions come back in the order they were found, and SearchNodeAsPath wraps each one as
        // a list of path elements.
        List<SearchNode> solutions = performTraces(cableSearch, maxTraceSolutions);

        for(SearchNode solution : solutions){
           
            paths.add( new SearchNodeAsPath(solution));
        }
        
        return paths;
    }

    /**
     * Calls the search at most maxTraceSolutions times, each time passing the set of solutions
     * found so far. It stops early and returns what it has when the search returns null or throws
     * CutoffException. Any other exception is logged; if nothing has been found yet it is rethrown
     * as IllegalStateException, otherwise the partial list is returned. A count of 0 gives an
     * empty list, and a negative count makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    private List<SearchNode> performTraces(ISearch search, int maxTraceSolutions) {
        List<SearchNode> paths = new ArrayList<SearchNode>(maxTraceSolutions);
        Set<SearchNode> previousSolutions = new HashSet<SearchNode>(maxTraceSolutions);
        for (int i = 0; i < maxTraceSolutions; i++) {
            try {
                if (log.isDebugEnabled()) log.debug("------------ call ISearch.search("+previousSolutions+")");
                final SearchNode solution = search.search(previousSolutions);
                if (log.isDebugEnabled()) log.debug("------------ ISearch.search returned "+solution);
                if (solution != null) {
                    paths.add(solution);
                    previousSolutions.add(solution);
                } else {
                    break;
                }
            } catch (CutoffException e) {
                break;
            } catch (Exception e) {
                log.error("Cable trace search failed", e);
                if (paths.isEmpty()) throw new IllegalStateException("Cable trace search failed", e);
                break;
            }
        }
        return paths;
    }

    /*!*******************************************************!
     **    Other Code Section                                   **
    !*********************************************************/

    @Override
    public BoundConnector traceToOtherEnd(Key equipKey, Key connectorKey, BoundConnector matedConnector) {
        // Resolves the equipment and the connector by their ids, then delegates to the
        // BoundConnector overload.
        Equipment e = equipmentFacade.find(equipKey.getId());
        Connector c = connectorFacade.find(connectorKey.getId());
        return traceToOtherEnd(new BoundConnector(e, c), matedConnector);
    }

    /**
     * Crosses the mating on start to its far side, then keeps walking while the equipment reached
     * is a Cable. If matedConnector is non-null, its equipment and connector are overwritten with
     * start's. Returns null when start is unmated, when a junction start is mated on both sides or
     * on neither, or when the cable walk reaches its bound.
     */
    @Override
    public BoundConnector traceToOtherEnd(BoundConnector start, BoundConnector matedConnector) {

        Mating m = start.getMating();
        BoundConnector bc = null;

        if(start.getEquipment() instanceof JunctionArray){

            Mating m2 = null;
            JunctionConnector c2 = null;

            Junction j = ((JunctionConnector)start.getConnector()).getJunction();

            // Skips start's own connector and stops at the first other connector of the junction
            // that has a mating; m2 and c2 describe that connector.
            for(JunctionConnector jc : j.getJunctionConnectors()){
                if(jc.equals(start.getConnector())) continue;
                m2 = start.getEquipment().getMatingOnConnector(jc);
                if(m2 != null){
                    c2 = jc;
                    break;
                }
            }

            if(m != null && m2 != null) return null; // both sides are mated
            if(m == null && m2 == null) return null; // both sides are unplugged


            BoundConnector mbc;    // working mating bound connector

            // The mated side becomes the working connector, and m is switched to that side's
            // mating so the cable walk below starts from it.
            if(m != null){
                mbc = start;

            } else {
                m = m2;
                mbc = new BoundConnector(start.getEquipment(), c2);

            }
            if(matedConnector != null){
                matedConnector.setEquipment(start.getEquipment());
                matedConnector.setConnector(start.getConnector());
            }

            bc = m.getMatingConnector(mbc);


        } else {

            if(start.getMating() == null) return null;

            if(matedConnector != null){
                matedConnector.setEquipment(start.getEquipment());
                matedConnector.setConnector(start.getConnector());
            }

            bc = m.getMatingConnector(start);
        }



        //---------- Algorithm ----------

        int i = 0;
        // Each round moves bc to the non-cable side of the cable's opposite mating: if the cable
        // sits at A, the Z end is taken, otherwise the A end. For example, if bc is on cable C and
        // the opposite mating has C at A and a panel at Z, bc becomes the panel's Z connector, and
        // the next round stops when the panel is not a Cable.
        for(;i < 20;i++){ // bounded to avoid an endless cycle


            if(!(bc.getEquipment() instanceof Cable)) break;

            Mating m2 = ((Cable)bc.getEquipment()).getOppositeMating(m, true);

            // a cable on the A side is skipped, the Z side is taken instead
            if(m2.getAEquipment() instanceof Cable){
                bc = new BoundConnector(m2.getZEquipment(), m2.getZConnector());
            } else {
                bc = new BoundConnector(m2.getAEquipment(), m2.getAConnector());
            }
            // The next round passes m to getOppositeMating, so m has to be the mating that was
            // just crossed.
            m = m2;
        }

        // Runs only when the cable walk stopped before its bound. It looks at the first junction
        // connector that differs from bc's. If that connector is unmated, bc is returned
        // unchanged; otherwise bc hops through it to its mating partner. No further cable walk
        // follows this hop.
        if(i < 20 && bc.getEquipment() instanceof JunctionArray){

            Junction j = ((JunctionConnector)bc.getConnector()).getJunction();

            for(JunctionConnector jc : j.getJunctionConnectors()){

                if(jc.equals(bc.getConnector())) continue;

                Mating m2 = bc.getEquipment().getMatingOnConnector(jc);

                if(m2 == null) return bc;

                // setConnector changes bc in place before getMatingConnector reads it, so the hop
                // starts from jc and not from the entry connector.
                bc.setConnector(jc);

                bc = bc.getMatingConnector();

                m = m2;

                break;
            }



        }

        // i reaches 20 only when every round found a Cable, so a route that is still on a cable
        // after 20 hops returns null instead of a cable connector.
        if(i >= 20) return null;

        return bc;
    }


}
