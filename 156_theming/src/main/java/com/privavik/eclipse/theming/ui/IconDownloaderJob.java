/*
 * Background system job that fetches a JSON array of approved icon definitions over HTTP and
 * passes it to ImageReplacementService. Each run asks mustWait() whether a day has passed since
 * the last recorded attempt; if so it downloads with the stored Last-Modified time as
 * If-Modified-Since, otherwise it only computes the remaining wait. Both timestamps are strings in
 * the activator's preference store, and every run stamps the attempt time and then reschedules
 * itself.
 */
package com.privavik.eclipse.theming.ui;

import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.webicons.InvalidIconDefinition;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class IconDownloaderJob extends Job {

    private final static String APPROVED_DEFS_FILE_URL = "https://www.devtheme-updates.example/dark/replacements.json"; //$NON-NLS-1$

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which still fits in int arithmetic.
     */
    private static final long DEFAULT_SCHEDULE_TIME_IN_MILLIS = 1 * 24 * 60 * 60 * 1000;

    /**
     * Preference key for the Last-Modified time of the last 200 response, sent back as
     * If-Modified-Since.
     */
    private static final String APPROVED_DEFS_FILE_LAST_CHANGED_TIME = "approved.defs.file.last.changed.time"; //$NON-NLS-1$

    private static final String LAST_DOWNLOAD_ATTEMPT_TIME = "last.download.attempt.time"; //$NON-NLS-1$

    private IPreferenceStore store;

    public IconDownloaderJob() {
        super(IconDownloaderJob.class.getName());
        setSystem(true);

        this.store = ThemingActivator.getDefault().getPreferenceStore();
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected IStatus run(IProgressMonitor monitor) {

        long aNextScheduleTime = 0;

        try {

            if (mustWait()) {
                // we must wait to download the icons
                aNextScheduleTime = getNextScheduleTime();
            } else {
                // we can download the icons at this point.
                aNextScheduleTime = DEFAULT_SCHEDULE_TIME_IN_MILLIS;

                // Null comes back for any status other than 200, for example 304 when nothing
                // changed, so nothing is added.
                JSONArray aJsonArray = getApprovedDefinitions(getLastChangedTime());
                if (aJsonArray != null) {
                    try {
                        // Definition errors are caught here so the run still records its attempt
                        // and reschedules.
                        ImageReplacementService.getInstance().addApprovedDefinitionsFromServer(aJsonArray);
                    } catch (MalformedURLException | InvalidIconDefinition e) {
                        ThemingActivator.getDefault().log(e);
                    }
                }

            }

        } catch (Exception e) {
            // Network, parsing and stored-number failures land here; they are logged and the job
            // still reschedules.
            ThemingActivator.getDefault().log(e);
        }

        // Stamps the current time on every run, whether it downloaded or only waited; the delay
        // given to schedule below is clamped at zero, so a negative remaining wait runs at once.
        saveLastDownloadAttemptedTime();

        // schedule next job run
        this.schedule(Math.max(0, aNextScheduleTime));

        return Status.OK_STATUS;

    }

    public JSONArray getApprovedDefinitions(long lastSyncTime) throws Exception {

        JSONArray aJsonArray = null;

        URL aURL = new URL(APPROVED_DEFS_FILE_URL);
        HttpURLConnection aHttpCon = (HttpURLConnection) aURL.openConnection();
        // A zero time, as on the first fetch, puts no condition on the request.
        aHttpCon.setIfModifiedSince(lastSyncTime);

        try {
            // process the HTTP response, skip the file if not available
            if (aHttpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStreamReader anInputStream = new InputStreamReader(aHttpCon.getInputStream())) {

                    JSONParser aJsonParser = new JSONParser();
                    // A top-level JSON value that is not an array throws ClassCastException, which
                    // run() logs.
                    aJsonArray = (JSONArray) aJsonParser.parse(anInputStream);
                }

                // overwrite last sync time
                lastSyncTime = aHttpCon.getHeaderFieldDate("Last-Modified", 0L); //$NON-NLS-1$
                // getHeaderFieldDate yields 0 when the header is missing, so zero is saved and the
                // next fetch is unconditional.
                saveLastChangedTime(lastSyncTime);
            } else { // file not available / not changed
                aHttpCon.getResponseCode();
            }
        } finally {
            aHttpCon.disconnect();
        }

        return aJsonArray;

    }

    /**
     * Stores the time as a string and saves at once when the store is persistent; a failed save is
     * only logged.
     */
    protected void saveLastChangedTime(long lastSyncTime) {
        this.store.putValue(APPROVED_DEFS_FILE_LAST_CHANGED_TIME, String.valueOf(lastSyncTime));
        if (this.store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) this.store).save();
            } catch (IOException e) {
                if (ThemingActivator.getDefault() != null)
                    ThemingActivator.getDefault().log(e);
            }
        }
    }

    protected long getLastChangedTime() {
        long lastSyncTime = 0;
        if (this.store.contains(APPROVED_DEFS_FILE_LAST_CHANGED_TIME)) {
            lastSyncTime = Long.parseLong(ThemingActivator.getDefault().getPreferenceStore().getString(APPROVED_DEFS_FILE_LAST_CHANGED_TIME));
        }
        return lastSyncTime;
    }

    protected void saveLastDownloadAttemptedTime() {
        long aCurrentTime = System.currentTimeMillis();
        this.store.putValue(LAST_DOWNLOAD_ATTEMPT_TIME, String.valueOf(aCurrentTime));
    }

    protected long getLastDownloadAttemptTime() {
        long lastSyncTime = 0;
        if (this.store.contains(LAST_DOWNLOAD_ATTEMPT_TIME)) {
            lastSyncTime = Long.parseLong(this.store.getString(LAST_DOWNLOAD_ATTEMPT_TIME));
        }
        return lastSyncTime;
    }

    /**
     * With no stored attempt it stamps now and returns false, so the first run downloads;
     * otherwise 25 hours elapsed returns false and 20 hours returns true.
     */
    protected boolean mustWait() {

        boolean aMustWaitFlag = true;
        long aCurrentTime = System.currentTimeMillis();

        long aLastSyncTime = getLastDownloadAttemptTime();

        if (aLastSyncTime == 0) {
            // this is the first sync, we do not have to wait
            saveLastDownloadAttemptedTime();
            aMustWaitFlag = false;
        } else {
            long aTimeElapsed = aCurrentTime - aLastSyncTime;
            if (aTimeElapsed >= DEFAULT_SCHEDULE_TIME_IN_MILLIS) {
                // if at least a day has passed, we must not wait.
                aMustWaitFlag = false;
            }
        }

        return aMustWaitFlag;
    }

    /**
     * Remaining part of the day since the last attempt: 20 hours elapsed gives 86,400,000 -
     * 72,000,000 = 14,400,000 ms; past a day the result is negative.
     */
    protected long getNextScheduleTime() {
        long aNextScheduleTime = 0;

        long aCurrentTime = System.currentTimeMillis();
        long aLastSyncTime = getLastDownloadAttemptTime();

        // get the next schedule based on last download
        aNextScheduleTime = DEFAULT_SCHEDULE_TIME_IN_MILLIS - (aCurrentTime - aLastSyncTime);

        return aNextScheduleTime;
    }
}
