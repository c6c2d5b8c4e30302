/*
 * Contract for pluggable contributors: contributeTo feeds settings for one terminal request into a
 * customizer, and collectAutomation adds a project's automation descriptors to a shared result
 * set.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectTerminalContributor {
	
	public void contributeTo (IProjectTerminalRequest definition,IEnvironmentCustomizer customizations, IProgressMonitor monitor) throws CoreException;
	
	public void collectAutomation (IProject project,Set<AutomationDescriptor> result);

}
