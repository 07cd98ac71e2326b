package com.dalvevan.vnd.report;

/**
 * Modifies a Bean object to have a value set from an arbitrary value and a property
 * name.  The property name is converted into a "set" method and it is called
 * on the passed object, with the value as a single argument.
 * 
 */
public interface BeanModifier {
	/**
	 * Applies this modifier's change to the given target object, whatever its type.
	 */
	public void apply(Object target);
}
