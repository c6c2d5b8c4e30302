/*
 * Keeps the DEVSTYLE manifest fresh by running a background system job that fetches it, and the
 * WEBCLIPSE manifest when the dashboard bundle is installed. The job merges the two and hands the
 * result to the listener. The last check time lives in configuration-scope preferences, so the
 * first run waits out the rest of the manifest's check interval. Every run reschedules itself.
 * checkForUpdates forces an immediate run and waits briefly for its outcome. A non-empty
 * evergreen.manifest.debug system property turns all of this off.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.manifest.EvergreenManifestCache;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class EvergreenManifestManager {
	private IEclipsePreferences prefs;
	private ManifestUpdateJob updateJob;
	private IManifestChangeListener listener;
	/**
	 * Static but set by every constructor call from the system property.
	 */
	private static boolean debug = false;
	private static String debugPath;
	private File manifestFile;
	private static final String MANIFEST_DEBUG_PROP = "evergreen.manifest.debug";
	private static final String PREF_LAST_CHECK_TIMESTAMP = "devstyle.manifest.check.timestamp";

	public EvergreenManifestManager(IManifestChangeListener listener) {
		this.listener = listener;
		debugPath = System.getProperty(MANIFEST_DEBUG_PROP);
		debug = debugPath != null && debugPath.length() > 0;
		prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
		// Read before the debug check, though only used when scheduling.
		long timestamp = prefs.getLong(PREF_LAST_CHECK_TIMESTAMP, 0);
		// In debug mode no job is created, so updateJob stays null.
		if (debug)
			return;
		long timeToUpdate = -1;
		if (EvergreenManifestCache.DEVSTYLE.hasManifest()) {
			IEvergreenManifest manifest = EvergreenManifestCache.DEVSTYLE.getLatestManifest();
			// Example: a 14,400,000 ms interval with the last check one hour ago gives 10,800,000
			// ms, a three-hour delay. An overdue or unknown time schedules at once.
			timeToUpdate = manifest.getUpdates() != null
					? timestamp + manifest.getUpdates().getCheckInterval() - System.currentTimeMillis()
					: -1;
		}

		updateJob = new ManifestUpdateJob();
		updateJob.setSystem(true);
		if (timeToUpdate > 0)
			updateJob.schedule(timeToUpdate);
		else
			updateJob.schedule();

	}

	private class ManifestUpdateJob extends Job {

		private boolean hasWebclipse;
		/**
		 * Written by the job thread and polled by the caller of checkForUpdates. It is set to null
		 * after a successful notification and to the Throwable after a failure.
		 */
		private volatile Object result;
		/**
		 * Set by checkForUpdates and cleared when the run ends. It makes the listener fire even
		 * when no new manifest arrived.
		 */
		boolean notifyImmediately;

		public ManifestUpdateJob() {
			super("Checking for DevStyle Manifest updates...");
			hasWebclipse = Platform.getBundle("com.privavik.eclipse.webclipse.dashboard") != null;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IEvergreenManifest manifestToUse = null;
			try {
				// The time is stored before fetching, so a failed fetch still counts as a check. A
				// flush failure is logged and the run continues.
				prefs.putLong(PREF_LAST_CHECK_TIMESTAMP, System.currentTimeMillis());
				try {
					prefs.flush();
				} catch (BackingStoreException e) {
					EvergreenPlugin.getDefault().log("Error storing last check time", e);
				}

				boolean hasUpdatedManifest = EvergreenManifestCache.DEVSTYLE.updateManifestFromServer();
				manifestToUse = EvergreenManifestCache.DEVSTYLE.getLatestManifest();
				if (hasWebclipse) {
					// The fetch call comes first in the OR so the WEBCLIPSE update always runs,
					// whatever DEVSTYLE returned.
					hasUpdatedManifest = EvergreenManifestCache.WEBCLIPSE.updateManifestFromServer() || hasUpdatedManifest;
					IEvergreenManifest webclipseManifest = EvergreenManifestCache.WEBCLIPSE.getLatestManifest();
					if (webclipseManifest != null) {
						if (manifestToUse == null) {
							manifestToUse = webclipseManifest;
						} else {
							// WEBCLIPSE features are folded into the DEVSTYLE manifest, which is
							// the one passed on.
							manifestToUse.mergeFeaturesFrom(webclipseManifest);
						}
					}
				}
				// With no manifest from either source there is nothing to report, but the finally
				// block still reschedules.
				if (manifestToUse == null)
					return Status.OK_STATUS;
				if (hasUpdatedManifest || notifyImmediately) {
					try {
						listener.manifestChanged(manifestToUse, notifyImmediately);
						result = null;
					} catch (Throwable t) {
						EvergreenPlugin.getDefault().log(t);
						result = t;
					}
				}
				return Status.OK_STATUS;
			} finally {
				// Runs on every exit path, including exceptions, so the periodic cycle never
				// stops.
				reschedule(manifestToUse);
			}

		}

		private void reschedule(IEvergreenManifest manifest) {
			// Example: a manifest interval of 3000 ms is raised to the 10000 ms floor.
			if (manifest != null && manifest.getUpdates() != null)
				schedule(Math.max(manifest.getUpdates().getCheckInterval(), 10000));
			else
				// default fallback is 4 hours
				this.schedule(14400000);

		}

	}

	/**
	 * Returns false in debug mode, a Throwable when the listener failed, and null otherwise,
	 * including on timeout.
	 */
	public Object checkForUpdates() {
		if (debug)
			return false;
		updateJob.result = null;
		// Cancelling drops any pending delayed run so the forced run starts now.
		updateJob.cancel();
		updateJob.notifyImmediately = true;
		updateJob.schedule();
		int count = 0;
		// Registered per call and removed after one completion, so it resets the flag only once.
		updateJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				updateJob.notifyImmediately = false;
				updateJob.removeJobChangeListener(this);
			}
		});
		// Polls every 500 ms for at most 20 rounds, about 10 seconds. It ends early only when a
		// Throwable is stored or the thread is interrupted, and then restores the interrupt flag.
		while (updateJob.result == null && count++ < 20) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return updateJob.result;
	}

	public IEvergreenManifest getLatestManifest() {
		return EvergreenManifestCache.DEVSTYLE.getLatestManifest();
	}

	public IReleaseNotes getReleaseNotes() {
		IEvergreenManifest manifest = getLatestManifest();
		// Any missing level of the manifest, updates section or release notes yields null.
		if (manifest == null || manifest.getUpdates() == null || manifest.getUpdates().getReleaseNotes() == null)
			return null;
		return manifest.getUpdates().getReleaseNotes();
	}

	public interface IManifestChangeListener {
		public void manifestChanged(IEvergreenManifest mergedManifest, boolean immediate);
	}
}
