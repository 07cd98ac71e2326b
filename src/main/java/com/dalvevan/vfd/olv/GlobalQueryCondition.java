package com.dalvevan.vfd.olv;

import java.io.Serializable;

/**
 * One serializable query condition: a column category and key, an operator, and up to two argument
 * values.
 */
public class GlobalQueryCondition implements Serializable {

	/**
	 * Keep this id unchanged across compatible edits so that previously serialized instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The "Caetgory" spelling is part of the getter and setter names, so bean-style mapping uses
	 * it. Renaming changes the property name.
	 */
	private String columnCaetgory;
	private String columnKey;
	private String operator;
	private String argValue1;
	private String argValue2;
	
	/**
	 * @return the columnCaetgory
	 */
	public String getColumnCaetgory() {
		return columnCaetgory;
	}
	/**
	 * @param columnCaetgory the columnCaetgory to set
	 */
	public void setColumnCaetgory(String columnCaetgory) {
		this.columnCaetgory = columnCaetgory;
	}
	/**
	 * @return the columnKey
	 */
	public String getColumnKey() {
		return columnKey;
	}
	/**
	 * @param columnKey the columnKey to set
	 */
	public void setColumnKey(String columnKey) {
		this.columnKey = columnKey;
	}
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @param operator the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	/**
	 * @return the argValue1
	 */
	public String getArgValue1() {
		return argValue1;
	}
	/**
	 * @param argValue1 the argValue1 to set
	 */
	public void setArgValue1(String argValue1) {
		this.argValue1 = argValue1;
	}
	/**
	 * @return the argValue2
	 */
	public String getArgValue2() {
		return argValue2;
	}
	/**
	 * @param argValue2 the argValue2 to set
	 */
	public void setArgValue2(String argValue2) {
		this.argValue2 = argValue2;
	}
}
