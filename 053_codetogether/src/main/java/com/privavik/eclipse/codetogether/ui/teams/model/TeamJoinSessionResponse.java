/*
 * Reply to requestJoinSession: the session access details plus a success flag.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamJoinSessionResponse extends SessionAccessDetails {
	public boolean success;
}
