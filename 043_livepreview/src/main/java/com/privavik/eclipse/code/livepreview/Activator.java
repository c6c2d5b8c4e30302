/*
 * Manages the live preview plug-in's life cycle and shared helpers. On start it keeps the running
 * instance for getDefault and checks the on-disk store directory under the workspace metadata. It
 * wipes and re-stamps that directory when it is missing, when a clean is forced or when its stored
 * version differs. It also registers itself with the OSGi debug options service, so optionsChanged
 * later sets the static DEBUG and JETTY flags. Other code uses it for service lookup, cached
 * images, per-deployment store directories, checks for installed HTML/JSP/CSS bundles, out-of-sync
 * notices to connected browsers and logging that drops OutOfSyncException unless DEBUG is on.
 */
package com.privavik.eclipse.code.livepreview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.OutOfSyncException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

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

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractPrivavikUIPlugin implements
        DebugOptionsListener {
    /**
     * Written to version.txt in the store directory; when the stored number differs at start the
     * whole store is deleted, so raising this value discards all stored deployment data.
     */
    public static final int VERSION = 59;

    /**
     * Stays false until the debug options service calls optionsChanged; it gates trace output and
     * the logging of OutOfSyncException.
     */
    public static boolean DEBUG = false;
    /**
     * Set from the "jetty" debug option in optionsChanged; nothing in this class reads it.
     */
    public static boolean JETTY = false;
    /**
     * Created once, on the first optionsChanged call, and kept afterwards.
     */
    public static DebugTrace trace;

    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.code.livepreview";
    /**
     * Names the store directory under the workspace .metadata folder, in place of PLUGIN_ID.
     */
    public static final String WEBCLIPSE_PLUGIN_ID = "com.privavik.eclipse.webclipse.livepreview";

    public static final String LP_ENABLED_OVERLAY = "icons/ovr16/lp-ovr.png";

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that span.
     */
    private static Activator plugin;

    private BundleContext context;

    /**
     * Each of these three is null until its has...Support method first runs, then holds that
     * bundle check's result for the life of this instance.
     */
    private Boolean jspSupport;
    private Boolean cssSupport;
    private Boolean htmlSupport;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        this.context = context;

        File dbDirectory = getBaseDBDirectory().toFile();
        // Starting with -Dclean.database=true wipes the store on every start.
        boolean forceClean = "true".equals(System.getProperty("clean.database"));
        // Thanks to short-circuiting, versionChanged runs only when the directory exists and no
        // clean is forced.
        if (!dbDirectory.isDirectory() || forceClean || versionChanged(dbDirectory)) {
            try {
                // A failed delete is only logged; start goes on and writeVersion still stamps
                // whatever is left.
                FileUtils.deleteDirectory(dbDirectory);
            } catch (Exception e) {
                CodeCore.getDefault().log(e);
            }
            // Recreates the directory and stamps the current VERSION, so the next start finds a
            // match and keeps the data.
            writeVersion(dbDirectory);
        }

        // The symbolic-name property binds this listener to this plug-in's debug options, so
        // optionsChanged receives them.
        Hashtable<String, String> props = new Hashtable<String, String>(4);
        props.put(DebugOptions.LISTENER_SYMBOLICNAME, Activator.PLUGIN_ID);
        context.registerService(DebugOptionsListener.class.getName(), this,
                props);
    }

    /**
     * Errors such as an unwritable directory are passed to log, not thrown, so start never fails
     * here.
     */
    private void writeVersion(File dbDirectory) {
        try {
            dbDirectory.mkdirs();
            File versionFile = new File(dbDirectory, "version.txt");
            FileWriter out = new FileWriter(versionFile);
            try {
                out.write(String.valueOf(VERSION));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Returns true when the file is missing, unreadable, empty (readLine gives null and parseInt
     * throws) or holds another number. For example, a file holding "58" yields true against
     * VERSION 59.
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
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log(e);
            return true;
        }
    }

    /**
     * Runs on each change of debug options and reads both flags anew, with false as the default.
     */
    public void optionsChanged(DebugOptions options) {
        if (trace == null) {
            trace = options
                    .newDebugTrace(PLUGIN_ID);
        }
        DEBUG = options.getBooleanOption(
                "com.privavik.eclipse.code.livepreview/debug", false);
        JETTY = options.getBooleanOption(
                "com.privavik.eclipse.code.livepreview/jetty", false);
    }

    /** Return the bundle context **/
    public BundleContext getBundleContext() {
        return context;
    }

    /**
     * Return the referenced service
     * 
     * @throws LivePreviewCoreException
     *             if no service can be found
     * */
    public <E> E getService(Class<E> clazz) throws LivePreviewCoreException {
        // A null reference means no provider is registered for the type, and that is turned into a
        // checked exception for the caller.
        ServiceReference<E> sr = context.getServiceReference(clazz);
        if (sr == null) {
            throw new LivePreviewCoreException("No provider found for "
                    + clazz.getName());
        }
        return context.getService(sr);
    }

    /**
     * Get an image for this plugin
     * 
     * @param pathInBundle
     *            the relative path within the bundle
     * @return an image corresponding to the given relative path
     */
    public Image getImage(String pathInBundle) {
        // Images are cached in the plug-in's JFace registry under their bundle path, so repeated
        // calls share one Image that the registry owns. Callers must not dispose it.
        ImageRegistry registry = getImageRegistry();
        Image image = registry.get(pathInBundle);
        if (image != null) {
            return image;
        }
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
        // A missing image file is logged and null is returned, so callers must handle null.
        if (id == null) {
            getDefault().log(
                    new LivePreviewCoreException("Could not find image "
                            + pathInBundle));
            return null;
        }
        // The descriptor is stored first, and the registry then creates and caches the Image on
        // the following get.
        registry.put(pathInBundle, id);
        return registry.get(pathInBundle);
    }

    /** get an URL for the file **/
    public URL getFile(String path) {
        return getBundle().getEntry(path);
    }

    /**
     * One store directory per deployment, created on every call. For example, deployment 3 maps to
     * <workspace>/.metadata/com.privavik.eclipse.webclipse.livepreview/3/store.
     */
    public File getDeploymentDatabaseDB(int deploymentID) {
        File dbFile = getBaseDBDirectory().append(String.valueOf(deploymentID))
                .append("store").toFile();
        dbFile.mkdirs();
        return dbFile;
    }

    private IPath getBaseDBDirectory() {
        // version.txt and every deployment folder share this base directory, so a version wipe
        // clears all deployments at once.
        IPath workspaceDirectory = ResourcesPlugin.getWorkspace().getRoot()
                .getLocation();
        return workspaceDirectory
                .append(".metadata")
                .append(WEBCLIPSE_PLUGIN_ID);
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null during and after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the shared Activator instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     * 
     * @param pathInBundle
     *            the path
     * @return the image descriptor or null
     */
    public ImageDescriptor getImageDescriptor(String pathInBundle) {
        // Shares registry entries with getImage but returns only the descriptor, without creating
        // an Image.
        ImageRegistry registry = getImageRegistry();
        ImageDescriptor id = registry.getDescriptor(pathInBundle);
        if (id != null) {
            return id;
        }
        id = imageDescriptorFromPlugin(PLUGIN_ID, pathInBundle);
        if (id == null) {
            getDefault().log(
                    new LivePreviewCoreException("Could not find image "
                            + pathInBundle));
            return null;
        }
        registry.put(pathInBundle, id);
        return id;
    }

    /**
     * Prints to standard output, not to the DebugTrace, and only when DEBUG is set.
     */
    public static void trace(String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    /**
     * Prepare a new OutOfSyncException in the case the file was corrupted,
     * notifying the connected browsers that the page is out of sync.
     */
    public OutOfSyncException prepareFileCorruptException(LPTransaction txn,
            IFile file, String message) {
        LPFileID fileID;
        try {
            // If no file ID can be found, the exception carries that cause and no browser is
            // notified.
            fileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(
                    txn, file);
        } catch (LivePreviewCoreException e) {
            return new OutOfSyncException("Could not get file ID for "
                    + file.getFullPath(), e);
        }
        // This path always asks for the notice to be kept in history.
        return prepareFileCorruptException(fileID, message, true);
    }

    public OutOfSyncException prepareFileCorruptException(LPFileID fileID,
            String message, boolean saveToHistory) {
        // Maps button labels to action names that the browser side carries out. A HashMap keeps no
        // order, so button order is not fixed here.
        Map<String, String> actions = new HashMap<String, String>();
        actions.put("Reload Page", "Page.reload");
        actions.put("Close", "window.close");
        // Tells every browser showing this file that its model is out of sync, before the
        // exception is returned.
        LPBrowserManager.getInstance().notifyCorruptModel(
                fileID,
                "error",
                "Live Preview Changes Out of Sync",
                "Bummer! You've changed the source for this page in a way that Live Preview can't relay the changes. Unfortunately you are likely out of sync.",
                actions, saveToHistory);
        // Only builds the exception; the caller decides whether to throw it.
        return new OutOfSyncException(message);
    }

    public boolean hasHTMLSupport() {
        if (htmlSupport != null)
            return htmlSupport;
        // Checks only that the bundle is installed, not that it is active.
        htmlSupport = Platform.getBundle("org.eclipse.wst.html.core") != null;
        return htmlSupport;
    }

    public boolean hasJSPSupport() {
        if (jspSupport != null)
            return jspSupport;
        jspSupport = Platform.getBundle("org.eclipse.jst.jsp.core") != null;
        return jspSupport;
    }

    public boolean hasCSSSupport() {
        if (cssSupport != null)
            return cssSupport;
        cssSupport = Platform.getBundle("org.eclipse.wst.css.core") != null;
        return cssSupport;
    }

    public void log(Throwable ex) {
        // OutOfSyncException counts as an expected sync failure, so it reaches the error log only
        // when DEBUG is on.
        if (ex instanceof OutOfSyncException && !DEBUG) {
            return;
        }

        super.log(ex);
    }

    // Also writes Livepreview related information to the engine debug log
    // when it is enabled
    // @see CodeCore#isEngineDebugLogEnabled
    // @see CodeCore#appendToEngineDebugLog
    // @see CodeCore#getEngineDebugLog

    public void log(String msg, Throwable ex, int theIStatusSeverity) {
        super.log(msg, ex, theIStatusSeverity);
        if (CodeCore.isEngineDebugLogEnabled()) {
            CodeCore.appendToEngineDebugLog(msg);
            // The Throwable may be null; then only the message reaches the engine debug log.
            if (ex != null) {
                ex.printStackTrace(CodeCore.getEngineDebugLog());
            }
        }
    }

}
