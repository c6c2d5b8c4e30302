/*
 * JSON field names and values used in team messages, added to the inherited JSON-RPC constants.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.comms.IJsonRPCConstants;

public interface ITeamConstants extends IJsonRPCConstants
{
	public static final String MESSAGE = "message";
	public static final String RESPONSE = "response";

	public static final String TYPE = "type";
	public static final String TEAM_ID = "teamId";
	/**
	 * Holds the same string as TEAM_ID, so both name the same JSON field.
	 */
	public static final String TEAM_IDS = "teamId";
	public static final String CLIENT_ID = "clientId";
	public static final String ACTION = "action";
	public static final String AUTH_DATA = "authData";
}
