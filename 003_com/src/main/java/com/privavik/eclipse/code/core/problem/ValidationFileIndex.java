package com.privavik.eclipse.code.core.problem;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentNavigableMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mapdb.DB;
import org.mapdb.DBMaker;

/**
 * Implementation of the validation file index.
 * 
 * Validation file index tracks the modification stamp of each file at the time
 * validation was run on it, so that files which have not changed since their
 * last validation are not validated again.
 */
public enum ValidationFileIndex {
	/**
	 * Single shared instance, so every caller uses one index file, one commit counter and one
	 * in-memory working map.
	 */
	INSTANCE;

	private final static String INDEX_DIR = "validationIndex";
	private final static String INDEX_FILE = "timestamps";
	/**
	 * Number of stored timestamps between forced commits.
	 */
	private final static int COMMIT_EVERY = 50;
	/**
	 * Delay in milliseconds passed to the commit job's schedule (60000 = 60 s).
	 */
	private final static int COMMIT_AT_LEAST = 60000;

	private IResourceChangeListener resourceListener;

	private final class ResourceListener implements IResourceChangeListener {

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			try {
				// The visitor returns true so the children of every changed container are visited,
				// but only removed files are dropped from the index.
				event.getDelta().accept(delta -> {
					IResource res = delta.getResource();
					int kind = delta.getKind();
					// Keys are full workspace paths in OS form, the same form storeTimestamp
					// writes.
					if (res instanceof IFile && kind == IResourceDelta.REMOVED) {
						// file removed, remove it from index
						validationTimestamp.remove(res.getFullPath().toOSString());
					}
					return true;
				});
			} catch (CoreException e) {
				CodeCore.getDefault().log(e);
			}
		}
	}

	private DB indexDB;
	private ConcurrentNavigableMap<String, Long> validationTimestamp;
	private boolean isStarted = false;
	private int sinceLastCommit = 0;
	private CommitJob commitJob = new CommitJob();
	private Map<IFile, Long> workingMap = new HashMap<>();

	/**
	 * Checks whether the specified resource should be validated or not. Note, this
	 * is related only to timestamp of the resource being validated. If there were
	 * any changes in resources that the validated resource depends on, or any
	 * configuration change that affects the results, the results of this method
	 * cannot be taken in consideration. A false result means the file was
	 * validated before (or is currently being processed) and its timestamp was
	 * not changed since then.
	 * 
	 * @param file    IFile to be checked for validation. This is a bit of a
	 *                performance hit as it needs to be refreshed from disk.
	 * @param persist If set to true and the file should be validated, the file is
	 *                temporarily recorded as being processed so that it is not
	 *                reported again until its timestamp changes or it is stored.
	 * @return true if the file should be validated, false otherwise.
	 */
	synchronized public boolean shouldValidate(final IFile file, final boolean persist) {
		// The index opens lazily on first use; open() also returns early once started.
		if (!isStarted) {
			open();
		}
		try {
			// Refreshing first makes the stamp reflect edits made outside the workspace; if the
			// refresh fails, the cached stamp is used.
			file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (CoreException e) {
			// don't care, just check timestamp
		}
		String filePath = file.getFullPath().toOSString();
		long tsNow = file.getModificationStamp();
		// A file handed out with persist stays suppressed until its stamp changes, even before
		// storeTimestamp records it.
		Long tsWorking = workingMap.get(file);
		if (tsWorking != null) {
			// this one is currently or already processed by caller
			// no not report it back for reprocessing
			if (tsNow == tsWorking) {
				return false;
			}
		}
		// Stored and current stamps are compared as numbers: stored 7 and now 7 gives false, now 8
		// gives true. An unknown path always gives true.
		Long _timestamp = validationTimestamp.get(filePath);
		if (_timestamp != null) {
			// we have seen it before, report if the stored timestamp is the same
			if (_timestamp == tsNow) {
				return false;
			}
		}
		// Without persist nothing is recorded, so repeated calls keep returning true until
		// storeTimestamp runs.
		if (persist) {
			// store it in the in memory map to avoid repeated while caller is
			// working on it
			workingMap.put(file, tsNow);
		}
		return true;
	}

	/**
	 * Store timestamps of files that had been validated. The current modification
	 * stamp of the file is recorded; the index is committed after every
	 * {@value #COMMIT_EVERY} stored files.
	 * 
	 * @param file IFile to store a timestamp for
	 */
	synchronized public void storeTimestamp(final IFile file) {
		if (!isStarted) {
			open();
		}
		String filePath = file.getFullPath().toOSString();
		// The file moves from the working map to the persistent map. The stamp written is read
		// now, not the one seen in shouldValidate.
		workingMap.remove(file);
		validationTimestamp.put(filePath, file.getModificationStamp());
		// count how many files have been stored
		sinceLastCommit++;
		// With COMMIT_EVERY at 50, the 50th, 100th and later stores commit, and the counter resets
		// after each commit.
		if (sinceLastCommit >= COMMIT_EVERY) {
			// if we have more files then commit every time
			indexDB.commit();
			sinceLastCommit = 0;
		}
		// cancel a job that does commit if we are still adding files.
		commitJob.cancel();
		// schedule it again, if we are adding files, will be cancelled again
		commitJob.schedule(COMMIT_AT_LEAST);
	}

	/**
	 * Cleans all the files of the specified project
	 * 
	 * @param project Project to be cleaned.
	 */
	synchronized public void clean(IProject project) {
		if (!isStarted) {
			open();
		}
		try {
			// Flag 0 visits every member of the project. Both persisted and working entries are
			// removed, and the commit below still runs if the visit fails part-way.
			project.accept(proxy -> {
				if (proxy.getType() == IResource.FILE) {
					IFile file = (IFile) proxy.requestResource();
					String filePath = file.getFullPath().toOSString();
					if (validationTimestamp.containsKey(filePath)) {
						validationTimestamp.remove(filePath);
					}
					if (workingMap.containsKey(file)) {
						workingMap.remove(file);
					}
				}
				return true;
			}, 0);
		} catch (CoreException e) {
			CodeCore.getDefault().log(e);
		}
		indexDB.commit();
	}

	/**
	 * Removes specific files from the file index. Unlike the project-wide
	 * {@link #clean(IProject)}, only the given files are removed, and the index is
	 * committed afterwards.
	 * 
	 * @param files Files to be removed from the index.
	 */
	synchronized public void remove(Set<IFile> files) throws CoreException {
		if (!isStarted) {
			open();
		}
		for (IFile file : files) {
			String filePath = file.getFullPath().toOSString();
			if (validationTimestamp.containsKey(filePath)) {
				validationTimestamp.remove(filePath);
			}
			if (workingMap.containsKey(file)) {
				workingMap.remove(file);
			}
		}
		// One commit for the whole set, even when the set is empty.
		indexDB.commit();
	}

	/**
	 * Close the index. Should be called when workspace is closing to make sure
	 * everything is committed.
	 */
	public void close() {
		if (!isStarted) {
			return;
		}
		// The listener is removed before the final commit, so no removal events reach a closed
		// database.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		indexDB.commit();
		indexDB.close();
	}

	private void open() {
		if (isStarted) {
			return;
		}
		// init the DB
		String indexRoot = Platform.getStateLocation(CodeCore.getDefault().getBundle()).append(ValidationFileIndex.INDEX_DIR).toOSString();
		File indexRootDirectory = new File(indexRoot);
		if (!indexRootDirectory.exists()) {
			indexRootDirectory.mkdirs();
		}
		File dbFile = new File(indexRootDirectory, INDEX_FILE);
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
			} catch (final IOException e) {
				CodeCore.getDefault().log(e);
			}
		}
		indexDB = DBMaker.newFileDB(dbFile)
	            .closeOnJvmShutdown()
	            .make();
		
		// The map is stored in the database under this name; changing the name starts from an
		// empty index.
		validationTimestamp = indexDB.getTreeMap("validationTimestamps");
		// cleanup the stored files, remove non-existent ones
		cleanup();
		// add a resource listener to remove files that get removed
		resourceListener = new ResourceListener();
		// POST_CHANGE only, so deletions are seen after they have been applied to the workspace.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
		isStarted  = true;
	}

	/**
	 * Most of the clean-ups are already performed by the resource listener that
	 * listens for changes in the workspace. However, in case resources get removed
	 * while the IDE was off/workspace not loaded, this cleanup would check if files
	 * are still there and remove them from timestamps if they aren't.
	 */
	private void cleanup() {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		for (String filePath: validationTimestamp.keySet()) {
			boolean exists = false;
			try {
				// A path that is not a valid workspace file path, such as a single segment, throws
				// here and counts as missing.
				exists = workspaceRoot.getFile(new Path(filePath)).exists();
			} catch (IllegalArgumentException e) {
				// we can ignore, file wouldn't exist in this case
			}
			if (!exists) {
				validationTimestamp.remove(filePath);
			}
		}
		indexDB.commit();
	}
	
	/**
	 * System job that is cancelled and rescheduled every time a timestamp is stored.
	 */
	private final class CommitJob extends Job {

		public CommitJob() {
			super("Commit Build Timestamps");
			// A system job, so it is not shown to the user as a progress entry.
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// does no work itself
			return Status.OK_STATUS;
		}

	}
}
