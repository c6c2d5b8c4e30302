/*
 * Runs the focus-terminal command: the data names a workspace project, and the Terminal+ view is
 * opened, activated and set up for that project.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class FocusTerminalParticipant extends AbstractCommandTutorialParticipant {

    public FocusTerminalParticipant() {
        super(15, "focus-terminal");
    }

    protected void runCommand(String data) {
        IProject project = ResourcesPlugin.getWorkspace()
            .getRoot()
            .getProject(data);
        // getProject returns a handle even for a name with no project, so existence is checked,
        // and a missing project is only logged.
        if (project == null || !project.exists()) {
            TutorialCore.log(
                new StringBuilder().append("Unable to find the project [")
                    .append(data)
                    .append("]")
                    .toString(),
                null);
            return;
        }
        Display.getDefault()
            .syncExec(() -> {
                try {
                    // A missing view, an absent active window or page, or a view without
                    // setupForUse(IProject) all end in the catch block and are only logged.
                    IViewPart part = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .showView(
                            "com.privavik.eclipse.code.ui.terminal.plus",
                            null,
                            IWorkbenchPage.VIEW_ACTIVATE);

                    // the Terminal+ view is an optional dependency, so it is
                    // driven reflectively
                    Method m = part.getClass()
                        .getMethod(
                            "setupForUse", //$NON-NLS-1$
                            IProject.class);
                    // Called with the project as its single argument; an exception thrown inside
                    // setupForUse arrives wrapped and is logged the same way.
                    m.invoke(
                        part,
                        project);
                } catch (Exception e) {
                    TutorialCore.log(
                        "Unable to activate the Terminal+ view",
                        e);
                }
            });

    }

}
