package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.ui.ReleaseNotesDialog;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleContext;

/**
 * The activator of the updates plug-in: its shared instance logs for the update, manifest and
 * survey classes.
 */
public class EvergreenPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.evergreen"; //$NON-NLS-1$

	private static EvergreenPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static EvergreenPlugin getDefault() {
		return plugin;
	}

	/**
	 * Opens the release notes of the current manifest, when it has some with visible blocks.
	 */
	public static void showReleaseNotes() {
		IReleaseNotes releaseNotes = ReleaseNotesManager.getInstance().getReleaseNotes();
		if (releaseNotes != null) {
			ReleaseNotesDialog.showReleaseNotes(releaseNotes);
		}
	}

	/**
	 * The installation's configuration area as a file, or null when it is not on the file system.
	 */
	public File getConfigurationAreaLocation() {
		Location location = Platform.getConfigurationLocation();
		if (location == null || location.getURL() == null) {
			return null;
		}
		URL url = location.getURL();
		if (!"file".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
			return null;
		}
		return new File(url.getFile());
	}
}
