/*
 * Wraps a single String as a bean property named item, readable through the field or through its
 * getter and setter.
 */
package com.dalvevan.vnd.report;

public class StringBean {
	public String item;
	
	public StringBean(String val) {
		item = val;
	}

	public String getItem() {
		return item;
	}
	
	public void setItem(String item) {
		this.item = item;
	}
}
