/*
 * Plug-in activator that holds the shared instance, prepares an on-disk database folder under the
 * workspace metadata directory, and follows the platform debug options. start wipes that folder
 * when it is missing, when the clean.database system property is "true", or when the version.txt
 * inside it does not match VERSION, then writes the current version back. It also registers itself
 * as a DebugOptionsListener so optionsChanged keeps the static DEBUG and JETTY flags current.
 * Other helpers look up OSGi services, cache bundle images in the image registry, tell connected
 * browsers about out-of-sync pages, and remember whether the HTML, JSP and CSS bundles are
 * installed.
 */
package com.privavik.eclipse.webclipse.livepreview;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.OutOfSyncException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractPrivavikUIPlugin implements DebugOptionsListener {

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.livepreview"; //$NON-NLS-1$

    /**
     * Version of the database layout; the database is wiped when the stored version differs.
     */
    public static final int VERSION = 59;

    /**
     * Set from the "/debug" option in optionsChanged; it gates trace output and whether
     * OutOfSyncException reaches the log.
     */
    public static boolean DEBUG = false;

    /**
     * Set from the "/jetty" option in optionsChanged.
     */
    public static boolean JETTY = false;

    /**
     * Created on the first optionsChanged call and kept for later calls.
     */
    public static DebugTrace trace;

    public static final String LP_ENABLED_OVERLAY = "icons/ovr16/lp-ovr.png";

    private BundleContext context;

    // The shared instance
    private static Activator plugin;

    /**
     * Null means not checked yet; the matching has...Support method fills it in on its first call
     * and returns the cached answer afterwards, as do the two fields below.
     */
    private Boolean jspSupport;

    private Boolean cssSupport;

    private Boolean htmlSupport;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        this.context = context;
        File dbDirectory = getBaseDBDirectory().toFile();
        boolean forceClean = "true".equals(System.getProperty("clean.database"));
        // Example: version.txt holds 58 while VERSION is 59, so versionChanged is true and the
        // whole folder, including every deployment store, is deleted before 59 is written back.
        if (!dbDirectory.isDirectory() || forceClean || versionChanged(dbDirectory)) {
            FileUtils.deleteDirectory(dbDirectory);
            // writeVersion calls mkdirs first, so this also recreates the folder that was just
            // deleted.
            writeVersion(dbDirectory);
        }

        // listen for debug option changes
        Hashtable<String, String> props = new Hashtable<String, String>(4);
        props.put("listener.symbolic.name", PLUGIN_ID);
        // The listener.symbolic.name property ties this listener to the plug-in's own options, so
        // optionsChanged receives the "<PLUGIN_ID>/..." entries it reads.
        context.registerService(DebugOptionsListener.class.getName(), this, props);
    }

    /**
     * Errors are only logged, so start goes on; a version file that is left missing or unreadable
     * makes the next start wipe the folder again.
     */
    private void writeVersion(File dbDirectory) {
        try {
            dbDirectory.mkdirs();
            File versionFile = new File(dbDirectory, "version.txt");
            FileWriter out = new FileWriter(versionFile);
            try {
                out.write(String.valueOf(VERSION));
            }
            finally {
                out.close();
            }
        }
        catch (Exception e) {
            log(e);
        }
    }

    /**
     * Any doubt counts as a change: a missing file, an empty file (readLine gives null and
     * parseInt throws) or non-numeric text all return true and lead to a wipe.
     */
    private boolean versionChanged(File dbDirectory) {
        File versionFile = new File(dbDirectory, "version.txt");
        if (!versionFile.exists()) {
            return true;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(versionFile));
            try {
                return VERSION != Integer.parseInt(in.readLine());
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            log(e);
            return true;
        }
    }

    public void optionsChanged(DebugOptions options) {
        if (trace == null) {
            trace = options.newDebugTrace(PLUGIN_ID);
        }

        DEBUG = options.getBooleanOption(PLUGIN_ID + "/debug", false);

        JETTY = options.getBooleanOption(PLUGIN_ID + "/jetty", false);
    }

    public BundleContext getBundleContext() {
        return context;
    }

    /**
     * Throws when no service of that type is registered, so callers get an exception instead of a
     * null reference.
     */
    public <E> E getService(Class<E> clazz) throws LivePreviewCoreException {
        ServiceReference<E> sr = context.getServiceReference(clazz);
        if (sr == null)
            throw new LivePreviewCoreException("No provider found for " + clazz.getName());
        return context.getService(sr);
    }

    /**
     * The registry is keyed by bundle path, so only the first call builds a descriptor. A missing
     * image is logged and not cached, so every later call for that path looks it up and logs
     * again.
     */
    public Image getImage(String pathInBundle) {
        ImageRegistry registry = getImageRegistry();
        Image image = registry.get(pathInBundle);
        if (image != null) {
            return image;
        }
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
        if (id == null) {
            getDefault().log(new LivePreviewCoreException("Could not find image " + pathInBundle));
            return null;
        }
        registry.put(pathInBundle, id);
        return registry.get(pathInBundle);
    }

    public URL getFile(String path) {
        return getBundle().getEntry(path);
    }

    /**
     * Returns the "store" directory for the given deployment inside the plug-in's workspace meta-data folder,
     * creating it if needed.
     * 
     * @return the directory used as the deployment's database store
     */
    public File getDeploymentDatabaseDB(int deploymentID) {
        // For example, deploymentID 42 maps to
        // <workspace>/.metadata/com.privavik.eclipse.webclipse.livepreview/42/store.
        File dbFile = getBaseDBDirectory().append(String.valueOf(deploymentID)).append("store").toFile();
        // mkdirs creates any missing parents, so callers always receive a path they can use, even
        // right after start wiped the base folder.
        dbFile.mkdirs();

        return dbFile;
    }

    /**
     * Parent of version.txt and of every deployment store; start deletes it as a whole when the
     * version check fails.
     */
    private IPath getBaseDBDirectory() {
        IPath workspaceDirectory = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        return workspaceDirectory.append(".metadata").append(PLUGIN_ID);
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null once shutdown has begun.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the default
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Uses the same registry as getImage, so a path registered here is served from the cache by
     * getImage too, and the other way round.
     */
    public ImageDescriptor getImageDescriptor(String pathInBundle) {
        ImageRegistry registry = getImageRegistry();
        ImageDescriptor id = registry.getDescriptor(pathInBundle);
        if (id != null) {
            return id;
        }
        id = imageDescriptorFromPlugin(Activator.PLUGIN_ID, pathInBundle);
        if (id == null) {
            getDefault().log(new LivePreviewCoreException("Could not find image " + pathInBundle));
            return null;
        }
        registry.put(pathInBundle, id);
        return id;
    }

    /**
     * Prints to standard output only while DEBUG is set; it does not use the DebugTrace field.
     */
    public static void trace(String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    /**
     * Resolves the file's ID inside the caller's transaction. If that fails, it returns an
     * exception that wraps the cause and notifies no browser; otherwise it delegates with
     * saveToHistory true.
     */
    public OutOfSyncException prepareFileCorruptException(LPTransaction txn, IFile file, String message) {
        LPFileID fileID;
        try {
            fileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(txn, file);
        }
        catch (LivePreviewCoreException e) {
            return new OutOfSyncException("Could not get file ID for " + file.getFullPath(), e);
        }
        return prepareFileCorruptException(fileID, message, true);
    }

    /**
     * Every call notifies the browsers before returning; the caller decides whether to throw the
     * returned exception. The map pairs button labels with browser-side calls, and since it is a
     * HashMap the button order is not fixed.
     */
    public OutOfSyncException prepareFileCorruptException(LPFileID fileID, String message, boolean saveToHistory) {
        Map<String, String> actions = new HashMap<String, String>();
        actions.put("Reload Page", "Page.reload");
        actions.put("Close", "window.close");
        LPBrowserManager.getInstance().notifyCorruptModel(fileID, "error", "Live Preview Changes Out of Sync",
                "Bummer! You've changed the source for this page in a way that Live Preview can't relay the changes. Unfortunately you are likely out of sync.", actions, saveToHistory);
        return new OutOfSyncException(message);
    }

    public boolean hasHTMLSupport() {
        if (htmlSupport != null) {
            return htmlSupport;
        }
        htmlSupport = Platform.getBundle("org.eclipse.wst.html.core") != null;
        return htmlSupport;
    }

    public boolean hasJSPSupport() {
        if (jspSupport != null) {
            return jspSupport;
        }
        jspSupport = Platform.getBundle("org.eclipse.jst.jsp.core") != null;
        return jspSupport;
    }

    public boolean hasCSSSupport() {
        if (cssSupport != null) {
            return cssSupport;
        }
        cssSupport = Platform.getBundle("org.eclipse.wst.css.core") != null;
        return cssSupport;
    }

    @Override
    public void log(Throwable ex) {
        // unless we're in debug mode, we do not log out-of-sync exceptions
        if (ex instanceof OutOfSyncException && !DEBUG) {
            return;
        }
        super.log(ex);
    }

}
