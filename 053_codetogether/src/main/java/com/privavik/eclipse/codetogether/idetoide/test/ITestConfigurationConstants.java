/*
 * Names the launch configuration type that ClTestManager creates, finds and deletes, plus the
 * attribute keys where each configuration stores its test id and display label.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;

public interface ITestConfigurationConstants {
	
	public static final ILaunchConfigurationType CONFIG_TYPE = DebugPlugin.getDefault()
			.getLaunchManager()
			.getLaunchConfigurationType(
					"com.privavik.eclipse.codetogether.idetoide.testConfiguration"); //$NON-NLS-1$
	
	public static final String ATTR_TEST_ID = "test.id"; //$NON-NLS-1$
	public static final String ATTR_TEST_NAME = "test.name"; //$NON-NLS-1$

}
