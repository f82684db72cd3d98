/*
 * Holds one quiz question: its id, the quiz it belongs to, its name text and the related post id,
 * all strings. Serializable lets a Question be placed whole in a Bundle or Intent extra.
 */
package com.norrera.knowledgebase.db;

import java.io.Serializable;

public class Question implements Serializable {
	private String id;
	private String quizId;
	private String name;
	private String postId;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}
}
