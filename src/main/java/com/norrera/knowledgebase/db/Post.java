/*
 * Holds one article as plain strings with accessors: its ids, dates, title, content and guid, plus
 * tahap, the term id, post type and feature image. It also holds the quiz download status, menu
 * order and fromSearch. It implements Serializable, so a Post can travel whole in an Intent extra
 * or Bundle.
 */
package com.norrera.knowledgebase.db;

import java.io.Serializable;

public class Post implements Serializable {
	private String id;
	private String date;
	private String title;
	private String content;
	private String modified;
	private String guid;
	private String tahap;
	private String termId;
	private String postType;
	private String featureImage;
	/**
	 * This is the only field with a default: it starts as "" rather than null, so reading it
	 * before any set never yields null unless null is set explicitly.
	 */
	private String downloadQuizStatus = "";
	/**
	 * menuOrder is text, so comparing two values as strings puts "10" before "9".
	 */
	private String menuOrder;
	private String fromSearch;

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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTahap() {
		return tahap;
	}

	public void setTahap(String tahap) {
		this.tahap = tahap;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getFeatureImage() {
		return featureImage;
	}

	public void setFeatureImage(String featureImage) {
		this.featureImage = featureImage;
	}

	public String getDownloadQuizStatus() {
		return downloadQuizStatus;
	}

	public void setDownloadQuizStatus(String downloadQuizStatus) {
		this.downloadQuizStatus = downloadQuizStatus;
	}

	public String getMenuOrder() {
		return menuOrder;
	}

	public void setMenuOrder(String menuOrder) {
		this.menuOrder = menuOrder;
	}

	public String getFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(String fromSearch) {
		this.fromSearch = fromSearch;
	}
}
