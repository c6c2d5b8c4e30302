/*
 * Holds one survey's identifier together with its answers, kept in the order passed to the
 * constructor.
 */
package com.privavik.eclipse.startup.survey;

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
