/*
 * Base for watchers that map Eclipse containers to file system paths watched by one java.nio
 * WatchService. Each registered WatchKey is stored in keys together with the container and path it
 * covers, so events can be traced back to workspace resources. getResource turns a changed child
 * file into a workspace handle. watchForProject registers the project root and then its subtree,
 * unregisterProject cancels every key under the project location, and stopWatching closes the
 * whole service.
 */
package com.privavik.eclipse.code.ui.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public abstract class AbstractResourcesWatcher implements IResourcesWatcher {

	protected static final int MAX_AUTOREFRESH_DEPTH = 20;

	/**
	 * Pairs a workspace container with the absolute path its key watches.
	 */
	protected class Watching {
		IContainer folder;
		Path path;

		public Watching(IContainer folder, Path path) {
			this.folder = folder;
			this.path = path;
		}
	}

	/**
	 * Looked up by WatchKey. unregisterProject removes every entry whose path lies under a
	 * project's location.
	 */
	protected final Map<WatchKey, Watching> keys;
	protected WatchService watcher;

	public AbstractResourcesWatcher() throws IOException {
		watcher = FileSystems.getDefault().newWatchService();
		keys = new ConcurrentHashMap<>();
	}

	@Override
	public void watchForProject(IProject project) throws IOException {
		// Closed projects are skipped without registering anything.
		if (project.isOpen()) {
			Path path = FileSystems.getDefault().getPath(project.getLocation().toString());
			WatchKey key = register(path);
			keys.put(key, new Watching(project, path));
			registerAll(project);
		}
	}

	@Override
	public void stopWatching() throws IOException {
		watcher.close();
	}

	/**
	 * Returns true when a resource should not be watched. Files are excluded first, and so are
	 * inaccessible resources when accessibilityCheck is set.
	 */
	protected boolean isExcludedFolder(IResource childFolder, boolean accessibilityCheck) {
		if (childFolder.getType() == IResource.FILE)
			return true;
		if (accessibilityCheck && !childFolder.isAccessible())
			return true;
		// This check runs before the derived check, so node_modules itself and scoped folders such
		// as node_modules/@types stay watched even when marked derived. Other direct children of
		// node_modules, for example node_modules/lodash, are excluded by the parent check below.
		if (childFolder.getName().equalsIgnoreCase("node_modules")
				|| childFolder.getName().startsWith("@") && childFolder.getParent() != null
						&& childFolder.getParent().getName().equalsIgnoreCase("node_modules"))
			return false;
		if (childFolder.isDerived())
			return true;
		if (".settings".equalsIgnoreCase(childFolder.getName()))
			return true;
		String name = childFolder.getName().toLowerCase();
		// build output folders directly below a project
		if (("bin".equals(name) || "target".equals(name) || "out".equals(name)) && childFolder.getType() != IResource.PROJECT
				&& childFolder.getParent().getType() == IResource.PROJECT)
			return true;
		IContainer parent = childFolder.getParent();
		if (parent != null && parent.getName().equalsIgnoreCase("node_modules"))
			return true;
		// Paths deeper than 20 segments, counted from the workspace root, are excluded.
		if (childFolder.getFullPath().segmentCount() > MAX_AUTOREFRESH_DEPTH)
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	protected <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}

	/**
	 * Builds a handle that may not exist yet. A parent that is neither a folder nor a project,
	 * such as the workspace root, yields null.
	 */
	protected IResource getResource(IContainer parentFolder, File childFile) {
		if (childFile.isDirectory()) {
			if (parentFolder instanceof IFolder)
				return ((IFolder) parentFolder).getFolder(childFile.getName());
			else if (parentFolder instanceof IProject)
				return ((IProject) parentFolder).getFolder(childFile.getName());
		} else {
			if (parentFolder instanceof IFolder)
				return ((IFolder) parentFolder).getFile(childFile.getName());
			else if (parentFolder instanceof IProject)
				return ((IProject) parentFolder).getFile(childFile.getName());
		}
		return null;
	}

	@Override
	public synchronized void unregisterProject(IProject project) throws IOException {
		if (project == null)
			return;

		if (!project.exists())
			return;

		// Path.startsWith compares whole name elements, so a sibling project at /ws/app2 is not
		// removed along with /ws/app. Keys are collected first and removed afterwards.
		Path path = FileSystems.getDefault().getPath(project.getLocation().toString());
		List<WatchKey> keysToRemove = new ArrayList<>();
		for (Entry<WatchKey, Watching> nextEntry : keys.entrySet())
			if (nextEntry.getValue().path.startsWith(path))
				keysToRemove.add(nextEntry.getKey());

		for (WatchKey key : keysToRemove) {
			key.cancel();
			keys.remove(key);
		}
	}

}
