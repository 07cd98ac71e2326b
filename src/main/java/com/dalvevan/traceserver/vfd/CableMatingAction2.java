/*
 * Mutable connector-level action joining two bound connectors at given strand numbers, carrying a
 * list of cable details built up through addCable. Its equals and hashCode cover only the
 * connectors and strands, not the detail list, while each detail's equality also depends on its
 * enclosing action. An instance can start empty and be filled by setters, or be filled through the
 * four-argument constructor.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;

import java.util.ArrayList;
import java.util.List;

public class CableMatingAction2 extends CableAction2 {

	/**
	 * Unlike in the other actions, these fields are not final, and the setters change hashCode; an
	 * instance should not be changed while it sits in a hash-based collection.
	 */
	private BoundConnector fmConnector;
	private BoundConnector toConnector;
	private int fmCableStrand;
	private int toCableStrand;
	/**
	 * Set at construction, so it is never null. It is left out of equals and hashCode, so actions
	 * with different cable lists can still be equal.
	 */
	private final List<CableDetail> cables = new ArrayList<CableDetail>();
	
	/**
	 * Non-static inner class: each detail is bound to the action that created it and reaches that
	 * action through getOuterType.
	 */
	public class CableDetail {
		private final Cable cable;
		private final Connector fmConnector, toConnector;
		private final int strand;
		
		public CableDetail(Cable cable, Connector fmConnector, Connector toConnector, int strand) {
			this.cable = cable;
			this.fmConnector = fmConnector;
			this.toConnector = toConnector;
			this.strand = strand;
		}

		public int getStrand() {
			return strand;
		}

		public Cable getCable() {
			return cable;
		}

		public Connector getFmConnector() {
			return fmConnector;
		}

		public Connector getToConnector() {
			return toConnector;
		}

		/**
		 * Folds in the enclosing action's hash first, then the cable and both connectors. The
		 * strand is left out, matching equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((cable == null) ? 0 : cable.hashCode());
			result = prime * result
					+ ((fmConnector == null) ? 0 : fmConnector.hashCode());
			result = prime * result
					+ ((toConnector == null) ? 0 : toConnector.hashCode());
			return result;
		}

		/**
		 * Equal only when the enclosing actions are equal and the cable and connectors match. The
		 * strand is ignored, so details differing only by strand compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CableDetail other = (CableDetail) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (cable == null) {
				if (other.cable != null)
					return false;
			} else if (!cable.equals(other.cable))
				return false;
			if (fmConnector == null) {
				if (other.fmConnector != null)
					return false;
			} else if (!fmConnector.equals(other.fmConnector))
				return false;
			if (toConnector == null) {
				if (other.toConnector != null)
					return false;
			} else if (!toConnector.equals(other.toConnector))
				return false;
			return true;
		}

		private CableMatingAction2 getOuterType() {
			return CableMatingAction2.this;
		}

		@Override
		public String toString() {
			return "CableDetail [cable=" + cable + ", fmConnector="
					+ fmConnector + ", toConnector=" + toConnector
					+ ", strand=" + strand + "]";
		}
		
	}
	
	public CableMatingAction2() {		
		
	}
	
	/**
	 * Chains to the no-argument constructor, so the cable list starts empty.
	 */
	public CableMatingAction2(BoundConnector fmConnector, int fmCableStrand, BoundConnector toConnector, int toCableStrand) {
		this();
		
		this.fmConnector = fmConnector;
		this.toConnector = toConnector;
		this.fmCableStrand = fmCableStrand;
		this.toCableStrand = toCableStrand;
	}
	
	public int getFmCableStrand() {
		return fmCableStrand;
	}
	public void setFmCableStrand(int fmCableStrand) {
		this.fmCableStrand = fmCableStrand;
	}
	public int getToCableStrand() {
		return toCableStrand;
	}
	public void setToCableStrand(int toCableStrand) {
		this.toCableStrand = toCableStrand;
	}
	/**
	 * Returns the live list, so changes made by callers alter this action's details.
	 */
	public List<CableDetail> getCables() {
		return cables;
	}

	public void setFmConnector(BoundConnector fmConnector) {
		this.fmConnector = fmConnector;
	}

	public void setToConnector(BoundConnector toConnector) {
		this.toConnector = toConnector;
	}
	
	public void addCable(Cable cable, Connector fmConn, Connector toConn, int strand) {
		cables.add(new CableDetail(cable, fmConn, toConn, strand));
	}
	
	/**
	 * The cable is fmConn's equipment cast to Cable, so that equipment must be a Cable or a
	 * ClassCastException is thrown. toConn supplies only its connector.
	 */
	public void addCable(BoundConnector fmConn, BoundConnector toConn, int strand) {
		addCable((Cable)fmConn.getEquipment(), fmConn.getConnector(), toConn.getConnector(), strand);
	}
	
	@Override
	public BoundConnector getFmConnector() {
		return fmConnector;
	}
	@Override
	public BoundConnector getToConnector() {
		return toConnector;
	}
	/**
	 * Uses multiplier 31 over fmConnector, fmCableStrand, toConnector and toCableStrand. Leaving
	 * out the cables also keeps CableDetail.hashCode from recursing, since each detail hashes this
	 * action.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fmConnector == null) ? 0 : fmConnector.hashCode());
		result = prime * result + fmCableStrand;
		result = prime * result
				+ ((toConnector == null) ? 0 : toConnector.hashCode());
		result = prime * result + toCableStrand;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CableMatingAction2 other = (CableMatingAction2) obj;
		if (fmConnector == null) {
			if (other.fmConnector != null)
				return false;
		} else if (!fmConnector.equals(other.fmConnector))
			return false;
		if (fmCableStrand != other.fmCableStrand)
			return false;
		if (toConnector == null) {
			if (other.toConnector != null)
				return false;
		} else if (!toConnector.equals(other.toConnector))
			return false;
		if (toCableStrand != other.toCableStrand)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "CableMatingAction2 [fmConnector=" + fmConnector
				+ ", toConnector=" + toConnector + ", fmCableStrand="
				+ fmCableStrand + ", toCableStrand=" + toCableStrand
				+ ", cables=" + cables + "]";
	}
	
}
