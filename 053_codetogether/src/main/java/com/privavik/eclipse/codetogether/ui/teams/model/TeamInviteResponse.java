/*
 * Reply to sendInviteToMySession, carrying only whether the invite was accepted.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamInviteResponse {
	public boolean accepted;
}
