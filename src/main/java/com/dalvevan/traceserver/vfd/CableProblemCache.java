/*
 * Memo tables for a cable search: transition sets keyed by state, and available-connector sets
 * keyed by an equipment, a side and a cabling flag. Each getter returns null for a key never
 * stored, which tells a miss apart from a stored empty set. A later put for the same key replaces
 * the earlier value.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CableProblemCache {

	private final Map<CableState, Set<CableTransition>> mapTransitionsFrom = new HashMap<CableState, Set<CableTransition>>();
	private final Map<Set<Object>, Set<BoundConnector>> mapAvailableConnectors = new HashMap<Set<Object>, Set<BoundConnector>>();

	public Set<CableTransition> getTransitionsFrom(CableState myState) {
		return mapTransitionsFrom.get(myState);
	}
	
	public void putTransitionsFrom (CableState myState, Set<CableTransition> memo) {
		mapTransitionsFrom.put(myState, memo);
	}

	/**
	 * Builds an unordered key, so argument order does not matter. Lookups rely on the equality and
	 * hashing of Equipment, Side and Boolean.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	Set makeSet(Object... objects) {
		Set params = new HashSet();
		for (Object obj : objects) {
			params.add(obj);
		}
		return params;
	}
	
	public Set<BoundConnector> availableConnectors(Equipment equipment, CableState1.Side requiredSide, boolean nextStepIsCabled) {
		return mapAvailableConnectors.get(makeSet(equipment, requiredSide, nextStepIsCabled));
	}
	
	public void putAvailableConnectors(Equipment equipment, CableState1.Side requiredSide, boolean nextStepIsCabled, Set<BoundConnector> memo) {
		mapAvailableConnectors.put(makeSet(equipment, requiredSide, nextStepIsCabled), memo);
	}
}
