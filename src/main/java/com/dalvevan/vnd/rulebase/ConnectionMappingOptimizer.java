/*
 * Chooses how many connections to make between each A-side and Z-side connector type. It first
 * maximises the number of connections, then minimises their total cost. solve seeds a State with
 * the two availability maps and calls optimalActions. That method memoises on the state and the
 * connections still needed, asks expand for one Transition per compatible type pair, shrinks both
 * sides with decAvail and recurses. countConnections turns the winning chain of transitions into a
 * nested A-to-Z map of ConnectionPool. The memo tables exist only while solve runs, so
 * optimalActions and makeKey must run inside it.
 */
package com.dalvevan.vnd.rulebase;

import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vnd.rulebase.facts.wiring.PortConnectorType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ConnectionMappingOptimizer implements ConnectionMappingOptimizerLocal {

  private static final Logger log = Logger.getLogger(ConnectionMappingOptimizer.class);

  /**
   * Best Actions per key from makeKey; an empty Actions is still non-null, so a state with nothing
   * left to do is also answered from here.
   */
  private Map<String, Actions> memos;

  /**
   * Assigns each distinct State an id for the memo keys, created and cleared with the memo table.
   */
  private Map<State, Integer> stateIds;

  /**
   * State object which represents the availability of connectors on the A-side
   * and Z-side.
   * 
   */
  class State {
    /**
     * Counts of each connector type still free; after decAvail a used-up type has no key at all
     * rather than a zero count.
     */
    Map<PortConnectorType, Integer> availA;
    Map<PortConnectorType, Integer> availZ;

    public State(Map<PortConnectorType, Integer> availA,
      Map<PortConnectorType, Integer> availZ) {
      this.availA = availA;
      this.availZ = availZ;
    }

    /**
     * Hashes by map contents, so two States built separately with equal counts get the same id in
     * makeKey.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((availA == null) ? 0 : availA.hashCode());
      result = prime * result + ((availZ == null) ? 0 : availZ.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      State other = (State) obj;
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (availA == null) {
        if (other.availA != null)
          return false;
      } else if (!availA.equals(other.availA))
        return false;
      if (availZ == null) {
        if (other.availZ != null)
          return false;
      } else if (!availZ.equals(other.availZ))
        return false;
      return true;
    }

    private ConnectionMappingOptimizer getOuterType() {
      return ConnectionMappingOptimizer.this;
    }
  }

  /**
   * Actions which are legal when in a given state.
   *
   */
  class Actions {
    /**
     * Transition has no equals or hashCode of its own, so this set holds transitions by identity.
     */
    private final Set<Transition> transitions;
    private final double cost;
    private final int numConnections;

    /**
     * Cost 0 and no connections: the result when nothing more is needed or no type pair is
     * compatible.
     */
    public Actions() {
      this.transitions = new HashSet<Transition>();
      this.cost = 0;
      this.numConnections = 0;
    }

    /**
     * Copies the remainder's transitions before adding this step, so the memoised Actions it came
     * from is left unchanged.
     */
    public Actions(Set<Transition> prevTransitions, Transition nextTransition, double cost, int numConnections) {
      this.transitions = new HashSet<Transition>(prevTransitions);
      this.transitions.add(nextTransition);
      this.cost = cost;
      this.numConnections = numConnections;
    }

    public Set<Transition> getTransitions() {
      return transitions;
    }

    public double getCost() {
      return cost;
    }
    
    public int getNumConnections() {
      return numConnections;
    }
  }

  /**
   * A Transition indicates that a given count of connections should be made between
   * codeA and codeZ.
   * 
   */
  class Transition {
    /**
     * Total for all numConnections connections, already multiplied in expand.
     */
    double cost;
    PortConnectorType codeA;
    PortConnectorType codeZ;
    CableModel cableModel;
    int numConnections;

    public Transition(double cost, PortConnectorType codeA,
      PortConnectorType codeZ, CableModel cableModel, int numConnections) {
      this.cost = cost;
      this.codeA = codeA;
      this.codeZ = codeZ;
      this.cableModel = cableModel;
      this.numConnections = numConnections;
    }

    @Override
    public String toString() {
      return "Transition [codeA=" + codeA + ", codeZ=" + codeZ + ", cost=" + cost + ", numConnections=" + numConnections + "]";
    }
  }

  /**
   * Builds a new map instead of editing avail, because the parent State is still being iterated
   * and is a memo key; for example {X:3} less 3 of X gives {}, less 1 gives {X:2}.
   */
  private Map<PortConnectorType, Integer> decAvail(Map<PortConnectorType, Integer> avail,
    PortConnectorType usedCode, int amount) {
    Map<PortConnectorType, Integer> newAvail = new HashMap<PortConnectorType, Integer>();
    for (Map.Entry<PortConnectorType, Integer> e : avail.entrySet()) {
      PortConnectorType code = e.getKey();
      if (code.equals(usedCode)) {
        int count = e.getValue() - amount;
        if (count > 0) {
          newAvail.put(code, count);
        }
      } else {
        newAvail.put(code, e.getValue());
      }
    }
    return newAvail;
  }

  /**
   * Skips transitions with no connections. A type pair appears at most once on a chosen path,
   * because each transition uses up one side's type or all remaining need, so put never overwrites
   * a pool.
   */
  private Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> countConnections(Actions actions) {
    Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> counts = new HashMap<PortConnectorType, Map<PortConnectorType, ConnectionPool>>();
    for (Transition t : actions.transitions) {
      if (t.numConnections > 0) {
        Map<PortConnectorType, ConnectionPool> map = counts.get(t.codeA);
        if (map == null) {
          map = new HashMap<PortConnectorType, ConnectionPool>();
          counts.put(t.codeA, map);
        }
        map.put(t.codeZ, new ConnectionPool(t.numConnections, t.cableModel));
      }
    }

    return counts;
  }

  /**
   * Search statistics, reset at the start of each solve.
   */
  int expansions = 0;
  int hits = 0;
  int misses = 0;

  /**
   * Yields one Transition per pair whose cost is non-null; each takes as many connections as both
   * counts and the remaining need allow, and cableModel is asked only for those pairs.
   */
  private Set<Transition> expand(CompatibilityCoster coster, State state, int connectionsNeeded) {
    ++expansions;
    Set<Transition> transitions = new HashSet<Transition>();
    for (Map.Entry<PortConnectorType, Integer> a : state.availA.entrySet()) {
      for (Map.Entry<PortConnectorType, Integer> z : state.availZ.entrySet()) {
        PortConnectorType codeA = a.getKey();
        PortConnectorType codeZ = z.getKey();
        Double newCost = coster.cost(codeA, codeZ);
        if (newCost != null) {
          // the number of connections we can make is a function of
          // how many we still need, and how many connectors we have
          int newConnections = Math.min(Math.min(a.getValue(), z.getValue()), connectionsNeeded);

          // With 3 of the A type free, 5 of the Z type and 4 still needed, this makes 3
          // connections costing three times the pair's cost.
          transitions.add(new Transition(newCost * newConnections, codeA,
            codeZ, coster.cableModel(codeA, codeZ), newConnections));
        }
      }
    }
    return transitions;
  }

  /**
   * Recursion depth, used only to indent the debug output.
   */
  int depth = 1;

  /**
   * Example: A {X:3}, Z {Y:2, W:5}, cost(X,Y)=1, cost(X,W)=2. Taking X-Y first uses 2 connections
   * for 2 and leaves {X:1} and {W:5}; X-W then adds 1 for 2, giving 3 connections at 4. Taking X-W
   * first uses 3 for 6 and leaves no compatible pair, also 3 connections. The tie on count goes to
   * cost 4.
   */
  private Actions optimalActions(State state, int connectionsNeeded, CompatibilityCoster coster) {
    
    Actions rememberedActions = memos.get(makeKey(state, connectionsNeeded));

    if (rememberedActions != null) {
      ++hits;
      return rememberedActions;
    }
    ++misses;

    double lowestCost = Double.MAX_VALUE;
    // Starting at Integer.MIN_VALUE means the first transition always replaces the empty default.
    int highestNumConnections = Integer.MIN_VALUE;
    Actions optimal = new Actions();

    if (connectionsNeeded > 0) {
      for (Transition t : expand(coster, state, connectionsNeeded)) {
        State nextState = new State(decAvail(state.availA, t.codeA,
          t.numConnections), decAvail(state.availZ, t.codeZ, t.numConnections));
        ++depth;
        Actions nextActions = optimalActions(nextState, connectionsNeeded
          - t.numConnections, coster);
        --depth;
        double cost = nextActions.getCost() + t.cost;
        int numConnections = nextActions.getNumConnections() + t.numConnections;
      
        // first do lexicographic comparison of numConnections, cost
        if (numConnections > highestNumConnections || 
          (numConnections == highestNumConnections && cost < lowestCost)) {
          // More connections win outright; cost only breaks ties, and the strict comparison keeps
          // the first of equal-cost options.
          optimal = new Actions(nextActions.transitions, t, cost, numConnections);
          lowestCost = cost;
          highestNumConnections = numConnections;
        }
      }
    } 
    memos.put(makeKey(state, connectionsNeeded), optimal);
    return optimal;
  }
  
  private String makeKey(State state, int connectionsNeeded) {
    // Gives keys like "12:3", which is the state id and the connections still needed.
    Integer id = stateIds.get(state);
    if (id == null) {
      // Ids are handed out in order of first sight, so the current size is the next unused id.
      id = stateIds.size();
      stateIds.put(state, id);
    }
    return String.valueOf(id) + ":" + String.valueOf(connectionsNeeded);
  }

  @Override
  public Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> solve(Map<PortConnectorType, Integer> availA,
    Map<PortConnectorType, Integer> availZ, CompatibilityCoster coster) {
    // Integer.MAX_VALUE means no limit; the subtraction in optimalActions cannot overflow because
    // a transition never takes more than the need left.
    return solve(availA, availZ, coster, Integer.MAX_VALUE);
  }

  @Override
  public Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> solve(Map<PortConnectorType, Integer> availA,
    Map<PortConnectorType, Integer> availZ, CompatibilityCoster coster,
    int connectionLimit) {

    expansions = 0;
    hits = 0;
    misses = 0;
    // Fresh tables per call, so entries from an earlier solve are never reused.
    memos = new HashMap<String, Actions>();
    stateIds = new HashMap<State, Integer>();

    State start = new State(availA, availZ);
    Actions actions = optimalActions(start, connectionLimit, coster);

    // Released here; the tables hold every state visited and mean nothing outside this call.
    memos = null;
    stateIds = null;
    return countConnections(actions);
  }

  /**
   * Joins names recursively with ", ", checking rest so no separator follows the last name; an
   * empty iterator gives an empty string.
   */
  private String printPortType(Iterator<PortType> iterator) {
    if (!iterator.hasNext()) {
      return "";
    }
    PortType p = iterator.next();
    String rest = printPortType(iterator);
    return p.getName() + ((rest.isEmpty()) ? "" : ", ") + rest;
  }

  private String printPct(PortConnectorType pct) {
    return printPortType(pct.getPortTypes().iterator()) + "-" + pct.getFace();
  }

  private String printCount(Iterator<Map.Entry<PortConnectorType, Integer>> iterator) {
    if (!iterator.hasNext()) {
      return "";
    }
    Map.Entry<PortConnectorType, Integer> e = iterator.next();
    String rest = printCount(iterator);
    return String.format("%d-%s", e.getValue(), printPct(e.getKey()))
      + ((rest.isEmpty()) ? "" : ", ") + rest;
  }

  private String printCountMap(Map<PortConnectorType, Integer> countMap) {
    return printCount(countMap.entrySet().iterator());
  }

  private String printState(State state) {
    StringBuffer buf = new StringBuffer();
    buf.append("State").
      append(": availA [").append(printCountMap(state.availA)).append("]").
      append(", availZ [").append(printCountMap(state.availZ)).append("]");
    return buf.toString();
  }

  private void print(State state, int connectionsNeeded) {
    // Pads an empty string to depth*2 characters to indent by recursion level; depth is 1 at the
    // top, so the width is at least 2.
    log.debug(String.format("%" + (depth*2) + "s%s", "", printState(state)));
  }
  
  private String printTransition(Iterator<Transition> iterator) {
    if (!iterator.hasNext()) {
      return "";
    }
    Transition t = iterator.next();
    String rest = printTransition(iterator);
    return String.format("%d-%s-%s", t.numConnections, printPct(t.codeA), printPct(t.codeZ))
      + ((rest.isEmpty()) ? "" : ", ") + rest;
  }

  private String printTransitions(Set<Transition> transitions) {
    return printTransition(transitions.iterator());
  }

  private String printActions(Actions actions) {
    StringBuffer buf = new StringBuffer();
    buf.append("Actions").
      append(": cost ").append(actions.cost).
      append(": num_conn ").append(actions.numConnections).
      append(", trans [").append(printTransitions(actions.transitions)).append("]");
    return buf.toString();
  }

  private void print(Actions optimal) {
    String.format("cost %f, %s", optimal.cost, optimal.transitions.toString());
    // Uses the same depth indentation as the State output, so each action lines up under its
    // state.
    log.debug(String.format("%" + (depth*2) + "s%s", "", printActions(optimal)));  
  }
}
