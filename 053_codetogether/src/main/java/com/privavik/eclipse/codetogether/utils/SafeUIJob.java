package com.privavik.eclipse.codetogether.utils;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.misc.UIStats;
import org.eclipse.ui.internal.progress.ProgressMessages;

/**
 * Similar to {@link UIJob}, but adds an additional check to make sure the main
 * window is not in menu display in Win32. In this case, the job will reschedule
 * itself.
 *
 */
@SuppressWarnings("restriction")
public abstract class SafeUIJob extends Job {

	private boolean requireFocus = true;

	/**
	 * Construct a job with the provided name.
	 * 
	 * @param name
	 */
	public SafeUIJob(String name) {
		super(name);
		setUser(false);
		setSystem(true);
	}
	
	public void doNotRequireFocus(boolean value) {
		requireFocus = !value;
	}

	/*
	 * @see org.eclipse.core.runtime.jobs.Job#run(IProgressMonitor)
	 */
	public final IStatus run(final IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		Display syncDisplay = null;

		if (PlatformUI.isWorkbenchRunning()) {
			syncDisplay = PlatformUI.getWorkbench().getDisplay();
		}
		//In case the workbench has been shutdown
		if (syncDisplay == null) {
			//reschedule the job for 100ms
			schedule(100);
			return Status.OK_STATUS;
		}
		if (syncDisplay.isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		final Display asyncDisplay = syncDisplay;
		asyncDisplay.asyncExec(new Runnable() {
			public void run() {
				IStatus result = null;
				Throwable error = null;
				try {
					setThread(Thread.currentThread());

					// if the monitor is cancelled, do not run.
					if (monitor.isCanceled()) {
						result = Status.CANCEL_STATUS;
						return;
					}

					UIStats.start(13, getName());
					result = runInUIThread(monitor);

				} catch (Throwable thrown) {
					error = thrown;
				} finally {
					UIStats.end(13, SafeUIJob.this, getName());
					if (result == null) {
						result = new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, IStatus.ERROR, ProgressMessages.InternalError,
								error);
					}
					done(result);
				}
			}
		});
		return ASYNC_FINISH;
	}

	/**
	 * Wrap the runnnable.
	 * 
	 * @param monitor
	 * @return IStatus
	 */
	private IStatus runInUIThread(IProgressMonitor monitor) {
		try {			
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench.getWorkbenchWindowCount() == 0) {
				schedule(100);
				return Status.OK_STATUS;
			}
			
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			
			Shell workbenchShell = window.getShell();
			if (workbenchShell == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			
			if (requireFocus && isShellShowingMenu(workbenchShell)) {
				//reschedule this job and wait for the shell to close its menu
				schedule(100);
				return Status.OK_STATUS;
			}
				
			if (requireFocus && (workbenchShell.getDisplay().getActiveShell() != workbenchShell || !workbenchShell.isVisible() || workbenchShell.getMinimized())) {
				schedule(100);
				return Status.OK_STATUS;
			}
			
			return runSafelyInUIThread(monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Get if the shell is still showing a menu or not.
	 * @param workbenchShell
	 * @return Return <code>true</code> if the shell is showing a menu
	 */
	public static boolean isShellShowingMenu(Shell workbenchShell) {
		if (workbenchShell != null && "win32".equals(Platform.getOS())) { //$NON-NLS-1$
			//read the private field 'activeMenu' using reflection
			try {
				Field activeMenuField = Shell.class.getDeclaredField("activeMenu"); //$NON-NLS-1$
				activeMenuField.setAccessible(true);
				Object activeMenu = activeMenuField.get(workbenchShell);
				if (activeMenu != null) {
					return true;
				}
			} catch (Exception e) {
				//We cannot determine if the shell is waiting for the menu to close. In this case, we assume the shell has
				//no menu and continue.
			}
		}
		return false;
	}

	/**
	 * Run safely in the UI thread.
	 * @param monitor
	 * @return the status of the run
	 */
	protected abstract IStatus runSafelyInUIThread(final IProgressMonitor monitor);

}
