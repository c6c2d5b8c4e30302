/*
 * Describes a terminal being opened, as read by contributors: its project, shell type, launcher
 * id, bash-enhancement and tailored-shell flags, and initial environment. Project, shell type and
 * the bash flag can also be set.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;

import org.eclipse.core.resources.IProject;

public interface IProjectTerminalRequest {
	
	public boolean isBashEnhanced();
	
	public void setBashEnhanced(boolean enhanced);

	public String getLauncherID();
	
	public String getShellType();

	public void setShellType(String shellType);
	
	public IProject getProject();
	
	public void setProject(IProject project);
	
	public boolean isTailoredShell();
	
	public ViperInitialTerminalEnvironment  getInitialEnvironment ();

}
