/*
 * Plug-in activator for an Eclipse UI bundle, plus static helpers the rest of the plug-in calls.
 * start stores the shared instance and bundle context in static fields and opens a tracker on the
 * OSGi proxy service. stop disconnects the IDE client, closes the tracker and clears those
 * statics, so the logging helpers become silent no-ops after stop while getService and
 * getPluginVersion would dereference null. Identifiers are created lazily, stored in Eclipse
 * preferences and cached in statics: a uuid in instance scope, and a client id and a
 * remembered-device list in configuration scope. Other helpers register images, pick a proxy for a
 * URI, choose an SSLContext protocol and build a hashed stickiness value.
 */
package com.privavik.eclipse.codetogether;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import org.apache.http.client.utils.URIBuilder;
import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.ecore.xml.type.internal.DataValue;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Silences access-restriction warnings, which the internal DataValue class used in
 * getBuyProUriPath would otherwise raise.
 */
@SuppressWarnings("restriction")
public class CodeTogetherCore extends AbstractUIPlugin {

    public static final String HEADER_STICKINESS = "ctstickiness";
    
    /**
     * Configuration-scope key whose value is the remembered client fingerprints joined with
     * commas, e.g. "fp1,fp2", so a fingerprint that itself contains a comma cannot be matched as
     * one entry.
     */
    private static final String PREF_REMEMBERED_DEVICES = "remembered.devices";

    //The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.eclipse.codetogether.ui";

    //The shared instance
    private static CodeTogetherCore plugin;

    /**
     * Set in start and cleared in stop; getService uses it without a null check, so calling it
     * outside that window throws NullPointerException.
     */
    private static BundleContext context;

    // debug trace to console
    private static boolean DEBUG_TRACE = Boolean
            .getBoolean("codetogether.trace");
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case, and
     * it is read once at class initialisation, so the flag must be set at launch.
     */
    public static boolean DEBUG_TRACE_FWD = Boolean
            .getBoolean("codetogether.trace.fwd");
    public static boolean DEBUG_TRACE_FWD_WIRE = Boolean
            .getBoolean("codetogether.trace.fwd.wire");

    /**
     * Filled on the first getUUID call and never reset, so it survives stop and start in the same
     * JVM.
     */
    private static String uuid;
    private static String clientID;
    /**
     * Not guarded by a lock; concurrent first calls can each format the string, but they produce
     * the same value.
     */
    private static String pluginVersion;

    /**
     * The image path constants also serve as registry keys; all are lowercase, so the lowercasing
     * in addImagesToRegistry and getImage leaves them unchanged and getImageDescriptor still finds
     * them.
     */
    public static final String CODETOGETHER_LOGO = "images/codetogether-logo.png";
    public static final String CODETOGETHER_ICON_16 = "images/codetogether-16px.png";
    public static final String CODETOGETHER_ICON_32 = "images/codetogether-32px.png";
    public static final String CODETOGETHER_ICON_GREY_16 = "images/codetogether-gray-16px.png";
    public static final String CODETOGETHER_ICON_GREY_32 = "images/codetogether-gray-32px.png";
    public static final String CLIPBOARD_ICON = "images/clipboard-16px.png";
    public static final String CHECKMARK_ICON = "images/checkmark-16px.png";
    public static final String EXCLAMATION_ICON = "images/exclamation-circle.png";
    public static final String MARKETPLACE_ICON = "images/marketplace.png";
    public static final String QUESTION_ICON = "images/question-circle.png";
    public static final String OUTLINE_POINT_ICON = "images/point-outline.png";
    public static final String THUMBS_UP_ICON = "images/thumbs-up.png";
    public static final String THUMBS_DOWN_ICON = "images/thumbs-down.png";
    public static final String TRANS_QUESTION_ICON = "images/question48.png";
    public static final String TRANS_ERROR_ICON = "images/error48.png";
    public static final String TRANS_INFO_ICON = "images/info48.png";
    public static final String TRANS_WARNING_ICON = "images/warning48.png";
    public static final String TRANS_CHECKBOX_UNCHECKED = "images/checkbox-unchecked.png";
    public static final String TRANS_CHECKBOX_CHECKED_INACTIVE = "images/checkbox-checked-inactive.png";
    public static final String TRANS_CHECKBOX_CHECKED_FOCUS = "images/checkbox-checked-focus.png";

