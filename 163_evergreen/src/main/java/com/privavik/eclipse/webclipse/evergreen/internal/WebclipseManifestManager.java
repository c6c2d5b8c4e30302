/*
 * Keeps the current Webclipse manifest in memory and refreshes it from a remote URL on a
 * background job. The constructor loads the bundled release notes. It then loads the manifest from
 * the configuration-area file, falling back to the bundled copy, and schedules the job for when
 * the check interval runs out. Each job run records the check time and downloads with conditional
 * HTTP headers whose validators persist in configuration preferences. It parses the reply, swaps
 * in the new manifest, tells the single listener and saves the JSON before rescheduling.
 * checkForUpdates forces an immediate run and polls the job's result field.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenManager;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;
import com.privavik.eclipse.webclipse.evergreen.manifest.IWebclipseManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.internal.ReleaseNotes;
import com.privavik.eclipse.webclipse.evergreen.manifest.internal.WebclipseManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The Webclipse Manifest Manager is responsible for keeping the latest 
 * Webclipse updates information and notifying listeners about each change.
 * 
 */
public class WebclipseManifestManager {
	
	/**
	 * System property naming a local manifest file; when it names an existing file, that file is
	 * read and no update job is created.
	 */
	private static final String MANIFEST_DEBUG_PROP = "evergreen.manifest.debug";
	/**
	 * Static, so shared by all instances; getConfigAreaManifestFile resets it to false when the
	 * named file does not exist, letting the constructor go on to schedule downloads.
	 */
	private static boolean debug = false;
	private static String debugPath;
	
	private static final String MANIFST_JSON_FILE = "manifest.json";
	private static final String WEBCLIPSE_MANIFEST_URL = "https://updates.example/manifest/ci/manifest.json";
	
	/**
	 * Millis when the job last started; with the manifest's check interval it sets the
	 * constructor's first delay.
	 */
	private static final String PREF_LAST_CHECK_TIMESTAMP = "manifest.check.timestamp";
	/**
	 * Conditional-request validators from the last 200 reply, stored with the URL they came from.
	 */
	private static final String PREF_DOWNLOAD_MODIFIED_DATE = "manifest.download.modified-date";
	private static final String PREF_DOWNLOAD_ETAG = "manifest.download.etag";
	private static final String PREF_DOWNLOAD_URL = "manifest.download.url";
	
	private IEclipsePreferences prefs;
	private IReleaseNotes localReleaseNotes;
	/**
	 * Written by the job thread on each accepted download and read by callers; stays null if
	 * nothing could be parsed.
	 */
	private IWebclipseManifest manifest;
	private File manifestFile;
	private ManifestUpdateJob updateJob;
	private IManifestChangeListener listener;
	
	public interface IManifestChangeListener {
		public void manifestChanged(IWebclipseManifest newManifest, boolean forced);
	}
	
	@SuppressWarnings("resource")
	public WebclipseManifestManager(IManifestChangeListener listener) {
		debugPath = System.getProperty(MANIFEST_DEBUG_PROP);
		debug = debugPath != null && debugPath.length() > 0;
		
		prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
		// Stays 0 when the bundled manifest is used, so the delay computed below is negative and
		// the first check runs at once.
		long timestamp = 0;
		
		try(InputStream is = getBundledFileInputStream("release-notes.json")) {
			// Read and parse failures are only logged, leaving localReleaseNotes unset.
			localReleaseNotes = new ReleaseNotes((JSONObject) new JSONParser().parse(new InputStreamReader(is)));
		} catch (IOException e) {
			EvergreenPlugin.getDefault().log(e);
		} catch (ParseException e) {
			EvergreenPlugin.getDefault().log(e);
		}
		
		manifestFile = getConfigAreaManifestFile();
		
		this.listener = listener;
		InputStream stream = null;
		
		if (manifestFile != null) {
			try {
				stream = new FileInputStream(manifestFile);
				// The last-check time is read only when the cached copy opens.
				timestamp = prefs.getLong(PREF_LAST_CHECK_TIMESTAMP, 0);
			} catch (FileNotFoundException e) {}
		}
		if (stream == null) {
			stream = getBundledFileInputStream(MANIFST_JSON_FILE);
		}
		if (stream != null) {
			try {
				manifest = new WebclipseManifest((JSONObject) new JSONParser().parse(new InputStreamReader(stream)));
			} catch (IOException e) {
				EvergreenPlugin.getDefault().log(e);
			} catch (ParseException e) {
				EvergreenPlugin.getDefault().log(e);
			}
			finally {
				IOUtils.closeQuietly(stream);
			}
		}
		// In debug mode updateJob stays null, and checkForUpdates returns false before touching
		// it.
		if (debug) {
			return;
		}
		
		long timeToUpdate = -1;
		if (manifest != null && manifest.getUpdates() != null) {
			// Example: last check at 1,000,000, interval 86,400,000, now 50,000,000 gives a
			// 37,400,000 ms delay; zero, negative or -1 (no updates section) schedules at once.
			timeToUpdate = (timestamp + manifest.getUpdates().getCheckInterval()) - System.currentTimeMillis();
		}
		updateJob = new ManifestUpdateJob();
		// A system job is kept out of the normal progress UI.
		updateJob.setSystem(true);
		if (timeToUpdate > 0) {
			updateJob.schedule(timeToUpdate);
		} else {
			updateJob.schedule();
		}
	}

