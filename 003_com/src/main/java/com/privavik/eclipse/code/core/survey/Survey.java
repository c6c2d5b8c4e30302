package com.privavik.eclipse.code.core.survey;

import java.util.ArrayList;
import java.util.List;

/** A survey as the survey dialog shows it (read from JSON with Gson). */
public class Survey {
	private String title;
	private String message;
	private List<Question> questions = new ArrayList<>();
	private String buttonText;
	private String footnote;
	private String liveChatLoginMessage;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getFootnote() {
		return footnote;
	}

	public String getLiveChatLoginMessage() {
		return liveChatLoginMessage;
	}
}
