/*
 * Request payload for authorizeCommunication: the team IDE, a code and an SSO name.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamAuthorizationRequest {
	public TeamIDE team;
	public String code;
	public String ssoName;
}
