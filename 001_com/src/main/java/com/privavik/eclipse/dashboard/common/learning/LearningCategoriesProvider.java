package com.privavik.eclipse.dashboard.common.learning;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.modernweb.startup.howto.model.LearningItem;
import com.privavik.eclipse.modernweb.startup.howto.model.Library;
import com.privavik.eclipse.modernweb.startup.howto.model.LibraryLoader;
import com.google.common.collect.EvictingQueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A singleton handler that downloads the learning data and saves it locally. It
 * also provides callback functionality after the data is successfully loaded so
 * the UI can be updated.
 * 
 */
public class LearningCategoriesProvider {

    /**
     * A preference name for the last selected link.
     */
    private static final String LAST_SELECTED_ITEMS_PREF = "LastSelectedItems";

    /**
     * The max number of last selected links that will be remembered.
     */
    private static final int MAX_LAST_SELECTED_COUNT = 10;

    /**
     * The relative path to the bundle folder that contains the default
     * Learning Center data.
     */
    private static final String LEARNING_DIR = "learning/";

    /**
     * The name of the file used to store the Leraning Center data.
     */
    protected static final String LEARNING_DATA_FILE_NAME = "learning.json"; //$NON-NLS-1$

    /**
     * The name of the file used to store the newly obtained Leraning Center
     * data.
     */
    protected static final String NEW_LEARNING_DATA_FILE_NAME = "learning_new.json"; //$NON-NLS-1$

    /**
     * The URL used to obtain the Learning Center data.
     */
    protected static final String LEARNING_DATA_URL = "https://learning.example/tools/myeclipse/learning.php";

    /**
     * An error message used when reporting errors a result of obtaining LC
     * data.
     */
    protected static final String OBTAINING_ERROR_MSG = "Error obtaining Learning Center data";

    /**
     * Number of hours within which the cached data is considered recent and
     * is not downloaded again.
     */
    private static final int RECENT_HOURS = 24;

    /**
     * The number of milliseconds in one hour.
     */
    private static final int MILLIS_IN_HOUR = 3600 * 1000;

    /**
     * The size of the buffer used to obtain the file checksum.
     */
    private static final int BUFFER_SIZE = 128;

    /**
     * The Library object containing the Learning Center data.
     */
    private static Library library;

    /**
     * The last selected links.
     */
    private static EvictingQueue<LearningItem> lastSelected;

