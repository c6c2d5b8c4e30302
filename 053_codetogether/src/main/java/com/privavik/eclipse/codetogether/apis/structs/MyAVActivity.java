/*
 * Audio/video activity for one participant id: connection and screen-sharing flags, a message and
 * a connected-user count.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class MyAVActivity {

	public String participantId;
	public boolean connected;
	public boolean sharingScreen;
	public String activityMsg;
	public int connectedUsers;

}
