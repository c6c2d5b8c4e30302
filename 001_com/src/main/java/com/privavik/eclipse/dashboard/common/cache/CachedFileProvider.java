package com.privavik.eclipse.dashboard.common.cache;

import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * A generic cache that caches the files by downloading them from specified
 * remote locations. If a cached file is not valid or does not exist in the
 * cache the file will be downloaded and cached before the callback is called.
 * 
 */
public class CachedFileProvider {

    /**
     * The number of milliseconds in one hour
     */
    private static final int MILLIS_IN_HOUR = 3600 * 1000;

    /**
     * Acquires the specified cached file. Downloads it if necesary or if the
     * cached file is not valid.
     * 
     * @param url the location to download the file from
     * @param cacheFolder a subfolder of the plugin's location where cached
     *        files reside
     * @param cachedName a caching file name
     * @param callback a callback that is called as a result of caching when
     *        either the file has been downloaded or the file exists in the
     *        cache and no download has been necessary
     * @param validHours the number of hours the file will be considered valid
     *        and no download will be necessary
     */
    public static void acquireCachedFile (final String url,
                                          String cacheFolder,
                                          String cachedName,
                                          final IDownloadResultCallback callback,
                                          int validHours) {
        // The cache lives under this plugin's state location, with cacheFolder appended as a
        // relative path.
        String folderPath = DashboardCommonPlugin.getDefault ()
                                                 .getStateLocation ()
                                                 .append (cacheFolder)
                                                 .toOSString ();
        File dir = new File (folderPath);
        // The result is ignored because mkdirs also returns false when the folder already exists.
        // A real failure shows up when the file is written.
        dir.mkdirs ();
        final File cachedFile = new File (dir, cachedName);
        // A missing file is always downloaded. An existing one is downloaded again only when isOld
        // reports it as expired.
        if (!cachedFile.exists () || isOld (cachedFile, validHours)) {
            // Off the UI thread the download runs inline. On the UI thread a job does it, so
            // network I/O does not block the display.
            if (!isUIThread ()) {
                try (ReadableByteChannel rbc = Channels.newChannel (new URL(
                        url).openStream ())) {
                    // Copies from position 0 until the stream ends; Long.MAX_VALUE only lifts the
                    // length limit. Opening the output stream has already truncated any older
                    // copy, so a failed copy is deleted.
                    download (rbc, cachedFile);
                    callback.fileDownloaded (cachedFile);
                    return;
                } catch (MalformedURLException e) {
                    DashboardCommonPlugin.getDefault ()
                                         .log (e);
                } catch (IOException e) {
                    DashboardCommonPlugin.getDefault ()
                                         .log (e);
                }
            }
            else {
                Job downloadJob = new Job("Downloading templates") { //$NON-NLS-1$

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try (ReadableByteChannel rbc = Channels.newChannel (new URL(
                                url).openStream ())) {
                            download (rbc, cachedFile);
                            callback.fileDownloaded (cachedFile);
                        } catch (MalformedURLException e) {
                            DashboardCommonPlugin.getDefault ()
                                                 .log (e);
                        } catch (IOException e) {
                            DashboardCommonPlugin.getDefault ()
                                                 .log (e);
                        }
                        // Failures are only logged, so the job always reports OK.
                        return Status.OK_STATUS;
                    }
                };
                downloadJob.setUser (false);
                // A system job is not shown in the progress UI.
                downloadJob.setSystem (true);
                downloadJob.schedule ();
            }
        }
        // This runs whether or not a download happened above. A scheduled job has not necessarily
        // finished yet, so an existing file may be passed here before the job rewrites it.
        if (cachedFile.exists ()) {
            callback.fileDownloaded (cachedFile);
        }
    }

    /**
     * Copies the stream into the file and closes the file, so the callback sees it whole. A copy
     * that fails is deleted; a failure to reach the URL leaves the older copy alone.
     */
    private static void download (ReadableByteChannel rbc, File cachedFile) throws IOException {
        FileOutputStream fos = new FileOutputStream (cachedFile);
        try (fos) {
            fos.getChannel ()
               .transferFrom (rbc, 0, Long.MAX_VALUE);
        } catch (IOException e) {
            cachedFile.delete ();
            throw e;
        }
    }

    /**
     * Returns <code>true</code> if the current thread is the UI thread.
     * 
     * @return <code>true</code> if current thread is UI thread
     */
    public static boolean isUIThread() {
        if (Thread.currentThread () == Display.getDefault ()
                                              .getThread ()) {
            return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the file is old and needs to be downloaded
     * again.
     * 
     * @param cachedFile the file to be checked
     * @param validHours the number of hours the file will be considered valid
     * @return <code>true</code> if the hours that have passed since the last
     *         download exceed the validHours parameter
     */
    private static boolean isOld(File cachedFile,
                                 int validHours) {
        if (!cachedFile.exists ()) {
            return true;
        }
        if (validHours > 0) {
            long now = System.currentTimeMillis ();
            long lastModified = cachedFile.lastModified ();
            // Integer division drops partial hours. With validHours 24, 24 h 59 min gives 24,
            // which is not old, while 25 h gives 25, which is. Zero or negative validHours means
            // the file never expires.
            long hoursDelta = (now - lastModified) / MILLIS_IN_HOUR;
            if (hoursDelta > validHours) {
                return true;
            }
            return false;
        }
        return false;
    }
}
