package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.facility.NameSequence;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import javax.ejb.Local;

/**
 * Interface for handling suggested name.
 * 
 */
@Local
public interface SuggestedNameService {

	/**
	 * Clear the current suggested name values
	 */
	void clear();

	/**
	 * Set a suggested name
	 * @param suggestedName suggested name
	 */
	void setSuggestedName(String suggestedName);

	/**
	 * Set a suggested short nane
	 * @param suggestedShortName suggested short name
	 */
	void setShortName(String suggestedShortName);

	/**
	 * Sets the sequence number object parent object
	 * @param nameSequence instance of the sequence number
	 */
	void setSequence(NameSequence nameSequence);

	/**
	 * Sets the sequence number value suggested
	 * @param sequenceValue letter/number for the suggested name
	 */
	void setSequenceValue(String sequenceValue);

	/**
	 * Returns the suggested name object
	 * @return a suggested name instance
	 */
	SuggestedName getSuggestedNameObject();

}
