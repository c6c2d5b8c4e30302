/*
 * Records when the workbench first shows a visible active shell, as one shared CompletableFuture
 * created lazily under the class lock. A UI job checks the active shell and completes the future
 * once it is visible. isVisible can complete the future earlier when it is called on the UI
 * thread.
 */
package com.privavik.eclipse.core.ui.util;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WaitForWorkbench {

    private static CompletableFuture<Void> future;

    public static boolean isVisible() {
	if (whenVisible().isDone())
	    return true;
	// Display.getCurrent is null off the UI thread; there the shell checks are skipped and false
	// is returned.
	if (Display.getCurrent() != null) {
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    if (workbench.getWorkbenchWindowCount() > 0) {
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null && window.getShell() != null) {
		    Shell activeShell = Display.getCurrent().getActiveShell();
		    if (activeShell != null && activeShell.isVisible()) {
			whenVisible().complete(null);
			return true;
		    }
		}
	    }
	}
	return false;
    }

    public static void whenVisible(Runnable run) {
	// thenRunAsync without an executor runs the task on the common fork-join pool, not on the UI
	// thread.
	whenVisible().thenRunAsync(run);
    }

    public synchronized static CompletableFuture<Void> whenVisible() {
	if (future == null) {
	    future = new CompletableFuture<>();
	    new SafeUIJob("Delayed startup") {
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
		    doNotRequireFocus(true);
		    Shell shell = Display.getCurrent().getActiveShell();
		    if (shell != null && shell.isVisible()) {
			if (!whenVisible().isDone()) {
			    future.complete(null);
			}
			return Status.OK_STATUS;
		    }
		    // While no visible active shell exists, the job reschedules itself 100 ms later and
		    // the future stays incomplete.
		    schedule(100);
		    return Status.OK_STATUS;
		};

	    }.schedule();
	}
	return future;
    }
}
