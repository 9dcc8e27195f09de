package com.renrarex.mymotoexam.data;

import java.io.Serializable;

/**
 * Sorted by title alone, so two items with the same title compare as equal even when their summary
 * or note differ.
 */
public class TopicItem implements Serializable, Comparable<TopicItem> {

	public String title = "";
	public String summary = "";
	public String note = "";
	
	@Override
	public int compareTo(TopicItem arg) {
		// A null title throws NullPointerException here; the fields start as empty strings but the
		// setters take null.
		if (title.compareTo(arg.title) > 0) {
			return 1;
		} else if (title.compareTo(arg.title) < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	/************************** Setters and Getters *****************************/
	public String getTitle() {
		return title;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setTitle(String value) {
		this.title = value;
	}
	
	public void setSummary(String value) {
		this.summary = value;
	}
	
	public void setNote(String value) {
		this.note = value;
	}
}
