package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.vnd.gui.api.PageSource;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Manages display properties, formatting, editing, etc. for objects. May get and set data elements by 
 * extending the getDisplay/getEdit method calls. Binds according to the name of the object to a method
 * <code>getDisplayPropertyI386(Object[] data)</code> and to <code>updateDisplayPropertyI386(Object[] data, Object value)</code>
 * for segments listed by the @link(DisplayPropertyValues) or @link(DisplayProperties) annotations. 
 * 
 * For easy access, binds local @link(Property) methods which implement defaults, of the names and data types 
 * as follows:
 * 
 * @link(getDisplayPropertyName)
 * @link(isDisplayPropertyConnected)
 * @link(isDisplayPropertyDeployed)
 * @link(isDisplayPropertyMonitored)
 * 
 */
@Local
public interface DisplayPropertyManagerLocal {

	/**
	 * Implements the @link(DisplayProperty) annotation. Gets the values of the elements of a composite
	 * property (inside the property) 
	 * @param target	The object to get the data from
	 * @param prop		The name of the property to extract values for
	 * @param action	specified, whether the 'view' or 'edit' method is called 
	 * @return			An array of Strings with the display values, the same length and in the same order as defined to the 
	 * 					@link(VndDisplayProperty) annotation.
	 */
	public String[] getDisplayPropertyValues(Object target, String prop, String action);

	/**
	 * Implements the @link(DisplayProperties) annotation. Returns the @link(DisplayProperty) properties 
	 * defined to the @link(DisplayProperties} annotation of the target, which are not NULL
	 * @param target	The target object
	 * @return			Collection of properties, in order, which are not null 
	 */
	public Collection<Property> getDisplayProperties(Object target);
	
	/**
	 * Returns the editor source for a property name, or <code>null</code>, if none is supported for this property
	 * @param propName		The name of the property
	 * @return				A @link(PropertyEditorSource), which is able to generate all kinds of 
	 * 						property values, and to get their valid/possible options for such a property
	 */
	public PropertyEditorSource getEditorSource(String propName);
	
	/**
	 * Returns <code>true</code>, if the object has the @link(DisplayProperties) or the @link(DisplayPropertyValues) 
	 * annotation
	 * @param target		The object to return <code>true</code> for, if it has display properties
	 * @return				<code>true</code> if the object has the <code>@link(DisplayProperties)</code> or
	 * 						the <code>@link(DisplayPropertyValues)</code> annotation  
	 */
	public boolean hasDisplayProperties(Object target);
	
	/**
	 * Implements the @link(DisplayProperties) and @link(DisplayProperty) annotation. Sets the properties as in the 
	 * @link(DisplayProperties) annotation of the specified class 
	 * @param target	The target object to invoke the operations (mostly setters) on to set display values
	 * @param props		The properties (GUI-style flat list of properties, as in the client data structures)
	 * @return			<code>true</code> if any operation was successful
	 */
	public boolean updateDisplayProperties(Object target, Collection<Property> props);

	/**
	 * Implements the @link(DisplayProperties) and @link(DisplayProperty) annotation. Sets the properties as in the 
	 * @link(DisplayProperties) annotation of the specified class
	 * @param target	The target object to invoke the operations (mostly setters) on to set display values
	 * @param props		The properties (GUI-style flat list of properties, as in the client data structures)
	 * @param commit	<code>true</code> to commit, have the changes persisted in the database
	 * @return			<code>true</code> if the persist succeeded (and anything was done at all, that is...)
	 */
	public boolean updateDisplayProperties(Object target, Collection<Property> props, boolean commit);
	
	
	
	/**
	 * Replaces a known macro according to a specific object's fields, methods or properties. The object is used in two ways:
	 * if a macro is specified using a relative path, which starts with @link(DisplayProperty) names, or @link(DisplayFields), 
	 * then the the path is followed. Otherwise, a method is called with the macro name, for properties (display properties)
	 * of the object. If no match is found, the macro is left as if it would be valid but unknown (currently this is just the 
	 * replace of the front and back braces).
	 * 
	 * Currently, only if a NULL object is given, the macro is just replaced, but left untouched, with VND-MACROS being a 
	 * key to the list of all known macros (only field macros are returned).
	 *  
	 * @param src			The object which contains the macros, fields, methods or properties accessible.
	 * @param macro			The macro string (macros are quoted with {}, here, without "'s)
	 * @return				The replaced string, or just the macro name w/o the quotes ({}) if it cannot be resolved (and does not
	 * 						expand to a valid property (type not known)
	 */
	public String evaluateMacro(Object src, String macro);

