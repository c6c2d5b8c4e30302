/*
 * Keeps the workspace-wide validation settings in the instance-scope node of the same name;
 * project settings fall back to its answers. Writes take effect in memory and notify listeners,
 * and only flushPreferences writes them out. scheduleBuildIfAuto queues one delayed job that may
 * first ask the user on the UI thread and then builds every project in the workspace.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class WorkspaceValidationSettings extends AbstractValidationSettings {

    private IEclipsePreferences prefs;

    private Job buildJob;

    WorkspaceValidationSettings() {
        // Instance scope holds values for this workspace, shared by every project.
        this.prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
    }

    @Override
    protected String getValueFromPreferences(String key, String defaultValue) {
        try {
            // Any error while reading the node gives the default.
            return prefs.get(key, defaultValue);
        } catch (Throwable _t) {
            return defaultValue;
        }
    }

    @Override
    protected String getValueFromPreferences(String key) {
        return getValueFromPreferences(key, "");
    }

    @Override
    protected void setValueToPreferences(String key, String value) {
        // null removes the key. There is no node listener here, so this object's writes need no
        // guard, and nothing is flushed.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
        fireSettingsChanged();
    }

    @Override
    protected void flushPreferences() {
        try {
            // A failure is wrapped in an ERROR status and logged, and the values stay in memory.
            this.prefs.flush();
        } catch (Exception _e_) {
            CodeCore.getDefault().log(new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
                    "Could not save workspace validation settings", _e_)));
        }
    }

    public void scheduleBuildIfAuto(final boolean prompt) {
        // At most one rebuild waits at a time; further requests are dropped until it starts.
        if (buildJob != null) {
            return;
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription wsDescription = workspace.getDescription();
        if (!wsDescription.isAutoBuilding()) {
            return;
        }
        buildJob = new Job("Rebuilding projects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // A one-element array lets the lambda run on the UI thread hand its answer back;
                // without a prompt it stays true.
                final boolean[] applyToAllProjects = { true };
                if (prompt) {
                    // Dialogs must open on the display thread, and syncExec blocks this job until
                    // the dialog closes.
                    Display.getDefault().syncExec(
                            () -> applyToAllProjects[0] = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Rebuild All?",
                                    "You have changed how CodeMix and/or Eclipse validators will run for projects in your workspace."
                                            + "\n\nDo you want to rebuild all projects now?"));
                }
                // Cleared only after the dialog closes, so requests made while it is open are
                // dropped.
                buildJob = null;
                if (!applyToAllProjects[0]) {
                    return Status.OK_STATUS;
                }
                IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
                // One unit per project. Example: 4 projects give 4 ticks, one per newChild(1).
                SubMonitor mon = SubMonitor.convert(monitor, projects.length);
                for (IProject project : projects) {
                    // Checked before each project, so a cancel takes effect once the current build
                    // ends.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    try {
                        buildProject(project, mon.newChild(1));
                    } catch (CoreException e) {
                        // A failing project is logged and the remaining projects still build.
                        CodeCore.getDefault().log(e);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        // The delay lets changes made together share one rebuild.
        buildJob.schedule(500L);
    }
}
