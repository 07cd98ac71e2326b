/*
 * Gives reports an element's properties as a Property array. It forwards the key to the element
 * designer bean and converts the collection it returns; an empty collection gives an empty array.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.vnd.ElementDesignerLocal;

import java.util.Collection;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class PropertyDAOBean implements PropertyDAOLocal {
	private static final Logger log = Logger.getLogger(PropertyDAOBean.class);
	
	@EJB private ElementDesignerLocal elementDesignerBean;
	
	public Property[] getElementProperties(Key element) {
		Collection<Property> list = elementDesignerBean.getElementProperties(element);
		return list.toArray(new Property[0]);
	}
	
	
}
