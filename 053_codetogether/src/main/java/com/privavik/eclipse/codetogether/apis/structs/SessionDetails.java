/*
 * Session description: name, flags, an IDE identifier (one of the string constants), team and
 * on-premise values as strings, and SSO mode and cursor mode as ints.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class SessionDetails {
	public static final String ECLIPSE = "eclipse";
	public static final String INTELLIJ = "intellij";
	public static final String VSCODE = "vscode";
	public static final String UNKNOWN = "unknown";

	public String name;
	public boolean passwordProtected;
	public boolean error;
	public String ide;
	public String teamMode;
	public String onPremise;
	public int ssoMode;
	public boolean teamsSession;
	/**
	 * Read back with JoinCursorMode.fromNumeric, which also maps any unknown value to the ask
	 * mode.
	 */
	public int cursorMode = 0; // JoinCursorMode.JOIN_CURSOR_ASK

}
