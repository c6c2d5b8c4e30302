/*
 * Fields a joining client sends for authorization, all strings: code, names, client key data, ids
 * and a team key.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class AuthorizeJoinRequestPayload {
	public String code;
	public String participantName;
	public String ssoName;
	public String clientFingerprint;
	public String clientKey;
	public String participantId;
	public String extraData;
	public String sessionTeamKey;
}
