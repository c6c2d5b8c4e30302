package com.privavik.eclipse.code.core.survey;

import java.util.ArrayList;
import java.util.List;

/** One survey question with the answers offered for it. */
public class Question {
	private String question;
	private List<String> answers = new ArrayList<>();

	public String getQuestion() {
		return question;
	}

	public List<String> getAnswers() {
		return answers;
	}
}
