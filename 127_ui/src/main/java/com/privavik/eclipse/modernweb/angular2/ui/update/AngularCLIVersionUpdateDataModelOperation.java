/*
 * Runs the terminal commands stored in the update data model against the chosen project, then
 * finishes the work in the background. execute opens the project, builds a dedicated terminal
 * session for it and hands over the command list. Everything after the commands finish happens in
 * the session callback, not in execute. On a failing status the callback shows an error dialog and
 * refreshes the project. Otherwise it schedules a job that refreshes, cleans and fully builds the
 * project, applies three kinds of TypeScript quick fixes in a fixed order, and then opens the
 * dated markdown report in an editor.
 */
package com.privavik.eclipse.modernweb.angular2.ui.update;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.typescript.quickfix.AbstractGenericTypeScriptMarkerResolution;
import com.privavik.eclipse.typescript.quickfix.QuickFixUtils;
import com.privavik.eclipse.typescript.quickfix.TypeScriptMarkerResolutionGenerator;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

@SuppressWarnings("restriction")
public class AngularCLIVersionUpdateDataModelOperation extends
        AbstractDataModelOperation {

    public AngularCLIVersionUpdateDataModelOperation(IDataModel model) {
        super(model);
    }

    /**
     * The returned status only covers setting up the session: OK means the commands were handed to
     * the session, not that they succeeded. Any exception thrown during setup is logged and turned
     * into an ERROR status. This includes a project property that is not set, which leaves project
     * null.
     */
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        try {
            IDataModel model = getDataModel();
            String projectName = model.getStringProperty(IAngularCLIVersionUpdateDataModelProperties.PROJECT_NAME);
            // This is the same property key that the provider registers and the wizard's init
            // sets; the cast expects an IProject to be stored there.
            final IProject project = (IProject) model.getProperty("IProjectCreationPropertiesNew.PROJECT");
            project.open(monitor);
            DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
            builder.setProject(project);
            IDedicatedSession session = builder.build();
            monitor.done();

            String title = new StringBuilder("Updating ")
                    .append(projectName)
                    .append(" to the latest angular-cli version...")
                    .toString();
            // When no value was set explicitly, the data model gets this list from the provider's
            // getDefaultProperty. Building it there also sets the DATE property that the cleanup
            // job reads later.
            @SuppressWarnings({ "unchecked", "rawtypes" })
            List commands = (List) model
                    .getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
            // The callback's done receives the final status of the commands and decides between
            // the error path and the cleanup job.
            session.invoke(title, commands, new IDedicatedSession.IDedicatedSessionCallback() {
                @Override
                public void done(IDedicatedSession session,
                        final IStatus status) {
                    // IStatus.CANCEL has a higher constant than ERROR, so both canceled and failed
                    // runs take this branch; WARNING, INFO and OK go to the cleanup job.
                    if (status.getSeverity() >= IStatus.ERROR) {
                        // The dialog is posted with asyncExec so that it runs on the UI thread
                        // without blocking the callback.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                ErrorDialog.openError(
                                        PlatformUIUtil.getActiveShell(),
                                        "Update error",
                                        MessageFormat
                                                .format("Failed to perform update of project {0} to the latest angular-cli version. Please check console output in Terminal+ view for details.",
                                                        project.getName()),
                                        status);
                            }
                        });

                        // The refresh brings the workspace in line with whatever the commands left
                        // on disk; it is skipped when the project no longer exists.
                        if (project.exists()) {
                            refreshProject(project, new NullProgressMonitor());
                        }
                    } else {
                        new ProjectCleanupJob(project).schedule();
                    }
                }

                @Override
                public void canceled() {
                }
            });
        } catch (Exception e) {
            Angular2UIPlugin.getDefault().log(e);
            return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
                    "Error migrating project", e);
        }
        return Status.OK_STATUS;
    }

    /**
     * A failed refresh is only logged, so it never reaches the caller of done.
     */
    protected void refreshProject(IProject project, IProgressMonitor monitor) {
        try {
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        } catch (CoreException e) {
            Angular2UIPlugin.getDefault().log(e);
        }
    }

    /**
     * Background job that is scheduled only after a run whose status is below ERROR. It keeps the
     * project and reads DATE from the enclosing operation's data model.
     */
    private class ProjectCleanupJob extends Job {

        private IProject project;

        public ProjectCleanupJob(IProject project) {
            super(
                    MessageFormat
                            .format("Cleanup of project {0} after angular-cli update...",
                                    project.getName()));
            this.project = project;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor2) {
            try {
                // Each step gets its own child monitor: refresh 10, clean 10, full build 60, and
                // 10 for each quick-fix pass.
                SubMonitor monitor = SubMonitor.convert(monitor2, 100);
                monitor.setTaskName("Refreshing project...");
                project.refreshLocal(IResource.DEPTH_INFINITE,
                        monitor.newChild(10));

                monitor.setTaskName("Cleaning project...");
                // The clean and full build recreate the problem markers, so the quick-fix passes
                // below search markers that match the updated sources.
                project.build(IncrementalProjectBuilder.CLEAN_BUILD,
                        monitor.newChild(10));

                monitor.setTaskName("Building project...");
                project.build(IncrementalProjectBuilder.FULL_BUILD,
                        monitor.newChild(60));

                monitor.setTaskName("Searching for quick-fixes...");
                // Each pass searches the markers again and ends with an incremental build, so
                // later passes see the markers left after the earlier fixes.
                applyQuickFixes(
                        "ts:2689:change-extends-to-implements",
                        "Changing 'extends' to 'implements' for cases, where classes where changed to interfaces",
                        monitor.newChild(10));

                monitor.setTaskName("Searching for quick-fixes...");
                applyQuickFixes("ts:2420:add-unimplemented-members",
                        "Adding missing members implementations",
                        monitor.newChild(10));

                monitor.setTaskName("Searching for quick-fixes");
                applyQuickFixes("angular:deprecated-template-fix",
                        "Changing <template> to <ng-template>",
                        monitor.newChild(10));

                // Opening the editor needs the UI thread, so it runs in a separate system job,
                // hidden from progress views. It is scheduled only after every quick-fix pass has
                // run.
                new SafeUIJob("Show info and open editor") {
                    {
                        setSystem(true);
                    }

                    @Override
                    protected IStatus runSafelyInUIThread(
                            IProgressMonitor monitor) {
                        // DATE was set by the provider while it built the command list, so this
                        // name matches the --update-reference-file argument,
                        // ng-update.<yyyyMMdd>.md.
                        String date = model
                                .getStringProperty(IAngularCLIVersionUpdateDataModelProperties.DATE);
                        try {
                            String editorID = "org.eclipse.ui.DefaultTextEditor";
                            // The markup editor is used only when its bundle is installed;
                            // otherwise the plain text editor opens the report.
                            if (Platform.getBundle("org.eclipse.mylyn.wikitext.ui") != null) {
                                editorID = "org.eclipse.mylyn.wikitext.ui.editor.markupEditor";
                            }
                            IDE.openEditor(PlatformUIUtil.getActivePage(),
                                    project.getFile(new StringBuilder(
                                            "ng-update.").append(date)
                                            .append(".md").toString()),
                                    editorID);
                        } catch (PartInitException e) {
                            // A failure to open the editor becomes this job's status, and the
                            // message includes the report's workspace path.
                            return new Status(
                                    IStatus.ERROR,
                                    "com.privavik.eclipse.modernweb.angular2.ui",
                                    MessageFormat
                                            .format("Failed to open editor for file {0}",
                                                    project.getFile(new StringBuilder(
                                                            "ng-update.").append(date)
                                                            .append(".md").toString())
                                                            .getFullPath()),
                                    e);
                        }
                        return Status.OK_STATUS;
                    }
                }.schedule();

            } catch (CoreException e) {
                // A refresh, build or marker-search failure skips the remaining steps, including
                // the editor job.
                return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
                        MessageFormat.format(
                                "Failed to cleanup project {0} after angular-cli update",
                                project.getName()), e);
            }
            return Status.OK_STATUS;
        }

        /**
         * Applies at most one resolution per call: the first one whose strict type equals type,
         * scanning markers and then their resolutions. findOtherMarkers gathers every marker that
         * this fix also covers, so a single run fixes them together and is followed by an
         * incremental build. If nothing matches, no fix runs and the monitor is not used.
         */
        private void applyQuickFixes(String type, String descr,
                final SubMonitor monitor) throws CoreException {
            TypeScriptMarkerResolutionGenerator resolutionGenerator = new TypeScriptMarkerResolutionGenerator();
            // The search covers the project and all its members and includes subtypes of the
            // TypeScript problem marker type.
            IMarker[] markers = project.findMarkers(
                    "com.privavik.eclipse.typescript.typeScriptProblem",
                    true, IResource.DEPTH_INFINITE);
            for (IMarker marker : markers) {
                IMarkerResolution[] resolutions = resolutionGenerator
                        .getResolutions(marker);
                for (IMarkerResolution res : resolutions) {
                    if (res instanceof AbstractGenericTypeScriptMarkerResolution) {
                        final AbstractGenericTypeScriptMarkerResolution genRes = (AbstractGenericTypeScriptMarkerResolution) res;
                        if (QuickFixUtils.getStrictType(genRes.getType())
                                .equals(type)) {
                            final IMarker[] allMarkers = genRes
                                    .findOtherMarkers(markers);
                            monitor.beginTask("Apply quick fixes", 100);
                            monitor.setTaskName(descr);
                            // syncExec runs the fix on the UI thread and blocks this job until it
                            // finishes, so the build below sees its edits.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    genRes.run(allMarkers,
                                            monitor.newChild(50));
                                }
                            });
                            project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
                                    monitor.newChild(50));
                            // Returning here limits the pass to one fix run; after the build, the
                            // markers array no longer matches the workspace.
                            return;
                        }
                    }
                }
            }
        }
    }
}
