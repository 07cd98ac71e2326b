/*
 * Describes a port or junction connector by its connector type, gender, face and the set of port
 * types it carries. The two constructors differ only in how the port types are set: junctions get
 * an empty set and the junction flag, while ports take the caller's set. commonPortTypes and
 * isUnknown decide whether two connectors share a port type, with an empty set or one named
 * Unknown counting as unknown. Every field takes part in equality and hashing.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.vfd.entity.model.ConnectorType;
import com.dalvevan.vfd.entity.model.PortType;

import java.util.HashSet;
import java.util.Set;

public class PortConnectorType {
	private Set<PortType> portTypes;
	private ConnectorType connectorType;
	/**
	 * Final and without a setter, so the gender is fixed at construction.
	 */
	private final Gender gender;
	private Face face;
	private boolean junction;

	// Constructor for junction connectors
	public PortConnectorType(ConnectorType connectorType, Gender gender, Face face) {
		// The empty set makes isUnknown true for every junction.
		this.portTypes = new HashSet<PortType>();
		this.junction = true;
		this.connectorType = connectorType;
		this.gender = gender;
		this.face = face;
	}

	// Constructor for ports
	public PortConnectorType(Set<PortType> portTypes, ConnectorType connectorType,Gender gender, Face face) {
		// The caller's set is stored as given, so later changes to that set show up in this
		// object.
		this.portTypes = portTypes;
		this.junction = false;
		this.connectorType = connectorType;
		this.gender = gender;
		this.face = face;
	}

	public Gender getGender() {
		return gender;
	}

	public Face getFace() {
		return face;
	}

	public void setFace(Face face) {
		this.face = face;
	}

	public Set<PortType> getPortTypes() {
		return portTypes;
	}

	public void setPortType(Set<PortType> portTypes) {
		this.portTypes = portTypes;
	}

	public ConnectorType getConnectorType() {
		return connectorType;
	}

	public void setConnectorType(ConnectorType connectorType) {
		this.connectorType = connectorType;
	}

	public boolean isJunction() {
		return junction;
	}

	public void setJunction(boolean junction) {
		this.junction = junction;
	}

	public boolean commonPortTypes(PortConnectorType other,boolean useUnknownPortTypes) {
		// With the flag set, an unknown side matches anything. For example, a junction with no
		// port types matches any port. With the flag cleared, that same junction never matches,
		// because its intersection is empty.
		if (useUnknownPortTypes && (this.isUnknown() || other.isUnknown())) return true;
		// Working on a copy keeps retainAll from changing this object's own port types.
		Set<PortType> intersection = new HashSet<PortType>(this.portTypes);
		intersection.retainAll(other.portTypes);
		return (!intersection.isEmpty());
	}

	public boolean isUnknown() {
		if (portTypes.isEmpty()) return true;
		for (PortType portType : portTypes) {
			// The name is matched without regard to case, so unknown, Unknown and UNKNOWN are all
			// treated as unknown.
			if (portType.getName().equalsIgnoreCase("Unknown")) return true;
		}
		return false;
	}

	/**
	 * The face, connector type, junction flag and port types can all be changed through setters.
	 * Changing any of them while the object is stored in a hashed collection changes its hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
		+ ((connectorType == null) ? 0 : connectorType.hashCode());
		result = prime * result + ((face == null) ? 0 : face.hashCode());
		result = prime * result + ((gender == null) ? 0 : gender.hashCode());
		result = prime * result + (junction ? 1231 : 1237);
		result = prime * result
		+ ((portTypes == null) ? 0 : portTypes.hashCode());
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
		PortConnectorType other = (PortConnectorType) obj;
		if (connectorType == null)
		{
			if (other.connectorType != null)
				return false;
		}
		else if (!connectorType.equals(other.connectorType))
			return false;
		if (face != other.face)
			return false;
		if (gender != other.gender)
			return false;
		if (junction != other.junction)
			return false;
		if (portTypes == null)
		{
			if (other.portTypes != null)
				return false;
		}
		else if (!portTypes.equals(other.portTypes))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuffer portTypeNames=new StringBuffer();
		// Joins the port type names, each followed by a comma and a space. For example, two types
		// named P and Q give P, Q, once the trailing separator is cut.
		for (PortType portType : portTypes) {
			portTypeNames.append(portType.getName()+", ");
		}
		if (!(portTypes.isEmpty())) {
			// Removes the final comma and space, and skips this when the set is empty so the
			// length does not go below zero.
			portTypeNames.setLength(portTypeNames.length()-2);
		}
		// The %S conversion prints the face in upper case, and connectorType must be non-null
		// because its name is read directly.
		return String.format("PortConnectorType %s %s %S %s", connectorType.getName(),gender,face,portTypeNames.toString());
	}
}
