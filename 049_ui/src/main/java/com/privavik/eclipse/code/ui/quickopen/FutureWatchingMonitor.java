package com.privavik.eclipse.code.ui.quickopen;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * A progress monitor that also reports cancellation once the future it watches is done or
 * cancelled, so a search whose result nobody waits for any more stops early.
 */
class FutureWatchingMonitor extends ProgressMonitorWrapper {

	private final Future<?> future;

	FutureWatchingMonitor(Future<?> future, IProgressMonitor monitor) {
		super(monitor);
		this.future = future;
	}

	@Override
	public boolean isCanceled() {
		return future.isDone() || super.isCanceled();
	}
}
