/*
 * Pairs a term id with its last-modified value; both are strings and stay null until their setters
 * run.
 */
package com.norrera.knowledgebase.db;

public class TermLastModified {
	private String id;
	private String lastmodified;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(String lastmodified) {
		this.lastmodified = lastmodified;
	}
}
