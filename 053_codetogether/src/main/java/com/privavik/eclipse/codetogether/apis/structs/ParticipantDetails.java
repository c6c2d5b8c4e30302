/*
 * IDE and plugin name and version strings for a participant.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class ParticipantDetails {
	public String ide;
	public String ideVersion;
	public String ideDetails;
	public String pluginVersion;

}
