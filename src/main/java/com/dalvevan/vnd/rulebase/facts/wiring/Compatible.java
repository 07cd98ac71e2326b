/*
 * Records a scored match of a cable model between two port connector types. Identity covers the
 * cable model and the two connector types in their given order, but leaves the score out. Every
 * field can be reset through its setter.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.vfd.entity.model.CableModel;

public class Compatible {
	private PortConnectorType connectorType1;
	private PortConnectorType connectorType2;
	private CableModel cableModel;
	/**
	 * A weight for this match, set by the caller, with no range enforced here.
	 */
	private double score;

	public Compatible(PortConnectorType connectorType1,
			PortConnectorType connectorType2, CableModel cableModel, double score) {
		this.connectorType1 = connectorType1;
		this.connectorType2 = connectorType2;
		this.cableModel = cableModel;
		this.score = score;
	}

	public CableModel getCableModel() {
		return cableModel;
	}

	public void setCableModel(CableModel cableModel) {
		this.cableModel = cableModel;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public PortConnectorType getConnectorType1() {
		return connectorType1;
	}

	public void setConnectorType1(PortConnectorType connectorType1) {
		this.connectorType1 = connectorType1;
	}

	public PortConnectorType getConnectorType2() {
		return connectorType2;
	}

	public void setConnectorType2(PortConnectorType connectorType2) {
		this.connectorType2 = connectorType2;
	}

	/**
	 * The score is ignored here, so two matches that differ only in score are equal, and a
	 * hash-based collection keeps only the first of them. A match with the connector types swapped
	 * is not equal, because connectorType1 and connectorType2 are compared position by position.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Compatible other = (Compatible) obj;
		if (cableModel == null)
		{
			if (other.cableModel != null)
				return false;
		}
		else if (!cableModel.equals(other.cableModel))
			return false;
		if (connectorType1 == null)
		{
			if (other.connectorType1 != null)
				return false;
		}
		else if (!connectorType1.equals(other.connectorType1))
			return false;
		if (connectorType2 == null)
		{
			if (other.connectorType2 != null)
				return false;
		}
		else if (!connectorType2.equals(other.connectorType2))
			return false;
		return true;
	}

	/**
	 * Uses the same three fields as equals and leaves out the score, which keeps hashing
	 * consistent with equality.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
		+ ((cableModel == null) ? 0 : cableModel.hashCode());
		result = prime * result
		+ ((connectorType1 == null) ? 0 : connectorType1.hashCode());
		result = prime * result
		+ ((connectorType2 == null) ? 0 : connectorType2.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "Compatible [cableModel=" + cableModel + ", connectorType1="
		+ connectorType1 + ", connectorType2=" + connectorType2
		+ ", score=" + score + "]";
	}


}
