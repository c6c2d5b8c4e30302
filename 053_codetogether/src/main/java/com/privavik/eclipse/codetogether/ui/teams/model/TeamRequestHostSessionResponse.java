/*
 * Reply to requestStartSession: the session access details plus a success flag.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamRequestHostSessionResponse extends SessionAccessDetails {
	public boolean success;
}
