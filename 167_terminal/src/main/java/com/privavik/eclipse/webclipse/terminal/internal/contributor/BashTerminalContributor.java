/*
 * Adds bash-specific environment tweaks to a project terminal, but only when the request asks for
 * an enhanced bash shell. It sets SHELL to the requested shell type and aliases ls so that its
 * output is colored. It reports no automation.
 */
package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.terminal.contributor.AutomationDescriptor;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalContributor;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalRequest;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class BashTerminalContributor implements IProjectTerminalContributor {

  @Override
  public void contributeTo(
      IProjectTerminalRequest definition,
      IEnvironmentCustomizer customizations,
      IProgressMonitor monitor) {
    if (!definition.isBashEnhanced()) return;

    // A null shell type removes any earlier SHELL override instead of setting one, because
    // overrideInEnvironment treats null as removal.
    customizations.overrideInEnvironment("SHELL", definition.getShellType());
    customizations.addBashAlias("ls", PlatformUtil.isMacPlatform() ? "ls -G" : "ls --color");
  }

  @Override
  public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {}
}
