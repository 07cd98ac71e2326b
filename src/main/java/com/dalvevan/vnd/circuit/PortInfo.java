package com.dalvevan.vnd.circuit;

import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * Natural order is by paddedPortPath. Zero padding keeps string order numeric: unpadded "1/10"
 * sorts before "1/2", but padded "01/02" sorts before "01/10".
 */
public class PortInfo implements Comparable<PortInfo> {

	PortDescription port;
	Long cardId;
	String cardName;
	
	/**
	 * The path representation of the ID number of the port.
	 */
	String portPath;
	
	/**
	 * A zero-padded representation of the portPath for sorting.
	 */
	String paddedPortPath;
	
	public PortInfo(Long cardId, String cardName, PortDescription port,
			String portPath, String paddedPortPath) {
		this.cardId = cardId;
		this.cardName = cardName;
		this.port = port;
		this.portPath = portPath;
		this.paddedPortPath = paddedPortPath;
	}

	/**
	 * @return the cardId
	 */
	public Long getCardId() {
		return cardId;
	}

	/**
	 * @param cardId the cardId to set
	 */
	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	
	/**
	 * @return the cardName
	 */
	public String getCardName() {
		return cardName;
	}

	/**
	 * @param cardName the cardName to set
	 */
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	/**
	 * @return the port
	 */
	public PortDescription getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(PortDescription port) {
		this.port = port;
	}

	/**
	 * @return the paddedPortPath
	 */
	public String getPaddedPortPath() {
		return paddedPortPath;
	}

	/**
	 * @param portPath the paddedPortPath to set
	 */
	public void setPaddedPortPath(String portPath) {
		this.paddedPortPath = portPath;
	}
	
	/**
	 * @return the portPath
	 */
	public String getPortPath() {
		return portPath;
	}

	/**
	 * @param portPath the portPath to set
	 */
	public void setPortPath(String portPath) {
		this.portPath = portPath;
	}

	public int compareTo(PortInfo o) {
		// Throws NullPointerException if either paddedPortPath is null. Equality is not
		// overridden, so two distinct ports can compare as 0.
		return paddedPortPath.compareTo(o.getPaddedPortPath());
	}
	
	public String toString() {
		return new StringBuilder()
			.append("[cardName=").append(cardName).append(",")
			.append("cardId=").append(cardId).append(",")
			.append("port=").append(port.toString()).append(",")
			.append("portPath=").append(portPath).append(",")
			.append("paddedPortPath=").append(paddedPortPath).append("]")
			.toString();
	}
	
}
