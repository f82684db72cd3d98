/*
 * Plain holder of a start and an end position as ints, plus a type, text and width kept as
 * strings, with accessors only. Positions start at 0 and are never checked against each other, so
 * nothing here enforces start before end.
 */
package com.norrera.knowledgebase.tools;

public class Content {
	private int positionStart;
	private int positionEnd;
	private String type;
	private String text;
	private String width;

	public int getPositionStart() {
		return positionStart;
	}

	public void setPositionStart(int positionStart) {
		this.positionStart = positionStart;
	}

	public int getPositionEnd() {
		return positionEnd;
	}

	public void setPositionEnd(int positionEnd) {
		this.positionEnd = positionEnd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
