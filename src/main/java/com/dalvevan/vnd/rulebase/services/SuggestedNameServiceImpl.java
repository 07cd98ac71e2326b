package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.facility.NameSequence;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * Service to handle suggested name. It holds the suggestion of one naming run between the rules
 * that set it and the caller that reads it, so each caller has an instance of its own: stateful,
 * kept for as long as its caller. It takes part in no transaction, so its caller's next
 * transaction can use it while the last one is still open.
 */
@Stateful
@StatefulTimeout(-1)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class SuggestedNameServiceImpl implements SuggestedNameService {

	private static final Logger log = Logger.getLogger(SuggestedNameServiceImpl.class);

	//
	// Service managed objects
	//

	/** suggested name */
	private String suggestedName;

	/** suggested short name */
	private String shortName;

	/** parent object for a sequence of names */
	private NameSequence sequence;

	/** sequence value */
	private String sequenceValue;

	/**
	 * Constructor
	 */
	public SuggestedNameServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public void clear() {
		// Resets all four values, so getSuggestedNameObject returns null until a name or short
		// name is set again.
		suggestedName = null;
		shortName = null;
		sequence = null;
		sequenceValue = null;
	}

	/** {@inheritDoc} */
	@Override
	public SuggestedName getSuggestedNameObject() {
		// Only return suggested name objects if there is actually one of the name set
		if (suggestedName != null || shortName != null) {
			// The sequence and its value are returned only alongside a name or short name. Set on
			// their own, they produce null.
			return new SuggestedName(suggestedName, shortName, sequence, sequenceValue);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void setSequence(NameSequence ns) {
		this.sequence = ns;
	}

	/** {@inheritDoc} */
	@Override
	public void setSequenceValue(String sequenceValue) {
		this.sequenceValue = sequenceValue;
	}

	/** {@inheritDoc} */
	@Override
	public void setShortName(String shortName) {
		log.debug("setShortName: "+shortName);
		this.shortName = shortName;
	}

	/** {@inheritDoc} */
	@Override
	public void setSuggestedName(String name) {
		log.debug("setSuggestedName: "+name);
		this.suggestedName = name;
	}

}
