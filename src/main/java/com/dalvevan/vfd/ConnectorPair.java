/*
 * Describes one cable run between two ends, an A side and a Z side, each given as a piece of
 * equipment and one of its connectors, together with the cable model used and a label for the
 * cable. Equality and hashing look at both ends and the label, while the natural ordering looks at
 * both ends and the model name, so the two can disagree for pairs that differ only in label or
 * only in model.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;

public class ConnectorPair implements Comparable<ConnectorPair> {
	private Equipment aEquipment;
    private Equipment zEquipment;
    private Connector aConnector;
    private Connector zConnector;
    private CableModel cableModel;
    private String cableLabel;

    /**
     * Arguments come in end order: A equipment and connector, then Z equipment and connector, then
     * model and label; none is checked for null.
     */
    public ConnectorPair(Equipment aEquipment,Connector aConnector,Equipment zEquipment, Connector zConnector, CableModel cableModel, String cableLabel) {
        super();
        this.aEquipment=aEquipment;
        this.aConnector=aConnector;
        this.zEquipment=zEquipment;
        this.zConnector=zConnector;
        this.cableLabel=cableLabel;
        this.cableModel= cableModel;
    }

    public CableModel getCableModel() {
        return cableModel;
    }
    public void setCableModel(CableModel cableModel) {
        this.cableModel = cableModel;
    }
	public Equipment getaEquipment() {
		return aEquipment;
	}
	public void setaEquipment(Equipment aEquipment) {
		this.aEquipment = aEquipment;
	}
	public Equipment getzEquipment() {
		return zEquipment;
	}
	public void setzEquipment(Equipment zEquipment) {
		this.zEquipment = zEquipment;
	}
	public Connector getaConnector() {
		return aConnector;
	}
	public void setaConnector(Connector aConnector) {
		this.aConnector = aConnector;
	}
	public Connector getzConnector() {
		return zConnector;
	}
	public void setzConnector(Connector zConnector) {
		this.zConnector = zConnector;
	}
	public String getCableLabel() {
		return cableLabel;
	}
	public void setCableLabel(String cableLabel) {
		this.cableLabel = cableLabel;
	}
	/**
	 * Combines the same five fields as equals with the usual multiply-by-31 scheme, so equal pairs
	 * hash alike; changing any of these fields while the pair sits in a hash-based collection
	 * leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((aConnector == null) ? 0 : aConnector.hashCode());
		result = prime * result
				+ ((aEquipment == null) ? 0 : aEquipment.hashCode());
		result = prime * result
				+ ((cableLabel == null) ? 0 : cableLabel.hashCode());
		result = prime * result
				+ ((zConnector == null) ? 0 : zConnector.hashCode());
		result = prime * result
				+ ((zEquipment == null) ? 0 : zEquipment.hashCode());
		return result;
	}
	/**
	 * A null field matches only a null field, the cable model is not compared, and subclasses pass
	 * the instanceof test.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ConnectorPair))
			return false;
		ConnectorPair other = (ConnectorPair) obj;
		if (aConnector == null) {
			if (other.aConnector != null)
				return false;
		} else if (!aConnector.equals(other.aConnector))
			return false;
		if (aEquipment == null) {
			if (other.aEquipment != null)
				return false;
		} else if (!aEquipment.equals(other.aEquipment))
			return false;
		if (cableLabel == null) {
			if (other.cableLabel != null)
				return false;
		} else if (!cableLabel.equals(other.cableLabel))
			return false;
		if (zConnector == null) {
			if (other.zConnector != null)
				return false;
		} else if (!zConnector.equals(other.zConnector))
			return false;
		if (zEquipment == null) {
			if (other.zEquipment != null)
				return false;
		} else if (!zEquipment.equals(other.zEquipment))
			return false;
		return true;
	}

    @Override
    public String toString() {
        return String.format(
                "(ConnectorPair %s:%s to %s.%s over %s as %s)",
                aEquipment, aConnector, zEquipment, zConnector, cableModel,cableLabel
               );
    }

    /**
     * Orders by A equipment name, A connector label, Z equipment name, Z connector label, then
     * cable model name, each through AlphaNumericComparator, stopping at the first nonzero result;
     * the cable label is not compared. Both pairs need all four ends and the cable model non-null,
     * since each is dereferenced.
     */
    public int compareTo(ConnectorPair o) {
        
        AlphaNumericComparator alphaNumericComparator = new AlphaNumericComparator();
        int comp = alphaNumericComparator.compare(getaEquipment().getName(),o.getaEquipment().getName());  
        if ( comp != 0) return comp;
        comp = alphaNumericComparator.compare(getaConnector().getLabel(),o.getaConnector().getLabel());
        if ( comp != 0) return comp;
        comp = alphaNumericComparator.compare(getzEquipment().getName(),o.getzEquipment().getName());  
        if ( comp != 0) return comp;
        comp = alphaNumericComparator.compare(getzConnector().getLabel(),o.getzConnector().getLabel());
        if ( comp != 0) return comp;
        comp = alphaNumericComparator.compare(getCableModel().getName(),o.getCableModel().getName());
        if ( comp != 0) return comp;
        return 0;
    }
    
}
