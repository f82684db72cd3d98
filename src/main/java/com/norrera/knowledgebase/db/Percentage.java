/*
 * Holds one term's counts for a percentage: termId, name and color as strings, and total and
 * totalRead as ints that start at 0. Nothing here divides them, so code that computes totalRead
 * out of total has to handle a total of 0 itself.
 */
package com.norrera.knowledgebase.db;

public class Percentage {
	private String termId;
	private String name;
	private String color;
	private int total;
	private int totalRead;

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalRead() {
		return totalRead;
	}

	public void setTotalRead(int totalRead) {
		this.totalRead = totalRead;
	}
}
