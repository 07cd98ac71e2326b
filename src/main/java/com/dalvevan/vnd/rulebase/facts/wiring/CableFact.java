/*
 * Models a cable by its model plus the connector type and gender at each of its A and Z ends, and
 * decides whether it can join two port connectors. canConnect tries both orientations of the
 * cable, and each end check needs the connector types to match and the genders to pair up. The
 * gender fields are final, while the model and connector types can be reset through setters.
 * Equality and hashing cover all five fields.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.ConnectorType;

public 	class CableFact
{

	/**
	 * Supplies the length through getLength and is dereferenced by toString, so it must be
	 * non-null whenever either is called.
	 */
	private CableModel cableModel;
	private ConnectorType connectorTypeA;
	private ConnectorType connectorTypeZ;
	private final Gender genderA;
	private final Gender genderZ;

	public CableFact(CableModel cableModel
			, ConnectorType connectorTypeA
			, ConnectorType connectorTypeZ
			, Gender genderA
			, Gender genderZ

			)
	{
		this.cableModel = cableModel;
		this.connectorTypeA = connectorTypeA;
		this.connectorTypeZ = connectorTypeZ;
		this.genderA = genderA;
		this.genderZ = genderZ;
	}

	/**
	 * A connector type flagged as any acts as a wildcard on either side. Otherwise the two types
	 * must be equal, and c1 must be non-null because isAny is called on it directly.
	 */
	private boolean connectorTypeCompatible(ConnectorType c1, ConnectorType c2) {
		return (c1.isAny() || c2.isAny() || c1.equals(c2));
	}

	private boolean genderCompatible(Gender g1, Gender g2) {
		// If a connector is gender X or the other one is not the same (male to female),
		// they are compatible.
		return (g1.equals(Gender.X) || g2.equals(Gender.X) || !g1.equals(g2));
	}

	/**
	 * One cable end fits one port connector only when both the type check and the gender check
	 * pass.
	 */
	private boolean connectorsWillConnect(ConnectorType c1, Gender g1, ConnectorType c2, Gender g2) {
		return (connectorTypeCompatible(c1,c2) && genderCompatible(g1,g2));
	}
	public  double getLength()
	{
		return cableModel.getLength();
	}

	// The cable fits if its A and Z ends match the two connectors in either orientation.
	public boolean canConnect(PortConnectorType p1,PortConnectorType p2) {
		// For example, take a cable whose A end fits p2 and whose Z end fits p1 but neither fits
		// the other. The forward check fails and the backward check passes, so the result is true.
		boolean connectsForward;
		boolean connectsBackwards;
		ConnectorType connType1 = p1.getConnectorType();
		ConnectorType connType2 = p2.getConnectorType();
		Gender gender1 =p1.getGender();
		Gender gender2 =p2.getGender();

		// Forward orientation pairs end A with p1 and end Z with p2.
		connectsForward = (connectorsWillConnect(connectorTypeA, genderA, connType1, gender1) && connectorsWillConnect(connectorTypeZ, genderZ, connType2, gender2));
		// Backward orientation pairs end A with p2 and end Z with p1, so the order of the
		// arguments does not affect the result.
		connectsBackwards= (connectorsWillConnect(connectorTypeA, genderA,connType2, gender2) && connectorsWillConnect(connectorTypeZ, genderZ, connType1, gender1));
		return (connectsForward || connectsBackwards);
	}

	public Gender getGenderA() {
		return genderA;
	}

	public Gender getGenderZ() {
		return genderZ;
	}

	public CableModel getCableModel() {
		return cableModel;
	}

	public void setCableModel(CableModel cableModel) {
		this.cableModel = cableModel;
	}

	public ConnectorType getConnectorTypeA() {
		return connectorTypeA;
	}

	public void setConnectorTypeA(ConnectorType connectorTypeA) {
		this.connectorTypeA = connectorTypeA;
	}

	public ConnectorType getConnectorTypeZ() {
		return connectorTypeZ;
	}

	public void setConnectorTypeZ(ConnectorType connectorTypeZ) {
		this.connectorTypeZ = connectorTypeZ;
	}

	/**
	 * Hashes the same five fields that equals compares, so equal facts get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cableModel == null) ? 0 : cableModel.hashCode());
		result = prime * result + ((connectorTypeA == null) ? 0 : connectorTypeA.hashCode());
		result = prime * result + ((connectorTypeZ == null) ? 0 : connectorTypeZ.hashCode());
		result = prime * result + ((genderA == null) ? 0 : genderA.hashCode());
		result = prime * result + ((genderZ == null) ? 0 : genderZ.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableFact other = (CableFact) obj;
		if (cableModel == null)
		{
			if (other.cableModel != null)
				return false;
		}
		else if (!cableModel.equals(other.cableModel))
			return false;
		if (connectorTypeA == null)
		{
			if (other.connectorTypeA != null)
				return false;
		}
		else if (!connectorTypeA.equals(other.connectorTypeA))
			return false;
		if (connectorTypeZ == null)
		{
			if (other.connectorTypeZ != null)
				return false;
		}
		else if (!connectorTypeZ.equals(other.connectorTypeZ))
			return false;
		// Genders are compared by reference rather than with equals.
		if (genderA != other.genderA)
			return false;
		if (genderZ != other.genderZ)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Builds the length through getLength, so printing a fact with a null cable model throws.
		return "CableFact [connectorTypeA=" + connectorTypeA
				+ ", connectorTypeZ=" + connectorTypeZ + ", genderA=" + genderA
				+ ", genderZ=" + genderZ + ", getLength()=" + getLength() + "]";
	}

}
