/*
 * Plain holder tying an answer text to a question and a quiz by their ids, with yes and no kept as
 * two more strings. All five fields are text, start as null and change only through the setters.
 */
package com.norrera.knowledgebase.db;

public class Answer {
	private String questionId;
	private String quizId;
	private String answer;
	private String yes;
	private String no;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getYes() {
		return yes;
	}

	public void setYes(String yes) {
		this.yes = yes;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
