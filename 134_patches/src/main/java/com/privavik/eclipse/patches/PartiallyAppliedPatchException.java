package com.privavik.eclipse.patches;

/**
 * Thrown when a patch was partially applied as so it cannot be reverted automatically.
 */
public class PartiallyAppliedPatchException extends Exception {
	/**
	 * Carries no message or cause. The type alone tells the caller that the patch is partly
	 * applied.
	 */
	private static final long serialVersionUID = 1L;
}