    /**
     * Null until start runs; getProxyData dereferences it without a check.
     */
    ServiceTracker proxyTracker;
    
    /**
     * The constructor
     */
    public CodeTogetherCore() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // super.start must come first so that getBundle() below returns a bundle with a context.
        super.start(context);
        plugin = this;
        CodeTogetherCore.context = context;
        proxyTracker = new ServiceTracker(getBundle().getBundleContext(), IProxyService.class.getName(), new ServiceTrackerCustomizer<IProxyService, IProxyService>() {

            // Remembers which service currently carries the listener, so that it can be detached
            // when the service changes or goes away.
            IProxyService oldService = null;
            IProxyChangeListener listener = new IProxyChangeListener() {
                
                @Override
                public void proxyInfoChanged(IProxyChangeEvent event) {
                    // Re-reads the settings from oldService, which after subscribeToProxyChange is
                    // the service the event came from.
                    processProxyData(oldService);
                }
            };

            @Override
            public IProxyService addingService(ServiceReference<IProxyService> reference) {
                // The returned object becomes the tracked service, and proxyTracker.getService()
                // returns it in getProxyData.
                IProxyService service = context.getService(reference);
                subscribeToProxyChange(service);
                return service;
            }

            @Override
            public void modifiedService(ServiceReference<IProxyService> reference, IProxyService service) {
                // Detaches from and reattaches to the same instance and re-reads its settings, so
                // the listener is never registered twice.
                subscribeToProxyChange(service);
            }

            @Override
            public void removedService(ServiceReference<IProxyService> reference, IProxyService service) {
                // Passing null detaches the listener and leaves oldService null before the
                // reference is released.
                subscribeToProxyChange(null);
                context.ungetService(reference);
            }

            // Removal from the previous service runs before adding to the new one; when both are
            // the same instance, the listener therefore ends up registered exactly once.
            private void subscribeToProxyChange(IProxyService service) {
                if (oldService != null) {
                    oldService.removeProxyChangeListener(listener);
                }
                
                if (service != null) {
                    service.addProxyChangeListener(listener);
                    processProxyData(service);
                }
                
                oldService = service;
            }
            
            // Sorts the proxy setup into three modes: null when system proxies are in use, the
            // configured entries when manual proxies are enabled, and an empty list when proxies
            // are off.
            final void processProxyData(IProxyService service) {
                final List<IProxyData> proxyData;
                if (service.isSystemProxiesEnabled()) {
                    proxyData = null;
                } else if (service.isProxiesEnabled()) {
                    proxyData = Arrays.asList(service.getProxyData());
                } else {
                    proxyData = Collections.emptyList(); 
                }
            }
        });
        // When opened, the tracker calls addingService for a proxy service that is already
        // registered, so the listener is attached at once.
        proxyTracker.open();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {

        // Runs while the static instance is still set, so any logging during disconnect still
        // reaches the platform log through logger().
        if (IDEClientService.getInstance().isConnected())
            IDEClientService.getInstance().disconnect();

        // The null check covers a stop after a start that failed before the tracker was created.
        if (proxyTracker != null)
            proxyTracker.close();
        
        // Once these statics are cleared, the log methods do nothing and getService throws.
        plugin = null;
        CodeTogetherCore.context = null;
        super.stop(context);
    }

    /**
     * AbstractUIPlugin calls this lazily on the first getImageRegistry() call.
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, CODETOGETHER_ICON_16, CODETOGETHER_ICON_32,
                CODETOGETHER_ICON_GREY_16, CODETOGETHER_ICON_GREY_32,
                CODETOGETHER_LOGO, CLIPBOARD_ICON, CHECKMARK_ICON,
                EXCLAMATION_ICON, QUESTION_ICON, OUTLINE_POINT_ICON,
                THUMBS_UP_ICON, THUMBS_DOWN_ICON, TRANS_WARNING_ICON,
                TRANS_INFO_ICON, TRANS_ERROR_ICON, TRANS_QUESTION_ICON,
                TRANS_CHECKBOX_UNCHECKED, TRANS_CHECKBOX_CHECKED_INACTIVE,
                TRANS_CHECKBOX_CHECKED_FOCUS, MARKETPLACE_ICON);
    }

    protected void addImagesToRegistry(ImageRegistry reg, String... paths) {

        for (String path : paths) {
            // The key is the lowercased path, matching the lowercasing in getImage.
            reg.put(path.toLowerCase(),
                    createImageDescriptor(getBundle(), new Path(path)));
        }
    }

    public static ImageDescriptor createImageDescriptor(Bundle bundle,
            IPath path) {
        // FileLocator.find returns null when the path is absent from the bundle, so the descriptor
        // stored for a missing file is null.
        URL url = FileLocator.find(bundle, path, null);
        if (url != null) {
            return ImageDescriptor.createFromURL(url);
        }
        return null;
    }

    /**
     * A convenience method to return an image.
     * 
     * @param theKey
     *            the key of the image to return. Note, this string is not
     *            case-sensitive.
     * 
     * @return the image to return, or <code>null</code> if there is no such
     *         image.
     */
    public Image getImage(String theKey) {
        // Lowercases the key to match the registration.
        return getImageRegistry().get(theKey.toLowerCase());
    }

