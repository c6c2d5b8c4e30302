/*
 * Contract for handling one JSON message from a team client, with the team constants in scope.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.google.gson.JsonObject;

public interface ITeamJsonRPCHandler extends ITeamConstants
{
	boolean handle(TeamClient client, JsonObject message);
}
