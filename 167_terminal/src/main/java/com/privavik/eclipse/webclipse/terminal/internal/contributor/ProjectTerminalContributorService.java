/*
 * Loads project terminal contributors from the extension registry and asks each one, in registry
 * order, to customize a terminal environment or to report automation for a project. Contributors
 * are created in the constructor. getCustomizationsFor gathers their changes into a fresh
 * EnvironmentCustomizations on every call, and getAutomationFor merges their descriptors into one
 * sorted set. A contributor that throws is logged and skipped, so the remaining contributors still
 * run.
 */
package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.contributor.AutomationDescriptor;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalContributor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

public class ProjectTerminalContributorService {

  /**
   * The shared instance is built when the class loads, so the extension scan happens at that
   * point. The public constructor still allows separate instances, and each of them scans again.
   */
  private static final ProjectTerminalContributorService instance =
      new ProjectTerminalContributorService();

  public static ProjectTerminalContributorService getInstance() {
    return instance;
  }

  private List<IProjectTerminalContributor> terminalContributors;

  public ProjectTerminalContributorService() {
    terminalContributors = new ArrayList<IProjectTerminalContributor>();

    IConfigurationElement[] contributors =
        Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.privavik.eclipse.webclipse.terminal", "projectTerminal");
    for (IConfigurationElement extension : contributors) {
      // Only contributor elements are used. Each must name a class implementing
      // IProjectTerminalContributor; any other type is logged and ignored.
      if (extension.getName().equals("contributor")) {
        try {
          Object obj = extension.createExecutableExtension("class");
          if (obj instanceof IProjectTerminalContributor) {
            terminalContributors.add((IProjectTerminalContributor) obj);
          } else {
            TerminalPlugin.getDefault()
                .log(
                    "Unable to instantiate contributor {0}; expected type: {1}",
                    new String[] {
                      obj.getClass().getName(), IProjectTerminalContributor.class.getName()
                    });
          }
        } catch (CoreException e) {
          TerminalPlugin.getDefault().log(e);
        }
      }
    }
  }

  public EnvironmentCustomizations getCustomizationsFor(
      ProjectTerminalRequest definition, IProgressMonitor monitor) {
    EnvironmentCustomizations customizations = new EnvironmentCustomizations();
    // The progress total is one tick per contributor.
    SubMonitor m = SubMonitor.convert(monitor, terminalContributors.size());

    m.setTaskName("Initializing environment");

    for (IProjectTerminalContributor c : terminalContributors) {
      try {
        c.contributeTo(definition, customizations, m.newChild(1));
      } catch (Exception e) {
        TerminalPlugin.getDefault().log(e);
      }
    }

    return customizations;
  }

  public Set<AutomationDescriptor> getAutomationFor(IProject project) {
    // A TreeSet keeps the descriptors sorted and drops those that compare equal, so a descriptor
    // reported by several contributors appears once.
    Set<AutomationDescriptor> automation = new TreeSet<AutomationDescriptor>();
    for (IProjectTerminalContributor c : terminalContributors) {
      try {
        c.collectAutomation(project, automation);
      } catch (Exception e) {
        TerminalPlugin.getDefault().log(e);
      }
    }
    return automation;
  }
}
