/*
 * Action base type that makes each subclass define equals and hashCode.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.search.IAction;

public abstract class CableAction1 implements IAction {

	abstract public int hashCode();
	abstract public boolean equals(Object obj);
	
}
