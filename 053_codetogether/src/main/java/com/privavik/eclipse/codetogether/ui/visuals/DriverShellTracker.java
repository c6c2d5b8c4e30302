/*
 * A self-rescheduling UI job that polls the active shell and reports activity away from the plain
 * workbench window to a subclass. Each run classifies the active shell as None, Popup or
 * OtherShell. For Popup or OtherShell it calls emitStillActive and checks again after 5 seconds;
 * for None it checks again after 2 seconds. start begins the cycle and stop cancels the pending
 * run.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public abstract class DriverShellTracker extends UIJob {

    /**
     * All three intervals are in milliseconds.
     */
    private static final int CHECK_INTERVAL = 2000;
    private static final int NOTIFY_INTERVAL = 5000;
    private static final int NOTIFY_GRACE = 1000;

    public static enum ActivityType {
        None,
        Popup,
        OtherShell
    }
    
    public DriverShellTracker() {
        super("Monitoring shells while driving"); //$NON-NLS-1$
        setSystem(true);
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        // A cancelled run returns without rescheduling, which ends the polling loop.
        if ( monitor.isCanceled() ) {
            return Status.OK_STATUS;
        }
        ActivityType type = getNonWorkbenchShell();
        if ( type != ActivityType.None ) {
            // The timeout is 6000 ms (5000 + 1000), so each report outlasts the 5000 ms gap before
            // the next one.
            emitStillActive(NOTIFY_INTERVAL + NOTIFY_GRACE, type == ActivityType.Popup );
            schedule(NOTIFY_INTERVAL);
        } else {
            schedule(CHECK_INTERVAL);
        }
        return Status.OK_STATUS;
    }

    public static ActivityType getNonWorkbenchShell() {
        try {
            // Display.getCurrent is non-null only on the UI thread, which a UIJob run provides. No
            // active shell counts as no activity.
            Shell shell = Display.getCurrent().getActiveShell();
            if ( shell == null ) {
                return ActivityType.None;
            }
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
                    .getWorkbenchWindows();
            for ( IWorkbenchWindow next : windows ) {
                // Only a workbench window that is itself the active shell is scanned, and only its
                // visible child shells count.
                if ( next.getShell() == shell ) {
                    Shell[] children = next.getShell().getShells();
                    if ( children == null ) {
                        continue;
                    }
                    for ( Shell child : children ) {
                        if ( !child.isVisible() ) {
                            continue;
                        }
                        // Popups are recognised only by widget structure: a Table followed by a
                        // Label counts as content assist, and any two Composites count as a hover.
                        if (isContentAssist(child)) {
                            return ActivityType.Popup;
                        }
                        if (isHover(child)) {
                            return ActivityType.Popup;
                        }
                    }
                }
            }
            // With no popup found, an active workbench window gives None, and any other active
            // shell gives OtherShell.
            for ( IWorkbenchWindow next : windows ) {
                if ( next.getShell() == shell ){
                    return ActivityType.None;
                }
            }
            return ActivityType.OtherShell;
        } catch (Exception e) {}
        return ActivityType.None;
    }

    private static boolean isHover(Shell child) {
        Control[] children = child.getChildren();
        if (children == null || children.length != 2) {
            return false;
        }
        
        if ( children[0] instanceof Composite
                && children[1] instanceof Composite) {
            return true;
        }
        
        return false;
    }

    private static boolean isContentAssist(Shell child) {
        Control[] children = child.getChildren();
        if (children == null || children.length != 2) {
            return false;
        }
        
        if ( children[0] instanceof Table 
                && children[1] instanceof Label) {
            return true;
        }
        
        return false;
    }

    /**
     * Called from the UI thread. popup is true for a Popup child shell and false for an
     * OtherShell.
     */
    public abstract void emitStillActive( int timeout, boolean popup);
    
    public void start() {
        schedule(CHECK_INTERVAL);
    }
    
    public void stop() {
        cancel();
    }

}
