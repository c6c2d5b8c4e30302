/*
 * Mutable value object describing the terminal being opened: the project, the shell type, the
 * launcher ID, and whether bash enhancements are wanted. Contributors read it through
 * IProjectTerminalRequest, and the setters let its creator adjust it before passing it on.
 */
package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalRequest;

import org.eclipse.core.resources.IProject;

public class ProjectTerminalRequest implements IProjectTerminalRequest {

  private String launcherID;
  private String shellType;
  private IProject project;
  private boolean bashEnhanced;

  /**
   * Leaves bashEnhanced false, so BashTerminalContributor adds nothing for requests built with
   * this constructor.
   */
  public ProjectTerminalRequest(IProject project, String shellType, String launcherID) {
    this.project = project;
    this.shellType = shellType;
    this.launcherID = launcherID;
  }

  public ProjectTerminalRequest(IProject project, String shellType, String launcherID, boolean bashEnhanced) {
    this.project = project;
    this.shellType = shellType;
    this.launcherID = launcherID;
    this.bashEnhanced = bashEnhanced;
  }

  @Override
  public boolean isBashEnhanced() {
    return bashEnhanced;
  }

  public void setBashEnhanced(boolean bashEnhanced) {
    this.bashEnhanced = bashEnhanced;
  }

  @Override
  public String getLauncherID() {
    return launcherID;
  }

  public void setLauncherID(String launcherID) {
    this.launcherID = launcherID;
  }

  @Override
  public String getShellType() {
    return shellType;
  }

  public void setShellType(String shellType) {
    this.shellType = shellType;
  }

  @Override
  public IProject getProject() {
    return project;
  }

  public void setProject(IProject project) {
    this.project = project;
  }
}
