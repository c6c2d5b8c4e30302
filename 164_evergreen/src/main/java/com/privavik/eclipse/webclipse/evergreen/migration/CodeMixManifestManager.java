/*
 * Keeps a current CodeMix manifest by downloading JSON in a background job, parsing it into an
 * EvergreenManifest, merging in the DEVSTYLE cache's latest manifest and handing the result to a
 * listener. The job starts on construction and reschedules itself from the manifest's check
 * interval. checkForUpdates restarts the job and waits briefly for the outcome, which the job
 * reports through a shared result field.
 */
package com.privavik.eclipse.webclipse.evergreen.migration;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.TransportUtil;
import com.privavik.eclipse.webclipse.evergreen.manifest.EvergreenManifestCache;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.internal.EvergreenManifest;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Manager for CodeMix manifest.
 */
public class CodeMixManifestManager {

	/**
	 * Default URL where manifest is located. 
	 */
	private static final String CODEMIX_MANIFEST_URL = "https://updates.example/codemix/ci/codemix.json";

	/**
	 * Preference store of Evergreen bundle. 
	 */
	private IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");

	/**
	 * Latest downloaded manifest.
	 */
	private volatile IEvergreenManifest manifest;
	
	/**
	 * File holding manifest. 
	 */
	private File manifestFile;

	/**
	 * Manifest update job.
	 */
	private ManifestUpdateJob updateJob; 
	
	/**
	 * Listener for manifest change.
	 */
	private IManifestChangeListener listener;

	/**
	 * Create new CodeMix manifest manager.
	 */
	public CodeMixManifestManager(IManifestChangeListener listener) {
		this.listener = listener;
		updateJob = new ManifestUpdateJob();
		updateJob.setSystem(true);
		updateJob.schedule();
	}

	/**
	 * Force check for updates.
	 */
	public Object checkForUpdates() {
		// Clearing result first lets the wait below tell this run's outcome from the previous one;
		// cancel drops a pending delayed run so the new schedule is not held back by the check
		// interval.
		updateJob.result = null;
		updateJob.cancel();
		updateJob.schedule();
		
		int count = 0;
		// Polls every 500 ms at most 20 times, about 10 seconds in all. The result is false for a
		// failed download and an exception or throwable for a parse, content or listener failure.
		// It is null both on success and when nothing arrives in time.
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
	
	/**
	 * Returns latest manifest.
	 */
	public IEvergreenManifest getLatestManifest() {
		return manifest;
	}
	
	public interface IManifestChangeListener {
		public void manifestChanged(IEvergreenManifest manifest, boolean broadcast);
	}

	/**
	 * Job to update manifest.
	 */
	private class ManifestUpdateJob extends Job {

		private String manifestUrl;
		private volatile Object result;

		public ManifestUpdateJob() {
			super("Getting CodeMix Manifest...");
			// A bundle context property can point the job at another manifest location; if it is
			// unset or empty, the job uses the default URL.
			manifestUrl = EvergreenPlugin.getDefault().getBundle().getBundleContext().getProperty("com.privavik.codemix.manifest.url");
			if (manifestUrl == null || manifestUrl.isEmpty())
				manifestUrl = CODEMIX_MANIFEST_URL;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				String content = downloadManifestContent();
				if (content == null) {
					result = false;
					return Status.OK_STATUS;
				}
				
				IEvergreenManifest newManifest;
				try {
					JSONParser parser = new JSONParser();
					newManifest = new EvergreenManifest((JSONObject) parser.parse(content));
					
					// merge with features from devstyle
					IEvergreenManifest dsManifest = EvergreenManifestCache.DEVSTYLE.getLatestManifest();
					if(dsManifest != null){
						newManifest.mergeFeaturesFrom(dsManifest);
					}
				} catch (ParseException e) {
					EvergreenPlugin.getDefault().log(e);
					result = e;
					return Status.OK_STATUS;
				}

				if (newManifest.getUpdates() == null) {
					EvergreenPlugin.getDefault().log("Downloaded CodeMix Manifest is missing information about updates");
					result = new Exception();
					return Status.OK_STATUS;
				}
				
				// The field is volatile, so getLatestManifest on another thread sees the new
				// object; because it is set before the listener runs, a failing listener does not
				// undo the update.
				manifest = newManifest;
				result = null;
				
				try {
					listener.manifestChanged(manifest, true);
				} catch (Throwable t) {
					EvergreenPlugin.getDefault().log(t);
					result = t;
				}
				
				if (manifestFile != null) {
					try {
						FileUtils.writeStringToFile(manifestFile, content, "UTF-8");
					} catch (IOException e) {
						EvergreenPlugin.getDefault().log("Cannot store CodeMix Manifest file in location: {0}", e,
								new String[] { manifestFile.toString() });
					}
				}
			} finally {
				// Rescheduling in finally keeps the periodic check going after every outcome,
				// including the early returns above, once a manifest exists.
				reschedule();
			}
			return Status.OK_STATUS;
		}

		private String downloadManifestContent() {
			try {
				TransportUtil.TransportResponse response = TransportUtil.getInstance().doGetRequest(manifestUrl, Collections.EMPTY_MAP, Collections.EMPTY_LIST);
				if (response == null)
					return null;
				return response.content;
			} catch (IOException e) {
				return null;
			}
		}

		private void reschedule() {
			// Nothing is scheduled until a manifest with updates has loaded; the delay is the
			// check interval in milliseconds but never under 10 seconds, so 3000 gives 10000 and
			// 600000 gives 10 minutes.
			if(manifest != null && manifest.getUpdates() != null)
				schedule(Math.max(manifest.getUpdates().getCheckInterval(), 10000));
		}
	}
}
