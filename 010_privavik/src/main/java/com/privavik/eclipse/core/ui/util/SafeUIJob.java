/*
 * Runs a job's work on the SWT display thread only when the workbench is ready, and retries every
 * 100 ms until it is. The job manager calls run on a worker thread; run posts a runnable to the
 * display and returns ASYNC_FINISH, so the job stays running until that runnable calls done. On
 * the display thread, runInUIThread checks for a workbench window, an active shell and, unless
 * turned off, focus. Only then does it hand control to the subclass's runSafelyInUIThread.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.util.PlatformUtil;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.misc.UIStats;
import org.eclipse.ui.internal.progress.ProgressMessages;

public abstract class SafeUIJob extends Job {
	
	/**
	 * When true, the work waits while the window's shell is not the display's active shell, is
	 * hidden or minimized, or has a menu open.
	 */
	private boolean requireFocus= true;

	public SafeUIJob(String name) {
		super(name);
		setUser(false);
		setSystem(true);
	}
	
	public void doNotRequireFocus(boolean value) {
		// The argument is inverted: passing true clears requireFocus.
		requireFocus=!value;
	}
	
	final public IStatus run(final IProgressMonitor monitor) {
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		Display asyncDisplay= null;
		
		if (PlatformUI.isWorkbenchRunning())
			asyncDisplay= PlatformUI.getWorkbench().getDisplay();

		if (asyncDisplay == null) {
			// workbench not running yet
			schedule(100);
			return Status.OK_STATUS;
		}
		
		if (asyncDisplay.isDisposed())
			return Status.CANCEL_STATUS;

		asyncDisplay.asyncExec(new Runnable() {
			@Override
			public void run() {
				IStatus result= null;
				Throwable throwable= null;
				try {
					// Binds the job to the display thread, so done may be called from here after
					// run returned ASYNC_FINISH.
					setThread(Thread.currentThread());

					if (monitor.isCanceled()) {
						result= Status.CANCEL_STATUS;
					} else {
						UIStats.start(13, getName());
						result= runInUIThread(monitor);
					}
				} catch (Throwable t) {
					throwable= t;
				} finally {
					UIStats.end(13, SafeUIJob.this, getName());
					
					// The result is null only when runInUIThread threw, so the error status
					// carries that throwable.
					if (result == null) {
						result= new Status(IStatus.ERROR, "org.eclipse.ui", //$NON-NLS-1$
						IStatus.ERROR, ProgressMessages.InternalError,
						throwable);
					}
					
					// An ASYNC_FINISH job stays running until done is called, so this runs on
					// every path.
					done(result);
				}
			}
		});
		return ASYNC_FINISH;
	}
	
	private IStatus runInUIThread(final IProgressMonitor monitor) {
		try {
			IWorkbench workbench= PlatformUI.getWorkbench();
			if (workbench.getWorkbenchWindowCount() == 0) {
				schedule(100);
				return Status.OK_STATUS;
			}

			IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
			if (window == null) {
				schedule(100);
				return Status.OK_STATUS;
			}

			Shell workbenchShell= window.getShell();
			if (workbenchShell == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			
			if (requireFocus) {
				if (isShellShowingMenu(workbenchShell) || (workbenchShell.getDisplay().getActiveShell() != workbenchShell
						|| !workbenchShell.isVisible() || workbenchShell.getMinimized())) {
					schedule(100);
					return Status.OK_STATUS;
				}
			}
			return runSafelyInUIThread(monitor);
		} finally {
			// Ends the monitor on every path, including the retry returns.
			monitor.done();
		}
	}
	
	protected abstract IStatus runSafelyInUIThread(IProgressMonitor monitor);
	
	public static boolean isShellShowingMenu(Shell workbenchShell) {
		if (workbenchShell==null || !PlatformUtil.isWindowsPlatform())
			return false;
		try {
			// Reads a private SWT Shell field by reflection, and only on Windows; any exception,
			// such as the field not existing, counts as no menu showing.
			Field activeShell = Shell.class.getDeclaredField("activeMenu");
			activeShell.setAccessible(true);
			if (activeShell.get(workbenchShell)!=null)
				return true;
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

}
