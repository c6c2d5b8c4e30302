/*
 * Contract for code that contributes to a project terminal. contributeTo adjusts the customizer
 * for a given request, and collectAutomation adds the project's automation entries to a set the
 * caller provides.
 */
package com.privavik.eclipse.webclipse.terminal.contributor;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectTerminalContributor {

    /**
     * Contributes to the customizer for a terminal.
     */
    public void contributeTo(IProjectTerminalRequest request, IEnvironmentCustomizer customizer,
            IProgressMonitor progressMonitor) throws CoreException;

    /**
     * Adds entries to the caller's set instead of returning a new one.
     */
    public void collectAutomation(IProject project, Set<AutomationDescriptor> result);
}
