/*
 * Checked exception adding nothing to Exception; AbstractClassPatch's weave methods declare it.
 */
package com.privavik.eclipse.code.patches;

public class PartiallyAppliedPatchException extends Exception {
    
    private static final long serialVersionUID = 1L;

}