	/**
	 * Returns null on success or on a forced notify, false when nothing new arrived, or the
	 * Throwable that failed; also null when 20 polls pass with no result.
	 */
	public Object checkForUpdates() {
		if (debug) {
			return false;
		}
		// Clearing result lets the poll loop see this run's outcome, and notifyImmediately makes
		// run pass forced=true to the listener.
		updateJob.result = null;
		updateJob.notifyImmediately = true;
		// Cancelling first replaces a pending delayed run with an immediate one.
		updateJob.cancel();
		updateJob.schedule();
		// i++ < 20 caps the wait at 20 sleeps of 500 ms, about 10 seconds, and the loop ends early
		// once the job sets result; interrupts are swallowed.
		for (int i = 0; updateJob.result == null && i++ < 20; ) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
		}
		updateJob.notifyImmediately = false;
		return updateJob.result;
	}
	
	/**
	 * Returns the debug file if it exists, otherwise manifest.json in the configuration area, or
	 * null when there is no such area.
	 */
	private static File getConfigAreaManifestFile() {
		if (debug) {
			File file = new File(debugPath);
			if (file.exists()) {
				return file;
			} else {
				debug = false;
			}
		}
		File configurationArea = EvergreenPlugin.getDefault().getConfigurationAreaLocation();
		if (configurationArea == null) {
			return null;
		}
		
		return new File(configurationArea, MANIFST_JSON_FILE);
	}

	private static InputStream getBundledFileInputStream(String fileName) {
		try {
			// Looks under data/ in the plug-in bundle; any failure is logged and gives null.
			return FileLocator.find(EvergreenPlugin.getDefault().getBundle(), new Path("data/" + fileName), null).openStream();
		} catch (Exception ex) {
			EvergreenPlugin.getDefault().log("Cannot load default Webclipse Manifest file.", ex);
		}
		return null;
	}
	
	public IWebclipseManifest getLatestManifest() {
		return manifest;
	}
	
	/**
	 * @return the manifest's release notes when their id matches the local
	 *         ones, otherwise the local release notes.
	 */
	public IReleaseNotes getReleaseNotes() {
		if (manifest != null && manifest.getUpdates() != null && manifest.getUpdates().getReleaseNotes() != null &&
			manifest.getUpdates().getReleaseNotes().getId() == localReleaseNotes.getId()) {
			return manifest.getUpdates().getReleaseNotes();
		}
		return localReleaseNotes;
	}
	
	/**
	 * Besides the conditional-request state, result and notifyImmediately are shared with
	 * checkForUpdates, which writes and polls them from another thread.
	 */
	private class ManifestUpdateJob extends Job {

		private String manifestUrl;
		private String manifestDownloadModifiedDate;
		private String manifestDownloadEtag;
		/**
		 * Null for success, Boolean false for no new content, otherwise the exception or Throwable
		 * that ended the run.
		 */
		private Object result;
		private boolean notifyImmediately;
		
		public ManifestUpdateJob() {
			super("Checking for Webclipse Manifest updates...");
			// A bundle-context property overrides the default manifest URL.
			manifestUrl = EvergreenPlugin.getDefault().getBundle().getBundleContext().getProperty("com.privavik.webclipse.manifest.url");
			if (manifestUrl == null || manifestUrl.isEmpty()) {
				manifestUrl = WEBCLIPSE_MANIFEST_URL;
			}
			// Stored validators are reused only for the same URL, so a changed URL starts with an
			// unconditional fetch.
			if (manifestUrl.equals(prefs.get(PREF_DOWNLOAD_URL, ""))) {
				manifestDownloadModifiedDate = prefs.get(PREF_DOWNLOAD_MODIFIED_DATE, null);
				manifestDownloadEtag = prefs.get(PREF_DOWNLOAD_ETAG, null);
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Stored before downloading, so a failed attempt still counts as a check for the
				// next startup delay.
				prefs.putLong(PREF_LAST_CHECK_TIMESTAMP, System.currentTimeMillis());
				try {
					prefs.flush();
				}
				catch (BackingStoreException e) {
					EvergreenPlugin.getDefault().log("Error storing last check time", e);
				}

				result = null;
				String manifsetJsonContent = downloadManifestContent();
				if (manifsetJsonContent == null) {
					// downloadManifestContent sets result to the IOException on failure, so a
					// non-null result here is an error returned as is.
					if (result != null) {
						return Status.OK_STATUS;
					}
					// A non-200 reply, such as 304 when the validators match, ends here as false.
					result = false;
					// On a forced check with auto-update off or an SDC package, the listener still
					// gets the current manifest.
					if (notifyImmediately && (!EvergreenManager.isAutoUpdateEnabled() || EvergreenManager.isSDCPackage())) {
						try {
							listener.manifestChanged(manifest, true);
							result = null;
						}
						catch (Throwable t) {
							EvergreenPlugin.getDefault().log(t);
							result = t;
						}
					}
					return Status.OK_STATUS;
				}
				IWebclipseManifest remoteManifest = null;
				try {
					remoteManifest = new WebclipseManifest((JSONObject) new JSONParser().parse(manifsetJsonContent));
				} catch (ParseException e) {
					EvergreenPlugin.getDefault().log(e);
					// The validators of the unparsable reply are forgotten, so the next check fetches in full.
					manifestDownloadModifiedDate = null;
					manifestDownloadEtag = null;
					prefs.remove(PREF_DOWNLOAD_MODIFIED_DATE);
					prefs.remove(PREF_DOWNLOAD_ETAG);
					result = e;
					return Status.OK_STATUS;
				}
				// A manifest without an updates section is rejected and the current one is kept.
				if (remoteManifest.getUpdates() == null) {
					EvergreenPlugin.getDefault().log("Downloaded Webclipse Manifest is missing information about updates");
					result = new Exception();
					return Status.OK_STATUS;
				}
				// The field is swapped before notifying, so the listener and getLatestManifest see
				// the same object.
				manifest = remoteManifest;
				result = null;
				try {
					// A listener failure is recorded in result but does not stop the file from
					// being cached.
					listener.manifestChanged(manifest, notifyImmediately);
				}
				catch (Throwable t) {
					EvergreenPlugin.getDefault().log(t);
					result = t;
				}
				
				if (manifestFile != null) {
					try {
						FileUtils.writeStringToFile(manifestFile, manifsetJsonContent, "UTF-8");
					} catch (IOException e) {
						EvergreenPlugin.getDefault().log("Cannot store Webclipse Manifest file in location: {0}", e, new String[] { manifestFile.toString() });
					}
				}
			} finally {
				// Runs on every path, including the early returns above.
				reschedule();
			}
			return Status.OK_STATUS;
		}

		/**
		 * Downloads the Manifest file from the configured Webclipse updates URL.
		 * 
		 * @return the Webclipse Manifest content, or null if it was not
		 *         downloaded
		 */
		@SuppressWarnings("resource")
		private String downloadManifestContent() {
			HttpClient client = new HttpClient();
			// Up to 3 retries, and none for a request that was already sent.
			client.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3, false));
		    HttpMethod method = new GetMethod(manifestUrl);
		    if (manifestDownloadModifiedDate != null) {
		    	method.addRequestHeader("If-Modified-Since", manifestDownloadModifiedDate);
		    }
		    if (manifestDownloadEtag != null) {
		    	method.addRequestHeader("If-None-Match", manifestDownloadEtag);
		    }
		    try {
		    	client.executeMethod(method);
		    	int status = method.getStatusCode();
		    	// Any non-200 status, including 304, returns null and leaves the stored validators
		    	// unchanged.
		    	if (status != 200) {
				    return null;
		    	}
				String content = method.getResponseBodyAsString();
				Header lastModifiedHeader = method.getResponseHeader("Last-Modified");
				if (lastModifiedHeader == null) {
					// Without Last-Modified, the server's Date header serves as the
					// If-Modified-Since value for the next request.
					lastModifiedHeader = method.getResponseHeader("Date");
				}
				manifestDownloadModifiedDate = lastModifiedHeader != null ? lastModifiedHeader.getValue() : null;
				Header etagHeader = method.getResponseHeader("Etag");
				if (etagHeader != null) {
					manifestDownloadEtag = etagHeader.getValue();
				} else {
					manifestDownloadEtag = null;
				}
				// The URL is saved beside the validators so the constructor can tell they belong
				// to it.
				prefs.put(PREF_DOWNLOAD_URL, manifestUrl);
				if (manifestDownloadModifiedDate != null) {
					prefs.put(PREF_DOWNLOAD_MODIFIED_DATE, manifestDownloadModifiedDate);
				} else {
					prefs.remove(PREF_DOWNLOAD_MODIFIED_DATE);
				}
				if (manifestDownloadEtag != null) {
					prefs.put(PREF_DOWNLOAD_ETAG, manifestDownloadEtag);
				} else {
					prefs.remove(PREF_DOWNLOAD_ETAG);
				}
				try {
					prefs.flush();
				}
				catch (BackingStoreException e) {
					EvergreenPlugin.getDefault().log("Error storing last download time", e);
				}
		    	return content;
		    } catch (IOException e) {
		    	EvergreenPlugin.getDefault().log(e);
		    	result = e;
		    	return null;
			} finally {
				// Releases the connection on every path, including non-200 and I/O failures.
				method.releaseConnection();
			}
		}
		
		private void reschedule() {
			if (manifest != null && manifest.getUpdates() != null) {
				// Waits at least 10,000 ms; an interval of 0 gives 10 seconds. With no manifest or
				// no updates section, nothing is scheduled until checkForUpdates runs the job
				// again.
				schedule(Math.max(manifest.getUpdates().getCheckInterval(), 10000));
			}
		}
	}
}
