package com.dalvevan.vnd.rulebase;

import com.dalvevan.vnd.rulebase.facts.wiring.PortConnectorType;

import java.util.Map;

import javax.ejb.Local;

/**
 * Optimal PortConnectorType ->  count pools are determined.
 *
 */
@Local
public interface ConnectionMappingOptimizerLocal {

  /**
   * Return optimal assignment of a count of each of PortConnectorType on the
   * A (left, first, primary) side of connections to a count on the Z (right,
   * second, secondary) side of the connections. 
   * 
   * @param availA is a count of the A-side PortConnectorTypes available
   * @param availZ is a count of the Z-side PortConnectorTypes available
   * @param coster gives PortConnectorType -> PortConnectorType association costs
   * @return a count of connector aggregates which can be made
   */
  public Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> solve(Map<PortConnectorType, Integer> availA,
    Map<PortConnectorType, Integer> availZ, CompatibilityCoster coster);

  /**
   * Return optimal assignment of a count of each of PortConnectorType on the
   * A (left, first, primary) side of connections to a count on the Z (right,
   * second, secondary) side of the connections. 
   * 
   * @param availA is a count of the A-side PortConnectorTypes available
   * @param availZ is a count of the Z-side PortConnectorTypes available
   * @param coster gives PortConnectorType -> PortConnectorType association costs
   * @param connectionLimit maximum number of connections which can be formed.
   * @return a count of connector aggregates which can be made
   */
  public Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> solve(Map<PortConnectorType, Integer> availA,
    Map<PortConnectorType, Integer> availZ, CompatibilityCoster coster,
    int connectionLimit);
}
