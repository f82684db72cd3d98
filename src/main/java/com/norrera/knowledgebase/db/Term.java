/*
 * Holds one topic term as plain strings with accessors: id, name, parent id, description, gambar,
 * count, color, status, termOrder and classOfService. ReportActivity reads getName for its title,
 * and IconTreeItem wraps a Term as the value of a topic tree node. Serializable lets a Term be
 * passed whole in a Bundle or Intent extra.
 */
package com.norrera.knowledgebase.db;

import java.io.Serializable;

public class Term implements Serializable {
	private String id;
	private String name;
	private String parent;
	private String description;
	private String gambar;
	/**
	 * count and termOrder are text like the rest, so any numeric use needs parsing, and a null
	 * means the setter was never called.
	 */
	private String count;
	private String color;
	private String status;
	private String termOrder;
	private String classOfService;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGambar() {
		return gambar;
	}

	public void setGambar(String gambar) {
		this.gambar = gambar;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermOrder() {
		return termOrder;
	}

	public void setTermOrder(String termOrder) {
		this.termOrder = termOrder;
	}

	public String getClassOfService() {
		return classOfService;
	}

	public void setClassOfService(String classOfService) {
		this.classOfService = classOfService;
	}
}
