/*
 * Plain holder for a note with an id, date, title, content and the id of its term, all strings. It
 * implements Serializable, so a whole Note can be placed in a Bundle or Intent extra as one value.
 */
package com.norrera.knowledgebase.db;

import java.io.Serializable;

public class Note implements Serializable {
	private String id;
	private String date;
	private String title;
	private String content;
	private String termId;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}
}
