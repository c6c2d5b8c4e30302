/*
 * Opens a one-time help page in the browser the first time the user joins or hosts a session, but
 * only when isCodeTogetherSaaSDeployment() reports true. The "already shown" flag is read from
 * three stores (workspace preferences, configuration preferences and team settings), and a true
 * value in any of them counts as shown. Showing a page queues the link on the UI thread and then
 * writes the flag to all three stores. Host and participant share the one flag, so after either
 * page has been shown neither appears again unless the forcing system property is set.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

public class FirstSessionTracker {

	private static final String URL_FIRST_TIME_PARTICIPANT = "https://www.pairhub.example/docs/first-session/eclipse/participant/";
	private static final String URL_FIRST_TIME_HOST = "https://www.pairhub.example/docs/first-session/eclipse/host/";
	private static final String PREF_FIRST_TIME_PAGE_SHOWN = "codetogether.first.time.usage.page.shown";
	/**
	 * Read once, at class load: Boolean.getBoolean is true only when the named system property
	 * exists and equals "true", ignoring case.
	 */
	private static final boolean FORCE_SHOW_FIRST_TIME_PAGE = Boolean
			.getBoolean("always.show.first.time.page");

	/**
	 * Both nodes use the same node name, one in instance (workspace) scope and one in
	 * configuration scope, so the flag survives a switch to a new workspace.
	 */
	private static IEclipsePreferences workspacePreferences = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.codetogether.ui");
	private static IEclipsePreferences configurationPreferences = ConfigurationScope.INSTANCE
			.getNode("com.privavik.eclipse.codetogether.ui");

	public static void sessionJoined() {
		if (!CodeTogetherURLService.isCodeTogetherSaaSDeployment()) {
			return;
		}

		if (!isfirstTimePageShown() || FORCE_SHOW_FIRST_TIME_PAGE) {
			showFirstTimeParticipantPage();
		}
	}

	public static void sessionHosted() {
		if (!CodeTogetherURLService.isCodeTogetherSaaSDeployment()) {
			return;
		}

		if (!isfirstTimePageShown() || FORCE_SHOW_FIRST_TIME_PAGE) {
			showFirstTimeHostPage();
		}
	}

	private static boolean isfirstTimePageShown() {
		// The workspace value falls back to the configuration value, which falls back to false;
		// for example, workspace unset and configuration true gives true.
		if (workspacePreferences.getBoolean(
				PREF_FIRST_TIME_PAGE_SHOWN,
				configurationPreferences.getBoolean(PREF_FIRST_TIME_PAGE_SHOWN,
						false)))
			return true;

		// Team settings hold strings, so only the exact text "true" counts.
		return "true".equals(TeamSettings.getInstance().getSetting(
				PREF_FIRST_TIME_PAGE_SHOWN, "false"));
	}

	private static void markFirstTimePageShown() {
		TeamSettings.getInstance()
				.setSetting(PREF_FIRST_TIME_PAGE_SHOWN, "true");
		workspacePreferences.putBoolean(PREF_FIRST_TIME_PAGE_SHOWN, true);
		configurationPreferences.putBoolean(PREF_FIRST_TIME_PAGE_SHOWN, true);
		// Flushing writes the nodes to disk; if it fails the error is only logged, and the
		// in-memory values stay true for the rest of the run.
		try {
			workspacePreferences.flush();
			configurationPreferences.flush();
		} catch (BackingStoreException e) {
			CodeTogetherCore.log(e);
		}
	}

	private static void showFirstTimeHostPage() {
		// asyncExec returns at once, so the flag is marked before the link actually opens.
		Display.getDefault().asyncExec(() -> {
			PlatformUIUtil.openLink(URL_FIRST_TIME_HOST);
		});
		markFirstTimePageShown();
	}

	private static void showFirstTimeParticipantPage() {
		Display.getDefault().asyncExec(() -> {
			PlatformUIUtil.openLink(URL_FIRST_TIME_PARTICIPANT);
		});
		markFirstTimePageShown();
	}
}
