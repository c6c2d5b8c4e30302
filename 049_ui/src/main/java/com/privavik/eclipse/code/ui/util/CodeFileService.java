package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.ChangeHandlerManager;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IChangeHandler;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Bridge workspace files to local system files.
 *
 */
public class CodeFileService {

	/**
	 * Single shared instance. Every public method is synchronized, which also guards
	 * synchronizedFiles.
	 */
	private static final CodeFileService instance = new CodeFileService();
	
	/**
	 * Maps each workspace full path to its local copy, for files that have no local location.
	 */
	private final Map<IPath, File> synchronizedFiles = new HashMap<>();
	
	public static CodeFileService getInstance() {
		return instance;
	}
	
	private CodeFileService() {
	}

	/**
	 * Retrieve the local file for an IFile: the workspace file if it directly exists on
	 * the local file system, or a previously synchronized local file. Empty if the file
	 * is on a remote file system and was never retrieved.
	 */
	public synchronized Optional<File> getFileFor(IFile ifile) {
		// A non-null location means the file is already on the local file system. It is returned
		// as is and never copied.
		IPath localPath = ifile.getLocation();
		if (localPath != null)
			return Optional.of(localPath.toFile());
		
		File match = synchronizedFiles.get(ifile.getFullPath());
		if (match != null)
			return Optional.of(match);

		return Optional.empty();
	}

	public synchronized boolean isSyncedFile(IFile ifile) {
		return synchronizedFiles.containsKey(ifile.getFullPath());
	}

	/**
	 * Retrieve the local file for an IFile. If the file is in the workspace, returns a
	 * File object pointing to the workspace location; if the file is in a remote file
	 * system, that file's content will be synchronized with a local file.
	 * 
	 * @param synchronizeIfChanged whether an already synchronized file is synchronized
	 *        again when its modification time differs from the workspace file
	 */
	public synchronized CompletableFuture<File> getOrSyncFileFor(IFile ifile, boolean synchronizeIfChanged) {
		IPath localPath = ifile.getLocation();
		if (localPath != null)
			return CompletableFuture.completedFuture(localPath.toFile());
		
		File match = synchronizedFiles.get(ifile.getFullPath());
		if (match != null) {
			// Copies again only when asked to and the local file's timestamp differs from the
			// workspace file's local time stamp, which each copy takes over.
			if (synchronizeIfChanged && match.lastModified() != ifile.getLocalTimeStamp())
				return syncFileFrom(ifile, match);
			else
				return CompletableFuture.completedFuture(match);
		}
		
		// The mapping is stored before the copy job runs, so getFileFor can return a file whose
		// copy is still in progress.
		match = getLocalFileFor(ifile.getFullPath());
		synchronizedFiles.put(ifile.getFullPath(), match);
		return syncFileFrom(ifile, match);
	}

	public synchronized Optional<IFile> getIFileFor(String absolutePath, boolean refreshIfNotFound) {
		// Turns the URI-style form "/C:/work/a.js" into "C:/work/a.js" before any lookup.
		if (PlatformUtil.isWindowsPlatform() && absolutePath.length() > 3 && 
				absolutePath.charAt(0) == '/' && absolutePath.charAt(2) == ':')
			absolutePath = absolutePath.substring(1);
		
		// The lookup order is change handler, then synchronized copies, then project locations. A
		// failing handler lookup falls through to the next step.
		try {
			IChangeHandler handler = ChangeHandlerManager.getHandler(absolutePath);
			if (handler != null) {
				IFile file = handler.getAdapter(IFile.class);
				if (file != null)
					return Optional.of(file);
			}
		} catch (Exception e) {
		}

		for (Map.Entry<IPath, File> next : synchronizedFiles.entrySet()) {
			if (absolutePath.equals(EngineService.getPath(next.getValue()))) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(next.getKey());
				if (file != null)
					return Optional.of(file);
			}
		}
		
		IPath filePath = new Path(absolutePath);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : root.getProjects()) {
			IPath projectLocation = project.getLocation();
			if (projectLocation != null) {
				boolean isWindowsPrefix = false;
				if (PlatformUtil.isWindowsPlatform() && projectLocation.getDevice() != null && 
						projectLocation.getDevice().equalsIgnoreCase(filePath.getDevice()) &&
						projectLocation.segmentCount() < filePath.segmentCount()) {
					// on Windows, compare the leading segments of the file path with the
					// project location once the devices match case-insensitively
					Object[] projectSegmentsFromFile = 
							ArrayUtils.subarray(filePath.segments(), 0, projectLocation.segmentCount());
					isWindowsPrefix = ArrayUtils.isEquals(
							projectLocation.segments(), projectSegmentsFromFile);
				}
				// The path becomes relative to the project, e.g. file /ws/p/src/a.js in project
				// /ws/p gives src/a.js.
				if (isWindowsPrefix || projectLocation.isPrefixOf(filePath)) {
					IPath relativePath = filePath.makeRelativeTo(projectLocation);
					IFile file = project.getFile(relativePath);
					if (file.exists()) {
						return Optional.of(file);
					} else if (refreshIfNotFound) {  
						// file is not known to the workspace at the specified path
						File systemFile = new File(absolutePath);
						if (systemFile.exists()) {
							// refresh the deepest existing folder on the path so the file gets in
							try {
								// For src/new/a.js where src exists but new does not, the loop
								// refreshes src recursively and stops.
								IPath toRefresh = new Path("/");
								for(String segment : relativePath.segments()) {
									IPath newToRefresh = toRefresh.append(segment);
									IResource res = project.findMember(newToRefresh);
									if(res == null) {
										res = root.findMember(project.getFullPath().append(toRefresh));
										if(res != null) {
											res.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
											break;
										}
									}
									toRefresh = newToRefresh;
								}
								// If the file is still unknown after the refresh, the search moves
								// on to the remaining projects.
								if (file.exists())
									return Optional.of(file);
							} catch (CoreException e) {
								CodeUI.getDefault().log(e);
							}
						}
					}
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * E.g. workspace path /proj/a.js maps to <core storage>/remote/proj/a.js.
	 */
	private File getLocalFileFor(IPath fullPath) {
		IPath path = new Path(CodeCore.getDefaultCoreStorageLocation());
		return path.append("remote").append(fullPath).toFile();
	}


	/**
	 * The copy runs in a background job. The job always reports OK; a failure drops the stored
	 * mapping and completes the returned future exceptionally.
	 */
	private CompletableFuture<File> syncFileFrom(IFile ifile, File match) {
		match.getParentFile().mkdirs();
		CompletableFuture<File> result = new CompletableFuture<>();
		Job job = new Job("Synchronize " + ifile.getName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try (InputStream in = ifile.getContents()) {
					try (FileOutputStream out = new FileOutputStream(match)) {
						byte[] buffer = new byte[1048576];
						int numread;
						while ((numread = in.read(buffer)) >= 0) {
							out.write(buffer, 0, numread);
						}
						match.setLastModified(ifile.getLocalTimeStamp());
						result.complete(match);
					}
				} catch (Exception e) {
					synchronized (CodeFileService.this) {
						synchronizedFiles.remove(ifile.getFullPath(), match);
					}
					result.completeExceptionally(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return result;
	}
}