    /**
     * A convenience method to return an image descriptor.
     * 
     * @param theKey
     *            the key of the image to return. The key is case sensitive.
     * 
     * @return the image descriptor to return, or <code>null</code> if there is
     *         no such image.
     */
    public ImageDescriptor getImageDescriptor(String theKey) {
        // Here the key is not lowercased, so a key with capital letters returns null even though
        // getImage would find the same image.
        return getImageRegistry().getDescriptor(theKey);
    }

    /**
     * Returns the shared instance.
     * @return instance
     */
    public static CodeTogetherCore getDefault() {
        return plugin;
    }

    public static boolean isNetworkTracing() {
        return false;
    }

    public static void setNetworkTracing(boolean b) {
        
    }

    /**
     * Each log overload goes through logger(), so before start or after stop the message is
     * dropped without error; this one and the Throwable-less overload default to INFO severity.
     */
    public static void log(String message) {
        logger().ifPresent(log -> log.log(new Status(IStatus.INFO, PLUGIN_ID, message)));
    }

    public static void log(String message, int logCode) {
        logger().ifPresent(log -> log.log(new Status(logCode, PLUGIN_ID, message)));
    }

    public static void log(String message, int logCode, Throwable exception) {
        logger().ifPresent(log -> log.log(new Status(logCode, PLUGIN_ID, message, exception)));
    }

    public static void log(String message, Throwable exception) {
        logger().ifPresent(log -> log.log(new Status(IStatus.INFO, PLUGIN_ID, message, exception)));
    }

