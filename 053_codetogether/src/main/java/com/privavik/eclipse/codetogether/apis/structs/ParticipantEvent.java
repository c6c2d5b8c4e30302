/*
 * Participant event with a type code (FOLLOW, UNFOLLOW or CONTROL) and a raw JSON payload left for
 * the reader to interpret; fields are package-private.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import com.google.gson.JsonElement;

public class ParticipantEvent {
	public static final int FOLLOW = 0;
	public static final int UNFOLLOW = 1;
	public static final int CONTROL = 2;

	int type;
	JsonElement data;
}
