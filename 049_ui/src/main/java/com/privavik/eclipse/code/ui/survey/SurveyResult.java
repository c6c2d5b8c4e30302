/*
 * Holds one survey's ID and its answers in order; the answer array is stored as passed.
 */
package com.privavik.eclipse.code.ui.survey;

public class SurveyResult {

	private String surveyID;
	private String[] answers;

	public SurveyResult(String surveyID, String... answers) {
		this.surveyID = surveyID;
		this.answers = answers;
	}

	public String getSurveyID() {
		return surveyID;
	}

	public String[] getAnswers() {
		return answers;
	}

}