    /**
     * Returns empty when the plug-in is not started or has no log, which lets callers log without
     * null checks.
     */
    public static Optional<ILog> logger() {
        if (CodeTogetherCore.getDefault() == null) {
            return Optional.empty();
        }
        final ILog log = CodeTogetherCore.getDefault().getLog();
        if (log != null) {
            return Optional.of(log);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Writes to standard output, and only when the codetogether.trace system property was true at
     * class load.
     */
    public static void debug(String message) {
        if (DEBUG_TRACE) {
            System.out.println(message);
        }
    }

    public static boolean isNetworkTracingToConsole() {
        return DEBUG_TRACE;
    }

    /**
     * Uses WARNING severity with a fixed message; the details come only from the exception.
     */
    public static void log(Throwable exception) {
        logger().ifPresent(log -> log.log(new Status(IStatus.WARNING, PLUGIN_ID, "A low-level error has occurred in CodeTogether", exception)));
    }
    
    /**
     * Synchronized so that concurrent first calls cannot generate and store two different ids. If
     * flush fails, the id is still cached for this run but may not be written to disk.
     */
    public static synchronized String getUUID() {
        if (uuid != null) {
            return uuid;
        }

        IEclipsePreferences prefs = InstanceScope.INSTANCE
                .getNode(CodeTogetherCore.PLUGIN_ID);
        uuid = prefs.get("uuid", null);
        if (uuid == null) {
            uuid = new RandomString(22).nextString();
            prefs.put("uuid", uuid);
            try {
                prefs.flush();
            } catch (Exception ex) {

            }
        }

        return uuid;
    }

    public static synchronized String getClientID() {
        if (clientID != null) {
            return clientID;
        }

        IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                .getNode(CodeTogetherCore.PLUGIN_ID);
        clientID = prefs.get("clientid", null);
        if (clientID == null) {
            // Puts a colon after every pair of characters and drops the trailing one: with a
            // 12-character string "abcdefghijkl", replaceAll gives "ab:cd:ef:gh:ij:kl:" (18
            // characters), and substring(0, 17) gives "ab:cd:ef:gh:ij:kl".
            clientID = new RandomString(12).nextString().replaceAll("..", "$0:").substring(0, 17);
            prefs.put("clientid", clientID);
            try {
                prefs.flush();
            } catch (Exception ex) {

            }
        }

        return clientID;
    }

    public static String getPluginVersion() {
        if (pluginVersion == null) {
            // Requires the plug-in to be started, because getDefault() is dereferenced. Formatting
            // each part through String.valueOf stops MessageFormat from grouping digits, and the
            // qualifier is dropped, so "4.12.0.qualifier" becomes "4.12.0".
            Version version = getDefault().getBundle().getVersion();
            pluginVersion = MessageFormat.format("{0}.{1}.{2}", String.valueOf(version.getMajor()),
                String.valueOf(version.getMinor()),
                String.valueOf(version.getMicro()));
        }
        return pluginVersion;
    }
    
    public static boolean isRememberedDevice(String clientFingerprint) {
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                .getNode(CodeTogetherCore.PLUGIN_ID);
        // Membership is an exact, case-sensitive match against the comma-separated entries.
        List<String> remembered = Arrays.asList(prefs.get(PREF_REMEMBERED_DEVICES, "").split(","));
        return remembered.contains(clientFingerprint);
    }

    public static void rememberDevice(String clientFingerprint) {
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                .getNode(CodeTogetherCore.PLUGIN_ID);
        List<String> remembered = new ArrayList<>();
        String wasRemembered = prefs.get(PREF_REMEMBERED_DEVICES, "");
        // Only a non-empty stored value is split, so the first remembered fingerprint is saved on
        // its own rather than after a leading comma.
        if (wasRemembered != null && wasRemembered.length() > 0) {
            remembered.addAll(Arrays.asList(wasRemembered.split(",")));
        }
        // A fingerprint that is already present is neither added again nor written back.
        if (!remembered.contains(clientFingerprint)) {
            remembered.add(clientFingerprint);
            prefs.put(PREF_REMEMBERED_DEVICES, String.join(",", remembered));
            try {
                prefs.flush();
            } catch (Exception ex) {

            }
        }   
    }

    public static void forgetRememberedDevices() {
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE
                .getNode(CodeTogetherCore.PLUGIN_ID);
       // After removal, isRememberedDevice reads the default value again.
       prefs.remove(PREF_REMEMBERED_DEVICES);
       try {
           prefs.flush();
       } catch (Exception ex) {

       }
    }
    
    /**
     * Returns null when no proxy service is tracked or proxies are disabled. Otherwise it picks
     * one entry for the URI, with WebSocket schemes mapped to their HTTP equivalents.
     */
    public IProxyData getProxyData(URI uri) {
        IProxyService proxyService = (IProxyService) proxyTracker.getService();
        if (proxyService == null) {
            return null;
        }
        
        if (!proxyService.isProxiesEnabled()) {
            return null;
        }
        
        String scheme = uri.getScheme();
        if (scheme != null && scheme.startsWith("ws")) {
            try {
                URIBuilder builder = new URIBuilder(uri);
                if ("wss".equals(scheme)) {
                    builder.setScheme("https");
                }
                if ("ws".equals(scheme)) {
                    builder.setScheme("http");
                }
                uri = builder.build();
            } catch (Exception e) {
                ;
            }
        }

        IProxyData[] proxyData = proxyService.select(uri);
        if (proxyData == null || proxyData.length == 0) {
            return null;
        }
        IProxyData httpsData = null;
        IProxyData httpData = null;
        // The first HTTPS entry wins at once. Without one, the last HTTP entry wins, and otherwise
        // the first entry is used: [HTTP a, SOCKS b, HTTP c] yields c, and [SOCKS b] yields b.
        for (IProxyData next: proxyData) {
            if ("HTTPS".equals(next.getType())) {
                httpsData = next;
                break;
            } else if ("HTTP".equals(next.getType())) {
                httpData = next;
            }
        }
        if (httpsData != null) {
            return httpsData;
        } else if (httpData != null) {
            return httpData;
        }
        return proxyData[0];
    }
    
    /**
     * The service is looked up by the class's fully qualified name, and the result is cast without
     * a check.
     */
    public static <T> T getService(Class<T> serviceClass) {
        return (T) getService(serviceClass.getName());
    }

    public static Object getService(String name) {
        ServiceReference<?> reference = context.getServiceReference(name);
        if (reference == null) {
            return null;
        }
        // The finally releases the service reference before the caller receives the object, so no
        // usage count stays open.
        try {
            return context.getService(reference);
        } finally {
            context.ungetService(reference);
        }
    }
    
    /**
     * Returns null when this bundle is not installed. FileLocator.toFileURL can extract a jarred
     * entry to a local cache file so that a plain File path exists.
     */
    public static File getResource(String filePath) throws URISyntaxException, IOException {
        Bundle bundle = Platform.getBundle( CodeTogetherCore.PLUGIN_ID );
        if (bundle == null) {
            return null;
        }
        return new File(FileLocator.toFileURL( bundle.getEntry( filePath )).getFile());
    }
    
    /**
     * MD5 of the uuid plus a fixed suffix, encoded as 32 uppercase hex characters; getBytes uses
     * the platform default charset.
     */
    public static String prepareStickinessHeader(String uuid) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update((uuid+"stickinessSalt").getBytes());
            byte[] digest = md.digest();
            return BaseEncoding.base16().upperCase().encode(digest);
        } catch (Exception e) {
            // The throw on the next line gives the compiler a terminating statement and applies
            // only if sneakyThrow returns.
            Exceptions.sneakyThrow(e);
            throw new RuntimeException(e);
        }
    }
    
