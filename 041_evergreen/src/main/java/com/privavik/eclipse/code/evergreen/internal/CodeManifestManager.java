/*
 * Loads a JSON manifest at construction, preferring a copy in the configuration area (or a debug
 * path from a system property) and falling back to the one bundled under data/. ManifestUpdateJob
 * downloads a fresh copy, sending the ETag and Last-Modified values stored in configuration
 * preferences. It parses the copy, replaces the held manifest and passes it to the listener
 * together with a future. Download metadata and the manifest text are saved only when that future
 * completes with UP_TO_DATE or UPDATED, so after a failure the next download still sends the older
 * values. The constructor's job reschedules itself; checkForUpdates runs once.
 */
package com.privavik.eclipse.code.evergreen.internal;

import com.privavik.eclipse.code.core.common.DownloadUtil;
import com.privavik.eclipse.code.evergreen.EvergreenManager;
import com.privavik.eclipse.code.evergreen.EvergreenPlugin;
import com.privavik.eclipse.code.evergreen.EvergreenState;
import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;
import com.privavik.eclipse.code.evergreen.manifest.internal.CodeManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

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

public class CodeManifestManager {

	/**
	 * Receives the new manifest and the future it must complete; saving the download waits on that
	 * future.
	 */
	public interface IManifestChangeListener {

		void manifestChanged(ICodeManifest manifest, CompletableFuture<EvergreenState> result);
	}

	/**
	 * When this system property names an existing file, that file is read instead of the
	 * configuration-area copy.
	 */
	private static final String MANIFEST_DEBUG_PROP = "evergreen.manifest.debug"; //$NON-NLS-1$
	private static final String MANIFST_JSON_FILE = "manifest.json"; //$NON-NLS-1$
	private static final String CODEMIX_MANIFEST_URL = "https://updates.example/codemix/ci/codemix.json";

	/**
	 * Written at the start of every job run, before the download, so failed checks also record
	 * their time.
	 */
	private static final String PREF_LAST_CHECK_TIMESTAMP = "manifest.check.timestamp";
	private static final String PREF_DOWNLOAD_MODIFIED_DATE = "manifest.download.modified-date";
	private static final String PREF_DOWNLOAD_ETAG = "manifest.download.etag";
	/**
	 * URL that the stored ETag and date belong to; when the manifest URL differs, the stored
	 * values are ignored.
	 */
	private static final String PREF_DOWNLOAD_URL = "manifest.download.url";

	private IEclipsePreferences prefs;

	private ICodeManifest manifest;
	private File manifestFile;
	private ManifestUpdateJob updateJob;
	private IManifestChangeListener listener;

	/**
	 * Static and reset by every constructor; getConfigAreaManifestFile clears it when the debug
	 * path does not exist.
	 */
	private static boolean debug = false;
	private static String debugPath;

