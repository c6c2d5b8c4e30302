/*
 * Payload for notifyMyDataChanged. It defaults to an empty new name and unchanged teams.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamMyDataChanged {
	public String newName = "";
	public boolean teamsChanged = false;
}
