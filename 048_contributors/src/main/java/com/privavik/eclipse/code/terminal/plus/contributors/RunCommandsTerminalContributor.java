/*
 * Turns configured command lines into startup-script lines for a terminal. The workspace
 * preference is applied first and the project's persistent property second, so project commands
 * come after the workspace ones. Each non-blank line is passed to addLineToRCScript, and the
 * contributor offers no automation.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class RunCommandsTerminalContributor implements IProjectTerminalContributor {

	public static final String PREF_ID="runcommands";
	public static final QualifiedName PROP_ID = new QualifiedName("com.privavik.eclipse.code.terminal.plus.contributors", PREF_ID);
	
	@Override
	public void contributeTo(IProjectTerminalRequest definition,
			IEnvironmentCustomizer customizations, IProgressMonitor monitor)
			throws CoreException {
		
		String commands = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.terminal.plus.contributors").get(PREF_ID, "");
		addCmdsFromString(customizations, commands);

		IProject project=definition.getProject();
		if (project!=null) {
			// stripToEmpty turns a missing property into "", which addCmdsFromString then skips.
			addCmdsFromString(customizations, StringUtils.stripToEmpty(project.getPersistentProperty(PROP_ID)));			
		}
	}

	/**
	 * Splits on newline and trims each piece, which also strips the "\r" from Windows line
	 * endings. For example, " cd /x \r\n\n ls " yields "cd /x" and "ls", while the empty middle
	 * line is dropped.
	 */
	protected void addCmdsFromString(IEnvironmentCustomizer customizations, String commands) {
		if (commands.length()>0) {
			String[] cmds=commands.split("\\n");
			for (String cmd : cmds) {
				cmd=cmd.trim();
				if (cmd.length()>0) {
					customizations.addLineToRCScript(cmd);	
				}
			}
		}
	}

	@Override
	public void collectAutomation(IProject project,
			Set<AutomationDescriptor> result) {
		// nothing to contribute
	}

}
