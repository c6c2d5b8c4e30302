/*
 * Adds shell settings to terminals whose request is flagged bash-enhanced, as BashInstaller does
 * after extracting. It overrides PTYSHELL and SHELL with the request's shell path and adds a
 * colored ls alias.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal.contributor;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.terminal.plus.contributors.AutomationDescriptor;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalContributor;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class BashTerminalContributor implements IProjectTerminalContributor {

    @Override
    public void contributeTo(IProjectTerminalRequest environment, IEnvironmentCustomizer customizations, IProgressMonitor monitor) {
        // we operate only for bash environments
        if( !environment.isBashEnhanced() )
            return;

        // set the bash environment variables
        customizations.overrideInEnvironment("PTYSHELL", environment.getShellType()); //$NON-NLS-1$
        customizations.overrideInEnvironment("SHELL", environment.getShellType()); //$NON-NLS-1$

        // On macOS, ls takes -G for color; elsewhere the GNU --color flag is used.
        customizations.addBashAlias("ls", PlatformUtil.isMacPlatform() ? "ls -G" : "ls --color"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Contributes no automation for any project.
     */
    @Override
    public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {
    }

}
