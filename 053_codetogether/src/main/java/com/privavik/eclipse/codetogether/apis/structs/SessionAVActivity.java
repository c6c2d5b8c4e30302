/*
 * Session-wide audio/video activity: a message plus the ids that are connected or sharing a
 * screen, with equality that treats null and empty arrays alike.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import java.util.Arrays;
import java.util.Objects;

public class SessionAVActivity {

	public String activityMsg;
	public String[] connected;
	public String[] sharingScreen;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof SessionAVActivity))
			return false;
		SessionAVActivity o = (SessionAVActivity) other;
		if (!Objects.equals(activityMsg, o.activityMsg))
			return false;
		if (!areSame(connected, o.connected))
			return false;
		if (!areSame(sharingScreen, o.sharingScreen))
			return false;
		return true;
	}
	
	/**
	 * Null and empty count as the same, so null versus {} is true; two non-empty arrays must match
	 * element by element in order, so {"a","b"} versus {"b","a"} is false.
	 */
	private boolean areSame(String[] a1, String[] a2) {
		if (isEmpty(a1) || isEmpty(a2)) {
			if (isEmpty(a1) != isEmpty(a2))
				return false;
		} else
			if (!Arrays.asList(a1).equals(Arrays.asList(a2)))
				return false;
		return true;
	}
	
	private boolean isEmpty(String[] arr) {
		return arr == null || arr.length == 0;
	}

}
