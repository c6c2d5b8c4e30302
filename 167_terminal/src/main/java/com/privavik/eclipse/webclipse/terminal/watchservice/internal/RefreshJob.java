/*
 * Collects watch-event refresh requests from the listening thread and applies them as one batched
 * workspace refresh. addRefreshRequest queues a request and schedules the job after 100 ms, so
 * events that arrive together are handled in one run. run takes a snapshot of the queue, turns the
 * events into deduplicated depth-one and full-depth refreshes, and then asks
 * WatchProjectServiceImpl to start watching newly created folders. The job holds the workspace
 * root as its scheduling rule, so it does not run at the same time as other jobs that lock the
 * workspace.
 */
package com.privavik.eclipse.webclipse.terminal.watchservice.internal;

import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job that is used to refresh files that have changed
 */
public class RefreshJob extends Job {
	/**
	 * Shared with the listening thread; every access locks on this list.
	 */
	private List<RefreshRequest> refreshRequests;

	public RefreshJob() {
		super("Refreshing workspace...");
		refreshRequests = new ArrayList<>();
		// A system job, so it is not shown to the user as a progress entry.
		setSystem(true);
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
		setRule(rule);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		RefreshRequest[] oldRequests = null;
		// The snapshot is taken and the list cleared under the lock, so requests added during the
		// refresh go into the next run instead of being lost.
		synchronized (refreshRequests) {
			oldRequests = refreshRequests.toArray(new RefreshRequest[refreshRequests.size()]);
			refreshRequests.clear();
		}

		// Sets, so a resource named by several events is refreshed only once per run.
		Set<IResource> depthOneRefreshRequests = new HashSet<>();
		Set<IResource> depthInfiniteRefreshRequests = new HashSet<>();
		List<IResource> foldersToRegister = new ArrayList<>();

		for (RefreshRequest refreshRequest : oldRequests) {

			WatchEvent.Kind<?> kind = refreshRequest.getKind();
			IResource nextResource = refreshRequest.getResource();

			if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
				// Only resources the workspace does not know yet need discovery: refreshing the
				// parent adds the entry, and a new folder's own subtree is refreshed fully.
				if (!nextResource.exists()) {
					IContainer parent = nextResource.getParent();
					if (parent.exists())
						depthOneRefreshRequests.add(parent);
					if (nextResource instanceof IFolder)
						depthInfiniteRefreshRequests.add(nextResource);
				}

				// New folders are registered with the watcher after the refresh, even when the
				// workspace already knows them.
				if (nextResource instanceof IFolder) {
					foldersToRegister.add(nextResource);
				}
			}
			if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
				if (!nextResource.exists())
					continue;
				// Refreshes only when the disk is newer than the workspace, e.g. workspace 1000
				// and disk 2000 triggers a refresh, while equal times are skipped.
				if (nextResource.getLocalTimeStamp() < refreshRequest.getLastModified()) {
					depthOneRefreshRequests.add(nextResource);
					if (nextResource instanceof IFolder)
						depthInfiniteRefreshRequests.add(nextResource);
				}
			}

			if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
				IContainer parent = nextResource.getParent();
				if (parent.exists())
					depthOneRefreshRequests.add(parent);
			}
		}

		// Order matters: refreshes run first, because registerAll returns at once for a resource
		// that does not exist in the workspace yet.
		for (IResource nextResource : depthInfiniteRefreshRequests) {
			try {
				nextResource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException ce) {
			}
		}
		for (IResource nextResource : depthOneRefreshRequests) {
			try {
				nextResource.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException ce) {
			}
		}
		for (IResource nextResource : foldersToRegister) {
			WatchProjectServiceImpl.registerToExistingProject(nextResource);
		}
		return Status.OK_STATUS;
	}

	public synchronized void addRefreshRequest(RefreshRequest refreshRequest) {
		synchronized (refreshRequests) {
			refreshRequests.add(refreshRequest);
		}
		schedule(100L);
	}
}
