/*
 * Downloads a file into the extensions cache folder in a job the user can see, and delivers the
 * result through a CompletableFuture. The last-modified and ETag values for conditional downloads
 * are kept per file name in configuration-scope preferences. They are sent only when a non-empty
 * cached copy exists. getCachedFile returns that cached copy without any network access, or null.
 */
package com.privavik.eclipse.code.ui.welcome.model;

import com.privavik.eclipse.code.core.common.DownloadUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class TutorialsDownloader {
	/**
	 * Key prefix to which the file name is appended. For toc.json the key becomes
	 * download.elearning.lastmodifiedtoc.json.
	 */
	public static final String PREF_LASTMODIFIED = "download.elearning.lastmodified"; //$NON-NLS-1$
	
	public static final String PREF_DOWNLOADETAG = "download.elearning.etag"; //$NON-NLS-1$
	
	public static File getCachedFile(String filename) {
		File targetFile = new File(ExtensionsService.getInstance().getCacheFolder(), filename);
		if (targetFile.exists() && targetFile.length() > 0) {
			return targetFile;
		}
		return null;
	}
	
	/**
	 * Returns at once. The future completes on the job thread with the file on a valid response,
	 * and exceptionally otherwise.
	 */
	public static CompletableFuture<File> downloadFile(String url, String filename, String label) {
		CompletableFuture<File> future = new CompletableFuture<File>();
		Job download = new Job(label) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IEclipsePreferences preferenceNode = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
				String lastModified = null;
				String downloadEtag = null;
				File targetFile = new File(ExtensionsService.getInstance().getCacheFolder(), filename);
				// Without a usable cached file no validators are sent, so the request is
				// unconditional.
				if (targetFile.exists() && targetFile.length() > 0) {
					lastModified = preferenceNode.get(PREF_LASTMODIFIED+filename, null);
					downloadEtag = preferenceNode.get(PREF_DOWNLOADETAG+filename, null);
				}
				// The fourth argument is true when no regular file exists at the target path yet.
				final DownloadUtil.DownloadRequest downloadRequest = new DownloadUtil.DownloadRequest(
						targetFile, ExtensionsService.getInstance().getCacheFolder(), url, !targetFile.isFile(), lastModified, downloadEtag);
					
				try {
					DownloadUtil.DownloadResponse response = DownloadUtil.downloadArchive(monitor, downloadRequest,
							"Retrieving CodeMix eLearning TOC");					
					if (DownloadUtil.isValidResponse(response)) {
						try {
							if (response
									.getLastModified() != null) {
								preferenceNode.put(PREF_LASTMODIFIED+filename, response.getLastModified());
							}
							if (response.getDownloadEtag() != null) {
								preferenceNode.put(PREF_DOWNLOADETAG+filename, response.getDownloadEtag());
							}
							// If storing the validators fails, only a warning is logged and the
							// file is still delivered.
							preferenceNode.flush();
						} catch (Throwable t) {
							CodeUI.getDefault().getLog().log(new Status (Status.WARNING, "com.privavik.eclipse.code.ui", "Can't save download last modified", t));
						}
						future.complete(response.getFile());
					}
					// no effect when the future was already completed above
					future.completeExceptionally(new FileNotFoundException("no file received retrieving toc"));
				} catch (PrivavikCoreException gce) {
					future.completeExceptionally(gce);
				} catch (Throwable t) {
					future.completeExceptionally(t);
				}
				// The job reports OK even when the download fails, so callers learn the outcome
				// only from the future.
				return Status.OK_STATUS;
			}
		};
		// A user job is shown in the progress UI.
		download.setUser(true);
		download.schedule();
		return future;
	}
}
