/*
 * UI job that builds a paged welcome dialog, opens it, and then records in preferences that the
 * migration notice was shown. Both flags are fixed at construction: they decide whether the
 * introduction page is added, and forceMigration is passed to the configuration page.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.theming.notifications.CodeWelcomeController;
import com.privavik.eclipse.theming.notifications.MigrationCodeMixIntroduction;
import com.privavik.eclipse.theming.notifications.MigrationConfigurationPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

public class MigrationNoticeJob extends UIJob {

	private boolean forceMigration;
	private boolean displayOnlyLastPage;

	public MigrationNoticeJob(boolean forceMigration) {
		// Defaults to showing every page that forceMigration allows.
		this(forceMigration, false);
	}

	public MigrationNoticeJob(boolean forceMigration, boolean displayOnlyLastPage) {
		super("Migration Notice");
		this.forceMigration = forceMigration;
		this.displayOnlyLastPage = displayOnlyLastPage;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		CodeWelcomeController dialog = new CodeWelcomeController();
		// The introduction page is added only when both flags are false; for example, (false,
		// true) from the menu handler yields a dialog with just the configuration page.
		if (!displayOnlyLastPage && !forceMigration) {
			dialog.addPage(new MigrationCodeMixIntroduction());
		}
		MigrationConfigurationPage configurationPage = new MigrationConfigurationPage(forceMigration);
		dialog.addPage(configurationPage);
		dialog.createDialog();
		// The flag is stored once createDialog returns, and OK is returned either way.
		saveMigrationNoticeDisplayed();
		return Status.OK_STATUS;

	}

	// remember in both instance and configuration scope that the notice was shown
	private void saveMigrationNoticeDisplayed() {
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		instancePrefs.putBoolean("codemix.migration.notice.displayed", true);
		// A failed flush is ignored, so the value may stay only in memory.
		try { instancePrefs.flush(); } catch (BackingStoreException e) {}
		// The configuration scope belongs to the installation, so the flag there applies across
		// workspaces.
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		prefs.putBoolean("codemix.migration.notice.displayed", true);
		try { prefs.flush(); } catch (BackingStoreException e) {}
	}

}
