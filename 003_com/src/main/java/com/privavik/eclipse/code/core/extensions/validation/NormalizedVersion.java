/*
 * Immutable result of normalizeVersion. It holds each part's base number, whether that part may
 * not be higher than its base, and whether the whole version is a ">=" minimum, in which case
 * isValidVersion compares only the bases.
 */
package com.privavik.eclipse.code.core.extensions.validation;

public class NormalizedVersion {

	private final int majorBase;
	private final boolean majorMustEqual;
	private final int minorBase;
	private final boolean minorMustEqual;
	private final int patchBase;
	/**
	 * False for a part written as "x" or freed by a caret; true for a part written as digits and
	 * not freed.
	 */
	private final boolean patchMustEqual;
	/**
	 * Set from a ">=" prefix. When true, each must-equal flag is ignored by the comparison.
	 */
	private final boolean isMinimum;
	
	public NormalizedVersion(int majorBase, boolean majorMustEqual, int minorBase, boolean minorMustEqual, int patchBase,
			boolean patchMustEqual, boolean isMinimum) {
		super();
		this.majorBase = majorBase;
		this.majorMustEqual = majorMustEqual;
		this.minorBase = minorBase;
		this.minorMustEqual = minorMustEqual;
		this.patchBase = patchBase;
		this.patchMustEqual = patchMustEqual;
		this.isMinimum = isMinimum;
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
	
	public boolean isMinimum() {
		return isMinimum;
	}

}
