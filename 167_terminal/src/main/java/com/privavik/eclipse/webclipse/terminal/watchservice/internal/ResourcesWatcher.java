/*
 * Wraps one Java WatchService and maps its directory events onto Eclipse resources.
 * watchForProject and registerAll register the project root and its folder tree, and store each
 * WatchKey with the container and path it watches. processEvents runs on the listening thread and
 * blocks on the service. It resolves each event's name against the stored path, registers new
 * directories, and passes a RefreshRequest to WatchProjectServiceImpl. unregisterProject cancels a
 * project's keys, and stopWatching closes the service, which ends processEvents.
 */
package com.privavik.eclipse.webclipse.terminal.watchservice.internal;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An adapter built around Java watch service. It watches operating system file
 * changes and maps then to Eclipse resources so that new changes can be
 * interpreted. For example, a replaced resource is first deleted by OS and then
 * ti's contents are created.
 */

public class ResourcesWatcher {
	/**
	 * Events carry only a name relative to the registered directory, so this map supplies the
	 * directory and its container; it is concurrent because registration jobs and the listening
	 * thread both use it.
	 */
	private final Map<WatchKey, Watching> keys;
	private WatchService watcher = FileSystems.getDefault().newWatchService();
	/**
	 * Compared with a resource's full workspace path segment count, e.g. /proj/a/b has 3; deeper
	 * folders are neither watched nor refreshed.
	 */
	private static final int MAX_AUTOREFRESH_DEPTH = 20;

	private class Watching {
		IContainer folder;
		Path path;

		public Watching(IContainer folder, Path path) {
			this.folder = folder;
			this.path = path;
		}

	}

	/**
	 * Closing makes a blocked take() throw ClosedWatchServiceException, which ends processEvents.
	 */
	public void stopWatching() throws IOException {
		watcher.close();
	}

	public ResourcesWatcher() throws IOException {
		this.keys = new ConcurrentHashMap<>();
	}

	public void watchForProject(IProject project) throws IOException {
		if (project.isOpen()) {
			Path dir = FileSystems.getDefault().getPath(project.getLocation().toString());
			WatchKey key = register(dir);
			keys.put(key, new Watching(project, dir));
			// The visitor meets the project itself as a non-folder, so the root is not registered
			// twice; it only descends.
			registerAll(project);
		}
	}

