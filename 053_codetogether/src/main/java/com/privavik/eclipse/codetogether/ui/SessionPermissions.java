/*
 * Immutable value object holding a session's edit, drive, run, authorize, team-only and cursor
 * settings, each set once in the constructor and read through plain accessors.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;

public class SessionPermissions {

	public enum DriveMode {
		/**
		 * Each constant carries an explicit code, so toNumeric does not change if the constants
		 * are reordered; the other enums have no such codes.
		 */
		SMART_MODE(0), EXPLICIT_MODE(1), HOST_ONLY(2);

		private int serializedValue;

		private DriveMode(int serializedValue) {
			this.serializedValue = serializedValue;
		}

		public int toNumeric() {
			return serializedValue;
		}
	}

	public enum EditMode {
		HOST_ONLY, TEAM_ONLY, ALL_PARTICIPANTS
	}

	public enum RunMode {
		HOST_ONLY, TEAM_ONLY, ALL_PARTICIPANTS
	}

	public enum AuthorizeMode {
		AUTHORIZE_PROMPT, AUTHORIZE_AUTOMATIC
	}

	private boolean teamOnlySession;
	private EditMode edit;
	private DriveMode drive;
	private RunMode run;
	private AuthorizeMode authorize;
	private JoinCursorMode cursorMode;

	/**
	 * Arguments are stored without validation, so null values are kept and returned as given.
	 */
	public SessionPermissions(EditMode edit, DriveMode drive, RunMode run,
			AuthorizeMode authorize, boolean teamOnlySession,
			JoinCursorMode cursorMode) {
		this.edit = edit;
		this.drive = drive;
		this.run = run;
		this.authorize = authorize;
		this.teamOnlySession = teamOnlySession;
		this.cursorMode = cursorMode;
	}

	public EditMode edit() {
		return edit;
	}

	public DriveMode drive() {
		return drive;
	}

	public RunMode run() {
		return run;
	}

	public AuthorizeMode authorize() {
		return authorize;
	}

	public boolean isTeamOnlySession() {
		return teamOnlySession;
	}

	public JoinCursorMode cursorMode() {
		return cursorMode;
	}

}
