package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.facility.NameSequence;

import javax.ejb.Local;

/**
 * Interface for handling sequences of designators.
 */
@Local
public interface SequenceService {

	/**
	 * Finds or creates a new sequence
	 * @param parent Parent object to query against
	 * @param designator Designator name for matching and naming sequence
	 * @param type Sequence type to use for creation of sequence if not found
	 * @return The found or created sequence
	 */
	NameSequence findOrCreateSequence(Object parent, String designator, NameSequence.SequenceType type);

	/**
	 * Changes the pad character
	 * @param padCharacter new Character
	 */
	void setPadCharacter(Character padCharacter);

	/**
	 * Changes the number of characters for sequence numbers.
	 * @param numChars number of characters for designator sequence numbers
	 */
	void setNumChars(int numChars);

	/**
	 * Sets whether or not designators should specify uppercase designators
	 * @param uppercase true will use upppercase designators for names, false for lowercase
	 */
	void setUppercase(boolean uppercase);

}
