/*
 * Plain holder for one ad record: ten string fields, each with a getter and setter, and no other
 * logic. Every field, including date, modified, startDate, endDate and url, is kept as raw text.
 * Each starts as null until its setter is called, and nothing here parses or checks the values.
 */
package com.norrera.knowledgebase.db;

public class Ads {
	private String id;
	private String date;
	private String title;
	private String content;
	private String modified;
	private String status;
	/**
	 * banner is held as text like the rest; nothing in this class loads or validates it.
	 */
	private String banner;
	private String startDate;
	private String endDate;
	private String url;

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

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
