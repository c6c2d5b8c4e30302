/*
 * Shows a progress dialog for extension installs whose monitor can be handed to a worker thread.
 * Progress and naming calls on the wrapper are replayed onto the dialog's own monitor through
 * Display.asyncExec, so the SWT widgets are only touched on the UI thread. The wrapper keeps its
 * own worked and remaining counters, so repeated beginTask calls grow one bar instead of
 * restarting it. The dialog opens itself through openDialog when the work reports that it is
 * blocked, or when checkTicking finds the watch time exceeded. Callers get the wrapper from
 * getProgressMonitor, which builds it on first use.
 */
package com.privavik.eclipse.code.ui.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManager;

@SuppressWarnings("restriction")
public class InstallExtensionProgressDialog extends ProgressMonitorDialog {

    /**
     * Default task name and message, used when the one-argument constructor is called.
     */
    private static final String INSTALLING_EXTENSIONS = "Installing Extensions";
    /**
     * Stays null until getProgressMonitor or createWrapperedMonitor first runs.
     */
    private IProgressMonitor wrapperedMonitor;

    /**
     * Start time in milliseconds for the long-operation check; -1 turns the check off. It is set
     * back to -1 as soon as checkTicking asks the dialog to open, so that path opens it at most
     * once.
     */
    private long watchTime = -1;
    /**
     * While true, openDialog no longer schedules open(); this class only reads it.
     */
    protected boolean alreadyClosed = false;

    /**
     * Replaces whatever task name the worker passes to beginTask, and is shown both as the
     * monitor's task and as the dialog message.
     */
    private String customMessage;

    public InstallExtensionProgressDialog(Shell parent) {
        this(parent, INSTALLING_EXTENSIONS);
    }

    public InstallExtensionProgressDialog(Shell parent, String message) {
        super(parent);
        customMessage = message;
    }

    /**
     * Calling this again replaces the earlier wrapper, and with it the worked and remaining
     * counters, which then restart at zero.
     */
    public void createWrapperedMonitor() {
        wrapperedMonitor = new IProgressMonitorWithBlocking() {

            // The override of getProgressMonitor would call createWrapperedMonitor again while
            // wrapperedMonitor is still null, so super is called to reach the dialog's real
            // monitor.
            IProgressMonitor superMonitor = InstallExtensionProgressDialog.super.getProgressMonitor();

            // These counters are only changed on the calling thread; the UI-thread lambdas receive
            // copies of them.
            private int remainingWork = 0;
            private int worked = 0;

            @Override
            public void beginTask(String name, int totalWork) {
                // Each beginTask adds to the work still left instead of replacing it. After
                // beginTask(10) and worked(4), a call to beginTask(5) gives remaining 6+5=11 and
                // total 11+4=15, so the bar restarts at 15 units with 4 already marked done.
                remainingWork = totalWork + remainingWork;
                final int total = remainingWork + worked;
                // Copied into finals because the lambda runs later, when the counters may have
                // moved on.
                final int alreadyWorked = worked;
                Display.getDefault().asyncExec(() -> {
                    // The name argument is dropped, and customMessage always becomes the task
                    // name.
                    superMonitor.beginTask(customMessage, total);
                    superMonitor.worked(alreadyWorked);
                    // force is true so that the message label is set even before the dialog is
                    // visible.
                    setMessage(customMessage, true);
                });
                checkTicking();
            }

            // Returns at once while watchTime is -1. Otherwise it opens the dialog once the
            // elapsed time exceeds the workbench's long-operation time, and resets watchTime first
            // so later calls do not open it again.
            private void checkTicking() {
                if (watchTime < 0) {
                    return;
                }
                if ((System.currentTimeMillis() - watchTime) > ProgressManager.getInstance()
                    .getLongOperationTime()) {
                    watchTime = -1;
                    openDialog();
                }
            }

            private void openDialog() {
                // With no running workbench there is nothing to open the dialog into.
                if (!PlatformUI.isWorkbenchRunning()) {
                    return;
                }
                // open() must run on the UI thread, so it is posted instead of being called
                // directly.
                if (!alreadyClosed) {
                    Display.getDefault()
                        .asyncExec(() -> InstallExtensionProgressDialog.this.open());
                }
            }

            @Override
            public void done() {
                Display.getDefault().asyncExec(() -> {
                    superMonitor.done();
                });
                checkTicking();
            }

            @Override
            public void internalWorked(double work) {
                Display.getDefault().asyncExec(() -> superMonitor.internalWorked(work));
                checkTicking();
            }

            // Cancellation is read and set directly rather than posted, so the worker sees the
            // current flag at once.
            @Override
            public boolean isCanceled() {
                return superMonitor.isCanceled();
            }

            @Override
            public void setCanceled(boolean value) {
                superMonitor.setCanceled(value);
            }

            @Override
            public void setTaskName(String name) {
                Display.getDefault().asyncExec(() -> superMonitor.setTaskName(name));
                checkTicking();
            }

            @Override
            public void subTask(String name) {
                Display.getDefault().asyncExec(() -> superMonitor.subTask(name));
                checkTicking();
            }

            // The counters move by the value of work on each call; the real monitor receives work
            // as well.
            @Override
            public void worked(int work) {
                remainingWork -= work;
                worked += work;
                Display.getDefault().asyncExec(() -> superMonitor.worked(work));
                checkTicking();
            }

            @Override
            public void clearBlocked() {
                Display.getDefault().asyncExec(() -> {
                    // If the dialog's monitor cannot report blocking, the call is dropped.
                    if (superMonitor instanceof IProgressMonitorWithBlocking) {
                        IProgressMonitorWithBlocking blocking = (IProgressMonitorWithBlocking) superMonitor;
                        blocking.clearBlocked();
                    }
                });
            }

            @Override
            public void setBlocked(IStatus reason) {
                Display.getDefault().asyncExec(() -> {
                    // A blocked job opens the dialog right away, whatever watchTime holds.
                    openDialog();
                    if (superMonitor instanceof IProgressMonitorWithBlocking) {
                        IProgressMonitorWithBlocking blocking = (IProgressMonitorWithBlocking) superMonitor;
                        blocking.setBlocked(reason);
                    }
                });
            }
        };
    }

    @Override
    public IProgressMonitor getProgressMonitor() {
        // Lazy creation means callers always receive the wrapper and never the base monitor.
        if (wrapperedMonitor == null) {
            createWrapperedMonitor();
        }
        return wrapperedMonitor;
    }

    /**
     * Only one button is created, in place of the base class's button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createCancelButton(parent);
    }

    /**
     * Create the cancel button for the receiver.
     *
     * @param parent
     *        The parent Composite.
     */
    protected void createCancelButton(Composite parent) {
        // Uses CLIENT_ID and is the default button; its label and listener only close the
        // dialog.
        Button runInBackground = createButton(parent,
            IDialogConstants.CLIENT_ID, "Run in background",
            true);
        runInBackground.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The window title is fixed and separate from customMessage, which goes only to the task
        // and the message label.
        shell.setText("Configure Extensions");
    }

    @SuppressWarnings("hiding")
    private void setMessage(String message, boolean force) {
        // A null message becomes empty, so the label never receives null.
        this.message = message == null ? "" : message; //$NON-NLS-1$
        // The field above is still updated when the label has not been created yet or is already
        // disposed.
        if (messageLabel == null || messageLabel.isDisposed())
            return;

        if (!force && !messageLabel.isVisible()) // Check if we can skip due
                                                 // to the fact that we aren't
                                                 // open.
            return;

        messageLabel.setToolTipText(this.message);
        messageLabel.setText(this.message);
    }
}
