/*
 * Action base type whose subclasses must expose getFmConnector and getToConnector and define their
 * own equals and hashCode.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.search.IAction;
import com.dalvevan.vfd.entity.model.BoundConnector;

public abstract class CableAction2 implements IAction {

	abstract public BoundConnector getFmConnector();
	abstract public BoundConnector getToConnector();
	abstract public int hashCode();
	abstract public boolean equals(Object obj);
	
}