    public static File getUserHome() {
        File userHome = new File(System.getProperty("user.home")); //$NON-NLS-1$
        if ("win32".equals(Platform.getOS())) {
            //on Windows, prefer %USERPROFILE% when it exists and
            //differs from user.home
            String alternateHomePath = System.getenv("USERPROFILE");
            if (alternateHomePath != null) {
                File alternateHome = new File(alternateHomePath);
                if (alternateHome.exists() && !userHome.equals(alternateHome)) {
                    userHome = alternateHome;
                }
            }
        }
        return userHome;
    }
    
    public static boolean isTeamOnPremises() {
        return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises();
    }
    
    /**
     * Returns one path when a particular IDE bundle is installed and "/buy-pro/" otherwise. The
     * licensee lookup uses reflection, so this bundle needs no compile-time dependency on the
     * licensing bundle.
     */
    public static String getBuyProUriPath() {
        if (Platform.getBundle("com.privavik.myeclipse.perspective") != null) {
            String uri = "/pro-for-myeclipse";
            try {
                Bundle b = Platform.getBundle("com.privavik.eclipse.core");
                Class<?> c = b.loadClass("com.privavik.eclipse.core.LicenseUtil");
                Method m = c.getDeclaredMethod("getCurrentLicensee");
                String s = (String) m.invoke(null);
                if (s != null && s.length() > 0) {
                    // The licensee name is sent as UTF-8 bytes encoded in Base64 in the "s" query
                    // parameter. Any failure during the lookup, such as a missing bundle or
                    // method, leaves the plain path.
                    uri = uri + "?s=" + DataValue.Base64.encode(s.getBytes("UTF-8"));
                }
            }
            catch (Exception ex) {
                ;
            }
            return uri;
            
        } else {
            return "/buy-pro/";
        }
    }

    /**
     * A codetogether.tls.override system property is passed straight to getInstance, so an unknown
     * protocol name throws NoSuchAlgorithmException.
     */
    public static SSLContext getSSLContext() throws NoSuchAlgorithmException {
        final String tlsOverride = System.getProperty("codetogether.tls.override");
        if (tlsOverride != null) {
            return SSLContext.getInstance(tlsOverride);
        }
        try {
            String vendor = System.getProperty("java.vendor", "unknown");
            String version = System.getProperty("java.version", "unknown");
            
            // Only the matching vendor prefix on a 1.8.x runtime gets an explicit "TLSv1.2"; every
            // other runtime falls through to the generic "TLS" context.
            if (vendor.startsWith("IBM") && version.startsWith("1.8.")) {
                return SSLContext.getInstance("TLSv1.2");
            }
        } catch (Exception e) {
            
        }
        return SSLContext.getInstance("TLS");
    }
}
