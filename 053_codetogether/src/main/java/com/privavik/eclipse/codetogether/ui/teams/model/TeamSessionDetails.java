/*
 * Session summary held by a TeamIDE: its id, participant names, start time and a member-only flag.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamSessionDetails {
	public String uuid;
	public String[] participantNames;
	public long startedAt;
	public boolean onlyTeamMembers;
}
