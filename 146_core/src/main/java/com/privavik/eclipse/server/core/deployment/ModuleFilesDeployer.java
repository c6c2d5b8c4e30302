package com.privavik.eclipse.server.core.deployment;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.server.core.model.IModuleFile;
import org.eclipse.wst.server.core.model.IModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;

/**
 * Copies a module's files into its deployment directory and removes the deleted ones. Paths
 * listed in the deployment entries belong to child modules, which are deployed on their own, so
 * they are left alone.
 */
public class ModuleFilesDeployer {
	protected final List<IPath> dplEntries;
	protected final File targetDirectory;
	protected final MultiStatus status;

	public ModuleFilesDeployer(List<IPath> dplEntries, File targetDirectory, MultiStatus status) {
		this.dplEntries = dplEntries;
		this.targetDirectory = targetDirectory;
		this.status = status;
	}

	/** Copies every file of the resources, creating their folders. */
	public void saveResources(IModuleResource[] resources, SubMonitor monitor) throws PrivavikCoreException {
		monitor.setWorkRemaining(resources.length);
		for (IModuleResource resource : resources) {
			SubMonitor step = monitor.newChild(1);
			IPath path = pathOf(resource);
			if (!isChildEntry(path)) {
				if (resource instanceof IModuleFolder) {
					createFolder(path);
					saveResources(((IModuleFolder) resource).members(), step);
				} else if (resource instanceof IModuleFile) {
					copyFile((IModuleFile) resource, path, true);
				}
			}
		}
	}

	/** Copies the added and changed files of the deltas; removals are left to removeResources. */
	public void saveResources(IModuleResourceDelta[] deltas, SubMonitor monitor) throws PrivavikCoreException {
		monitor.setWorkRemaining(deltas.length);
		for (IModuleResourceDelta delta : deltas) {
			SubMonitor step = monitor.newChild(1);
			IModuleResource resource = delta.getModuleResource();
			IPath path = pathOf(resource);
			if (delta.getKind() != IModuleResourceDelta.REMOVED && !isChildEntry(path)) {
				if (resource instanceof IModuleFolder) {
					createFolder(path);
					saveResources(delta.getAffectedChildren(), step);
				} else if (resource instanceof IModuleFile && delta.getKind() != IModuleResourceDelta.NO_CHANGE) {
					copyFile((IModuleFile) resource, path, true);
				}
			}
		}
	}

	/** Deletes the files and folders that the deltas report as removed. */
	public void removeResources(IModuleResourceDelta[] deltas, SubMonitor monitor) throws PrivavikCoreException {
		monitor.setWorkRemaining(deltas.length);
		for (IModuleResourceDelta delta : deltas) {
			SubMonitor step = monitor.newChild(1);
			IPath path = pathOf(delta.getModuleResource());
			if (!isChildEntry(path)) {
				if (delta.getKind() == IModuleResourceDelta.REMOVED)
					deleteResource(path);
				else
					removeResources(delta.getAffectedChildren(), step);
			}
		}
	}

	/**
	 * Copies a module file to its path under the target directory. Without overwrite an existing
	 * file is kept.
	 */
	public void copyFile(IModuleFile file, IPath moduleRelativePath, boolean overwrite) throws PrivavikCoreException {
		File target = new File(targetDirectory, moduleRelativePath.toOSString());
		if (!overwrite && target.exists())
			return;
		DeploymentUtils.createFolder(target.getParentFile());
		try {
			InputStream in = file.getAdapter(InputStream.class);
			if (in == null) {
				File source = file.getAdapter(File.class);
				if (source == null || !source.isFile())
					throw new PrivavikCoreException("Cannot find the file {0} in the file system.",
							ServerCorePlugin.getDefault(), moduleRelativePath.toString());
				in = Files.newInputStream(source.toPath());
			}
			try {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PrivavikCoreException(ServerCorePlugin.getDefault(), e);
		}
	}

	/** Deletes the file or folder at the path under the target directory; a failure is a warning. */
	protected void deleteResource(IPath moduleRelativePath) {
		File target = new File(targetDirectory, moduleRelativePath.toOSString());
		try {
			if (target.isDirectory())
				FileUtils.deleteDirectory(target);
			else if (target.exists())
				Files.delete(target.toPath());
		} catch (IOException e) {
			status.add(ServerCorePlugin.createStatus(IStatus.WARNING, "Cannot delete {0}.", target.toString()));
		}
	}

	private void createFolder(IPath moduleRelativePath) throws PrivavikCoreException {
		DeploymentUtils.createFolder(new File(targetDirectory, moduleRelativePath.toOSString()));
	}

	private boolean isChildEntry(IPath path) {
		return dplEntries.contains(path);
	}

	private static IPath pathOf(IModuleResource resource) {
		return resource.getModuleRelativePath().append(resource.getName());
	}
}
