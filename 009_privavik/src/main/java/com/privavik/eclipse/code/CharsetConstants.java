package com.privavik.eclipse.code;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.PluginVersionIdentifier;

/**
 * The character set of the licence data, and this installation's trial and activation-grace
 * record. No trial period ships with this build: the trial is recorded as ended the day before its
 * first use, so no trial ever counts as valid. The record lives for the session.
 */
public final class CharsetConstants {

	public static final Charset CHARSET = StandardCharsets.UTF_8;

	private static final CharsetConstants DEFAULT = new CharsetConstants();

	private final Date firstUsage = new Date();
	private Date activationGraceStart = firstUsage;

	private CharsetConstants() {
	}

	public static CharsetConstants getDefault() {
		return DEFAULT;
	}

	public Date getFirstUsage(PluginVersionIdentifier version) {
		return firstUsage;
	}

	/** No trial days are granted: the trial ended before it started. */
	public Date getTrialExpirationDate(PluginVersionIdentifier version) {
		return getExpirationDate();
	}

	public Date getExpirationDate() {
		return new Date(firstUsage.getTime() - TimeUnit.DAYS.toMillis(1));
	}

	public boolean isTrialValid(PluginVersionIdentifier version) {
		return new Date().before(getTrialExpirationDate(version));
	}

	public synchronized Date getActivationGraceStart(PluginVersionIdentifier version) {
		return activationGraceStart;
	}

	public synchronized void resetActivationGraceStart(PluginVersionIdentifier version) {
		activationGraceStart = new Date();
	}
}
