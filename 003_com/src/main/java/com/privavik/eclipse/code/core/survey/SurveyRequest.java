package com.privavik.eclipse.code.core.survey;

/** A request to take a survey: the editor panel's icon and message, and the survey itself. */
public class SurveyRequest {
	private SurveyType type;
	private Icon icon;
	private String editorMessage;
	private Survey survey;

	public SurveyType getType() {
		return type;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getEditorMessage() {
		return editorMessage;
	}

	public Survey getSurvey() {
		return survey;
	}
}
