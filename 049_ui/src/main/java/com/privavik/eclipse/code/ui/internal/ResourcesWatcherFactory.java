/*
 * Chooses and caches the IResourcesWatcher used by the plugin. On Windows, when the JDK's extended
 * FILE_TREE watch modifier can be loaded, a WindowsResourcesWatcher is created; otherwise a
 * GenericResourcesWatcher is created. watchTopDirOnly records which choice was made, for callers.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.WatchEvent;
import java.nio.file.WatchEvent.Modifier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ResourcesWatcherFactory {

	private static final ResourcesWatcherFactory instance = new ResourcesWatcherFactory();
	/**
	 * Cached across calls. getWatchService(true) discards it, so the platform check and
	 * construction run again.
	 */
	private static IResourcesWatcher service;
	private boolean watchTopDirOnly = false;

	private ResourcesWatcherFactory() {
	}

	public static ResourcesWatcherFactory getInstance() {
		return instance;
	}

	public IResourcesWatcher getWatchService(boolean reset) throws IOException {
		if (reset)
			service = null;

		if (service != null)
			return service;
		watchTopDirOnly = shouldWatchTopDirectory();
		service = watchTopDirOnly ? new WindowsResourcesWatcher() : new GenericResourcesWatcher();
		return service;
	}

	private boolean shouldWatchTopDirectory() {
		if (!"win32".equals(Platform.getOS())) {
			return false;
		} else {
			try {
				WatchEvent.Modifier modifier = getTreeModifier();
				if (modifier != null) {
					return true;
				}
				return false;
			} catch (Throwable e) {
				Status status = new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui", "Can't load File tree modifier");
				CodeUI.getDefault().log(status);
				return false;
			}
		}
	}

	/**
	 * Loaded by name through the plugin's class loader with reflection, because the class is
	 * outside the standard API. Any failure logs a warning and returns null, which makes the
	 * factory pick the generic watcher.
	 */
	public Modifier getTreeModifier() {
		try {
			Class<?> clazz = CodeUI.getDefault().getClass().getClassLoader().loadClass("com.sun.nio.file.ExtendedWatchEventModifier");
			Method method = clazz.getMethod("valueOf", String.class);
			return (Modifier) method.invoke((Object) null, "FILE_TREE");
		} catch (Throwable e) {
			Status status = new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui", "Can't load File tree modifier");
			CodeUI.getDefault().log(status);
			return null;
		}
	}

	public boolean isWatchTopDirOnly() {
		return this.watchTopDirOnly;
	}

}
