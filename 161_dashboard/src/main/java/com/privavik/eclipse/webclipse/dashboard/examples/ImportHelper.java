/*
 * Imports every Eclipse project found inside a zip archive into the workspace and returns the
 * projects it touched. installZipped first walks the whole archive tree through one
 * ZipLeveledStructureProvider, collecting a ProjectRecord for each .project entry. It then runs
 * one ImportOperation per record, reusing the same provider. Before each run it sets how many
 * leading folder levels to strip, so the project folder's contents land directly in the project.
 * Import failures and cancellation are logged or swallowed rather than thrown.
 */
package com.privavik.eclipse.webclipse.dashboard.examples;

import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.ui.ProjectRecord;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

public class ImportHelper {

    /**
     * Install the given zip file.
     * 
     * @param zipFile
     * @param overwriteQuery
     *            {@link IOverwriteQuery}
     * @param progressMonitor
     *            {@link IProgressMonitor}
     * @return The list of {@link IProject} added.
     */
    public static List<IProject> installZipped(ZipFile zipFile, IOverwriteQuery overwriteQuery,
            IProgressMonitor progressMonitor) {
        // Projects are appended in import order; when an import fails or is cancelled, the list
        // still holds the projects reached so far and is returned instead of an exception.
        List<IProject> result = new ArrayList<IProject>();
        try {
            // set up the destination
            Collection<ProjectRecord> files = new ArrayList<ProjectRecord>();
            // One provider serves both the scan and every import, and each import changes its
            // strip setting, so the imports must run one after another.
            ZipLeveledStructureProvider structureProvider = new ZipLeveledStructureProvider(
                    zipFile);
            Object child = structureProvider.getRoot();
            // The scan starts at the archive root with level 0; each folder it descends into adds
            // one level.
            if (!collectProjectFilesFromProvider(files, child, 0,
                    structureProvider)) {
                return result;
            }
            Iterator<ProjectRecord> filesIterator = files.iterator();
            ProjectRecord[] selectedProjects = new ProjectRecord[files.size()];
            int index = 0;
            while (filesIterator.hasNext()) {
                selectedProjects[index++] = filesIterator
                        .next();
            }
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            for (ProjectRecord record : selectedProjects) {
                // This is only a workspace handle; the project does not need to exist before the
                // import writes into it.
                IProject project = workspace.getRoot().getProject(
                        record.getProjectName());
                // Importing all children of the folder holding .project brings over the whole
                // project folder, not just the .project file.
                List<?> fileSystemObjects = structureProvider.getChildren(record
                        .getParent());
                // For an entry Foo/.project the record has level 1, so strip 1 removes the leading
                // Foo/ and files land at the project root.
                structureProvider.setStrip(record.getLevel());
                ImportOperation operation = new ImportOperation(
                        project.getFullPath(), structureProvider.getRoot(),
                        structureProvider, overwriteQuery, fileSystemObjects);

                operation.run(progressMonitor);
                result.add(project);

                IStatus status = operation.getStatus();
                if (status.isOK()) {
                    // success
                } else {
                    // Wrapping the failed status lets one catch block log both import failures and
                    // errors thrown by run itself; remaining projects are then skipped.
                    throw new InvocationTargetException(new CoreException(status));
                }
            }

        } catch (InvocationTargetException e1) {
            WebclipseDashboardPlugin.getDefault().log(e1);
        } catch (InterruptedException e) {
            // nothing to do
        }
        return result;
    }

    /**
     * Depth-first walk that adds a record for every entry labelled .project, with its parent
     * folder and depth. Example: Foo/ is a root child at level 0, the walk recurses into it with
     * level 1, and Foo/.project becomes (entry, Foo/, 1).
     */
    private static boolean collectProjectFilesFromProvider(
            Collection<ProjectRecord> files, Object entry, int level,
            ZipLeveledStructureProvider structureProvider) {
        List<?> children = structureProvider.getChildren(entry);
        // A null child list is treated as empty, so leaf entries end the recursion.
        if (children == null) {
            children = new ArrayList<Object>(1);
        }
        Iterator<?> childrenEnum = children.iterator();
        while (childrenEnum.hasNext()) {
            Object child = childrenEnum.next();
            if (structureProvider.isFolder(child)) {
                // Subfolders are searched before the current entry's label is checked, so nested
                // projects are collected too.
                collectProjectFilesFromProvider(files, child, level + 1,
                        structureProvider);
            }
            String elementLabel = structureProvider.getLabel(child);
            if (elementLabel.equals(".project")) {
                files.add(new ProjectRecord(child, entry, level));
            }
        }
        return true;
    }

}
