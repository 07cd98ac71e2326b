/*
 * Holds an optional lower and upper bound, which QueryHelper turns into inclusive query
 * conditions. Either bound may be null to leave that side open.
 */
package com.dalvevan.vnd.query;

import java.io.Serializable;

public class Range<T extends Serializable> implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	private T from;
	private T to;
	
	//
	// Constructor
	//
	/*------------------------------------------------------------------------*/
	
	public Range()
	{
	}

	//
	// Constructor
	//
	/*------------------------------------------------------------------------*/
	
	public Range(T from, T to)
	{
		this.from = from;
		this.to = to;
	}

	//
	// returns the from value
	//
	/*------------------------------------------------------------------------*/
	
	public T getFrom()
	{
		return from;
	}

	//
	// sets the from value
	//
	/*------------------------------------------------------------------------*/
	
	public void setFrom(T t)
	{
		this.from = t;
	}

	//
	// returns the to value
	//
	/*------------------------------------------------------------------------*/
	
	public T getTo()
	{
		return to;
	}

	//
	// sets the to value
	//
	/*------------------------------------------------------------------------*/
	
	public void setTo(T t)
	{
		this.to = t;
	}
	
	//
	// checks whether the range is valid
	//
	/*------------------------------------------------------------------------*/

	public boolean isValid()
	{
		// A range with no bounds is invalid, and a range with one bound is valid. With both bounds
		// set, Comparable bounds need from no greater than to, so Range(5,3) is invalid, while
		// bounds that are not Comparable are accepted.
		if (from == null  &&  to == null) return false;
		if (from == null  ||  to == null) return true;
		if (from instanceof Comparable<?>)
			return ((Comparable) from).compareTo(to) <= 0;
		return true;
	}
	
}
