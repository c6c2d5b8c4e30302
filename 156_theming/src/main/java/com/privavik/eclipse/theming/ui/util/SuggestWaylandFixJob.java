/*
 * Shows a one-time style warning about browser widgets under a Wayland session once the workbench
 * window is in focus. Until the active shell is the workbench window's shell, or while the
 * workbench is not reachable, the job reschedules itself every second. It then logs the
 * environment-variable advice and asks a Yes/No question, unless an earlier answer suppresses it.
 * The answer is stored in configuration-scope preferences: Yes postpones the question for 48
 * hours, and any other outcome stops it for good.
 */
package com.privavik.eclipse.theming.ui.util;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class SuggestWaylandFixJob extends SafeUIJob {

    /**
     * Preference keys. WAYLAND_LATER holds the epoch-millis time before which no question is
     * asked, and WAYLAND_NEVER disables the question.
     */
    private static final String WAYLAND_LATER = "wayland.later";
    private static final String WAYLAND_NEVER = "wayland.never";

    /**
     * A configuration-scope node, so answers are kept for the installation rather than per
     * workspace.
     */
    private static IEclipsePreferences prefs = ConfigurationScope.INSTANCE
            .getNode("com.privavik.eclipse.theming.ui");

    public SuggestWaylandFixJob() {
        super("Fix for Linux Wayland");
        setSystem(true);
    }

    @Override
    protected IStatus runSafelyInUIThread(IProgressMonitor mon) {
        try {
            // Waits while another shell, such as a dialog, is active. An exception, e.g. from no
            // workbench or active window yet, also leads to a retry in 1000 ms.
            if (Display.getCurrent().getActiveShell() != PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell()) {
                // reschedule
                schedule(1000);
                return Status.OK_STATUS;
            }
        } catch (Exception e) {
            // workbench not ready yet, try again in a second
            schedule(1000);
            return Status.OK_STATUS;
        }
        
        // Logged on every run that gets past the wait, even when the question itself is
        // suppressed.
        ThemingActivator.getDefault().log("Linux display manager Wayland detected. Set WEBKIT_DISABLE_COMPOSITING_MODE=1 as an environment variable to fix Browser usage, such as showing JavaDoc information.");
        
        // don't bother asking again
        if (prefs.getBoolean(WAYLAND_NEVER, false)) {
            return Status.OK_STATUS;
        }
        
        // never ask within 48h
        long nextCheck = prefs.getLong(WAYLAND_LATER, -1);
        // The default -1 means no postponement has been recorded.
        if (nextCheck > 0 && System.currentTimeMillis() < nextCheck) {
            return Status.OK_STATUS;
        }
        
        boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Linux Wayland XDG Session Detected", 
                "DevStyle has detected Wayland in use for this XDG Sesssion. "
                + "JavaDoc and other Browser-based widgets inside this IDE are likely to fail due to negative interactions between Java AWT and Webkit support under Wayland.\n\n"
                + "Before starting this IDE, set the following variable from your terminal:\n"
                + "> export WEBKIT_DISABLE_COMPOSITING_MODE=1");
        if (result) {
            // Yes postpones by 48*60*60*1000 = 172,800,000 ms, which still fits in int arithmetic.
            // No, or closing the dialog, sets WAYLAND_NEVER.
            prefs.putLong(WAYLAND_LATER, System.currentTimeMillis() + 48 * 60 * 60 * 1000);
        } else {
            prefs.putBoolean(WAYLAND_NEVER, true);
        }
        try {
            // Persists the answer. A BackingStoreException is swallowed and the job still reports
            // OK.
            prefs.flush();
        } catch (BackingStoreException e) {
        }
        return Status.OK_STATUS;
    }

}
