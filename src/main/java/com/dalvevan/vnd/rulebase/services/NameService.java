package com.dalvevan.vnd.rulebase.services;

import javax.ejb.Local;

/**
 * Interface for handling name queries.
 * 
 */
@Local
public interface NameService {

	/** 
	 * Returns the readable name for an entity. 
	 * @param object Object to check
	 * @return Name for the passed in object
	 */
	public String getName(Object object);

	/** 
	 * Returns the readable short name for an entity. 
	 * @param object Object to check
	 * @return Short name for the passed in object
	 */
	public String getShortName(Object object);
	
	/** 
	 * Returns the type name for an object. 
	 * @param object Object to check
	 * @return Type name for the passed in object
	 */
	public String getTypeName(Object object);
}
