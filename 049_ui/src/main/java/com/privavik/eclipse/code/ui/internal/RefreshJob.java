/*
 * Batches file change events into workspace refreshes and, when needed, deferred project rebuilds.
 * Callers queue RefreshRequest objects through addRefreshRequest, which marks the job running and
 * schedules it after 100 ms. Each run takes the whole queue under its lock and sorts the requests
 * by event kind into deep and one-level refresh sets. It then refreshes those sets, re-registers
 * created folders with the watch service, and triggers a per-project build worker for projects
 * whose node_modules changed. The running flag is cleared only when a run ends with the queue
 * empty.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.core.util.AbstractDeferredJob;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.problem.CodeBuilder;

import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that refresh the workspace (projects) and build if autobuild is active
 * 
 */
public class RefreshJob extends Job {

    /**
     * Deferred job that cleans and then fully builds one project with the code builder. One
     * instance per project is kept in projectsToBuild and triggered again on each qualifying
     * change.
     */
    private class RefreshBuildWorker extends AbstractDeferredJob {
        private IProject project;

        public RefreshBuildWorker(IProject project) {
            super("Refresh Build Worker", 10_000);
            this.project = project;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Does nothing for a closed or inaccessible project, or when CodeBuilder is not
            // enabled for it. Both builds name the code builder, so other builders of the project
            // are not invoked.
            if (project.isAccessible() && project.isOpen()) {
                try {
                    if (CodeBuilder.isEnabled(project)) {
                        project.build(IncrementalProjectBuilder.CLEAN_BUILD, "com.privavik.eclipse.code.ui.codeBuilder", null, monitor);
                        project.build(IncrementalProjectBuilder.FULL_BUILD, "com.privavik.eclipse.code.ui.codeBuilder", null, monitor);
                    }
                } catch (CoreException e) {
                    return new Status(Status.ERROR, "com.privavik.eclipse.code.ui", "Error building project");
                }
            }
            return Status.OK_STATUS;
        }
    }

    private static final String NODE_MODULES = "node_modules";

    /**
     * Pending requests. Both addRefreshRequest and run synchronize on this list itself while
     * touching it.
     */
    private List<RefreshRequest> refreshRequests = new ArrayList<>();
    /**
     * True from the first queued request until a run finishes with nothing new queued.
     */
    private boolean running = false;
    /**
     * Build workers reused across runs, one per project; in the code shown they are only accessed
     * from run.
     */
    private Map<IProject, RefreshBuildWorker> projectsToBuild = new HashMap<>();

    public RefreshJob() {
        super("Refreshing workspace...");
        setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {

        try {
            RefreshRequest[] pending;
            synchronized (refreshRequests) {
                // Copying and clearing under the lock lets new requests queue while this batch is
                // processed; the next scheduled run handles them.
                pending = refreshRequests.toArray(new RefreshRequest[refreshRequests.size()]);
                refreshRequests.clear();
            }

            Set<IResource> depthOneRefreshRequests = new HashSet<>();
            Set<IResource> depthInfiniteRefreshRequests = new HashSet<>();
            List<IResource> foldersToRegister = new ArrayList<>();

            for (RefreshRequest request : pending) {
                WatchEvent.Kind kind = request.getKind();
                IResource resource = request.getResource();

                // A created resource unknown to the workspace refreshes its parent one level deep.
                // A created folder is also refreshed fully, since its contents may have appeared
                // before it was watched. Created folders are registered for watching after the
                // refresh, even when already known.
                if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                    if (!resource.exists()) {
                        IContainer parent = resource.getParent();
                        if (parent.exists()) {
                            depthOneRefreshRequests.add(parent);
                        }
                        if (resource instanceof IFolder) {
                            depthInfiniteRefreshRequests.add(resource);
                        }
                    }
                    if (resource instanceof IFolder) {
                        foldersToRegister.add(resource);
                    }
                }

                if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                    // perhaps it was deleted already
                    if (!resource.exists()) {
                        continue;
                    }

                    // perhaps it was refreshed already
                    if (resource.getLocalTimeStamp() < request.getLastModified()) {
                        // Refreshes only when the workspace copy is older than the disk time
                        // captured at event time. For example, local stamp 1000 against event time
                        // 1500 refreshes, while 1500 against 1500 is treated as already current.
                        depthOneRefreshRequests.add(resource);
                        if (resource instanceof IFolder) {
                            depthInfiniteRefreshRequests.add(resource);
                        }
                    }
                }

                // A deleted resource refreshes its parent: at infinite depth when the watcher
                // factory reports isWatchTopDirOnly, otherwise one level deep.
                if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                    IContainer parent = resource.getParent();
                    if (parent.exists()) {
                        if (ResourcesWatcherFactory.getInstance().isWatchTopDirOnly()) {
                            depthInfiniteRefreshRequests.add(parent);
                        } else {
                            depthOneRefreshRequests.add(parent);
                        }
                    }
                }
            }

