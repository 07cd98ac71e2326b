/*
 * Local view returning an element's properties as an array, passed to templates as propertyDAO.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;

import javax.ejb.Local;

@Local
public interface PropertyDAOLocal {
	
	/**
	 * Calls ElementDesignerLocal.getElementProperties(Key)
	 * @param element
	 */
	public Property[] getElementProperties(Key element);	
}
