package com.privavik.eclipse.patches.internal.sample;

import com.privavik.eclipse.patches.IEarlyStartupHook;

/** A startup-hook of the test bundle: counts its runs in a system property. */
public class MarkHook implements IEarlyStartupHook {
	public static final String KEY = "patches.test.hook";

	@Override
	public void startup() {
		System.setProperty(KEY, String.valueOf(Integer.getInteger(KEY, 0) + 1));
	}
}
