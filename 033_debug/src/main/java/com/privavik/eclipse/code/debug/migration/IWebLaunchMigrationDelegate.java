/*
 * Web migration contract: a launch configuration processor that can also migrate an existing
 * configuration and may throw any exception.
 */
package com.privavik.eclipse.code.debug.migration;

import com.privavik.eclipse.code.debug.ui.ILaunchConfigurationProcessor;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface IWebLaunchMigrationDelegate extends ILaunchConfigurationProcessor {
    public void migrate(final ILaunchConfiguration configuration) throws Exception;
}
