/*
 * Describes one end of a connection: a connector on a piece of equipment, plus the card and
 * chassis found above that equipment in its containment chain. The constructor climbs the chain
 * once, and the slot, port and junction lookups return null instead of failing when the shape of
 * the data does not fit. Equality uses only the connector and the equipment, while ordering uses
 * only the priority, sorted from high to low.
 */
package com.dalvevan.vnd.rulebase.facts.wiring;

import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

public class EndPoint implements Comparable<EndPoint>{
	private Equipment equipment;
	private Chassis chassis;
	private Card card;
	private Connector connector;
	private PortConnectorType portConnectorType;
	private EndPoint connectedTo;
	/**
	 * Defaults to 0.0 until setPriority is called. It drives compareTo and takes no part in
	 * equals.
	 */
	private double priority;

	public EndPoint(Equipment equipment, Connector connector,PortConnectorType portConnectorType) {
		// The field keeps the equipment that was passed in. The loop below reassigns only the
		// parameter.
		this.equipment = equipment;
		this.connector = connector;
		this.portConnectorType = portConnectorType;

		// Walk up the containment chain to find the enclosing card and chassis.
		while (equipment != null)
		{
			// A later Card or Chassis found further up the chain overwrites an earlier one, so the
			// outermost match of each kind wins.
			if (equipment instanceof Card)
			{
				card = (Card) equipment;
			}
			else if (equipment instanceof Chassis)
			{
				chassis = (Chassis) equipment;
			}
			try
			{
				// Follows the first container of the current item. Any exception ends the walk,
				// such as an empty container collection, a null container, or a container that is
				// not Equipment.
				equipment = (Equipment) ((VfdItemPlacement) equipment.getContainers().iterator().next()).getContainer();
			}
			catch (Exception e)
			{
				equipment = null;
			}

		}

		this.connectedTo = null;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public SlotDescription getSlot()
	{
		try
		{
    		// A null card, a card with no containers, or a first container that is not a
    		// DevicePlacement ends up in the catch and yields null.
    		return ((DevicePlacement) card.getContainers().iterator().next()).getFirstSlot();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public PortDescription getPort()
	{
		try
		{
    		// Only a PortConnector that has at least one assignment gives a port description. A
    		// junction connector raises a ClassCastException here and yields null.
    		return ((PortConnectorAsg) ((PortConnector) connector).getPortConnectorAsgs().iterator().next()).getPortDescription();
		}
		catch (Exception e)
		{
			return null;
		}
	}


	public Junction getJunction() {
		try
		{
			// Returns null for any connector that is not a JunctionConnector, including a null
			// connector.
			return ((JunctionConnector)connector).getJunction();
		}
		catch (Exception e) {
			return null;
		}
	}

	public Chassis getChassis() {
		return chassis;
	}

	public void setChassis(Chassis chassis) {
		this.chassis = chassis;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public PortConnectorType getPortConnectorType() {
		return portConnectorType;
	}

	public void setPortConnectorType(PortConnectorType portConnectorType)
	{
		this.portConnectorType = portConnectorType;
	}

	public EndPoint getConnectedTo() {
		return connectedTo;
	}

	public void setConnectedTo(EndPoint connectedTo) {
		this.connectedTo = connectedTo;
	}

	/**
	 * Hashes only the connector and the equipment, which matches equals. Priority, card, chassis
	 * and connectedTo do not affect the hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
		+ ((connector == null) ? 0 : connector.hashCode());
		result = prime * result
		+ ((equipment == null) ? 0 : equipment.hashCode());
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
		EndPoint other = (EndPoint) obj;
		if (connector == null)
		{
			if (other.connector != null)
				return false;
		}
		else if (!connector.equals(other.connector))
			return false;
		if (equipment == null)
		{
			if (other.equipment != null)
				return false;
		}
		else if (!equipment.equals(other.equipment))
			return false;
		return true;
	}

	// Higher priority sorts first.
	@Override
	public int compareTo(EndPoint o) {
		// The arguments are reversed, so for priorities 2.0 and 5.0 the 5.0 end point sorts first.
		// Equal priorities compare as 0 even when the end points are not equal.
		return Double.compare(o.getPriority(), priority);
	}

	@Override
	public String toString() {
		return "EndPoint [connector=" + connector + ", equipment=" + equipment
				+ ", portConnectorType=" + portConnectorType + ", priority="
				+ priority + "]";
	}



}
