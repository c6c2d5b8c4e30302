/*
 * Contract for converting one existing launch configuration, allowed to throw any exception.
 */
package com.privavik.eclipse.code.debug.migration;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface IMigrateLaunchTypeDelegate {
	public void migrate(final ILaunchConfiguration configuration) throws Exception;
}
