/*
 * Package-local subtype of the shared exception, signalling a class left only partly patched.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

public class PartiallyAppliedPatchException
		extends com.privavik.eclipse.patches.PartiallyAppliedPatchException {

	private static final long serialVersionUID = 1L;

}
