/*
 * Installs the web services builder in a project's build spec when the nature is configured and
 * removes it when the nature is deconfigured. configure reuses an existing builder command when
 * one is found, places it at the end of the build spec, and writes the description back to the
 * project.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class XFireNature implements IProjectNature {

    private IProject project;

    public XFireNature() {
    }

    public void configure() throws CoreException {
        IProjectDescription description = getProject().getDescription();

        // create the builder and append it after the existing builders
        ArrayList commandList = new ArrayList();
        // A command that is found is reused along with its settings; a new bare command is created
        // only when none exists.
        ICommand command = JEEProjectUtil.getBuilderCommand(XFireCore.BUILDER_ID, description);
        if (command == null) {
            command = description.newCommand();
            command.setBuilderName(XFireCore.BUILDER_ID);
        }

        ICommand[] curCommands = description.getBuildSpec();
        // Every entry with BUILDER_ID is dropped here and the single command is appended after the
        // loop, so the builder ends up last and appears once, e.g. [A, builder, B] becomes [A, B,
        // builder].
        for (int i = 0; i < curCommands.length; i++) {
            ICommand cmd = curCommands[i];
            if (!XFireCore.BUILDER_ID.equals(cmd.getBuilderName()))
                commandList.add(cmd);
        }
        commandList.add(command);

        description.setBuildSpec((ICommand[]) commandList
                .toArray(new ICommand[commandList.size()]));

        // getDescription returns a copy, so the new build spec takes effect only once it is set
        // back on the project.
        getProject().setDescription(description, null);
    }

    public void deconfigure() throws CoreException {
        IProjectDescription description = getProject().getDescription();

        // Removal is skipped when the builder is absent, but the description is written back in
        // either case.
        if (Util.hasBuilder(description, XFireCore.BUILDER_ID))
            JEEProjectUtil.removeBuilderCommand(description, XFireCore.BUILDER_ID);
        getProject().setDescription(description, null);
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
