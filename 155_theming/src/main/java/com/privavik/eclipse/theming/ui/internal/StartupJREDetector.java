/*
 * Shows a one-time information dialog at workbench startup when the static dark-colors flag on
 * Display is set and the Java runtime name starts with OpenJDK. The checks run in earlyStartup off
 * the UI thread. The dialog is posted as a delayed system UIJob, and a boolean instance preference
 * suppresses later runs once that job has executed.
 */
package com.privavik.eclipse.theming.ui.internal;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StartupJREDetector implements IStartup {

	@Override
	public void earlyStartup() {
		final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		// The flag is set only inside the job, so a session that ends before the delayed job runs
		// will check again next time.
		boolean warningDisplayed = prefs.getBoolean("openjdk.warning.shown", false); 
		if (warningDisplayed) {
			return;
		}

		boolean isDarkThemeEnabled = false;
		try {
			// Reads the static field through reflection; if it is missing or unreadable, the
			// exception is printed, the flag stays false and no warning is shown.
			Field useDarkestDarkColorsField = Display.class.getField("useDarkestDarkColors");
			useDarkestDarkColorsField.setAccessible(true);
			isDarkThemeEnabled = useDarkestDarkColorsField.getBoolean(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isDarkThemeEnabled) {
			return;
		}
		
		String javaName = System.getProperty("java.runtime.name");
		if (javaName.startsWith("OpenJDK")) {
			UIJob job = new UIJob("Show warning...") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					// A null shell is passed to the dialog when no workbench window is active.
					Shell shell = null;
					if (activeWorkbenchWindow != null) {
						shell = activeWorkbenchWindow.getShell();
					}
					
					prefs.putBoolean("openjdk.warning.shown", true);
					
					MessageDialog.openInformation(shell, "OpenJDK Detected", 
							"The DevStyle theme uses custom webfont-based rendering of icons.  You are using OpenJDK which has problems rendering certain Glyphs.  It is recommended for you to switch to the Oracle JDK.");
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(15000); // Wait 15 seconds
		}
	}

}
