/*
 * Holds one answer option within a quiz, keyed by questionId and quizId, with the answer text, a
 * correct value and a post id. correct is a string, not a boolean, so whatever marks a right
 * answer is carried as text. Every field is null until set.
 */
package com.norrera.knowledgebase.db;

public class Quiz {
	private String questionId;
	private String quizId;
	private String answer;
	private String correct;
	private String postId;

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

	public String getCorrect() {
		return correct;
	}

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}
}
