/*
 * Startup operation that imports every project found under a folder using SmartImportJob, running
 * the job directly on the caller's progress monitor. After execute, the configured projects that
 * exist are kept, so getResultingSelection can offer them as a selection.
 */
package com.privavik.eclipse.startup.workspace.handlers;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.ui.common.platform.startup.IOperationWithSelectionHandler;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.SmartImportJob;
import org.eclipse.ui.wizards.datatransfer.ProjectConfigurator;

public class ImportProjectHandler implements IOperationWithSelectionHandler {

    private List<IProject> projects;

    @Override
    public IStatus execute(Map<String, Object> attributes, IProgressMonitor monitor) {
        try {
            // The "folderPath" attribute is required. If it is absent, the resulting exception is
            // caught below and logged, and OK is still returned.
            String baseDir = attributes.get("folderPath").toString();
            File rootDirectory = new File(baseDir);
            SmartImportJob importJob = new SmartImportJob(rootDirectory, Collections.emptySet(), true, false);
            monitor.setTaskName("Importing local projects can take some time, please wait...");
            Map<File, List<ProjectConfigurator>> proposals = importJob.getImportProposals(monitor);
            // When detection proposes project directories, only those are imported. When it finds
            // none, the root folder itself is imported as a single directory.
            if (!proposals.isEmpty()) {
                importJob.setDirectoriesToImport(proposals.keySet());
            } else {
                importJob.setDirectoriesToImport(Collections.singleton(rootDirectory));
            }
            // The job is run synchronously rather than scheduled, so execute blocks until the
            // import ends, which is why needsProgressDisplay returns true.
            importJob.run(monitor);
            // Only projects that exist after the import are kept for the resulting selection.
            projects = importJob.getConfiguredProjects().keySet().stream().filter(project -> project.exists())
                    .collect(Collectors.toList());
        } catch (Exception e) {
            StartupPlugin.log(e);
        }
        // OK is returned even after a failure, so callers can only tell that nothing was imported
        // from a null selection.
        return Status.OK_STATUS;
    }

    @Override
    public boolean needsProgressDisplay() {
        return true;
    }

    @Override
    public ISelection getResultingSelection() {
        // Returns null when execute has not run, failed before setting projects, or imported
        // nothing. A later execute that fails early leaves the earlier list in place.
        if (projects != null && projects.size() > 0) {
            return new StructuredSelection(projects);
        }
        return null;
    }
}
