/*
 * Fetches files into the extensions cache folder and finds them there. downloadFile returns a
 * CompletableFuture at once and completes it from an Eclipse Job. It passes the stored
 * last-modified and ETag values only when a non-empty cached copy exists. After a valid response
 * it saves the new values in configuration-scope preferences keyed by file name. Both public
 * methods reject any name that is not a single plain file name, so the resolved file is always a
 * direct child of the cache folder.
 */
package com.privavik.eclipse.code.ui.tutorial.model;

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
     * Preference keys are these prefixes with the file name appended, for example
     * download.elearning.etag followed by elearning.toc.
     */
    public static final String PREF_LASTMODIFIED = "download.elearning.lastmodified";
    public static final String PREF_DOWNLOADETAG = "download.elearning.etag";

    private static boolean isPlainFileName(String filename) {
        // Rejects null, empty, "." and "..", and any name with a slash or backslash. The getName
        // comparison also rejects any other form the platform would read as a path.
        return filename != null && !filename.isEmpty() && !".".equals(filename) && !"..".equals(filename)
                && filename.indexOf('/') < 0 && filename.indexOf('\\') < 0
                && new File(filename).getName().equals(filename);
    }

    public static File getCachedFile(String filename) {
        if (!isPlainFileName(filename)) {
            return null;
        }
        File targetFile = new File(ExtensionsService.getInstance().getCacheFolder(), filename);
        // A zero-length file counts as not cached.
        if (targetFile.exists() && targetFile.length() > 0) {
            return targetFile;
        }
        return null;
    }

    public static CompletableFuture<File> downloadFile(String url, final String filename, String label) {
        CompletableFuture<File> future = new CompletableFuture<>();
        // Invalid names fail the future at once, without scheduling a job.
        if (!isPlainFileName(filename)) {
            future.completeExceptionally(new IllegalArgumentException("Invalid cache file name: " + filename));
            return future;
        }
        Job download = new Job(label) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IEclipsePreferences preferenceNode = ConfigurationScope.INSTANCE
                        .getNode("com.privavik.eclipse.code.ui");
                String lastModified = null;
                String downloadEtag = null;
                File targetFile = new File(ExtensionsService.getInstance().getCacheFolder(), filename);
                // The stored validators are passed only when a usable cached copy exists;
                // otherwise both stay null.
                if (targetFile.exists() && targetFile.length() > 0) {
                    lastModified = preferenceNode.get(PREF_LASTMODIFIED + filename, null);
                    downloadEtag = preferenceNode.get(PREF_DOWNLOADETAG + filename, null);
                }
                DownloadUtil.DownloadRequest downloadRequest = new DownloadUtil.DownloadRequest(targetFile,
                        ExtensionsService.getInstance().getCacheFolder(), url, !targetFile.isFile(), lastModified,
                        downloadEtag);

                try {
                    DownloadUtil.DownloadResponse response = DownloadUtil.downloadArchive(monitor,
                            downloadRequest, "Retrieving CodeMix eLearning TOC");
                    if (DownloadUtil.isValidResponse(response)) {

                        try {
                            if (response.getLastModified() != null) {
                                preferenceNode.put(PREF_LASTMODIFIED + filename,
                                        response.getLastModified());
                            }
                            if (response.getDownloadEtag() != null) {
                                preferenceNode.put(PREF_DOWNLOADETAG + filename,
                                        response.getDownloadEtag());
                            }
                            // flush persists the new values. If it fails, a warning is logged and
                            // the file is still handed to the caller.
                            preferenceNode.flush();
                        } catch (Throwable t) {
                            CodeUI.getDefault().getLog()
                                    .log(new Status(
                                            IStatus.WARNING, "com.privavik.eclipse.code.ui",
                                            "Can't save download last modified", t));
                            // allow file to be used but lastmodified preference
                            // won't persist
                        }
                        future.complete(response.getFile());
                    }
                    future.completeExceptionally(new FileNotFoundException("no file received retrieving toc"));
                } catch (PrivavikCoreException e) {
                    future.completeExceptionally(e);
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
                // The job always reports OK; download errors reach callers only through the
                // future.
                return Status.OK_STATUS;
            }

        };
        // Marking the job as user-initiated makes the platform show its progress to the user.
        download.setUser(true);
        download.schedule();
        return future;
    }
}
