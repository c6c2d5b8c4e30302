/*
 * Immutable fields captured from one version string by parseVersion. They cover the "^" and ">="
 * prefixes, each part's number (0 for "x") with a flag that is true when the part was written as
 * digits, and the text after the dash. normalizeVersion turns it into a NormalizedVersion and
 * drops that text.
 */
package com.privavik.eclipse.code.core.extensions.validation;

public class ParsedVersion {

	/**
	 * At most one of hasCaret and hasGreaterEquals is true, since the pattern takes one prefix;
	 * both are false for "*".
	 */
	private final boolean hasCaret;
	private final boolean hasGreaterEquals;
	private final int majorBase;
	private final boolean majorMustEqual;
	private final int minorBase;
	private final boolean minorMustEqual;
	private final int patchBase;
	private final boolean patchMustEqual;
	/**
	 * Keeps the leading "-", so "1.0.0-beta" gives "-beta"; it is null when there is no suffix.
	 */
	private final String preRelease;

	public ParsedVersion(boolean hasCaret, boolean hasGreaterEquals, int majorBase, boolean majorMustEqual, int minorBase,
			boolean minorMustEqual, int patchBase, boolean patchMustEqual, String prerelease) {
		super();
		this.hasCaret = hasCaret;
		this.hasGreaterEquals = hasGreaterEquals;
		this.majorBase = majorBase;
		this.majorMustEqual = majorMustEqual;
		this.minorBase = minorBase;
		this.minorMustEqual = minorMustEqual;
		this.patchBase = patchBase;
		this.patchMustEqual = patchMustEqual;
		this.preRelease = prerelease;
	}

	public boolean isHasCaret() {
		return hasCaret;
	}

	public boolean hasGreaterEquals() {
		return hasGreaterEquals;
	}

	public int getMajorBase() {
		return majorBase;
	}

	public boolean isMajorMustEqual() {
		return majorMustEqual;
	}

	public int getMinorBase() {
		return minorBase;
	}

	public boolean isMinorMustEqual() {
		return minorMustEqual;
	}

	public int getPatchBase() {
		return patchBase;
	}

	public boolean isPatchMustEqual() {
		return patchMustEqual;
	}

	public String getPreRelease() {
		return preRelease;
	}

}
