/*
 * Declares one boolean check applied to a single launch handle.
 */
package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.model.LaunchHandle;

public interface ILaunchHandleValidator {
	boolean isValid(LaunchHandle handle);
}
