/*
 * Launch configuration working copy for this plugin that only passes the container, name and type
 * on to the platform working-copy constructor.
 */
package com.privavik.eclipse.code.debug;

import org.eclipse.core.resources.IContainer;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.core.LaunchConfigurationWorkingCopy;

public class CodeLaunchConfigurationWorkingCopy extends LaunchConfigurationWorkingCopy {

	public CodeLaunchConfigurationWorkingCopy(IContainer container, String name, ILaunchConfigurationType type) {
		super(container, name, type);
	}
	
}