    /**
     * Loads the Library object containing the Learning Center data and returns
     * it. If the updateCallback is provided then the UI will be updated with the
     * new data if it is obtained from the remote location. If no URL
     * connection to the remote location is available the data in the local
     * store will be used or the data contained in the JAR file if no local
     * store is available. If the feed was successfully obtained from the remote
     * location the new feed will be parsed in the background and the callback
     * called when the processing is finished.
     * 
     * @param updateCallback the callback that should be called after
     *        redownloading the data from the remote server
     * @return the Library object containing the RSS feed data
     */
    public static synchronized Library getCategories(final ICategoriesResultCallback updateCallback) {
        // Only the first call loads the library and starts the background refresh. A callback
        // passed on any later call is never used.
        if (library == null) {
            library = loadCategoriesLibrary ();
            if (updateCallback != null) {
                // Obtain the feed from the server in the background and update
                // the UI. Background job does the following:
                // 1. Checks if learning.json is "recent" (obtained within
                // 24hours). If it is then just use the cached library object.
                // 2. If learning.json is not recent:
                // 2.1. Download the feed from the server and save it as
                // learning_new.json in plugin's folder.
                // 2.2. If there was no previous learning.json save this
                // learning_new.json
                // as learning.json without CRC check.
                // 2.3. Calculate the CRC checksums of learning_new.json and
                // learning.json. Replace learning.json with learning_new.json
                // if their
                // checksums differ.
                Job obtainJob = new Job("Obtain MyEclipse RSS") {//$NON-NLS-1$

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        // Declared outside the try so the finally block can close them on every exit
                        // path.
                        FileOutputStream fos = null;
                        ReadableByteChannel rbc = null;
                        String oldLocation = DashboardCommonPlugin.getDefault ()
                                                                  .getStateLocation ()
                                                                  .append (LEARNING_DATA_FILE_NAME)
                                                                  .toOSString ();
                        String location = DashboardCommonPlugin.getDefault ()
                                                               .getStateLocation ()
                                                               .append (NEW_LEARNING_DATA_FILE_NAME)
                                                               .toOSString ();
                        try {
                            File oldFile = new File (oldLocation);
                            // A recent learning.json means no download and no callback. The first
                            // call still returns the library loaded from that file.
                            if (isRecent (oldFile)) {
                                return Status.OK_STATUS;
                            }
                            URL website = new URL(LEARNING_DATA_URL);
                            rbc = Channels.newChannel (website.openStream ());
                            // The download goes to learning_new.json, so learning.json stays
                            // intact until the two files have been compared.
                            fos = new FileOutputStream (location);
                            fos.getChannel ()
                               .transferFrom (rbc, 0, Long.MAX_VALUE);
                            // Closed before any rename or checksum so the whole download is on
                            // disk. The repeated closes further down have no further effect on an
                            // already closed stream.
                            if (fos != null) {
                                try {
                                    fos.close ();
                                } catch (IOException e) {
                                }
                                ;
                            }
                            // With no earlier learning.json there is nothing to compare against.
                            // The new file takes the cached name unchecked, and the UI is
                            // refreshed.
                            if (!oldFile.exists ()) {
                                // no saved previous file, just rename new file
                                // to
                                // old name
                                boolean renamed = new File(
                                        location).renameTo (oldFile);
                                if (!renamed) {
                                    DashboardCommonPlugin.getDefault ()
                                                         .log ("Can't rename " //$NON-NLS-1$
                                                                 + location
                                                                 + " to " //$NON-NLS-1$
                                                                 + oldLocation);
                                }
                                doLoadLibrary (updateCallback);
                            }
                            else {
                                if (fos != null) {
                                    try {
                                        fos.close ();
                                    } catch (IOException e) {
                                    }
                                    ;
                                }
                                // A read error makes calculateChecksum return 0, so two unreadable
                                // files compare as equal. Equal checksums leave learning.json
                                // untouched and skip the callback.
                                long oldCRC = calculateChecksum (oldLocation);
                                long newCRC = calculateChecksum (location);
                                if (oldCRC != newCRC) {
                                    // save the downloaded file if it is
                                    // different
                                    boolean deleted = oldFile.delete ();
                                    if (!deleted) {
                                        DashboardCommonPlugin.getDefault ()
                                                             .log ("Can't delete cached documentation " //$NON-NLS-1$
                                                                     + oldLocation);
                                    }
                                    boolean renamed = new File(
                                            location).renameTo (oldFile);
                                    if (!renamed) {
                                        DashboardCommonPlugin.getDefault ()
                                                             .log ("Can't rename " //$NON-NLS-1$
                                                                     + location
                                                                     + " to " //$NON-NLS-1$
                                                                     + oldLocation);
                                    }
                                    // The UI is reloaded only when the downloaded content differs
                                    // from the cached file.
                                    doLoadLibrary (updateCallback);
                                }
                            }
                        } catch (MalformedURLException e) {
                            DashboardCommonPlugin.getDefault ()
                                                 .log (e);
                            // Reported as an error status against the plugin id, unlike an
                            // unreachable host below.
                            return new Status(
                                    Status.ERROR,
                                    "com.privavik.eclipse.dashboard.common",
                                    OBTAINING_ERROR_MSG, e);
                        } catch (FileNotFoundException e) {
                            DashboardCommonPlugin.getDefault ()
                                                 .log (e);
                            // This catch must stay above the IOException catch, its superclass.
                            // Otherwise a missing resource or an unwritable location would be
                            // logged only as INFO.
                            return new Status(
                                    Status.ERROR,
                                    "com.privavik.eclipse.dashboard.common",
                                    OBTAINING_ERROR_MSG, e);
                        } catch (IllegalStateException e) {
                            DashboardCommonPlugin.getDefault ()
                                                 .log (e);
                            return new Status(
                                    Status.ERROR,
                                    "com.privavik.eclipse.dashboard.common",
                                    OBTAINING_ERROR_MSG, e);
                        } catch (IOException e) {
                            // Failing to reach the server is expected when offline. It is logged
                            // at INFO level and the job reports OK, so no error is shown.
                            DashboardCommonPlugin.getDefault ()
                                                 .log ("Could not reach learning.example for documentation updates", e,
                                                       IStatus.INFO);
                            return Status.OK_STATUS;
                        } finally {
                            if (rbc != null) {
                                try {
                                    rbc.close ();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close ();
                                } catch (IOException e) {
                                }
                                ;
                            }
                        }

                        return Status.OK_STATUS;
                    }

                    /**
                     * Returns <code>true</code> if the file has been obtained
                     * in the last 24 hours.
                     * 
                     * @param oldFile the file to be tested
                     * @return <code>true</code> if the provided file is recent
                     *         (obtained within 24 hours)
                     */
                    private boolean isRecent(File oldFile) {
                        // Integer hours are compared with RECENT_HOURS 24: 23 h 59 min gives 23,
                        // which is recent, while exactly 24 h gives 24, which is not.
                        if (oldFile.exists ()) {
                            long now = System.currentTimeMillis ();
                            long lastModified = oldFile.lastModified ();
                            long hoursDelta = (now - lastModified) / MILLIS_IN_HOUR;
                            if (hoursDelta < RECENT_HOURS) {
                                return true;
                            }
                        }
                        return false;
                    }

                    /**
                     * Loads the library and calls the callback to update the
                     * UI.
                     * 
                     * @param updateCallback the callback that will be called to
                     *        update the UI
                     */
                    private void doLoadLibrary(final ICategoriesResultCallback updateCallback) {
                        // The file is parsed on the job thread and only the callback is posted to
                        // the UI thread, as ICategoriesResultCallback expects. The static library
                        // field is not replaced. The callback gets a separate object.
                        final Library categories = loadCategoriesLibrary ();
                        Display.getDefault ()
                               .asyncExec (new Runnable() {
                                   @Override
                                   public void run() {
                                       updateCallback.libraryLoaded (categories);
                                   }
                               });
                    }

                };
                obtainJob.setUser (false);
                obtainJob.schedule ();
            }
        }
        return library;
    }

    /**
     * This class is not meant to be instantiated.
     */
    private LearningCategoriesProvider() {
        // Only static members are used, so the class is never instantiated.
        ;
    }

    /**
     * Loads the library from existing Learning Center data and returns the
     * newly loaded Library. The data is attempted to get from the local store.
     * If unavailable the data in the JAR is used.
     * 
     * @return the Library containing the Learning Center data
     */
    static Library loadCategoriesLibrary() {
        // The cached learning.json in the state location wins over the copy bundled in the JAR.
        try {
            String location = DashboardCommonPlugin.getDefault ()
                                                   .getStateLocation ()
                                                   .append (LEARNING_DATA_FILE_NAME)
                                                   .toOSString ();
            File cachedFile = new File (location);
            if (cachedFile.exists ()) {
                InputStream jsonStream = new BufferedInputStream(
                        new FileInputStream (cachedFile));
                return LibraryLoader.loadCategoriesLibrary (jsonStream);
            }
        } catch (IOException e) {
            DashboardCommonPlugin.getDefault ()
                                 .log (e);
        }
        // if local file is not available then try to load categories from the
        // JAR
        try {
            // Fallback used on first start or when the cached file cannot be read. It opens
            // learning/learning.json inside the bundle without locale lookup.
            InputStream jsonStream = FileLocator.openStream (DashboardCommonPlugin.getDefault ()
                                                                                  .getBundle (),
                                                             new Path(
                                                                     LEARNING_DIR
                                                                             + LEARNING_DATA_FILE_NAME),
                                                             false);
            return LibraryLoader.loadCategoriesLibrary (jsonStream);
        } catch (IOException e) {
            DashboardCommonPlugin.getDefault ()
                                 .log (e);
        }
        // Null is returned only when both the cached and the bundled data failed to load.
        return null;
    }

    /**
     * Stores the last selected link in the last selected links list.
     * 
     * @param item the new last selected link
     */
    public static void registerLastSelected(LearningItem item) {
        // lastSelected is created only in getLastSelectedItems, so that must have run before this
        // method. Removing and re-adding moves an already listed item to the tail, the most recent
        // end. This relies on LearningItem equality.
        if (lastSelected.contains (item)) {
            lastSelected.remove (item);
        }
        // When 10 items are already held, EvictingQueue drops the head, the oldest entry, to make
        // room.
        lastSelected.add (item);
        // Persisted on every selection, so the preference always matches the queue.
        saveLastSelected ();
    }

    /**
     * Saves the last selected links to preference storage.
     */
    private static void saveLastSelected() {
        JSONArray itemsArray = new JSONArray();
        // Items are written oldest first, so loadLastSelected can re-add them in order and keep
        // the same eviction order.
        for (LearningItem item : lastSelected) {
            itemsArray.add (item.toJSONObject ());
        }
        String json = itemsArray.toJSONString ();
        DashboardCommonPlugin.getDefault ()
                             .getPreferenceStore ()
                             .putValue (LAST_SELECTED_ITEMS_PREF, json);
    }

    /**
     * Returns the last selected links.
     * 
     * @return the last selected links
     */
    public static synchronized Collection<LearningItem> getLastSelectedItems() {
        // Created lazily on first access, with a capacity of MAX_LAST_SELECTED_COUNT.
        if (lastSelected == null) {
            lastSelected = EvictingQueue.create (MAX_LAST_SELECTED_COUNT);
            loadLastSelected ();
        }
        // A copy is returned, so callers cannot change the queue. It is reversed to list the most
        // recent item first.
        List<LearningItem> items = new ArrayList<LearningItem>(lastSelected);
        Collections.reverse (items);
        return items;
    }

    /**
     * Loads the last selected items from the preferences.
     */
    private static void loadLastSelected() {
        String value = DashboardCommonPlugin.getDefault ()
                                            .getPreferenceStore ()
                                            .getString (LAST_SELECTED_ITEMS_PREF);
        // A missing or empty preference leaves the queue empty.
        if (!PlatformUtil.isNullOrEmpty (value)) {
            try {
                Object jsonObject = new JSONParser().parse (value);
                // Stored JSON that is not an array is ignored without logging.
                if (jsonObject instanceof JSONArray) {
                    JSONArray array = (JSONArray) jsonObject;
                    for (int i = 0; i < array.size (); i++) {
                        // Adding through the queue keeps only the last 10 entries, even if the
                        // preference holds more.
                        lastSelected.add (new LearningItem(
                                (JSONObject) array.get (i)));
                    }
                }
            } catch (ParseException e) {
                DashboardCommonPlugin.getDefault ()
                                     .log (e);
            }
        }
    }

    /**
     * Methog obtains and returns the CRC checkum for a given file.
     * 
     * @param fileName the file for which the checksum is calculated
     * @return the checksum value of a given file
     */
    static long calculateChecksum(String fileName) {
        CheckedInputStream cis = null;
        try {
            try {
                cis = new CheckedInputStream(new FileInputStream(
                        fileName), new CRC32());
            } catch (FileNotFoundException e) {
                DashboardCommonPlugin.getDefault ()
                                     .log (e);
            }

            // Reading to the end of the stream is what feeds every byte into the CRC32. The buffer
            // contents themselves are never used.
            byte[] buf = new byte[BUFFER_SIZE];
            while (cis.read (buf) >= 0) {
            }
            long checksum = cis.getChecksum ()
                               .getValue ();
            return checksum;
        } catch (IOException e) {
            DashboardCommonPlugin.getDefault ()
                                 .log (e);
            // 0 stands for a failed read, so callers cannot tell it apart from a file whose CRC32
            // is 0.
            return 0;
        } finally {
            try {
                if (cis != null) {
                    cis.close ();
                }
            } catch (IOException e) {
            }
        }

    }

}
