package com.privavik.eclipse.core.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers for launch delegates.
 */
public class LaunchingUtils {

	/**
	 * The label of a launched process: its name followed by the launch time, as the debug views show
	 * processes.
	 */
	public static String computeProcessName(String name) {
		return name + " (" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()) + ")";
	}
}