	public CodeManifestManager(IManifestChangeListener listener) {
		debugPath = System.getProperty(MANIFEST_DEBUG_PROP);
		debug = debugPath != null && debugPath.length() > 0;
		prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.evergreen");
		manifestFile = getConfigAreaManifestFile();
		this.listener = listener;
		InputStream is = null;
		// On a first run the configuration-area file usually does not exist yet; the stream then
		// stays null and the bundled copy is read instead.
		if (manifestFile != null) {
			try {
				is = new FileInputStream(manifestFile);
			} catch (FileNotFoundException fnfe) {
				// ignore this
			}
		}
		if (is == null)
			is = getBundledFileInputStream(MANIFST_JSON_FILE);
		if (is != null) {
			try {
				// A parse or I/O failure is logged and leaves manifest null. getLatestManifest
				// then returns null, and reschedule will not re-arm the recurring job.
				manifest = new CodeManifest(
						(JSONObject) new JSONParser().parse(new InputStreamReader(is, Charset.forName("UTF-8"))));
			} catch (IOException ioe) {
				EvergreenPlugin.getDefault().log(ioe);
			} catch (ParseException pe) {
				EvergreenPlugin.getDefault().log(pe);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}

		// Checks for updates in a job thread
		if (EvergreenManager.isAutoUpdateEnabled()) {
			updateJob = new ManifestUpdateJob(true, false, new CompletableFuture<EvergreenState>());
			updateJob.setSystem(true);
			updateJob.schedule();
		}
	}
	
	/**
	 * Runs once with no rescheduling; logError only controls whether a failure to read the
	 * downloaded file is logged.
	 */
	public CompletableFuture<EvergreenState> checkForUpdates( boolean logError ) {
		CompletableFuture<EvergreenState> r = new CompletableFuture<>();
		new ManifestUpdateJob( false, logError, r ).schedule();
		return r;
	}

	/**
	 * A debug path is used only if the file exists; otherwise debug is switched off for the class.
	 * The result is null when there is no configuration area, and the file it names may not exist
	 * yet.
	 */
	private static File getConfigAreaManifestFile() {
		if (debug) {
			File debugFile = new File(debugPath);
			if (debugFile.exists())
				return debugFile;
			debug = false;
		}
		File configArea = EvergreenPlugin.getDefault().getConfigurationAreaLocation();
		if (configArea == null)
			return null;
		File manifestFile = new File(configArea, MANIFST_JSON_FILE);
		return manifestFile;
	}

	/**
	 * Any failure, including a null URL when data/ lacks the file, is logged and returns null.
	 */
	private static InputStream getBundledFileInputStream(String fileName) {
		try {
			URL fileUrl = FileLocator.find(EvergreenPlugin.getDefault().getBundle(),
					new Path("data/" + fileName), null);
			return fileUrl.openStream();
		} catch (Exception ioe) {
			EvergreenPlugin.getDefault().log("Cannot load default CodeMix Manifest file.", ioe);
			return null;
		}
	}

	/**
	 * Null when no copy could be parsed; each accepted download replaces it before the listener
	 * finishes.
	 */
	public ICodeManifest getLatestManifest() {
		return manifest;
	}

	/**
	 * Obtains the last ETag and Last-Modified date from the configuration
	 * settings, downloads the manifest, parses the JSON and notifies the
	 * listener of the content.
	 *
	 * Once the listener reports the manifest as up to date or updated, the
	 * ETag and Last-Modified date are stored in the configuration settings
	 * and the manifest is written to the local manifest file.
	 */
	private class ManifestUpdateJob extends Job {

		private boolean reschedule;
		private final CompletableFuture<EvergreenState> result;
		private boolean logError;
		/**
		 * Resolved once per job, so a recurring job keeps the URL it started with.
		 */
		private String manifestUrl;

		/**
		 * Seeded from preferences only when the stored URL matches, updated from the response, and
		 * written back only on success.
		 */
		private String manifestDownloadModifiedDate;
		private String manifestDownloadEtag;

		public ManifestUpdateJob(boolean reschedule, boolean logError,
				CompletableFuture<EvergreenState> result) {
			super("Checking for CodeMix Manifest updates...");
			this.reschedule = reschedule;
			this.result = result;
			this.logError = logError;

			manifestUrl = EvergreenPlugin.getDefault().getBundle().getBundleContext()
					.getProperty("com.privavik.code.manifest.url");
			// An empty framework property counts as unset and falls back to the default URL.
			if ( manifestUrl == null || manifestUrl.isEmpty() ) {
				manifestUrl = CODEMIX_MANIFEST_URL;
			}
			// On a first run the stored URL is "", so both values stay null and the request
			// carries no ETag or date.
			if (manifestUrl.equals( prefs.get(PREF_DOWNLOAD_URL, "") ) ) {
				// load last modified date and e-tag from preferences
				manifestDownloadModifiedDate = prefs.get(PREF_DOWNLOAD_MODIFIED_DATE, null);
				manifestDownloadEtag = prefs.get(PREF_DOWNLOAD_ETAG, null);
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Update stored time of last check
				prefs.putLong(PREF_LAST_CHECK_TIMESTAMP, System.currentTimeMillis());

				try {
					prefs.flush();
				} catch (BackingStoreException ex) {
					EvergreenPlugin.getDefault().log("Error storing last check time", ex);
				}

				File manifestLocalFile;

				try {
					manifestLocalFile = downloadManifestContent(monitor);
				} catch (IOException ex) {
					EvergreenPlugin.getDefault().log(ex);
					manifestLocalFile = null;
				}

				// Null means the download threw or its response was not valid; listeners get
				// UPDATE_ERROR and the future completes with it.
				if (manifestLocalFile == null) {
					EvergreenManager.getInstance()
							.notifyEvergreenState(EvergreenState.UPDATE_ERROR);
					result.complete(EvergreenState.UPDATE_ERROR);
					return Status.OK_STATUS;
				}

				String manifestString;
				try {
					// This exact text is what gets written to manifestFile once the update
					// succeeds.
					manifestString = new String(Files.readAllBytes(manifestLocalFile.toPath()),
							Charset.forName("UTF-8"));
				} catch (Exception ex) {
					if (logError)
						EvergreenPlugin.getDefault().log(ex);
					result.complete(EvergreenState.UPDATE_ERROR);
					return Status.OK_STATUS;
				}

				ICodeManifest manifest;
				try {
					manifest = new CodeManifest((JSONObject) new JSONParser().parse(manifestString));
				} catch (ParseException pe) {
					EvergreenPlugin.getDefault().log(pe);
					EvergreenManager.getInstance()
							.notifyEvergreenState(EvergreenState.UPDATE_ERROR);
					result.complete(EvergreenState.UPDATE_ERROR);
					return Status.OK_STATUS;
				}

				// Rejected before it replaces the held manifest, so getUpdateSite and reschedule
				// keep using the previous one.
				if (manifest.getUpdates() == null) {
					EvergreenPlugin.getDefault().log(
							"Downloaded CodeMix Manifest is missing information about updates");
					EvergreenManager.getInstance()
							.notifyEvergreenState(EvergreenState.UPDATE_ERROR);
					result.complete(EvergreenState.UPDATE_ERROR);
					return Status.OK_STATUS;
				}

				// trigger the manifest was updated
				CodeManifestManager.this.manifest = manifest;
				try {
					// The listener may complete the future later. If it throws, the future is
					// completed with UPDATE_ERROR, and that call does nothing if the future was
					// already completed.
					CodeManifestManager.this.listener.manifestChanged(manifest, result);
				} catch (Throwable ex) {
					// make sure the result completes even if the listener fails
					EvergreenPlugin.getDefault().log(ex);
					result.complete(EvergreenState.UPDATE_ERROR);
				}

				// The callback runs on whichever thread completes the future, or right away if it
				// is already done. UPDATE_ERROR and UPDATING skip saving entirely.
				result.thenAccept(state -> {
					// Only when up to date or updated are the download
					// details and the manifest file saved
					if (state == EvergreenState.UP_TO_DATE || state == EvergreenState.UPDATED) {

						// remember origin url with the etag & last-modified in
						// order to correctly serve these updates
						prefs.put(PREF_DOWNLOAD_URL, manifestUrl);

						// update date preference or remove it if not given by
						// server
						if (manifestDownloadModifiedDate != null) {
							prefs.put(PREF_DOWNLOAD_MODIFIED_DATE, manifestDownloadModifiedDate);
						} else {
							// Removing the key stops a stale date from being sent with a later
							// request for this URL.
							prefs.remove(PREF_DOWNLOAD_MODIFIED_DATE);
						}

						// update etag preference or remove it if not given by
						// server
						if (manifestDownloadEtag != null) {
							prefs.put(PREF_DOWNLOAD_ETAG, manifestDownloadEtag);
						} else {
							prefs.remove(PREF_DOWNLOAD_ETAG);
						}

						try {
							prefs.flush();
						} catch (BackingStoreException ex) {
							EvergreenPlugin.getDefault().log("Error storing last download time", ex);
						}

						// Null when there is no configuration area; only the preferences are saved
						// then.
						if (manifestFile != null) {
							try {
								FileUtils.writeStringToFile(manifestFile, manifestString, "UTF-8");
							} catch (IOException e1) {
								EvergreenPlugin.getDefault().log(
										"Cannot store CodeMix Manifest file in location: {0}", e1,
										new String[] { manifestFile.toString() });
							}
						}
					}
				});
			} finally {
				// Being in finally means the recurring job re-arms even after the early error
				// returns.
				if (reschedule)
					reschedule();
			}
			return Status.OK_STATUS;
		}

		/**
		 * Overwrite is true only when no local manifest file exists. The stored date and ETag go
		 * into the request, and any Throwable is logged and turned into a null result.
		 */
		private File downloadManifestContent(IProgressMonitor monitor) throws IOException {
			File file = manifestFile;
			boolean overwrite = manifestFile != null && manifestFile.isFile() ? false : true;
			File targetDir = EvergreenPlugin.getDefault().getConfigurationAreaLocation();
			String url = manifestUrl;

			DownloadUtil.DownloadRequest request = new DownloadUtil.DownloadRequest(file, targetDir, url, overwrite,
					manifestDownloadModifiedDate, manifestDownloadEtag);

			try {
				DownloadUtil.DownloadResponse downloadCodeMixManifest = DownloadUtil.downloadArchive(monitor, request,
						"Retrieving CodeMix Manifest File");
				if (DownloadUtil.isValidResponse(downloadCodeMixManifest)) {
					try {
						// Each value is replaced only when the response gives one, so an older
						// value survives a response without it.
						if (downloadCodeMixManifest.getLastModified() != null) {
							manifestDownloadModifiedDate = downloadCodeMixManifest
									.getLastModified();
						}
						if (downloadCodeMixManifest.getDownloadEtag() != null) {
							manifestDownloadEtag = downloadCodeMixManifest.getDownloadEtag();
						}
					} catch ( Throwable t ) {
						EvergreenPlugin.getDefault().log( t);
					}
					return downloadCodeMixManifest.getFile();
				}
			} catch (Throwable ex) {
				EvergreenPlugin.getDefault().log(ex);
			}
			return null;
		}

		/**
		 * The delay is the manifest's check interval with a 10000 ms floor: 3600000 waits an hour,
		 * 0 waits ten seconds. Without a manifest or its updates section the job is not re-armed,
		 * and periodic checks stop.
		 */
		private void reschedule() {
			if (CodeManifestManager.this.manifest != null && CodeManifestManager.this.manifest.getUpdates() != null) {
				schedule(Math.max(
						CodeManifestManager.this.manifest.getUpdates().getCheckInterval(), 10000L));
			}
		}

	}

}
