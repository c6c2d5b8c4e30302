/*
 * A launch configuration working copy built from a name alone, passing null as the first
 * superclass argument and IRunConfigurationConstants.CONFIG_TYPE as its type.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import org.eclipse.debug.internal.core.LaunchConfigurationWorkingCopy;

@SuppressWarnings("restriction")
public class RunConfigurationWorkingCopy extends LaunchConfigurationWorkingCopy {

	public RunConfigurationWorkingCopy(String name) {
		super(null, name, IRunConfigurationConstants.CONFIG_TYPE);
	}
	
}
