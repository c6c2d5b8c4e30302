/*
 * Maps a team ID to a sessions manager, returning null for every input.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

public class TeamSessionService {

    public TeamSessionsManager getTeamSessionsManager(String teamId) {
    	return null;
    }
}
