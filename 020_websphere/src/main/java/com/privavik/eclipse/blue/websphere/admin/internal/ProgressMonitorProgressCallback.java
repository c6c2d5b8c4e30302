package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.admin.proxy.IProgressCallback;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Shows the progress an admin client proxy reports on a progress monitor (null: none). */
public class ProgressMonitorProgressCallback implements IProgressCallback {

	private final IProgressMonitor monitor;

	public ProgressMonitorProgressCallback(IProgressMonitor monitor) {
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
	}

	public void beginTask(String name) {
		monitor.setTaskName(name);
	}

	public void message(String message) {
		monitor.subTask(message);
	}
}
