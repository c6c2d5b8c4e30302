/*
 * Mutable holder for the answers gathered while a user leaves: a trigger fixed at construction, an
 * optional reason from a closed list with display text, free-text notes, an email, a flag for
 * including details, and the restart choice made on the final page. Strings start as empty strings
 * and booleans as false, so an untouched result returns non-null notes and email unless a setter
 * stores null. The reason stays null until setReason is called.
 */
package com.privavik.eclipse.code.ui;

public class LeavingSurveyResult {
	
	public enum LeavingReason {
		LikeNotNeeded("I like CodeMix, but don't think I need it."),
		LikeMaybeLater("I like CodeMix and may buy it later."),
		DontPay("I don't pay for software, but get paid to write it."),
		FoundBugs("I ran into problems using CodeMix."),
		NotEasyToUse("I don't like CodeMix.")
		;

		/**
		 * Human-readable sentence shown for the reason, as given in each constant.
		 */
		private String text;

		private LeavingReason(String text) {
			this.text = text;
		}
		
		public String getText() {
			return text;
		}
	}
	
	public enum LeavingTrigger {
		Uninstall,
		DisableCodeMixEditors,
		DisableCodeMixFully
	}

	/**
	 * The only field without a setter, so the trigger cannot change after the constructor sets it.
	 */
	private LeavingTrigger trigger;
	private LeavingReason reason;
	private boolean includeDetails = false;
	private String notesPositive = "";
	private String notesImprovements = "";
	private String email = "";
	private boolean restartRequested=false;

	public boolean isRestartRequested() {
		return restartRequested;
	}

	public void setRestartRequested(boolean restartRequested) {
		this.restartRequested = restartRequested;
	}

	public LeavingSurveyResult(LeavingTrigger trigger) {
		this.trigger = trigger;
	}

	public LeavingReason getReason() {
		return reason;
	}

	public void setReason(LeavingReason reason) {
		this.reason = reason;
	}

	public String getNotesPositive() {
		return notesPositive;
	}

	public void setNotesPositive(String notesPositive) {
		this.notesPositive = notesPositive;
	}

	public String getNotesImprovements() {
		return notesImprovements;
	}

	public void setNotesImprovements(String notesImprovements) {
		this.notesImprovements = notesImprovements;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public LeavingTrigger getTrigger() {
		return trigger;
	}

	public boolean isIncludeDetails() {
		return includeDetails;
	}

	public void setIncludeDetails(boolean include) {
		this.includeDetails = include;
	}

}
