/*
 * Outcome of a join authorization, where result holds one of the integer codes declared here (they
 * are not contiguous, since OLD_CLIENT is 10), alongside payload, authorization data, a legacy
 * flag and the permissions granted.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class AuthorizeJoinResult {
	
	public static final int UNAVAILABLE = -1;
	public static final int AUTHORIZED = 0;
	public static final int SYSTEM_REJECTED = 1;
	public static final int USER_REJECTED = 2;
	public static final int TIMED_OUT = 3;
	public static final int WRONG_KEY = 4;
	public static final int OLD_CLIENT = 10;
	public int result;

	public String payload;
	public String authData;

	public boolean legacy;
	public ParticipantPermissions permissions;

}
