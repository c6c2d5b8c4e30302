/*
 * Public-field record of a session's access data. The join and host-start responses extend it, and
 * an invite sends it.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;

public class SessionAccessDetails {
	public String inviteURL;
	public String wsURL;
	public String password;
	public ParticipantPermissions permissions;
	public String sessionTeamKey;
	public int cursorMode;
}
