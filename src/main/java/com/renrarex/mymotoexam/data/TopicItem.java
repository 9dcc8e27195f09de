package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * One sys_data row. Sorted by sysId alone, so two items with the same sysId compare as equal even
 * when their sysValue or updateTime differ.
 */
public class TopicItem implements Serializable, Comparable<TopicItem> {

	public String sysId = "";
	public String sysValue = "";
	public String updateTime = "";
	
	@Override
	public int compareTo(TopicItem arg) {
		// A null sysId throws NullPointerException here; the fields start as empty strings but the
		// setters take null.
		if (sysId.compareTo(arg.sysId) > 0) {
			return 1;
		} else if (sysId.compareTo(arg.sysId) < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	/************************** Setters and Getters *****************************/
	public String getSysId() {
		return sysId;
	}
	
	public String getSysValue() {
		return sysValue;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setSysId(String value) {
		this.sysId = value;
	}
	
	public void setSysValue(String value) {
		this.sysValue = value;
	}
	
	public void setUpdateTime(String value) {
		this.updateTime = value;
	}
}
