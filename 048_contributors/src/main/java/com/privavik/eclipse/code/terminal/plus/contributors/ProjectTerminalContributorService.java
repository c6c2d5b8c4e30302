/*
 * Singleton registry that runs every terminal contributor. The constructor registers two built-in
 * contributors and then those declared on the "projectTerminal" extension point.
 * getCustomizationsFor runs them in that order against a fresh EnvironmentCustomizations, and
 * getAutomationFor gathers their descriptors into a sorted set. A failure in one contributor is
 * logged and does not stop the others.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import com.privavik.eclipse.code.terminal.plus.contributors.internal.Activator;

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
	 * Created eagerly when the class loads, so the extension registry is read once for this
	 * instance.
	 */
	private static final ProjectTerminalContributorService instance = new ProjectTerminalContributorService();
	private List<IProjectTerminalContributor> terminalContributors=new ArrayList<IProjectTerminalContributor>();
	
	public static ProjectTerminalContributorService getInstance () {
		return instance;
	}
	
	public ProjectTerminalContributorService () {
		// Built-ins run first, so settings from extension contributors are applied after theirs
		// and win on the same key.
		terminalContributors.add(new EnvironmentTerminalContributor());
		terminalContributors.add(new RunCommandsTerminalContributor());
		
		IConfigurationElement[] contributors = Platform.getExtensionRegistry().getConfigurationElementsFor("com.privavik.eclipse.code.terminal.plus.contributors","projectTerminal");
		for (IConfigurationElement extension : contributors) {
			// Only elements named "contributor" are loaded, and any other element is ignored.
			if (extension.getName().equals("contributor")) {	
				try {
					// This instantiates the class named in the "class" attribute. A CoreException
					// here is logged and that element is skipped.
					Object obj = extension.createExecutableExtension("class");
					if (obj instanceof IProjectTerminalContributor) {
						terminalContributors.add((IProjectTerminalContributor) obj);
					} else {
						Activator.getDefault().log("Unable to instantiate contributor {0}; expected type: {1}",obj.getClass().getName(),IProjectTerminalContributor.class.getName());
					}
				} catch (CoreException e) {
					Activator.getDefault().log(e);
				}
			}
		}
	}
	
	public EnvironmentCustomizations getCustomizationsFor (IProjectTerminalRequest definition, IProgressMonitor monitor) {
		EnvironmentCustomizations customizations=new EnvironmentCustomizations();
		SubMonitor m = SubMonitor.convert(monitor, terminalContributors.size());
		m.setTaskName("Initializing environment");
		// Without a project no contributor runs, and empty customizations are returned.
		if (definition.getProject()!=null) {
			for (IProjectTerminalContributor c : terminalContributors) {
				try {
					c.contributeTo(definition,customizations,m.newChild(1));
				} catch (Exception e) {
					Activator.getDefault().log(e);
				}
			}
		} else {
			return customizations;
		}
		return customizations;
	}
	
	public Set<AutomationDescriptor> getAutomationFor (IProject project) {
		// The TreeSet orders descriptors by compareTo, so two with equal importance and id
		// collapse into one.
		Set<AutomationDescriptor> automation = new TreeSet<AutomationDescriptor>();
		for (IProjectTerminalContributor c : terminalContributors) {
			try {
				c.collectAutomation(project,automation);
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
		}
		return automation;
	}
}