	/**
	 * Replaces all known macros according to a specific object's fields, methods or properties. The object is used in two ways:
	 * if a macro is specified using a relative path, which starts with @link(DisplayProperty) names, or @link(DisplayFields), 
	 * then the the path is followed. Otherwise, a method is called with the macro name, for properties (display properties)
	 * of the object. If no match is found, the macro is left as if it would be valid but unknown (currently this is just the 
	 * replace of the front and back braces).
	 * 
	 * Currently, only if a NULL object is given, the macro is just replaced, but left untouched, with VND-MACROS being a 
	 * key to the list of all known macros (only field macros are returned).
	 *  
	 * @param src			The object which contains the macros, fields, methods or properties accessible.
	 * @param macroList		The text containing the macros (macros are quoted with {}, here, without "'s)
	 * @return				The replaced string, or just the macro name w/o the quotes ({}) if it cannot be resolved (and does not
	 * 						expand to a valid property (type not known)
	 */
	public String evaluateMacros(Object src, String macroList);
	
	
	/**
	 * Implements the @link(Property) annotation on methods, and returns the list of properties according
	 * to the properties which accept a @link(DisplayType) or @link(Property}. It also copies name and type from the
	 * @link(DisplayType) annotation
	 * @param target
	 * @param includeHidden
	 * @param includeReadOnly
	 */
	public Collection<Property> getDisplayProperties(Object target, boolean includeHidden, boolean includeReadOnly);
	
	/**
	 * Implements the @link(Property) annotation on methods, and returns the list of properties according
	 * to the properties which accept a @link(DisplayType) or @link(Property}. It also copies name and type from the
	 * @link(DisplayType) annotation.
	 * 
	 * @param target		The target object for the properties/display elements to be found
	 * @return				The ordered list of @link(PropertyInfo) entries for the object, which contain
	 * 						the @link(Property) as well as additional fields for the fields (relations, etc.) connected
	 */
	public List<PropertyInfo> getPropertyInfo(Object target);
	
	/**
	 * Returns true for all classes, which do not have the @link(HasAdvancedDisplayProperties) annotation, or return true
	 * for the @link(HasAdvancedDisplayProperties.showAdvanced()) method call, otherwise false.
	 * @param target
	 */
	public boolean hasAdvancedDisplayProperties(Object target);
	
	/**
	 * Returns the advanced display properties, defined by the properties annotation, the same way as @link(getDisplayProperties}.
	 * @param target		The object to return advanced display properties for
	 */
	public Collection<Property> getAdvancedDisplayProperties(Object target);

	/**
	 * Returns the advanced display properties, defined by the properties annotation, the same way as @link(getDisplayProperties}.
	 * @param target		The object to return advanced display properties for
	 * @param showHidden	<code>true</code> for including (even) the hidden advanced properties
	 */
	public Collection<Property> getAdvancedDisplayProperties(Object target, boolean showHidden);
	
	
	/**
	 * Returns a list of related elements with name and in this case the local key as well. This tuple can be used immediately
	 * to reference the related key, or to further extract details of the related elements.
	 */
	public List<NameKeyedPair> getRelatedElements(Key target);
	
	/**
	 * Same lookup as the Key overload, taking a Keyed target instead.
	 */
	public List<NameKeyedPair> getRelatedElements(Keyed target);
	
	/**
	 * Returns a map of JPA relations (after having promoted the name, if not defined) to methods they are defined for.
	 * 
	 * @param target	The target object
	 * @return			Collection of methods for annotated relations, keyed by the name of the relation. 
	 */
	public Map<String, Method> getRelationMap(Object target);
	
	
	/**
	 * Values supported by @link(getMacroDisplayText) to evaluate display text for
	 */
	public enum DisplayFormat {
		/**
		 * Plain text output of getMacroDisplayText.
		 */
		PLAIN,
		/**
		 * HTML output of getMacroDisplayText.
		 */
		HTML
	};
	
	/**
	 * Evaluates the macro, as defined by @link(evaluateMacros) and formats everything according to @link(DisplayType).
	 * 
	 * @param target		The target object, a field (property) is defined by the macro
	 * @param macroList		The List of macros to be evaluated
	 * @param format		The format
	 * @return				String with the formatted text
	 */
	public String getMacroDisplayText(Object target, String macroList, DisplayFormat format);
	
	/**
	 * Returns the page source for a specified token. It returns the class of beans which implement the proper 
	 * interface @link(PageSource), creating the specified page type (the token).  
	 * @param token		The source type
	 */
	public Class<? extends PageSource> getPageSource(String token);	

}
