/*
 * Links a term id to its parent's id; ReportActivity collects the ids whose parent matches its
 * term.
 */
package com.norrera.knowledgebase.db;

public class ParentMap {
	private String id;
	private String parent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
