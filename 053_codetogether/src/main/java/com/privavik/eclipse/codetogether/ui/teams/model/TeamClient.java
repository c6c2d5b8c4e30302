/*
 * Client record that adds type, ids, user and version to a team id. Its systemId is the key for
 * per-client public keys in TeamKeyManager.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamClient extends TeamID {
	public enum TeamClientType {
		browser, ide
	}

	public TeamClientType clientType;
	public String clientId;
	public String systemId;
	public String userName;
	public String userId;
	public String version;
}
