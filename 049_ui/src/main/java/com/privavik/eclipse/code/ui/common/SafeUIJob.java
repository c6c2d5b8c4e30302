/*
 * Base class for UI jobs that only do their work when the workbench shell is present, active,
 * visible, not minimized and, on win32, not showing a menu. Otherwise the job schedules itself
 * again after 100 ms and reports OK, so it keeps retrying until those conditions hold. Subclasses
 * put their work in runSafelyInUIThread, which runs only when every check passes.
 */
package com.privavik.eclipse.code.ui.common;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public abstract class SafeUIJob extends UIJob {

	public SafeUIJob(String name) {
		super(name);
	}

	/*
	 * Delays and reschedules the job while the workbench shell is missing,
	 * inactive, hidden, minimized or showing a context menu, so the work is
	 * not run while a context menu is active.
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		try {
			Shell workbenchShell = getWorkbenchShell();
			if (workbenchShell == null
					|| isShellShowingMenu(workbenchShell)
					|| workbenchShell.getDisplay().getActiveShell() != workbenchShell
					|| !workbenchShell.isVisible()
					|| workbenchShell.getMinimized()) {
				// Retrying with OK_STATUS rather than an error keeps the job quiet, and the
				// retries have no limit.
				schedule(100);
				return Status.OK_STATUS;
			}
			return runSafelyInUIThread(monitor);
		} finally {
			// In the finally block, the monitor is completed on both the retry path and the work
			// path.
			monitor.done();
		}
	}

	private boolean isShellShowingMenu(Shell workbenchShell) {
		if ((workbenchShell != null) && "win32".equals(Platform.getOS())) {
			try {
				// Reads the private SWT field through reflection; a non-null value means a menu is
				// open on this shell.
				Field activeShell = Shell.class.getDeclaredField("activeMenu");
				activeShell.setAccessible(true);
				if (activeShell.get(workbenchShell) != null) {
					return true;
				}
				return false;
			} catch (Exception e) {
				// no such field or access error
				return false;
			}
		}
		return false;
	}

	private Shell getWorkbenchShell() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// With no active window, such as when another application has focus, the first open
		// window's shell is used; the active-shell check above then still forces a retry.
		if (window == null) {
			IWorkbenchWindow[] workbenchWindows = workbench
					.getWorkbenchWindows();
			if (workbenchWindows != null && workbenchWindows.length > 0) {
				return workbenchWindows[0].getShell();
			}
			return null;
		}
		return window.getShell();
	}

	/**
	 * Called on the UI thread only after every shell check has passed; the returned status becomes
	 * the job's result.
	 */
	protected abstract IStatus runSafelyInUIThread(IProgressMonitor monitor);

}
