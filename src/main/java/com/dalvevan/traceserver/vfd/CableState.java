/*
 * Abstract base that forces each cable search state to define its own equality and hashing.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.search.IState;

public abstract class CableState implements IState {
	@Override
	public abstract int hashCode();
	@Override
	public abstract boolean equals(Object obj);
}
