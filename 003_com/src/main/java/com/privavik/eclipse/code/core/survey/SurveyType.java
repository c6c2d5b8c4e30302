package com.privavik.eclipse.code.core.survey;

/**
 * The surveys the code tooling may offer: one after some editor use, one in the middle of a trial,
 * one after the install (asked by the welcome start-up).
 */
public enum SurveyType {
	EDITOR_USAGE, MID_TRIAL, INSTALL;
}
