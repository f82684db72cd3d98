/*
 * Plain holder for one finished quiz: its own id, the quiz id, a date, the correct and total
 * counts, and a name. ReportActivity shows name and date and joins correct and total as
 * "correct/total". Because both counts are strings, that join is textual, and nothing here adds up
 * scores.
 */
package com.norrera.knowledgebase.db;

public class DoneQuiz {
	private String id;
	private String quizId;
	private String date;
	private String correct;
	private String total;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCorrect() {
		return correct;
	}

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
