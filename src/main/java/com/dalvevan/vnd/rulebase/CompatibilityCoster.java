package com.dalvevan.vnd.rulebase;

import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vnd.rulebase.facts.wiring.PortConnectorType;

/**
 * Prices pairing an A-side connector type with a Z-side one. A null cost makes the optimizer skip
 * that pair entirely.
 */
interface CompatibilityCoster {
  /**
   * Return the cost of connecting two entries together.
   * 
   * Return null if the two cannot be connected together.
   */
  Double cost(PortConnectorType codeA, PortConnectorType codeZ);

  /**
   * Return a cable model that can be used for connecting the two entries. The cable
   * model can contain the number of conductors or 0 if it is unknown.
   * 
   * Return null if the two cannot be connected together.
   */
  CableModel cableModel(PortConnectorType codeA, PortConnectorType codeZ);
}
