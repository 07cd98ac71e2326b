/*
 * Checked exception thrown by QueryHelper's find and getCount; it carries the string form of the
 * runtime exception that made the query fail.
 */
package com.dalvevan.vnd.query;

public class QueryException extends Exception 
{

	private static final long serialVersionUID = 1L;

	
	//
	// Constructor
	//
	/*------------------------------------------------------------------------*/
    
	public QueryException() 
	{
		super();
	}
	
	//
	// Constructor
	//
	/*------------------------------------------------------------------------*/
    
	public QueryException(String str) 
	{
		super(str);
	}    
}
