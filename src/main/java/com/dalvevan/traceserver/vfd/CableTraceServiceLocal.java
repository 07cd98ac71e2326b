/*
 * Local EJB view of the cable trace service. It offers two ways to find up to a given number of
 * routes between sets of connectors, starting from entity keys or from BoundConnectors, and two
 * ways to follow a connector's matings to the far end.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.traceserver.PathElement;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface CableTraceServiceLocal {

    /**
     * In each pair, the first key is the equipment key and the second is the connector key.
     */
    List<List<PathElement>> traceMultipleSolutionsFromKeys( Set<Pair<Key,Key>> initialPairs,
                                                            Set<Pair<Key,Key>> goalPairs,
                                                            double maxCost, double maximumCablingDistance,
                                                            boolean allowAirGaps, int maxTraceSolutions);

    List<List<PathElement>> traceMultipleSolutions( Set<BoundConnector> initial,
                                                    Set<BoundConnector> goal,
                                                    double maxCost, double maximumCablingDistance,
                                                    boolean allowAirGaps, int maxTraceSolutions);

    BoundConnector traceToOtherEnd(Key equipKey, Key connectorKey, BoundConnector matedConnector);

    BoundConnector traceToOtherEnd(BoundConnector start, BoundConnector matedConnector);

}
