/*
 * Sets up, at workbench startup, a delayed check that opens WelcomeDialog. The check runs only
 * while the showWelcomeDialog instance preference is true or unset. It shows the dialog only when
 * ThemingActivator reports darkest dark as enabled and the e4 CSS theme id preference names the
 * dark theme. The dialog is parented on the active window, or failing that on the first open
 * window.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WelcomeStartup implements IStartup {
	@Override
	public void earlyStartup() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		// The default of true shows the dialog when the preference has never been written.
		if (prefs.getBoolean("showWelcomeDialog", true)) {
			// The delay is in milliseconds, so the job runs about five seconds after startup.
			new WelcomeJob().schedule(5000L);
		}
	}
	
	private class WelcomeJob extends SafeUIJob {

		public WelcomeJob() {
			super("Darkest Dark Welcome");
			// Marked as a system job and not user-initiated, so it is not surfaced as user work in
			// progress reporting.
			setSystem(true);
			setUser(false);
		}

		@Override
		public IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			// An unset themeid gives null, and equals then returns false, so no dialog opens.
			boolean isDarkest = ThemingActivator.getDefault().isDarkestDarkEnabled() && "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
			if (isDarkest) {				
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// During startup no window may be active yet, so the first open window is used
				// instead.
				if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
					window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
				}
				if (window == null) {
					return Status.OK_STATUS;
				}
				WelcomeDialog dialog = new WelcomeDialog(window.getShell());			
				dialog.open();
			}
			return Status.OK_STATUS;
		}
	}
}
