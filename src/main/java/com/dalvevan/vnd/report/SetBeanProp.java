/*
 * Sets one property on any object by reflection: the constructor turns a name like "item" into
 * "setItem", and apply calls that public method with the stored value.
 */
package com.dalvevan.vnd.report;

import java.lang.reflect.Method;

/**
 * Sets a bean property.
 * 
 */
public class SetBeanProp implements BeanModifier {
	String name;
	Object value;

	public SetBeanProp(String prop, Object obj) {
		if (prop.length()==1)
			name = "set"+prop.toUpperCase();
		else
			name = "set"+prop.substring(0,1).toUpperCase()+prop.substring(1);
		value = obj;
	}

	public void apply(Object target) {
		try {
			// The setter's parameter type must equal the value's runtime class exactly; a miss or
			// a null value ends in a printed stack trace.
			Method m = target.getClass().getMethod(name, new Class[] {value.getClass()});
			m.invoke(target, new Object[] {value});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
}
