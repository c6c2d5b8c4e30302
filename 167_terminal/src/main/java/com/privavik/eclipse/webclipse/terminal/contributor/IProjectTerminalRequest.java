/*
 * A read-only view of a terminal request: its project, shell type, launcher id, and whether Bash
 * enhancements apply.
 */
package com.privavik.eclipse.webclipse.terminal.contributor;

import org.eclipse.core.resources.IProject;

public interface IProjectTerminalRequest {

    public boolean isBashEnhanced();

    public String getLauncherID();

    public String getShellType();

    public IProject getProject();

}
