/*
 * Mutable holder for one terminal launch: its project, shell path, launcher ID, bash and
 * tailored-shell flags and initial environment. Contributors share one instance and adjust it in
 * place. BashInstaller writes the shell path, the bash flag and the project, and
 * BashTerminalContributor reads the bash flag and shell path.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal.contributor;

import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;

import org.eclipse.core.resources.IProject;

public class ProjectTerminalRequest implements IProjectTerminalRequest {

    private String launcherID;
    private String shellType;
    private IProject project;
    private boolean bashEnhanced;
    private boolean tailoredShell;
    /**
     * BashInstaller passes this to TerminalInitalizer.getProject to derive the project.
     */
    private ViperInitialTerminalEnvironment initialEnvironment;


    public ProjectTerminalRequest(IProject project, String shellType, String launcherID, boolean bashEnhanced, boolean tailoredShell, ViperInitialTerminalEnvironment environment ) {
        this.project = project;
        this.shellType = shellType;
        this.launcherID = launcherID;
        this.bashEnhanced = bashEnhanced;
        this.tailoredShell = tailoredShell;
        this.initialEnvironment = environment;
    }

    @Override
    public boolean isBashEnhanced() {
        return this.bashEnhanced;
    }

    @Override
    public void setBashEnhanced(boolean enabled) {
        this.bashEnhanced = enabled;
    }

    @Override
    public String getLauncherID() {
        return this.launcherID;
    }

    public void setLauncherID(String launcherID) {
        this.launcherID = launcherID;
    }

    @Override
    public String getShellType() {
        return shellType;
    }

    @Override
    public void setShellType(String shellType) {
        this.shellType = shellType;
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }

    @Override
    public boolean isTailoredShell() {
        return this.tailoredShell;
    }

    public void setTailoredShell(boolean tailoredShell) {
        this.tailoredShell = tailoredShell;
    }

    @Override
    public ViperInitialTerminalEnvironment getInitialEnvironment() {
        return this.initialEnvironment;
    }

    public void setInitialEnvironment(ViperInitialTerminalEnvironment initialEnvironment) {
        this.initialEnvironment = initialEnvironment;
    }

}
