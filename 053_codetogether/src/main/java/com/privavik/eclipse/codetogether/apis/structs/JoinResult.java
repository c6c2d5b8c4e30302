/*
 * Join response in which result takes OK through MAX_CLIENTS and maxReason one of the MAX_REASON
 * codes; both code sets reuse the numbers 1 to 3, so the two fields must not be mixed up.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class JoinResult {
	public static final int OK = 0;
	public static final int PASSWORD_REQUIRED = 1;
	public static final int NO_HOST = 2;
	public static final int MAX_CLIENTS = 3;
	
	public static final int MAX_REASON_ANONYMOUS = 1;
	public static final int MAX_REASON_REGISTERED = 2;
	public static final int MAX_REASON_MAX_CONNECTIONS = 3;
	
	
	public int result;
	public String sessionTeamKey;
	public String message;
	public int maxReason;
	public String oobId;
	public String hostVersion;
}
