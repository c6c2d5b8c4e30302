/*
 * Creates a launch configuration working copy that has the caller's name and the type
 * ITestConfigurationConstants.CONFIG_TYPE.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import org.eclipse.debug.internal.core.LaunchConfigurationWorkingCopy;

public class TestConfigurationWorkingCopy extends LaunchConfigurationWorkingCopy {

	public TestConfigurationWorkingCopy(String name) {
		super(null, name, ITestConfigurationConstants.CONFIG_TYPE);
	}

}
