/*
 * Session facts returned when a connection is set up: session and user identity, flags, a sequence
 * number, cursor and drive modes as ints, and IDE and plugin version strings.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class ConnectionSetupResult {
	public String sessionId;
	public String userName;
	public boolean passwordProtected;
	public long sequenceNo;
	public String ide;
	public boolean avRequested;
	public String ssoid;
	public int cursorMode;
	public String oobId;
	public int driveMode;
	public String pluginVersion;
	public String ideVersion;
	public String ideDetails;

}
