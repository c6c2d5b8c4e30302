/*
 * Room listing its participant ids and an optional RoomLocation; helper methods answer membership
 * and who drives.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class Room {
	public String id;
	public String session;
	public String[] participants;
	public RoomLocation location;
	
	public boolean containsHost() {
		// Looks for the literal id "host" among participants.
		return containsParticipant("host");
	}
	
	/**
	 * True only when both the RoomLocation and its location string are non-null.
	 */
	public boolean containsLocation() {
		if (location == null)
			return false;
		if (location.location == null)
			return false;
		return true;
	}

	public String driver() {
		// With no RoomLocation the host is assumed; with one, lastDriver is returned as is, even
		// if null.
		return location != null ? location.lastDriver : "host";
	}

	public boolean containsParticipant(String authorID) {
		// participants must be non-null and hold no null entries, or this throws
		// NullPointerException.
		for (String next: participants) {
			if (next.equals(authorID))
				return true;
		}
		return false;
	}
}