	/**
	 * Prunes inaccessible resources, files, .settings, folders directly inside node_modules
	 * (node_modules itself is still watched) and folders past the depth limit. A folder that fails
	 * to register is logged and its subtree is skipped.
	 */
	public void registerAll(IResource resourse) {
		if (!resourse.exists() || PlatformUIUtil.getWorkbench().isClosing()) {
			return;
		}
		try {
			resourse.accept(new IResourceProxyVisitor() {

				@Override
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (!proxy.isAccessible()) {
						return false;
					}
					if (IResource.FILE == proxy.getType()) {
						return false;
					}
					if (".settings".equalsIgnoreCase(proxy.getName())) {
						return false;
					}
					IResource res = proxy.requestResource();
					if (res instanceof IFolder) {
						IFolder folder = (IFolder) res;
						IContainer parent = folder.getParent();
						if (parent != null && parent.getName().equalsIgnoreCase("node_modules")) {
							return false;
						}
						if (res.getFullPath().segmentCount() > MAX_AUTOREFRESH_DEPTH) {
							return false;
						}

						Path dir = FileSystems.getDefault().getPath(folder.getLocation().toString());
						WatchKey key;
						try {
							key = register(dir);
						} catch (IOException e) {
							TerminalPlugin.getDefault().log(new Status(IStatus.ERROR,
									"com.privavik.eclipse.webclipse.terminal",
									"Error registering watchers for folder '" + folder.getLocation().toString() + "'", e));
							return false;
						}
						keys.put(key, new Watching(folder, dir));

					}
					return true;
				}
			}, IResource.NONE);
		} catch (CoreException ce) {
			TerminalPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.terminal",
					"Error registering watchers for '" + resourse.getName() + "'", ce));
		}
	}

	/**
	 * For a directory already registered with this service, the existing key is returned, so the
	 * map entry is simply replaced.
	 */
	private WatchKey register(Path dir) throws IOException {
		WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
				StandardWatchEventKinds.ENTRY_MODIFY);
		return key;
	}

	/**
	 * Runs until the service is closed or the thread is interrupted. OVERFLOW events are skipped,
	 * so events lost by the OS are not recovered here.
	 */
	void processEvents() {
		while (true) {

			WatchKey key;
			try {
				key = watcher.take();
			} catch (InterruptedException | ClosedWatchServiceException e) {
				return;
			}

			Watching watching = keys.get(key);

			// key was cancelled or is not yet recorded
			if (watching == null) {
				continue;
			}

			Path dir = watching.path;
			IContainer parentFolder = watching.folder;

			if (dir == null) {
				continue;
			}

			for (WatchEvent<?> event : key.pollEvents()) {
				WatchEvent.Kind<?> kind = event.kind();

				if (kind == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}

				// Context for directory entry event is the file name of entry
				WatchEvent<Path> ev = cast(event);
				Path name = ev.context();
				Path child = dir.resolve(name);
				java.io.File childAsFile = child.toFile();

				// The resource is a handle and may not exist in the workspace yet; RefreshJob
				// decides what to refresh.
				IResource nextResource = getResource(parentFolder, childAsFile);
				if (nextResource == null) {
					continue;
				}

				if (nextResource.getFullPath().segmentCount() > MAX_AUTOREFRESH_DEPTH) {
					continue;
				}

				// register a directory that appears outside of node_modules
				if (childAsFile.isDirectory()) {
					if (!childAsFile.getParentFile().getName().equalsIgnoreCase("node_modules")) {
						try {
							WatchKey childKey = register(child);
							keys.put(childKey, new Watching((IFolder) nextResource, child));
						} catch (IOException x) {
							// FileSystemException, for example when the directory vanished before
							// registration, is logged only in debug mode.
							if (!(x instanceof FileSystemException) || TerminalPlugin.getDefault().isDebugging())
								TerminalPlugin.getDefault().log(new Status(IStatus.ERROR,
										"com.privavik.eclipse.webclipse.terminal",
										"Error registering watchers for folder '" + childAsFile.getPath() + "'", x));
						}
					}
				}
				WatchProjectServiceImpl.addRefreshRequest(new RefreshRequest(kind, nextResource, childAsFile.lastModified()));
			}

			// A key must be reset to deliver further events. An invalid key, for example for a
			// deleted directory, is dropped. The loop keeps running even when no keys remain, so
			// folders registered later still deliver events.
			boolean valid = key.reset();
			if (!valid) {
				keys.remove(key);
			}
		}
	}

	/**
	 * Chooses folder or file by the current disk state, so a deleted directory maps to a file
	 * handle. Returns null when the parent is neither a folder nor a project.
	 */
	private IResource getResource(IContainer parentFolder, File file) {
		if (file.isDirectory()) {
			if (parentFolder instanceof IFolder) {
				return ((IFolder) parentFolder).getFolder(file.getName());
			} else if (parentFolder instanceof IProject) {
				return ((IProject) parentFolder).getFolder(file.getName());
			}
		} else {
			if (parentFolder instanceof IFolder) {
				return ((IFolder) parentFolder).getFile(file.getName());
			} else if (parentFolder instanceof IProject) {
				return ((IProject) parentFolder).getFile(file.getName());
			}
		}
		return null;
	}

	/**
	 * Events of the three registered kinds carry a Path context, which is what callers expect
	 * here.
	 */
	@SuppressWarnings("unchecked")
	static <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}

	/**
	 * Path.startsWith compares whole name elements, so /ws/proj does not match keys under
	 * /ws/proj2. Keys are collected first, then cancelled and removed. Nothing happens if the
	 * project no longer exists.
	 */
	public synchronized void unregisterProject(IProject project) throws IOException {
		if (null != project && project.exists()) {
			Path path = FileSystems.getDefault().getPath(project.getLocation().toString());

			List<WatchKey> keysToRemove = new ArrayList<>();

			for (Map.Entry<WatchKey, Watching> nextEntry : keys.entrySet()) {
				Watching nextValue = nextEntry.getValue();
				if (nextValue.path.startsWith(path)) {
					keysToRemove.add(nextEntry.getKey());
				}
			}
			for (WatchKey keyToRemove : keysToRemove) {
				keyToRemove.cancel();
				keys.remove(keyToRemove);
			}
		}
	}

}
