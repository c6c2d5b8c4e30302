/*
 * Reply to authorizeCommunication: a success flag and a public key string.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamAuthorizeCommunicationResponse {
	public boolean success;
	public String publicKey;
}
