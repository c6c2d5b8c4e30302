package com.privavik.eclipse.code.common.ui.util;

import com.privavik.eclipse.code.common.util.PlatformUtil;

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

/**
 * An abstract superclass for jobs that need to run on the UI thread. Just
 * implement the abstract methods as the thread entry point and use this class instead
 * of instances of {@link Job}.
 * <p>
 * {@linkplain Job#run(IProgressMonitor)} does UI-safe sync to the workbench 
 * display and then calls {@linkplain SafeUIJob#doRun(IProgressMonitor)} on the UI thread.
 */
public abstract class SafeUIJob extends Job
{
    /** require the workspace to be focused before running job **/
    private boolean requireFocus = true;

    /**
     * Create the job
     * 
     * @param name
     *            job name
     */
    public SafeUIJob(String name)
    {
        super(name);
        // A system job is hidden from the progress views, and with setUser(false) no progress
        // dialog is opened for it.
        setUser(false);
        setSystem(true);
    }

    /**
     * Allow job to be run without the workbench being focused. Execute before
     * {@link SafeUIJob#schedule}
     * 
     * @param skip
     *            whether focus is not required
     */
    public void doNotRequireFocus(boolean skip)
    {
        // The flag is inverted, so passing true turns off all of the shell checks in
        // runIfShellReady. Focus is required by default.
        this.requireFocus = !skip;
    }

    @Override
    public final IStatus run(final IProgressMonitor monitor)
    {
        // A job that was cancelled while it waited in the queue stops here, before it touches the
        // workbench.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        Display display = null;
        // only get the display if the workbench is running
        if (PlatformUI.isWorkbenchRunning()) {
            display = PlatformUI.getWorkbench().getDisplay();
        }

        // if the display doesn't exist yet, reschedule the job with a delay
        if (display == null) {
            // The job polls every 100 ms until the workbench display exists. Returning OK only
            // ends this attempt; the scheduled run tries again.
            schedule(100);
            return Status.OK_STATUS;
        }

        // A disposed display cannot run anything, so the job is cancelled instead of being
        // rescheduled with no end.
        if (display.isDisposed()) {
            return Status.CANCEL_STATUS;
        }

        // asyncExec does not block the worker thread. Completion is reported later through done()
        // in the runnable.
        display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                Throwable failure = null;
                IStatus ret = null;
                try {
                    // This ties the job to the UI thread while it runs there.
                    SafeUIJob.this.setThread(Thread.currentThread());
                    if (monitor.isCanceled()) {
                        ret = Status.CANCEL_STATUS;
                    } else {
                        // The start is paired with the end in the finally block, which always
                        // runs, even when the job is cancelled or fails.
                        UIStats.start(13, getName());
                        ret = runIfShellReady(monitor);
                    }
                } catch (Throwable t) {
                    failure = t;
                } finally {
                    UIStats.end(13, SafeUIJob.this, getName());
                    // ret is still null only if the body threw or doRun returned null. The error
                    // status then carries the Throwable, which may be null.
                    if (ret == null) {
                        ret = new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, IStatus.ERROR, ProgressMessages.InternalError, failure);
                    }
                    // done should be the last method called, when no other
                    // plug-in code
                    // will be executed
                    done(ret);
                }
            }

        });
        // This tells the job manager that the job finishes only when done() is called from the UI
        // runnable.
        return Job.ASYNC_FINISH;
    }

    /*
     * Runs the job only when there is an active workbench window with a shell.
     * If focus is required, the job is also postponed while that shell is
     * showing a menu, is not the active shell (e.g. a modal dialog is open),
     * is invisible or is minimized. Otherwise the job is rescheduled.
     */
    private IStatus runIfShellReady(IProgressMonitor monitor)
    {
        try {
            IWorkbench workbench = PlatformUI.getWorkbench();
            // Each "not ready" branch reschedules after 100 ms and returns OK. Because the job is
            // still running, the job manager reruns it once done() is called.
            if (workbench.getWorkbenchWindowCount() == 0) {
                schedule(100);
                return Status.OK_STATUS;
            }
            IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
            if (win == null) {
                schedule(100);
                return Status.OK_STATUS;
            }
            Shell shell = win.getShell();
            if (shell == null) {
                schedule(100);
                return Status.OK_STATUS;
            }
            // When focus is required, the job waits until the workbench shell is active, visible,
            // not minimized and showing no menu. A modal dialog makes another shell active, so the
            // job also waits while one is open.
            if (!requireFocus || (!isShellShowingMenu(shell)
                    && shell.getDisplay().getActiveShell() == shell && shell.isVisible() && !shell.getMinimized()))
            {
                return doRun(monitor);
            } else {
                schedule(100);
                return Status.OK_STATUS;
            }
        } finally {
            // The monitor is finished on every path: after doRun, after a reschedule, or when an
            // exception is thrown.
            monitor.done();
        }
    }

    /**
     * Checks whether the given shell is showing a menu and not just the main
     * application window
     * 
     * @param shell
     *            shell to examine
     * @return whether a menu is opened
     */
    public static boolean isShellShowingMenu(Shell shell)
    {
        if (shell != null) {
            // only checked on Windows
            if (PlatformUtil.isWindowsPlatform()) {
                try {
                    // This reads a private SWT field by reflection, and the check runs only on
                    // Windows. Any failure, such as a missing field or denied access, counts as
                    // "no menu".
                    Field activeMenuField = Shell.class.getDeclaredField("activeMenu"); //$NON-NLS-1$
                    activeMenuField.setAccessible(true);
                    if (activeMenuField.get(shell) != null) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // shell is null or a platform other than a Windows so just rely on the
        // active shell
        return false;
    }

    /**
     * The actual method that should be overridden in sub-classes to do the
     * work. It is called on the UI thread.
     * 
     * @param monitor
     *            The monitor to be used for reporting progress and responding
     *            to cancelation
     * @return The result of the run
     */
    protected abstract IStatus doRun(IProgressMonitor monitor);
}
