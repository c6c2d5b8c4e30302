/*
 * Decides at startup whether to check Windows Defender real-time scanning and shows a warning
 * popup when the check finds scanning active and a checked path with a false status, then marks
 * the warning as ignored so later startups skip it. The eager singleton keeps preference nodes for
 * the instance and configuration scopes, and the "ignored" state counts only when both scopes hold
 * true. openFixDialog reruns the check, shows WindowsDefenderDialog and either asks the checker to
 * exclude the paths or opens a help link.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.elevation.win32.windowsdefender.WindowsDefenderChecker;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.service.PopupService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.progress.UIJob;

public class WindowsDefenderCheckService {

	private static final String WINDOWS_DEFENDER_URL = "https://docs.example/go/windowsdefender"; //$NON-NLS-1$

	private static WindowsDefenderCheckService instance = new WindowsDefenderCheckService();

	/**
	 * Built once by getAdditionalPathsToCheck and reused by every later check.
	 */
	private static List<Path> additionalPaths;

	IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
	IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$

	/**
	 * Boolean.getBoolean is true only when the system property "always.check.windows.defender" is
	 * set to "true" (any case); it forces the check even after the warning was ignored.
	 */
	private static final Boolean ALWAYS_CHECK_WINDOWS_DEFENDER = Boolean.getBoolean("always.check.windows.defender"); //$NON-NLS-1$

	private static final String IGNORE_VIRUS_CHECK = "ignore.virus.scanning.warn.message"; //$NON-NLS-1$

	private WindowsDefenderCheckService() {

	}

	public static WindowsDefenderCheckService getInstance() {
		return instance;
	}

	public void checkOnStartupIfNeeded() {
		if (shouldCheckOnStartup()) {
			CodeService.getService().runWhenReady(() -> {
				WindowsDefenderChecker.CheckResult result = WindowsDefenderChecker.getInstance()
						.checkWindowsDefender(getAdditionalPathsToCheck(), true);
				// The popup is shown only when real-time scanning is enabled and at least one
				// checked path has a false status in the result map.
				if (result.status == WindowsDefenderChecker.RealtimeScanningStatus.SCANNING_ENABLED
						&& isMonitoringAtLeastOne(result.pathStatus)) {
					UIJob uiJob = new UIJob("Windows defender warning") { //$NON-NLS-1$
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// The popup is delayed by 5000 ms, and marking the check as ignored
							// right after showing it means each later startup skips the check
							// unless the system property forces it.
							PopupService.getInstance().showPopup("windows.defender.warning", "codemix.statusbar", true); //$NON-NLS-1$ //$NON-NLS-2$
							setVirusCheckIgnored(true);
							return Status.OK_STATUS;
						}
					};
					uiJob.schedule(5000);
				}
			});
		}
	}

	public boolean isVirusCheckIgnored() {
		// Both scopes must hold true; if only one was written, the check still runs.
		if (instancePrefs.getBoolean(IGNORE_VIRUS_CHECK, false) && confPrefs.getBoolean(IGNORE_VIRUS_CHECK, false)) {
			return true;
		}
		return false;
	}

	public void setVirusCheckIgnored(boolean ignore) {
		// Both scopes are written so isVirusCheckIgnored, which needs both, sees the change; a
		// flush failure is logged and the in-memory values stay set.
		instancePrefs.putBoolean(IGNORE_VIRUS_CHECK, ignore);
		confPrefs.putBoolean(IGNORE_VIRUS_CHECK, ignore);
		try {
			instancePrefs.flush();
			confPrefs.flush();
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	public boolean shouldCheckOnStartup() {
		// Skip the check when the elevation bundle is installed
		if (Platform.getBundle("com.privavik.eclipse.core.elevation.win32") != null) { //$NON-NLS-1$
			return false;
		}
		if (isVirusCheckIgnored() && !ALWAYS_CHECK_WINDOWS_DEFENDER) {
			return false;
		}
		return true;
	}

	private boolean isMonitoringAtLeastOne(Map<Path, Boolean> pathStatus) {
		// Returns true on the first path whose status is false; an empty map returns false.
		for (Boolean next : pathStatus.values()) {
			if (!next) {
				return true;
			}
		}
		return false;
	}

	private static List<Path> getAdditionalPathsToCheck() {
		if (additionalPaths == null) {
			additionalPaths = new ArrayList<Path>();

			// Two extra directories are checked: the engine extensions location and the terminal
			// storage location, each as an absolute path.
			additionalPaths.add(Paths.get(CodeCore.getEngineExtensionsLocation().getAbsolutePath()));
			additionalPaths.add(Paths.get(CodeCore.getTerminalStorageLocation().getAbsolutePath()));
		}
		return additionalPaths;
	}

	public void openFixDialog() {
		// Passes false as the second argument, unlike the startup check, which passes true.
		WindowsDefenderChecker.CheckResult result = WindowsDefenderChecker.getInstance()
				.checkWindowsDefender(getAdditionalPathsToCheck(), false);
		WindowsDefenderDialog dialog = new WindowsDefenderDialog(PlatformUIUtil.getActiveShell(), result);
		int response = dialog.open();
		// Cancel or closing the dialog by other means falls through both branches and does
		// nothing.
		if (response == Window.OK) {
			// Only exclude paths that are not excluded yet
			List<Path> pathsToExclude = new ArrayList<Path>();
			for (Entry<Path, Boolean> nextEntry : result.pathStatus.entrySet()) {
				if (!nextEntry.getValue()) {
					pathsToExclude.add(nextEntry.getKey());
				}
			}
			boolean performed = WindowsDefenderChecker.getInstance().runExcludePathsCommand(pathsToExclude);
			if (!performed) {
				// Command was not performed, ask the user to fix this manually
				int errorResponse = PlatformUIUtil.openMessageDialog(MessageDialog.WARNING, PlatformUIUtil.getActiveShell(),
						"Failed to exclude directories", //$NON-NLS-1$
						"An error occurred while trying to exclude directories from Windows Defender. See Error log for more details.", //$NON-NLS-1$
						0, new String[] { "Fix Manually" }); //$NON-NLS-1$
				// The warning has a single button, index 0, which opens the help link.
				if (errorResponse == 0) {
					PlatformUIUtil.openLink(WINDOWS_DEFENDER_URL);
				}
			}

		} else if (IDialogConstants.DETAILS_ID == response) {
			PlatformUIUtil.openLink(WINDOWS_DEFENDER_URL);
		}
	}
}
