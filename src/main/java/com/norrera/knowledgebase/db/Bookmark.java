/*
 * Plain holder of a bookmark's id and date, both strings that stay null until set.
 */
package com.norrera.knowledgebase.db;

public class Bookmark {
	private String id;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
