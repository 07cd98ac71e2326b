package com.dalvevan.vnd.api.impl;

import com.dalvevan.vnd.entity.network.Tie;

/**
 * Generates Tags for a given Link/Tie protocol and provides infomation about how each protocol works
 * also generates Ties based on the tag
 */
public interface LinkTagSource {
	/**
	 * Make a tag for this protocol using the provided parameters
	 * @param protocol
	 * @param parameters
	 * @return a tag for the provided parameters with the given protocol
	 */
	String makeTag(String protocol, Object... parameters);
	/**
	 * Decode the parameters used to create this tag
	 * @param tag the tag to decode
	 * @return the parameters used to make this tag in order 
	 */
	Object[] getParametersFromTag(String tag);
	/**
	 * Provide the name of the parameters for this protocol
	 * @param protocol the protocol to get parameter names for
	 * @return the name of the parameters for this protocol in order
	 */
	String[] getParameterNames(String protocol);
	/**
	 * Provide the type of the parameters for this protocol
	 * @param protocol the protocol to get parameter types for
	 * @return the Class of the parameters for this protocol in order
	 */
	Class<?>[] getParameterTypes(String protocol);
	/**
	 * Create a Tie with the information for this protocol from the given tag
	 * @param tag the tag to decode to create a Tie with
	 * @return the Tie (if any) created from the given tag
	 */
	Tie createTie(String tag);
	/**
	 * Does this protocol offer a set of parameters that make sense to a user who is attempting
	 * to connect two TaggedInterfaces
	 * @return true if the protocol represents a set of parameters that a user should be choosing
	 */
	boolean isUserCreatable();
}