            // The sets drop duplicate resources. A deep refresh of node_modules, or of a folder
            // directly inside it, marks its project for a rebuild. The refresh runs first, so a
            // node_modules just created on disk is known to the workspace when it is checked.
            final Set<IProject> toBuild = new HashSet<>();
            // Deep refreshes run before one-level ones, and a resource present in both sets is
            // refreshed twice.
            for (IResource nextResource : depthInfiniteRefreshRequests) {
                // If refreshLocal fails, the node_modules check is skipped for that resource and
                // the loop moves on.
                try {
                    nextResource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    // The name checks ignore case. A match is either a folder named node_modules
                    // or a resource whose parent folder has that name; for example,
                    // /p/node_modules/lodash marks project p.
                    if ((((nextResource.getType() == IResource.FOLDER) && nextResource.isAccessible() && nextResource
                            .getName().equalsIgnoreCase(NODE_MODULES)) || (nextResource.getParent() != null &&
                            nextResource.getParent().getType() == IResource.FOLDER &&
                            nextResource.getParent().isAccessible() && nextResource.getParent().getName()
                            .equalsIgnoreCase(NODE_MODULES)))) {
                        toBuild.add(nextResource.getProject());
                    }
                } catch (CoreException e) {//Ignore
                }

            }
            for (IResource nextResource : depthOneRefreshRequests) {
                try {
                    nextResource.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                } catch (CoreException e) {//Ignore
                }
            }
            for (IResource folder : foldersToRegister) {
                WatchProjectServiceImpl.registerToExistingProject(folder);
            }

            // Builds are triggered only when workspace autobuild is on. A worker is created on a
            // project's first match and re-triggered on later ones.
            if (!toBuild.isEmpty() && isAutobuildEnabled()) {
                for (IProject projectToBuild : toBuild) {
                    if (!projectsToBuild.containsKey(projectToBuild)) {
                        projectsToBuild.put(projectToBuild, new RefreshBuildWorker(projectToBuild));
                    }
                    projectsToBuild.get(projectToBuild).trigger();
                }
            }

        } finally {
            // Checked under the same lock that addRefreshRequest uses to add, so a request queued
            // during this run keeps running true. That request's own schedule call makes the job
            // run again.
            synchronized (refreshRequests) {
                if (refreshRequests.isEmpty()) {
                    running = false;
                }
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Not synchronized; returns the flag that addRefreshRequest sets and run clears when the queue
     * is empty.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Any failure while reading the workspace description is logged and treated as autobuild off,
     * so no build is triggered.
     */
    private boolean isAutobuildEnabled() {
        try {
            return ResourcesPlugin.getWorkspace().getDescription().isAutoBuilding();
        } catch (Throwable t) {
            CodeUI.getDefault().log(t);
            return false;
        }
    }

    /**
     * running is set before the request is queued, so isRunning reports true as soon as a request
     * is accepted. Each call schedules the job 100 ms later, so requests that arrive close
     * together can be handled in one run.
     */
    public synchronized void addRefreshRequest(RefreshRequest request) {
        running = true;
        synchronized (refreshRequests) {
            refreshRequests.add(request);
        }
        schedule(100);
    }

}
