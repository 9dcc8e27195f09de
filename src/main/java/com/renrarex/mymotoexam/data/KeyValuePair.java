/*
 * A serializable pair of strings, both starting empty, read or set through its public fields or
 * its accessors.
 */
package com.renrarex.mymotoexam.data;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
	
	public String key = "";
	public String value  = "";

	/***************************** Getters and Setters ****************************************/
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setKey(String value) {
		this.key = value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
